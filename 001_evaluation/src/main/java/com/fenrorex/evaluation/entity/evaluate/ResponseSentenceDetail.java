/*
 * Bean for one sentence detail entry with raw text, score, stress score and tone score. It uses
 * camelCase names and, unlike RequestChiVoxSentenceDetail, has no type field.
 */
package com.fenrorex.evaluation.entity.evaluate;

/**
 * Each private field is reached only through its plain getter and setter, with no checks on the
 * values.
 */
public class ResponseSentenceDetail {
    //内容
    private String rawChar;
    //得分
    private int score;
    //重音得分
    private int stressScore;
    //声调得分
    private int toneScore;

    public String getRawChar() {
        return rawChar;
    }

    public void setRawChar(String rawChar) {
        this.rawChar = rawChar;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getStressScore() {
        return stressScore;
    }

    public void setStressScore(int stressScore) {
        this.stressScore = stressScore;
    }

    public int getToneScore() {
        return toneScore;
    }

    public void setToneScore(int toneScore) {
        this.toneScore = toneScore;
    }

    @Override
    public String toString() {
        // The toString tag is SentenceDetail rather than the class name.
        return "SentenceDetail{" +
                "rawChar='" + rawChar + '\'' +
                ", score=" + score +
                ", stressScore=" + stressScore +
                ", toneScore=" + toneScore +
                '}';
    }
}
