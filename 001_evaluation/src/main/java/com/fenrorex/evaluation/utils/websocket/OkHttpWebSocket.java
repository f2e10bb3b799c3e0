/*
 * An IWebSocket built on OkHttp that tracks openness in an isConnect flag, which its listener
 * callbacks update. connect creates a new socket on every call. Sends go through only while
 * isConnect is true; otherwise they start a connect and report failure to the IWebSocketListener.
 * cancel drops the socket and opens a new one, while disconnect drops it without reconnecting.
 */
package com.fenrorex.evaluation.utils.websocket;

import androidx.annotation.Nullable;

import com.fenrorex.logger.Logger;

import java.net.SocketException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import static com.fenrorex.evaluation.constant.EvaluationConstant.ERROR_EVALUATION_DISCONNECTION;
import static com.fenrorex.evaluation.constant.EvaluationConstant.TIMEOUT_CONNECT;
import static com.fenrorex.evaluation.constant.EvaluationConstant.TIMEOUT_READ;
import static com.fenrorex.evaluation.constant.EvaluationConstant.TIMEOUT_WRITE;

class OkHttpWebSocket implements IWebSocket {

    /**
     * Socket from the latest connect; each connect replaces it and disconnect sets it to null.
     */
    private WebSocket mWebSocket;
    private OkHttpClient okHttpClient;
    private IWebSocketListener iSendMessageListener;

    public OkHttpWebSocket() {
        // The three timeouts come from constants read as seconds. One client is built per instance
        // and reused by every connect.
        okHttpClient = new OkHttpClient.Builder()
                .readTimeout(TIMEOUT_READ, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_WRITE, TimeUnit.SECONDS)
                .connectTimeout(TIMEOUT_CONNECT, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Becomes true in onOpen. It becomes false only through onClosed, a 1005 closing, a
     * SocketException failure or disconnect, so other failures leave it true. Every send checks
     * it.
     */
    private boolean isConnect = false;

    @Override
    public void connect() {
        Request request = new Request.Builder().url("wss://cloud.chivox.com/ws?e=0&t=0&version=2").build();
        mWebSocket = okHttpClient.newWebSocket(request, listener);
    }

    private WebSocketListener listener = new WebSocketListener() {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            super.onOpen(webSocket, response);
            Logger.d("OkHttpWebSocket  onOpen:连接打开");
            isConnect = true;
            if (iSendMessageListener != null) {
                iSendMessageListener.onConnected();
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            super.onMessage(webSocket, text);
            Logger.d("OkHttpWebSocket  onMessage 收到评分成功消息 text：" + text);
            if (iSendMessageListener != null) {
                iSendMessageListener.onSuccess(text);
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            super.onMessage(webSocket, bytes);
            Logger.d("OkHttpWebSocket  onMessage 收到消息 ByteString：" + (bytes != null ? bytes.size() : 0));
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            super.onClosing(webSocket, code, reason);
            Logger.d("OkHttpWebSocket  onClosing:连接正在关闭  code：" + code + "  reason:" + reason);
            // Per the WebSocket standard, 1005 means the close frame carried no status code. Only
            // that case triggers an immediate new connect.
            if (code == 1005) {//异常关闭  需要重连
                isConnect = false;
                connect();
            }
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            super.onClosed(webSocket, code, reason);
            Logger.d("OkHttpWebSocket  onClosed:连接关闭");
            isConnect = false;
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, @Nullable final Response response) {
            super.onFailure(webSocket, t, response);
            Logger.e("OkHttpWebSocket  onFailure error：" + (t != null ? t.toString() : null) + "  response:" + (response != null ? response.toString() : "null"));
            if (t instanceof SocketException) {
                isConnect = false;
            }
        }
    };

    @Override
    public void disconnect() {
        isConnect = false;
        if (mWebSocket != null) {
            // OkHttp's cancel drops the connection at once, without a close handshake.
            mWebSocket.cancel();
            mWebSocket = null;
        }
    }

    @Override
    public void cancel() {
        // Acts only when a socket exists. The socket is dropped and a new one is opened right
        // away, without waiting for the old one to finish.
        if (mWebSocket != null) {
            mWebSocket.cancel();
            connect();
        }
    }

    @Override
    public void sendMessage(String body) {
        // The text is not queued while disconnected. A connect starts and failure is reported, so
        // the caller must resend after onConnected.
        if (isConnect) {
            if (mWebSocket != null) {
                mWebSocket.send(body);
            }
        } else {
            connect();
            if (iSendMessageListener != null) {
                iSendMessageListener.onFailed(ERROR_EVALUATION_DISCONNECTION, "连接失败");
            }
        }
    }

    @Override
    public void sendMessage(byte[] buf, int len) {
        // Unlike JavaWebSocket, a byte send on a closed socket here also starts a connect.
        if (isConnect) {
            if (mWebSocket != null) {
                mWebSocket.send(ByteString.of(buf, 0, len));
            }
        } else {
            connect();
            if (iSendMessageListener != null) {
                iSendMessageListener.onFailed(ERROR_EVALUATION_DISCONNECTION, "连接失败");
            }
        }
    }

    @Override
    public void setListener(IWebSocketListener listener) {
        this.iSendMessageListener = listener;
    }
}
