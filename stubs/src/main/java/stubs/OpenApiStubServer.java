package stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the Chivox cloud scoring web socket, which can't be reached here. It checks the
 * sign-in frame's MD5 signature against its secret, takes a request frame and the audio after it
 * (binary frames, ended by an empty one), and answers one result frame scored by AudioScore: it
 * scores no pronunciation. A connection that has not signed in gets an error object, no score.
 * Start: see the README (main takes PORT and an optional SECRET).
 */
public class OpenApiStubServer extends WebSocketServer {

    /** The placeholder secret the library signs with. */
    public static final String DEFAULT_SECRET = "YOUR_SECRET_KEY";

    private final String secret;
    private final CountDownLatch started = new CountDownLatch(1);

    /** One signed-in connection: the request under way and its audio so far. */
    private static class Session {
        JSONObject request;
        String tokenId;
        final ByteArrayOutputStream audio = new ByteArrayOutputStream();
    }

    public OpenApiStubServer(InetSocketAddress address, String secret) {
        super(address);
        this.secret = secret;
        setReuseAddr(true);
    }

    public static void main(String[] args) throws InterruptedException {
        OpenApiStubServer server = new OpenApiStubServer(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])),
                args.length > 1 ? args[1] : DEFAULT_SECRET);
        server.startAndWait();
        System.out.println("OpenApi stand-in on ws://127.0.0.1:" + server.getPort());
    }

    /** Starts the server and returns once it listens, so that getPort gives the bound port. */
    public void startAndWait() throws InterruptedException {
        start();
        if (!started.await(10, TimeUnit.SECONDS)) throw new IllegalStateException("stand-in did not start");
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        JSONObject json = JSON.parseObject(message);
        Session session = conn.getAttachment();
        if (session == null) {
            JSONObject app = json.getJSONObject("app");
            if (app != null && AudioScore.hex("MD5", app.getString("applicationId") + app.getString("timestamp") + secret)
                    .equals(app.getString("sig"))) {
                conn.setAttachment(new Session());
            } else {
                JSONObject error = new JSONObject().fluentPut("errId", 20001).fluentPut("error", "sig mismatch");
                conn.send(new JSONObject().fluentPut("error", error).toJSONString());
            }
            return;
        }
        session.tokenId = json.getString("tokenId");
        session.request = json.getJSONObject("request");
        session.audio.reset();
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer bytes) {
        Session session = conn.getAttachment();
        if (session == null || session.request == null) return;
        if (bytes.hasRemaining()) {
            byte[] chunk = new byte[bytes.remaining()];
            bytes.get(chunk);
            session.audio.write(chunk, 0, chunk.length);
            return;
        }
        conn.send(answer(session).toJSONString());
        session.request = null;
    }

    private static JSONObject answer(Session session) {
        String coreType = session.request.getString("coreType");
        Object refText = session.request.get("refText");
        String text = refText instanceof JSONObject ? ((JSONObject) refText).getString("lm") : String.valueOf(refText);
        String[] words = text.trim().split("\\s+");
        int rank = session.request.getIntValue("rank");
        AudioScore score = new AudioScore(session.audio.toByteArray(), words.length, rank);

        JSONObject result = new JSONObject()
                .fluentPut("overall", score.overall)
                .fluentPut("pron", score.pron)
                .fluentPut("accuracy", score.accuracy)
                .fluentPut("integrity", score.integrity)
                .fluentPut("rank", rank)
                .fluentPut("fluency", "en.pred.exam".equals(coreType) ? score.fluency
                        : new JSONObject().fluentPut("overall", score.fluency));
        if ("en.sent.score".equals(coreType)) {
            JSONArray details = new JSONArray();
            for (int i = 0; i < words.length; i++) {
                details.add(new JSONObject().fluentPut("rawchar", words[i]).fluentPut("score", score.words[i]));
            }
            result.put("details", details);
        }
        return new JSONObject()
                .fluentPut("tokenId", session.tokenId)
                .fluentPut("request", new JSONObject().fluentPut("coreType", coreType))
                .fluentPut("result", result);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onStart() {
        started.countDown();
    }
}
