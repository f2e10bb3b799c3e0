/*
 * Connection and send operations shared by the WebSocket client implementations.
 */
package com.fenrorex.evaluation.utils.websocket;

interface IWebSocket {
    void connect();
    void disconnect();
    void cancel();
    void sendMessage(String body);
    void sendMessage(byte[] buf, int len);
    void setListener(IWebSocketListener listener);
}
