/*
 * Robolectric tests that drive EvaluationManager end to end against a local YoudaoStubServer over
 * HTTP, checking scores, error codes and cancellation through a recording callback. Each test
 * calls connect first, which starts the server on a free port, points the evaluation.youdao.url
 * property at it and builds a fresh manager. tearDown destroys the manager and stops the server.
 * Callbacks land on the main looper, so tests pump it with waitFor instead of blocking.
 */
package com.fenrorex.evaluation;

import android.os.Looper;

import com.fenrorex.evaluation.TestSupport.Recorder;
import com.fenrorex.evaluation.entity.EvaluateBody;
import com.fenrorex.evaluation.entity.EvaluateResult;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;

import stubs.YoudaoStubServer;

import static com.fenrorex.evaluation.constant.EvaluationConstant.CATEGORY_SENTENCE;
import static com.fenrorex.evaluation.constant.EvaluationConstant.LANGUAGE_EN;
import static com.fenrorex.evaluation.TestSupport.waitFor;
import static com.fenrorex.evaluation.TestSupport.wav;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** 001's EvaluationManager (YoudaoEvaluation and HttpHelper) against the Youdao stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EvaluationManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private YoudaoStubServer server;
    private EvaluationManager manager;
    private final Recorder callback = new Recorder();
    /**
     * These alias the Recorder's own lists, so assertions see each callback as soon as it lands.
     */
    private final List<EvaluateResult> results = callback.results;
    private final List<Integer> errors = callback.errors;

    private void connect(String secret) throws IOException {
        // Port 0 lets the system pick a free port, read back through getPort.
        server = new YoudaoStubServer(new InetSocketAddress("127.0.0.1", 0), secret);
        server.start();
        // HttpHelper reads this property on each request, so it takes effect for the manager built
        // next.
        System.setProperty("evaluation.youdao.url", "http://127.0.0.1:" + server.getPort() + "/iseapi");
        manager = new EvaluationManager(RuntimeEnvironment.getApplication());
        manager.setCallback(callback);
    }

    @After
    public void tearDown() {
        if (manager != null) manager.onDestroy();
        if (server != null) server.stop();
    }

    private static EvaluateBody sentence(File audio) {
        return new EvaluateBody(audio.getPath(), "one two three four", CATEGORY_SENTENCE, LANGUAGE_EN, 1);
    }

    @Test
    public void wavIsScored() throws Exception {
        connect(YoudaoStubServer.DEFAULT_SECRET);
        manager.evaluate(sentence(wav(folder.getRoot())));
        // Waiting on either list means a failed request ends as an assertion failure rather than a
        // timeout.
        waitFor(() -> !results.isEmpty() || !errors.isEmpty());

        assertTrue(errors.isEmpty());
        EvaluateResult result = results.get(0);
        // The wav helper's audio has 6000 of 16000 samples loud, so pron is 6000/16000 of 100,
        // rounded to 38. Two of the four words are heard, which gives integrity 50.
        assertEquals(41, result.total_score, 0);
        assertEquals(38, result.pron, 0);
        assertEquals(40, result.fluency, 0);
        assertEquals(50, result.integrity, 0);
        JSONArray words = new JSONArray(result.details);
        assertEquals(4, words.length());
        assertEquals("one", words.getJSONObject(0).getString("word"));
        // The second word covers samples 4000 to 7999, and only 4000 to 5999 are loud, so it
        // scores half, 50.
        assertEquals(50, words.getJSONObject(1).getInt("pronunciation"));
        assertFalse(manager.isEvaluating());
    }

    @Test
    public void refusedRequestIsAnError() throws Exception {
        // A secret that differs from the client's makes the server's signature check fail, which
        // the manager reports as -1.
        connect("another secret");
        manager.evaluate(sentence(wav(folder.getRoot())));
        waitFor(() -> !errors.isEmpty());
        assertEquals(List.of(-1), errors);
        assertTrue(results.isEmpty());
    }

    @Test
    public void missingAudioIsAnError() throws Exception {
        connect(YoudaoStubServer.DEFAULT_SECRET);
        // The file is never created, so reading it fails inside the manager and comes back as
        // error -1, not as an exception in the test.
        manager.evaluate(sentence(new File(folder.getRoot(), "missing.wav")));
        waitFor(() -> !errors.isEmpty());
        assertEquals(List.of(-1), errors);
    }

    @Test
    public void cancelledRequestGivesNoCallback() throws Exception {
        connect(YoudaoStubServer.DEFAULT_SECRET);
        File audio = wav(folder.getRoot());
        manager.evaluate(sentence(audio));
        manager.cancel();
        // cancel clears the evaluating flag at once, before any answer to the first request could
        // arrive.
        assertFalse(manager.isEvaluating());

        // A later request's answer comes after any answer to the cancelled one would have.
        manager.evaluate(sentence(audio));
        waitFor(() -> !results.isEmpty());
        // One more idle drains whatever is still queued on the main looper, so a late callback
        // from the cancelled request would show up as a second result.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
        assertTrue(errors.isEmpty());
    }
}
