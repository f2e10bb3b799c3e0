/*
 * A lazily created, process-wide single instance that forwards every call to one JavaWebSocket, so
 * callers never deal with an IWebSocket implementation directly.
 */
package com.fenrorex.evaluation.utils.websocket;

public class WebSocketManager {

    private static WebSocketManager INSTANCE = null;

    private IWebSocket mWebSocket;

    private WebSocketManager() {
        mWebSocket = new JavaWebSocket();
    }

    /**
     * The first call creates the JavaWebSocket, whose Handler binds to the calling thread's
     * Looper. That first call must therefore come from a thread that has a Looper.
     */
    public static WebSocketManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new WebSocketManager();
        }
        return INSTANCE;
    }

    public void setWebSocketListener(IWebSocketListener listener) {
        if (mWebSocket != null) {
            mWebSocket.setListener(listener);
        }
    }

    public void connectSocket() {
        if (mWebSocket != null) {
            mWebSocket.connect();
        }
    }

    public void sendMessage(String body) {
        if (mWebSocket != null) {
            mWebSocket.sendMessage(body);
        }
    }

    public void sendMessage(byte[] buf, int len) {
        if (mWebSocket != null) {
            mWebSocket.sendMessage(buf, len);
        }
    }

    public void cancelSocket() {
        if (mWebSocket != null) {
            mWebSocket.cancel();
        }
    }

    public void disConnectSocket() {
        if (mWebSocket != null) {
            mWebSocket.disconnect();
        }
    }

}
