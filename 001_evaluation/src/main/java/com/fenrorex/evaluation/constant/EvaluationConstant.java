/*
 * Shared constants for the evaluation module: language, category and level tags, timeouts in both
 * string and numeric form, scoring endpoints with their credentials, and the negative error codes
 * passed to ICallback.onError. Code such as OpenApiEvaluation reads them through static imports.
 */
package com.fenrorex.evaluation.constant;

public class EvaluationConstant {
    public static final String LANGUAGE_ZH = "language_zh";
    public static final String LANGUAGE_EN = "language_en";

    public static final String CATEGORY_WORD = "category_word";
    public static final String CATEGORY_SENTENCE = "category_sentence";
    public static final String CATEGORY_CHAPTER = "category_chapter";

    public static final String ENCODING_UTF8 = "utf-8";//text格式
    public static final String LEVEL_COMPLETE = "complete";//level格式
    public static final String LEVEL_PLAIN = "plain";

    /**
     * These three are kept as strings, unlike the numeric timeouts below.
     */
    public static final String TIME_OUT = "300000";//超时
    public static final String VAD_BOS = "40000";//开始静音间隔
    public static final String VAD_EOS = "10000";//结束静音时长

    /**
     * Connect, read and write timeouts are plain ints, and this class attaches no unit to them.
     */
    public static final int TIMEOUT_CONNECT = 8;
    public static final int TIMEOUT_READ = 10;
    public static final int TIMEOUT_WRITE = 12;

    /**
     * OpenApiEvaluation uses RESULT_TIMEOUT as the Handler delay in milliseconds, so a result must
     * arrive within 12000 ms, which is 12 s.
     */
    public static final long RESULT_TIMEOUT = 12000;//正常评分最长时间
    public static final long HEARTBEAT_TIMEOUT = 20000;//心跳超时
    public static final long PING_TIMEOUT = 6000;//ping超时


    public static final String OPENAPI_PATH = "ws://cloud.chivox.com/ws?e=0&t=0&version=2";//奇弈评分接口
    public static final String OPENAPI_APPKEY = "YOUR_APP_KEY";
    public static final String OPENAPI_SECRETKEY = "YOUR_SECRET_KEY";
    public static final String OPENAPI_ALG = "md5";

    public static final int OPENAPI_RANK = 100;

    public static final String YOUDAO_PATH = "https://openapi.youdao.com/iseapi";//有道评分接口
    public static final String YOUDAO_APPKEY = "YOUR_APP_KEY";
    public static final String YOUDAO_SECRETKEY = "YOUR_SECRET_KEY";


    /**
     * Every error code is negative. OpenApiEvaluation raises PARAMS, UPLOAD and TIMEOUT itself and
     * passes socket failure codes through unchanged.
     */
    public static final int ERROR_EVALUATION_FAILED = -1;
    public static final int ERROR_EVALUATION_DISCONNECTION = -2;
    public static final int ERROR_EVALUATION_PARAMS = -3;
    public static final int ERROR_EVALUATION_FILE = -4;
    public static final int ERROR_EVALUATION_UPLOAD = -5;
    public static final int ERROR_EVALUATION_TIMEOUT = -6;

}
