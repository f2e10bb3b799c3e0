/*
 * Holds one evaluation request: the audio file path, the reference text, the category and language
 * codes and the audio duration. All five are set only in the constructor and read through getters,
 * with no setters. toString prints every field, and OpenApiEvaluationManagerTest uses it as an
 * assertion message.
 */
package com.fenrorex.evaluation.entity;

public class EvaluateBody {
    private String audioPath;//音频文件路径
    private String text;//评测文本
    private String category;//评测类型 EvaluationConstant.CATEGORY_*
    private String language;//语言 EvaluationConstant.LANGUAGE_*
    /**
     * OpenApiHelperTest shows duration working with category to choose the core type: an English
     * word body with duration 20 gets word scoring, 21 to 40 sentence scoring and 41 exam scoring.
     */
    private int duration;//音频时长

    public EvaluateBody(String audioPath, String text, String category, String language, int duration) {
        this.audioPath = audioPath;
        this.text = text;
        this.category = category;
        this.language = language;
        this.duration = duration;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public String getText() {
        return text;
    }

    public String getCategory() {
        return category;
    }

    public String getLanguage() {
        return language;
    }

    public int getDuration() {
        return duration;
    }

    @Override
    public String toString() {
        return "EvaluateBody{" +
                "audioPath='" + audioPath + '\'' +
                ", text='" + text + '\'' +
                ", category='" + category + '\'' +
                ", language='" + language + '\'' +
                ", duration=" + duration +
                '}';
    }
}
