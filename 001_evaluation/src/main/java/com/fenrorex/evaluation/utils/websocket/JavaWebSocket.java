/*
 * Keeps one Java-WebSocket client connected to the scoring endpoint and forwards its events to a
 * single IWebSocketListener. A Handler drives a heartbeat: on open a ping is sent and a timeout
 * queued. Each pong swaps that timeout for a delayed interval message, which pings again if the
 * socket is open and reconnects otherwise. A ping left unanswered reconnects when its timeout
 * fires. Reconnecting closes the old client on a background thread and then posts a connect back
 * to the handler. A text send on a closed socket reconnects and reports failure, while a byte send
 * only reports failure.
 */
package com.fenrorex.evaluation.utils.websocket;

import android.os.Handler;
import android.os.Message;

import com.fenrorex.logger.Logger;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.nio.ByteBuffer;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;

import static com.fenrorex.evaluation.constant.EvaluationConstant.ERROR_EVALUATION_DISCONNECTION;
import static com.fenrorex.evaluation.constant.EvaluationConstant.HEARTBEAT_TIMEOUT;
import static com.fenrorex.evaluation.constant.EvaluationConstant.PING_TIMEOUT;

class JavaWebSocket implements IWebSocket {

    /**
     * The current client. It is null until connect builds one, and the close threads reset it to
     * null only if it was not replaced while they were closing it.
     */
    private WebSocketClient client;
    private IWebSocketListener iSendMessageListener;
    /**
     * Set by disconnect and cleared by connect; while set, an abnormal close schedules no reconnect
     * and a posted connect is dropped.
     */
    private volatile boolean disconnected;
    /**
     * Built with the no-argument Handler constructor, so this object must be created on a thread
     * with a Looper, and all heartbeat and reconnect messages run on that thread.
     */
    private MyHandler mHandler = new MyHandler(this);

    private class MyHandler extends Handler {
        private WeakReference<JavaWebSocket> weakReference;

        public MyHandler(JavaWebSocket webSocket) {
            weakReference = new WeakReference<>(webSocket);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that arrive after the referenced socket is gone are ignored.
            if (weakReference == null || weakReference.get() == null) return;
            JavaWebSocket webSocket = weakReference.get();
            if (msg.what == WHAT_INTERVAL) {
                if (webSocket.checkHeartbeat()) {
                    webSocket.startPing();
                } else {
                    webSocket.reconnect();
                }
            } else if (msg.what == WHAT_TIMEOUT) {
                webSocket.reconnect();
            } else if (msg.what == WHAT_CONNECT && !webSocket.disconnected && webSocket.client == null) {
                webSocket.connect();
            }
        }
    }

    private static final int WHAT_INTERVAL = 17;
    private static final int WHAT_TIMEOUT = 33;
    private static final int WHAT_CONNECT = 34;

    private boolean checkHeartbeat() {
        return client != null && client.isOpen();
    }

    private void startPing() {
        if (client != null && client.isOpen()) {
            Logger.d("JavaWebSocket startPing");
            client.sendPing();
            // Clearing every queued message before queuing the timeout leaves a single pending
            // heartbeat step.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.sendEmptyMessageDelayed(WHAT_TIMEOUT, PING_TIMEOUT);
        }
    }


    @Override
    public void connect() {
        // Clearing the flag first lets a later abnormal close or posted connect act again after an
        // earlier disconnect.
        disconnected = false;
        // When a client already exists, connect becomes a full reconnect and does not reuse it.
        if (client != null) {
            reconnect();
        } else {
            try {
                // The address is read from the evaluation.openapi.url system property each time a
                // client is built, falling back to a built-in default.
                client = new WebSocketClient(new URI(System.getProperty("evaluation.openapi.url", "wss://cloud.chivox.com/ws?e=0&t=0&version=2"))) {

                    @Override
                    public void onOpen(ServerHandshake handshakedata) {
                        Logger.d("JavaWebSocket: onOpen");
                        // The heartbeat starts before the listener is told, so the first ping
                        // timeout is already queued by then.
                        startPing();
                        if (iSendMessageListener != null) {
                            iSendMessageListener.onConnected();
                        }
                    }

                    @Override
                    public void onMessage(String message) {
                        Logger.d("JavaWebSocket onMessage:" + message);
                        if (iSendMessageListener != null) {
                            iSendMessageListener.onSuccess(message);
                        }
                    }

                    @Override
                    public void onClosing(int code, String reason, boolean remote) {
                        super.onClosing(code, reason, remote);
                        Logger.i("JavaWebSocket  onClosing code:" + code + " reason:" + reason + "  remote:" + remote);
                    }

                    @Override
                    public void onClose(int code, String reason, boolean remote) {
                        //RECONNECT
                        if (code != CloseFrame.NORMAL && !disconnected) {
                            Logger.e("JavaWebSocket  onClose code:" + code + " reason:" + reason + "  remote:" + remote);
                            mHandler.removeMessages(WHAT_TIMEOUT);
                            mHandler.removeMessages(WHAT_INTERVAL);
                            mHandler.sendEmptyMessageDelayed(WHAT_TIMEOUT, PING_TIMEOUT);
                            if (iSendMessageListener != null) {
                                iSendMessageListener.onDisConnect();
                            }
                        }
                    }

                    @Override
                    public void onError(Exception ex) {
                        Logger.e("JavaWebSocket  onError:" + ex.toString());
                    }

                    @Override
                    public void onWebsocketPong(WebSocket conn, Framedata f) {
                        super.onWebsocketPong(conn, f);
                        Logger.d("JavaWebSocket onWebsocketPong" + " isOpen:" + conn.isOpen() + "  , isClosing:" + conn.isClosing() + "  ,isClosed:" + conn.isClosed());
                        // A pong shows the link is alive, so the pending ping timeout is replaced
                        // by an interval message that pings again after HEARTBEAT_TIMEOUT.
                        if (client != null && client.isOpen()) {
                            mHandler.removeMessages(WHAT_INTERVAL);
                            mHandler.removeMessages(WHAT_TIMEOUT);
                            mHandler.sendEmptyMessageDelayed(WHAT_INTERVAL, HEARTBEAT_TIMEOUT);
                        }
                    }
                };
                Logger.d("JavaWebSocket  connect()");
                client.connect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void disconnect() {
        Logger.d("JavaWebSocket  disconnect()");
        // Setting the flag before closing stops onClose from scheduling recovery and turns any
        // posted connect into a no-op.
        disconnected = true;
        mHandler.removeCallbacksAndMessages(null);
        if (client != null) {
            // closeBlocking waits for the close to finish, so it runs on a new thread. The field
            // is cleared only if no newer client replaced it meanwhile.
            final WebSocketClient old = client;
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        old.closeBlocking();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (client == old) client = null;
                }
            }.start();
        }
    }

    @Override
    public void cancel() {
        Logger.d("JavaWebSocket  cancel()");
        reconnect();
    }

    private void reconnect() {
        Logger.d("JavaWebSocket  reconnect()");
        // Stopping the heartbeat first keeps a stale interval or timeout from starting a second
        // reconnect while this one is closing the old client.
        mHandler.removeMessages(WHAT_INTERVAL);
        mHandler.removeMessages(WHAT_TIMEOUT);
        if (client == null) {
            connect();//直接connect()
        } else {
            final WebSocketClient old = client;
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        old.closeBlocking();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (client == old) client = null;
                    // The reconnect is posted back to the handler's thread once the old client has
                    // finished closing; it connects only if no disconnect came and no other client
                    // has been made since.
                    mHandler.sendEmptyMessage(WHAT_CONNECT);
                }
            }.start();
        }
    }

    @Override
    public void sendMessage(String body) {
        //判断连接状态
        if (client != null && client.isOpen()) {
            Logger.d("JavaWebSocket  send text");
            client.send(body);
        } else {
            // The text is not queued. A reconnect starts and failure is still reported, so the
            // caller must send again after onConnected.
            reconnect();
            if (iSendMessageListener != null) {
                iSendMessageListener.onFailed(ERROR_EVALUATION_DISCONNECTION, "连接失败");
            }
        }
    }

    @Override
    public void sendMessage(byte[] buf, int len) {
        //判断连接状态
        if (client != null && client.isOpen()) {
            Logger.d("JavaWebSocket  send buf");
            client.send(ByteBuffer.wrap(buf, 0, len));
        } else {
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
