/*
 * Robolectric tests of OpenApiHelper's two halves: getRequestParams, which picks the coreType from
 * category, language and duration, and getEvaluateResult, which turns a response JSON into an
 * EvaluateResult. The coreType helper builds a request and reads request.coreType back out of the
 * fastjson output. parse wraps a result fragment in a fixed envelope with overall 80, pron 70,
 * accuracy 60 and integrity 50, so each case shows which of those fields a category keeps.
 */
package com.fenrorex.evaluation.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.fenrorex.evaluation.entity.EvaluateBody;
import com.fenrorex.evaluation.entity.EvaluateResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.fenrorex.evaluation.constant.EvaluationConstant.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class OpenApiHelperTest {

    private static String coreType(String category, String language, int duration) {
        EvaluateBody body = new EvaluateBody("rec.wav", "text", category, language, duration);
        return JSON.parseObject(OpenApiHelper.getRequestParams(body, "user"))
                .getJSONObject("request").getString("coreType");
    }

    @Test
    public void requestRouting() {
        // English word bodies switch by duration: 20 gives word scoring, 21 and 40 sentence
        // scoring, 41 exam scoring. A sentence stays sentence scoring at 100, and a chapter is
        // exam scoring even at 1.
        assertEquals("en.word.score", coreType(CATEGORY_WORD, LANGUAGE_EN, 20));
        assertEquals("en.sent.score", coreType(CATEGORY_WORD, LANGUAGE_EN, 21));
        assertEquals("en.sent.score", coreType(CATEGORY_WORD, LANGUAGE_EN, 40));
        assertEquals("en.pred.exam", coreType(CATEGORY_WORD, LANGUAGE_EN, 41));
        assertEquals("en.sent.score", coreType(CATEGORY_SENTENCE, LANGUAGE_EN, 100));
        assertEquals("en.pred.exam", coreType(CATEGORY_CHAPTER, LANGUAGE_EN, 1));
        // Chinese uses raw core types, and a word body of 21 moves to sentence scoring as in
        // English.
        assertEquals("cn.word.raw", coreType(CATEGORY_WORD, LANGUAGE_ZH, 20));
        assertEquals("cn.sent.raw", coreType(CATEGORY_WORD, LANGUAGE_ZH, 21));
        assertEquals("cn.sent.raw", coreType(CATEGORY_SENTENCE, LANGUAGE_ZH, 1));
    }

    private static EvaluateResult parse(String coreType, String result) {
        return OpenApiHelper.getEvaluateResult("{\"tokenId\":\"t\",\"request\":{\"coreType\":\"" + coreType + "\"},"
                + "\"result\":{\"overall\":80,\"pron\":70,\"accuracy\":60,\"integrity\":50," + result + "}}");
    }

    @Test
    public void resultPerCategory() {
        // A word result keeps overall and pron but reads accuracy and fluency as 0, though both
        // are in the input.
        EvaluateResult word = parse("en.word.score", "\"fluency\":{\"overall\":40}");
        assertEquals(CATEGORY_WORD, word.category);
        assertEquals(80, word.total_score, 0);
        assertEquals(70, word.pron, 0);
        assertEquals(0, word.accuracy, 0);
        assertEquals(0, word.fluency, 0);

        EvaluateResult sentence = parse("en.sent.score",
                "\"fluency\":{\"overall\":40},\"details\":[{\"rawchar\":\"hi\",\"score\":30,\"tonescore\":2}]");
        assertEquals(CATEGORY_SENTENCE, sentence.category);
        assertEquals(60, sentence.accuracy, 0);
        assertEquals(50, sentence.integrity, 0);
        assertEquals(70, sentence.pron, 0);
        assertEquals(40, sentence.fluency, 0);
        JSONArray details = JSON.parseArray(sentence.details);
        assertEquals("hi", details.getJSONObject(0).getString("rawChar"));
        assertEquals(30, details.getJSONObject(0).getIntValue("score"));
        assertEquals(2, details.getJSONObject(0).getIntValue("toneScore"));

        // Chapter fluency is a bare number rather than an object, and it is still read as 40.
        EvaluateResult chapter = parse("en.pred.exam", "\"fluency\":40");
        assertEquals(CATEGORY_CHAPTER, chapter.category);
        assertEquals(50, chapter.integrity, 0);
        assertEquals(70, chapter.pron, 0);
        assertEquals(40, chapter.fluency, 0);
        assertEquals(0, chapter.accuracy, 0);

        // A Chinese sentence keeps the total of 80 but reports pron as 0.
        EvaluateResult chinese = parse("cn.sent.raw", "\"fluency\":{\"overall\":40}");
        assertEquals(CATEGORY_SENTENCE, chinese.category);
        assertEquals(80, chinese.total_score, 0);
        assertEquals(0, chinese.pron, 0);

        // A response carrying an error object and no result gives null.
        assertNull(OpenApiHelper.getEvaluateResult("{\"tokenId\":\"t\",\"error\":{\"errId\":1,\"error\":\"refused\"}}"));
    }
}
