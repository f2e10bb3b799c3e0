/*
 * Callbacks through which a socket reports connection events and replies.
 */
package com.fenrorex.evaluation.utils.websocket;

public interface IWebSocketListener {
    void onConnected();
    void onSuccess(String data);
    void onFailed(int code, String msg);
    void onDisConnect();
}
