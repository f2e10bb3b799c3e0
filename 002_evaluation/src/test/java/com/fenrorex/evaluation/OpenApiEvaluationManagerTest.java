/*
 * Robolectric tests of EvaluationManager's web-socket path against OpenApiStubServer. They cover a
 * sentence scored end to end, parameter refusals, a result timeout, and that destroying the
 * manager stops callbacks and leaves no socket open. The manager connects and signs in as soon as
 * it is built, so connect waits for a signed-in session before any evaluate. OpenApiEvaluation
 * drops a second error within 1.2 s, so error tests space themselves out using the static
 * Recorder.lastError, which carries over between tests.
 */
package com.fenrorex.evaluation;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.fenrorex.evaluation.TestSupport.Recorder;
import com.fenrorex.evaluation.entity.EvaluateBody;
import com.fenrorex.evaluation.entity.EvaluateResult;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshakeBuilder;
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
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.OpenApiStubServer;

import static com.fenrorex.evaluation.constant.EvaluationConstant.*;
import static com.fenrorex.evaluation.TestSupport.waitFor;
import static com.fenrorex.evaluation.TestSupport.wav;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** 002's EvaluationManager (OpenApiEvaluation) against the OpenApi stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OpenApiEvaluationManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private OpenApiStubServer server;
    private EvaluationManager manager;
    private final Recorder callback = new Recorder();
    private final List<EvaluateResult> results = callback.results;
    private final List<Integer> errors = callback.errors;

    /** Starts the stand-in, points the library at it and waits until the manager has signed in. */
    private void connect(OpenApiStubServer stub) throws Exception {
        server = stub;
        server.startAndWait();
        // Set before the manager is built, because the manager connects as soon as it exists.
        System.setProperty("evaluation.openapi.url", "ws://127.0.0.1:" + server.getPort());
        manager = new EvaluationManager(RuntimeEnvironment.getApplication());
        manager.setCallback(callback);
        // The server attaches a session only after the sign-in signature matches its secret, so
        // this waits for a signed-in socket, not merely an open one.
        waitFor(() -> server.getConnections().stream().anyMatch(c -> c.getAttachment() != null));
    }

    private void connect() throws Exception {
        connect(new OpenApiStubServer(new InetSocketAddress("127.0.0.1", 0), OpenApiStubServer.DEFAULT_SECRET));
    }

    @After
    public void tearDown() throws Exception {
        if (manager != null) manager.onDestroy();
        if (server != null) server.stop();
    }

    /** OpenApiEvaluation drops a second error within 1.2 s, so error tests start after that window. */
    private static void waitForErrorWindow() throws InterruptedException {
        // If the last error was at t and now is t+500 ms, this sleeps 800 ms, reaching 1.3 s, 0.1
        // s past the window. With no recent error, max clamps the sleep to 0.
        Thread.sleep(Math.max(0, Recorder.lastError + 1300 - System.currentTimeMillis()));
    }

    private EvaluateBody sentence() throws IOException {
        return new EvaluateBody(wav(folder.getRoot()).getPath(), "one two three four", CATEGORY_SENTENCE, LANGUAGE_EN, 1);
    }

    @Test
    public void englishSentenceIsScoredAndEvaluatingEndsWithTheResult() throws Exception {
        connect();
        manager.evaluate(sentence());
        // evaluate sets the evaluating flag synchronously, and it is cleared only once the result
        // is delivered.
        assertTrue(manager.isEvaluating());
        waitFor(() -> !results.isEmpty());

        EvaluateResult result = results.get(0);
        assertEquals(CATEGORY_SENTENCE, result.category);
        // Same audio as the HTTP test. accuracy 37 is (100+50+0+0)/4 truncated, and overall 41 is
        // (38+37+50+40)/4, which is 165/4 truncated.
        assertEquals(41, result.total_score, 0);
        assertEquals(38, result.pron, 0);
        assertEquals(37, result.accuracy, 0);
        assertEquals(50, result.integrity, 0);
        // Fluency splits the second into ten 100 ms frames of 1600 samples; loud samples up to
        // 5999 reach four of them, so 4 of 10 gives 40.
        assertEquals(40, result.fluency, 0);
        JSONArray details = JSON.parseArray(result.details);
        assertEquals(4, details.size());
        assertEquals("one", details.getJSONObject(0).getString("rawChar"));
        assertEquals(100, details.getJSONObject(0).getIntValue("score"));
        assertEquals(50, details.getJSONObject(1).getIntValue("score"));
        assertEquals("four", details.getJSONObject(3).getString("rawChar"));
        assertFalse(manager.isEvaluating());
        assertTrue(errors.isEmpty());
    }

    @Test
    public void badParametersAreRefused() throws Exception {
        connect();
        File pcm = folder.newFile("speech.pcm");
        Files.write(pcm.toPath(), new byte[64]);
        // Each body breaks one rule: empty text, a pcm file, which the web-socket path does not
        // accept, and a file that does not exist.
        EvaluateBody[] bodies = {
                new EvaluateBody(wav(folder.getRoot()).getPath(), "", CATEGORY_SENTENCE, LANGUAGE_EN, 1),
                new EvaluateBody(pcm.getPath(), "one", CATEGORY_SENTENCE, LANGUAGE_EN, 1),
                new EvaluateBody(new File(folder.getRoot(), "missing.wav").getPath(), "one", CATEGORY_SENTENCE, LANGUAGE_EN, 1)};
        for (EvaluateBody body : bodies) {
            // Without this wait, the second and third refusals would fall inside the 1.2 s error
            // window and be dropped.
            waitForErrorWindow();
            errors.clear();
            manager.evaluate(body);
            // The body's toString names the case that failed.
            assertEquals(body.toString(), List.of(ERROR_EVALUATION_PARAMS), errors);
            assertFalse(manager.isEvaluating());
        }
    }

    @Test
    public void noAnswerTimesOut() throws Exception {
        boolean[] audioEnded = {false};
        // This server keeps the text-frame sign-in but swallows every binary frame, only noting
        // the empty one that ends the audio, so no answer is ever sent.
        connect(new OpenApiStubServer(new InetSocketAddress("127.0.0.1", 0), OpenApiStubServer.DEFAULT_SECRET) {
            @Override
            public void onMessage(WebSocket conn, ByteBuffer bytes) {
                if (!bytes.hasRemaining()) audioEnded[0] = true;
            }
        });
        waitForErrorWindow();
        manager.evaluate(sentence());
        waitFor(() -> audioEnded[0]);
        assertTrue(errors.isEmpty());

        // Advancing the main looper's clock by RESULT_TIMEOUT fires the manager's timeout without
        // any real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(RESULT_TIMEOUT));
        assertEquals(List.of(ERROR_EVALUATION_TIMEOUT), errors);
        assertTrue(results.isEmpty());
        assertFalse(manager.isEvaluating());
    }

    @Test
    public void noCallbackAfterDestroy() throws Exception {
        connect();
        manager.evaluate(sentence());
        // Destroying right after evaluate must close the socket, and no answer may reach the
        // callback even after the looper is drained.
        manager.onDestroy();
        assertFalse(manager.isEvaluating());
        waitFor(() -> server.getConnections().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(results.isEmpty());
        assertTrue(errors.isEmpty());
    }

    @Test
    public void destroyDuringCancelLeavesTheSocketClosed() throws Exception {
        connect();
        // cancel followed at once by destroy. The sleeps and idle give any queued reconnect time
        // to run, which the final check would catch as a new connection.
        manager.cancel();
        manager.onDestroy();
        waitFor(() -> server.getConnections().isEmpty());
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
        assertTrue(server.getConnections().isEmpty());
    }

    @Test
    public void destroyWhileConnectingLeavesTheSocketClosed() throws Exception {
        AtomicInteger handshakes = new AtomicInteger();
        // This server delays each handshake by 300 ms, so the client is still mid-connect when
        // onDestroy runs.
        server = new OpenApiStubServer(new InetSocketAddress("127.0.0.1", 0), OpenApiStubServer.DEFAULT_SECRET) {
            @Override
            public ServerHandshakeBuilder onWebsocketHandshakeReceivedAsServer(WebSocket conn, Draft draft, ClientHandshake request) throws InvalidDataException {
                handshakes.incrementAndGet();
                try {
                    Thread.sleep(300); // a slow server: the client is still connecting when it is destroyed
                } catch (InterruptedException ignored) {
                }
                return super.onWebsocketHandshakeReceivedAsServer(conn, draft, request);
            }
        };
        server.startAndWait();
        System.setProperty("evaluation.openapi.url", "ws://127.0.0.1:" + server.getPort());
        manager = new EvaluationManager(RuntimeEnvironment.getApplication());
        // The first handshake having started shows the connection is in flight before destroy is
        // called.
        waitFor(() -> handshakes.get() == 1);
        manager.onDestroy();
        Thread.sleep(600);
        // Seven seconds of looper time plus real sleeps let any scheduled reconnect run; a second
        // handshake would raise the count to 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        Thread.sleep(200);
        assertEquals(1, handshakes.get());
    }
}
