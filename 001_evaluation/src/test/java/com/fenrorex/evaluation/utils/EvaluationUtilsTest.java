/*
 * Robolectric unit tests of EvaluationUtils and EvaluateUtils. They check which file suffixes each
 * scoring path accepts, how the suffix is cut from a path, and the brand-and-release check behind
 * isHuawei, set up through ShadowBuild.
 */
package com.fenrorex.evaluation.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class EvaluationUtilsTest {

    @Test
    public void audioFormatRules() {
        assertTrue(EvaluationUtils.isSupportType("/sdcard/a.b/rec.wav"));
        assertTrue(EvaluationUtils.isSupportType("rec.pcm"));
        assertFalse(EvaluationUtils.isSupportType("rec.mp3"));
        // Suffix checks are case-sensitive, so an upper-case WAV is rejected although wav passes.
        assertFalse(EvaluationUtils.isSupportType("rec.WAV"));
        assertFalse(EvaluationUtils.isSupportType("rec"));

        assertTrue(EvaluationUtils.isSupportOpenApiType("rec.mp3"));
        assertFalse(EvaluationUtils.isSupportOpenApiType("rec.pcm"));
        assertFalse(EvaluationUtils.isSupportOpenApiType("rec.OPUS"));
        assertFalse(EvaluationUtils.isSupportOpenApiType("rec"));

        assertEquals("wav", EvaluationUtils.getSuffix("/sdcard/a.b/rec.wav"));
        // The suffix is whatever follows the last dot anywhere in the path, even a dot in a folder
        // name, so a.b/rec gives b/rec. A trailing dot gives an empty string, and no dot gives
        // null.
        assertEquals("b/rec", EvaluationUtils.getSuffix("/sdcard/a.b/rec"));
        assertEquals("", EvaluationUtils.getSuffix("rec."));
        assertNull(EvaluationUtils.getSuffix("rec"));
        assertNull(EvaluationUtils.getSuffix(""));
    }

    @Test
    public void huaweiIsBrandAndRelease43() {
        ShadowBuild.setBrand("HUAWEI");
        ShadowBuild.setVersionRelease("4.3");
        assertTrue(EvaluateUtils.isHuawei());
        // Only the exact release string 4.3 counts; 4.3.1 fails even on the same brand.
        ShadowBuild.setVersionRelease("4.3.1");
        assertFalse(EvaluateUtils.isHuawei());
        ShadowBuild.setBrand("Xiaomi");
        ShadowBuild.setVersionRelease("4.3");
        assertFalse(EvaluateUtils.isHuawei());
    }
}
