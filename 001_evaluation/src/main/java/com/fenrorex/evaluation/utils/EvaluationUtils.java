/*
 * Classifies audio files by the text after the last dot in their path. It checks that suffix
 * against two sets of accepted formats: a local set (wav, pcm) and a wider upload set (wav, mp3,
 * amr, flv, ogg, silk, opus).
 */
package com.fenrorex.evaluation.utils;

import android.text.TextUtils;

public class EvaluationUtils {

    public static final String SUPPORT_AUDIO_WAV = "wav";
    public static final String SUPPORT_AUDIO_PCM = "pcm";
    public static final String SUPPORT_AUDIO_MP3 = "mp3";
    public static final String SUPPORT_AUDIO_AMR = "amr";
    public static final String SUPPORT_AUDIO_FLV = "flv";
    public static final String SUPPORT_AUDIO_OGG = "ogg";
    public static final String SUPPORT_AUDIO_SILK = "silk";
    public static final String SUPPORT_AUDIO_OPUS = "opus";


    /**
     * 是否为支持评测的音频格式（wav/pcm）
     */
    public static boolean isSupportType(String audioPath) {
        // The match is case-sensitive, so "a.WAV" yields "WAV" and is rejected. A path that is
        // empty or has no dot yields null and returns false.
        String suffix = getSuffix(audioPath);
        if (suffix != null) {
            if (SUPPORT_AUDIO_WAV.equals(suffix) || SUPPORT_AUDIO_PCM.equals(suffix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * POST接口支持评测的音频格式
     */
    public static boolean isSupportOpenApiType(String audioPath) {
        // Unlike isSupportType, pcm is not accepted here. A null suffix fails each equals call, so
        // no separate null guard is needed.
        String suffix = getSuffix(audioPath);
        if (SUPPORT_AUDIO_WAV.equals(suffix) ||
                SUPPORT_AUDIO_MP3.equals(suffix) ||
                SUPPORT_AUDIO_AMR.equals(suffix) ||
                SUPPORT_AUDIO_FLV.equals(suffix) ||
                SUPPORT_AUDIO_OGG.equals(suffix) ||
                SUPPORT_AUDIO_SILK.equals(suffix) ||
                SUPPORT_AUDIO_OPUS.equals(suffix)) {
            return true;
        }
        return false;
    }

    public static String getSuffix(String audioPath) {
        if (TextUtils.isEmpty(audioPath)) return null;
        // The last dot wins, so "clip.v2.wav" gives "wav", while "dir.x/clip" gives "x/clip" and a
        // trailing dot gives an empty suffix.
        int index = audioPath.lastIndexOf(".");
        if (index == -1) return null;
        return audioPath.substring(index + 1);
    }

}
