/*
 * Serves one local HTTP context: handle splits the URL-encoded request body into a form map,
 * keeping only pairs with a non-empty name, and answer checks the fields and sign and then builds
 * the JSON reply. Every reply, including error replies, goes out with HTTP status 200, and the
 * outcome is carried only in errorCode.
 */
package stubs;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Youdao speech-evaluation HTTP API (/iseapi), which can't be reached here. It
 * checks the form's SHA-256 sign against its secret, decodes the audio and answers scores from
 * AudioScore: it scores no pronunciation. Error codes: "101" for a missing q or text, "202" for a
 * wrong sign.
 * Start: see the README (main takes PORT and an optional SECRET).
 */
public class YoudaoStubServer {

    /** The placeholder secret the library signs with. */
    public static final String DEFAULT_SECRET = "YOUR_SECRET_KEY";

    private final HttpServer server;
    private final String secret;

    public YoudaoStubServer(InetSocketAddress address, String secret) throws IOException {
        this.secret = secret;
        server = HttpServer.create(address, 0);
        server.createContext("/iseapi", this::handle);
    }

    public static void main(String[] args) throws IOException {
        YoudaoStubServer server = new YoudaoStubServer(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])),
                args.length > 1 ? args[1] : DEFAULT_SECRET);
        server.start();
        System.out.println("Youdao stand-in on http://127.0.0.1:" + server.getPort() + "/iseapi");
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        byte[] body = answer(form).toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private JSONObject answer(Map<String, String> form) {
        String q = form.get("q");
        String text = form.get("text");
        if (q == null || text == null) return new JSONObject().fluentPut("errorCode", "101");
        String input = q.length() <= 20 ? q : q.substring(0, 10) + q.length() + q.substring(q.length() - 10);
        String sign = AudioScore.hex("SHA-256", form.get("appKey") + input + form.get("salt") + form.get("curtime") + secret);
        if (!sign.equals(form.get("sign"))) return new JSONObject().fluentPut("errorCode", "202");

        byte[] audio = Base64.getDecoder().decode(q);
        if ("wav".equals(form.get("format")) && audio.length >= 44) {
            audio = Arrays.copyOfRange(audio, 44, audio.length);// skip the wav header
        }
        String[] words = text.trim().split("\\s+");
        AudioScore score = new AudioScore(audio, words.length, 100);
        JSONArray list = new JSONArray();
        for (int i = 0; i < words.length; i++) {
            list.add(new JSONObject().fluentPut("word", words[i]).fluentPut("pronunciation", score.words[i]));
        }
        return new JSONObject()
                .fluentPut("errorCode", "0")
                .fluentPut("overall", score.overall)
                .fluentPut("pronunciation", score.pron)
                .fluentPut("fluency", score.fluency)
                .fluentPut("integrity", score.integrity)
                .fluentPut("words", list);
    }
}
