package com.fenrorex.evaluation;

import android.os.Looper;

import com.fenrorex.evaluation.entity.EvaluateResult;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the EvaluationManager tests of both parts (002 takes 001's test jar). */
public class TestSupport {

    /** Records what reaches the callback; lastError outlives a test, as OpenApiEvaluation's error window does. */
    public static class Recorder implements ICallback {
        /**
         * Static, so OpenApiEvaluationManagerTest can keep the next error test out of the 1.2 s
         * window a previous test opened.
         */
        public static long lastError;
        public final List<EvaluateResult> results = new ArrayList<>();
        public final List<Integer> errors = new ArrayList<>();

        @Override
        public void onResult(EvaluateResult info) {
            results.add(info);
        }

        @Override
        public void onError(int error, String msg) {
            // Stamped before recording, for waitForErrorWindow.
            lastError = System.currentTimeMillis();
            errors.add(error);
        }
    }

    /** Runs the main looper until done holds, for at most 10 s. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Each pass idles the main looper so work posted to it runs, then sleeps 10 ms for the
        // network threads.
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * 1 s of 16 kHz mono 16-bit audio: the first 6000 samples loud, the rest silent. Four words
     * over it score 100, 50, 0, 0 at the stand-ins; pron 38, accuracy 37, integrity 50, fluency
     * 40, overall 41.
     */
    public static File wav(File dir) throws IOException {
        // 44-byte header plus 32000 data bytes: 16000 samples of 2 bytes.
        ByteBuffer b = ByteBuffer.allocate(44 + 32000).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts all but its own first 8 bytes: 36 header bytes plus the data. The
        // byte rate is 16000 × 1 channel × 2 bytes = 32000, and the block align is 2.
        b.put("RIFF".getBytes()).putInt(36 + 32000).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(16000).putInt(32000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(32000);
        for (int i = 0; i < 16000; i++) b.putShort((short) (i >= 6000 ? 0 : i % 40 < 20 ? 8000 : -8000));
        File file = new File(dir, "speech.wav");
        Files.write(file.toPath(), b.array());
        return file;
    }
}
