/*
 * Builds the JSON messages sent to a remote speech-scoring service over a WebSocket, and turns its
 * replies into EvaluateResult objects. getVerificationJson makes the signed authentication
 * message. getRequestParams picks one request shape by language, category and duration, then adds
 * a fixed audio description whose type comes from the file suffix. getEvaluateResult reads the
 * echoed coreType back through getCategory and isZhType to decide which score fields to copy.
 * dblClick is a separate time-gap check that shares one static timestamp across all callers.
 */
package com.fenrorex.evaluation.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenrorex.evaluation.entity.EvaluateBody;
import com.fenrorex.evaluation.entity.EvaluateResult;
import com.fenrorex.evaluation.entity.OpenApiFluency;
import com.fenrorex.evaluation.entity.OpenApiResult;
import com.fenrorex.evaluation.entity.WebSocketResult;
import com.fenrorex.evaluation.entity.chivox.RequestChiVoxSentenceDetail;
import com.fenrorex.evaluation.entity.evaluate.ResponseSentenceDetail;
import com.fenrorex.logger.Logger;
import com.fenrorex.universal.utils.MD5;

import java.util.List;

import static com.fenrorex.evaluation.constant.EvaluationConstant.CATEGORY_CHAPTER;
import static com.fenrorex.evaluation.constant.EvaluationConstant.CATEGORY_SENTENCE;
import static com.fenrorex.evaluation.constant.EvaluationConstant.CATEGORY_WORD;
import static com.fenrorex.evaluation.constant.EvaluationConstant.LANGUAGE_EN;
import static com.fenrorex.evaluation.constant.EvaluationConstant.OPENAPI_RANK;

public class OpenApiHelper {

    /**
     * Time in milliseconds of the last call for which dblClick returned false. It starts at 0, so
     * the first call returns false for any realistic interval.
     */
    private static long time;

    //生成鉴权校验json
    public static String getVerificationJson(String appKey, String secretKey, String userId, String alg) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The signature is the MD5 of appKey, this millisecond timestamp and secretKey, joined
            // in that order. The same timestamp value is sent beside it as a string.
            long timestamp = System.currentTimeMillis();
            String sig = appKey + timestamp + secretKey;
            sig = MD5.INSTANCE.md5(sig);
            JSONObject app = new JSONObject();
            app.put("sig", sig);
            app.put("alg", alg);
            app.put("timestamp", String.valueOf(timestamp));
            app.put("userId", userId);
            app.put("applicationId", appKey);
            jsonObject.put("app", app);
            JSONObject sdk = new JSONObject();
            sdk.put("version", "0x01051600");
            sdk.put("source", "0x06");
            sdk.put("protocol", "1");
            jsonObject.put("sdk", sdk);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return jsonObject.toString();
    }

    /**
     * For English, a word with duration at most 20 gets the word form. A sentence, or a word with
     * duration from 21 to 40, gets the sentence form. Anything else, such as a word with duration
     * 45, gets the paragraph form. For other languages, a word with duration at most 20 gets the
     * Chinese word form and everything else the Chinese sentence form. Example: an English word of
     * duration 30 fails the first test and takes the sentence branch.
     */
    public static String getRequestParams(EvaluateBody params, String userId) {
        JSONObject jsonObject = new JSONObject();
        // Token ids are the MD5 of the current millisecond time, so two requests built in the same
        // millisecond get the same id.
        jsonObject.put("tokenId", getRandomTokenId());
        if (LANGUAGE_EN.equals(params.getLanguage())) {
            if (CATEGORY_WORD.equals(params.getCategory()) && params.getDuration() <= 20) {//英文单词
                jsonObject.put("request", getEnWord(userId, params.getText()));
            } else if (CATEGORY_SENTENCE.equals(params.getCategory()) || (CATEGORY_WORD.equals(params.getCategory()) && params.getDuration() <= 40)) {//英文句子
                jsonObject.put("request", getEnSent(userId, params.getText()));
            } else {//段文
                jsonObject.put("request", getEnPred(userId, params.getText()));
            }
        } else {
            if (CATEGORY_WORD.equals(params.getCategory()) && params.getDuration() <= 20) {//中文单词
                jsonObject.put("request", getCnWord(userId, params.getText()));
            } else {//中文句子
                jsonObject.put("request", getCnSent(userId, params.getText()));
            }
        }

        JSONObject audio = new JSONObject();
        // audioType is the raw suffix and is null when the path has no dot. The description always
        // claims mono, 2-byte, 16000 Hz samples, whatever the file holds.
        audio.put("audioType", EvaluationUtils.getSuffix(params.getAudioPath()));
        audio.put("channel", 1);
        audio.put("sampleBytes", 2);
        audio.put("sampleRate", 16000);//默认16k
        jsonObject.put("audio", audio);
        return jsonObject.toJSONString();
    }


    private static String getRandomTokenId() {
        long timestamp = System.currentTimeMillis();
        return MD5.INSTANCE.md5(String.valueOf(timestamp));
    }

    /**
     * Word requests set attachAudioUrl to 1, while the sentence and paragraph builders set it to
     * 0.
     */
    private static JSONObject getEnWord(String userId, String text) {
        JSONObject request = new JSONObject();
        request.put("coreType", "en.word.score");
        request.put("refText", text);
        request.put("rank", OPENAPI_RANK);
        request.put("userId", userId);
        request.put("attachAudioUrl", 1);
        return request;
    }

    private static JSONObject getCnWord(String userId, String text) {
        JSONObject request = new JSONObject();
        request.put("coreType", "cn.word.raw");
        request.put("refText", text);
        request.put("rank", OPENAPI_RANK);
        request.put("userId", userId);
        request.put("attachAudioUrl", 1);
        return request;
    }

    /**
     * Adds result.details with raw and sym set to 1, and sends use_contispeech as 0.
     */
    private static JSONObject getEnSent(String userId, String text) {
        JSONObject request = new JSONObject();
        request.put("coreType", "en.sent.score");
        request.put("refText", text);
        request.put("rank", OPENAPI_RANK);
        request.put("userId", userId);
        request.put("attachAudioUrl", 0);
        JSONObject result = new JSONObject();
        JSONObject details = new JSONObject();
        details.put("raw", 1);
        details.put("sym", 1);
        result.put("details", details);
        request.put("result", result);
        request.put("use_contispeech", 0);//流利度开关
        return request;
    }

    private static JSONObject getCnSent(String userId, String text) {
        JSONObject request = new JSONObject();
        request.put("coreType", "cn.sent.raw");
        request.put("refText", text);
        request.put("rank", OPENAPI_RANK);
        request.put("userId", userId);
        request.put("attachAudioUrl", 0);
        return request;
    }

    /**
     * Paragraph requests wrap the reference text as refText.lm instead of a plain string and set
     * precision to 1. Through client_params they ask for word and phoneme details and turn the
     * other two extras off.
     */
    private static JSONObject getEnPred(String userId, String text) {
        JSONObject request = new JSONObject();
        request.put("coreType", "en.pred.exam");
        JSONObject refText = new JSONObject();
        refText.put("lm", text);
        request.put("refText", refText);
        request.put("rank", OPENAPI_RANK);
        request.put("precision", 1);
        request.put("userId", userId);
        request.put("attachAudioUrl", 0);
        JSONObject params = new JSONObject();
        params.put("ext_subitem_rank4", 0);
        params.put("ext_word_details", 1);
        params.put("ext_phn_details", 1);
        params.put("ext_cur_snt", 0);
        request.put("client_params", params);
        return request;
    }

    private static JSONObject getCnPred(String userId, String text) {
        JSONObject request = new JSONObject();
        request.put("coreType", "cn.pred.raw");
        request.put("refText", text);
        request.put("rank", OPENAPI_RANK);
        request.put("precision", 1);
        request.put("userId", userId);
        request.put("attachAudioUrl", 0);
        JSONObject result = new JSONObject();
        JSONObject details = new JSONObject();
        details.put("word", 0);
        details.put("phone", 0);
        result.put("details", details);
        request.put("result", result);
        return request;
    }

    /**
     * 双击判断
     *
     * @return true双击 false非双击
     */
    public static boolean dblClick(long interval) {
        if (System.currentTimeMillis() - time < interval) {
            return true;
        } else {
            time = System.currentTimeMillis();
            return false;
        }
    }


    /**
     * Maps the four known coreTypes to word or sentence. Any other value, including null and
     * en.pred.exam, falls back to CATEGORY_CHAPTER.
     */
    public static String getCategory(String coreType) {
        String category = CATEGORY_CHAPTER;
        if ("en.word.score".equals(coreType) || "cn.word.raw".equals(coreType)) {//单词形式
            category = CATEGORY_WORD;
        } else if ("en.sent.score".equals(coreType) || "cn.sent.raw".equals(coreType)) {//句子形式
            category = CATEGORY_SENTENCE;
        }
        return category;
    }

    /**
     * Only the Chinese word and sentence coreTypes count; any other string, including null, gives
     * false.
     */
    public static boolean isZhType(String coreType) {
        return "cn.word.raw".equals(coreType) || "cn.sent.raw".equals(coreType);
    }

    /**
     * 解析评分结果
     */
    public static EvaluateResult getEvaluateResult(String responseText) {
        try {
            // Any parse or access failure below drops to the outer catch, which logs the error and
            // returns null, as it also does for a reply without a result object.
            WebSocketResult result = JSON.parseObject(responseText, WebSocketResult.class);
            OpenApiResult openApiResult = result.getResult();
            if (openApiResult == null) {
                return null;
            }
            // The whole result object is serialised again and stored with the overall score, so
            // the raw data is kept even when no per-category fields get filled.
            String resultStr = JSON.toJSONString(openApiResult);
            EvaluateResult evaluateResult = new EvaluateResult(openApiResult.getOverall(), resultStr);
            // Without the echoed request the coreType is unknown, so only overall and the raw JSON
            // are set, and category stays unset.
            if (result.getRequest() == null) return evaluateResult;
            String coreType = result.getRequest().getCoreType();
            String category = getCategory(coreType);

            evaluateResult.category = category;
            // Chinese results keep only overall, the raw JSON and the category. The per-dimension
            // scores are copied only for English.
            if (isZhType(coreType)) {
                return evaluateResult;
            } else {
                if (CATEGORY_WORD.equals(category)) {
                    evaluateResult.pron = openApiResult.getPron();
                } else if (CATEGORY_SENTENCE.equals(category)) {
                    evaluateResult.accuracy = openApiResult.getAccuracy();
                    evaluateResult.integrity = openApiResult.getIntegrity();
                    evaluateResult.pron = openApiResult.getPron();
                    try {
                        // A failure here is swallowed so the other sentence scores are still
                        // returned. Each parsed entry is copied into a ResponseSentenceDetail with
                        // its character, score, stress and tone, and the list is stored as a JSON
                        // array string. An empty or null list leaves details unset.
                        List<RequestChiVoxSentenceDetail> details = JSON.parseArray(openApiResult.getDetails() + "", RequestChiVoxSentenceDetail.class);
                        if (details != null && !details.isEmpty()) {
                            JSONArray array = new JSONArray();
                            for (RequestChiVoxSentenceDetail d : details) {
                                ResponseSentenceDetail detail = new ResponseSentenceDetail();
                                detail.setRawChar(d.getRawchar());
                                detail.setScore(d.getScore());
                                detail.setStressScore(d.getStressscore());
                                detail.setToneScore(d.getTonescore());
                                array.add(detail);
                            }
                            evaluateResult.details = array.toJSONString();
                        }
                    } catch (Exception e) {
                    }
                    try {
                        // Sentence fluency is read from the overall field of the parsed object. A
                        // parse failure is swallowed and leaves fluency unchanged.
                        OpenApiFluency totalFluency = JSON.parseObject(openApiResult.getFluency() + "", OpenApiFluency.class);
                        if (totalFluency != null) {
                            evaluateResult.fluency = totalFluency.getOverall();
                        }
                    } catch (Exception e) {
                    }
                } else {//英文段落
                    evaluateResult.integrity = openApiResult.getIntegrity();
                    evaluateResult.pron = openApiResult.getPron();
                    // For paragraphs, fluency is copied only when it arrived as an Integer. Any
                    // other runtime type leaves it unset.
                    if (openApiResult.getFluency() instanceof Integer) {
                        evaluateResult.fluency = ((Integer) openApiResult.getFluency());
                    }
                }
                return evaluateResult;
            }
        } catch (Exception e) {
            Logger.e("OpenApiEvaluation 解析WebSocketResult失败:" + e.toString());
        }
        return null;
    }

}
