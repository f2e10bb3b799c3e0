/*
 * Runs a pronunciation evaluation against a websocket scoring service and reports back through
 * ICallback on the main thread. The constructor starts the socket connection and sends an identity
 * JSON whenever the socket reports a connection. evaluate checks the body, arms a timeout, sends
 * request parameters, then streams the audio file in 1024-byte frames on an IO thread and ends
 * with an empty frame. Scores and failures arrive through the socket listener and are posted to
 * the main Handler; unless a failure is dropped as a repeat, each handler disposes the upload and
 * removes the pending timeout.
 */
package com.fenrorex.evaluation.openapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.fenrorex.evaluation.ICallback;
import com.fenrorex.evaluation.IEvaluation;
import com.fenrorex.evaluation.entity.EvaluateBody;
import com.fenrorex.evaluation.entity.EvaluateResult;
import com.fenrorex.evaluation.utils.EvaluationUtils;
import com.fenrorex.evaluation.utils.OpenApiHelper;
import com.fenrorex.evaluation.utils.PreferenceUtils;
import com.fenrorex.evaluation.utils.websocket.IWebSocketListener;
import com.fenrorex.evaluation.utils.websocket.WebSocketManager;
import com.fenrorex.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;

import static com.fenrorex.evaluation.constant.EvaluationConstant.ERROR_EVALUATION_PARAMS;
import static com.fenrorex.evaluation.constant.EvaluationConstant.ERROR_EVALUATION_TIMEOUT;
import static com.fenrorex.evaluation.constant.EvaluationConstant.ERROR_EVALUATION_UPLOAD;
import static com.fenrorex.evaluation.constant.EvaluationConstant.OPENAPI_ALG;
import static com.fenrorex.evaluation.constant.EvaluationConstant.OPENAPI_APPKEY;
import static com.fenrorex.evaluation.constant.EvaluationConstant.OPENAPI_SECRETKEY;
import static com.fenrorex.evaluation.constant.EvaluationConstant.RESULT_TIMEOUT;

/**
 * 实现奇弈评分
 */
public class OpenApiEvaluation implements IEvaluation {
    /**
     * Message what-code for the result timeout on mainHandler. The actual delay is RESULT_TIMEOUT,
     * not this value.
     */
    private static final int TIME_OUT = 1000;
    /**
     * Read once from preferences, with a default, at construction. It is sent in the identity JSON
     * and in each request's parameters.
     */
    private String userId;
    private ICallback callback;
    /**
     * Bound to the main looper, so timeout handling and every callback to the caller run on the UI
     * thread, whichever thread the socket uses.
     */
    private Handler mainHandler;
    private WebSocketManager mWebSocket;
    /**
     * The upload in flight. A non-null value is what isEvaluating reports, and it is disposed and
     * nulled on success, on a handled failure, on a new evaluate and on destroy.
     */
    private Disposable subscribe;

    public OpenApiEvaluation(Context context) {
        userId = (String) PreferenceUtils.get(context, "user_id", "monoId");
        mainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // On timeout the socket is cancelled first, then ERROR_EVALUATION_TIMEOUT goes
                // through onFailed, which also disposes the upload.
                if (msg.what == TIME_OUT) {
                    cancel();
                    onFailed(ERROR_EVALUATION_TIMEOUT, "评分超时");
                }
            }
        };

        mWebSocket = WebSocketManager.getInstance();
        mWebSocket.setWebSocketListener(new IWebSocketListener() {
            @Override
            public void onConnected() {
                // Runs each time the listener reports a connection, so the identity message
                // precedes requests sent on that connection.
                String identityJson = OpenApiHelper.getVerificationJson(OPENAPI_APPKEY, OPENAPI_SECRETKEY, userId, OPENAPI_ALG);
                Logger.d("WebSocketManager  验证身份信息:" + identityJson);
                mWebSocket.sendMessage(identityJson);
            }

            @Override
            public void onSuccess(String result) {
                // The listener may call from another thread, so parsing and delivery are posted to
                // the main thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        OpenApiEvaluation.this.onSuccess(OpenApiHelper.getEvaluateResult(result));
                    }
                });
            }

            @Override
            public void onFailed(int error, String msg) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        OpenApiEvaluation.this.onFailed(error, msg);
                    }
                });
            }

            @Override
            public void onDisConnect() {

            }
        });
        // The connection starts here rather than in evaluate, and evaluate does not wait for it.
        mWebSocket.connectSocket();
    }

    /**
     * Ends an evaluation successfully: it disposes any running upload, delivers the result, then
     * removes the timeout so it cannot fire afterwards.
     */
    private void onSuccess(EvaluateResult result) {
        if (subscribe != null) {
            if (!subscribe.isDisposed()) subscribe.dispose();
            subscribe = null;
        }
        if (callback != null) {
            callback.onResult(result);
        }
        mainHandler.removeMessages(TIME_OUT);
    }

    private void onFailed(int errorCode, String msg) {
        /**
         * 短时间内重复的错误回调只处理一次
         */
        if (OpenApiHelper.dblClick(1200)) {
            // A suppressed call returns before disposing the upload or removing the timeout, so
            // that cleanup is left to the failure that was handled.
            return;
        }
        if (subscribe != null) {
            if (!subscribe.isDisposed()) subscribe.dispose();
            subscribe = null;
        }
        mainHandler.removeMessages(TIME_OUT);

        Logger.d("onFailed222:" + errorCode + " error:" + msg + "  " + (callback != null));
        if (callback != null) {
            callback.onError(errorCode, msg);
        }
    }

    @Override
    public void setCallback(ICallback callback) {
        this.callback = callback;
    }

    @Override
    public void evaluate(EvaluateBody body) {
        // checkParams returns true when the body is invalid, so true here means reject.
        if (checkParams(body)){
            onFailed(ERROR_EVALUATION_PARAMS, "参数有误：" + body.toString());
            return;
        }
        // A previous upload that is still running is disposed, so its outcome is no longer
        // delivered to this evaluation.
        if (subscribe != null) {
            if (!subscribe.isDisposed()) subscribe.dispose();
            subscribe = null;
        }
        // Remove, then re-arm, so the 12000 ms window counts from this request and not from an
        // earlier one.
        mainHandler.removeMessages(TIME_OUT);
        mainHandler.sendEmptyMessageDelayed(TIME_OUT, RESULT_TIMEOUT);

        String requestParams = OpenApiHelper.getRequestParams(body, userId);
        Logger.d("OpenApi requestParams:" + requestParams);
        // Parameters are sent on the calling thread before the upload is subscribed, so they go
        // out ahead of the audio frames.
        mWebSocket.sendMessage(requestParams);

        subscribe = Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                // Opened before the try, so a missing file throws straight to the error consumer
                // with no stream to close.
                FileInputStream fis = new FileInputStream(body.getAudioPath());
                byte[] buf = new byte[1024];
                try {
                    // wav文件跳过44字节的文件头
                    if(EvaluationUtils.getSuffix(body.getAudioPath()).equals("wav")){
                        // The header bytes are read into a scratch array and discarded.
                        byte[] b = new byte[44];
                        fis.read(b);
                    }

                    Logger.d("OpenApi 开始上传文件" + fis.available());
                    int len;
                    // Each frame sends only len bytes of buf, so the last partial read is not
                    // padded with stale data. For example, a 1324-byte body after the header goes
                    // out as one frame of 1024 bytes and one of 300.
                    while ((len = fis.read(buf, 0, 1024)) > 0) {
                        mWebSocket.sendMessage(buf, len);
                    }
                    // A zero-length frame follows the last chunk, marking the end of the audio.
                    mWebSocket.sendMessage(new byte[0],0);
                } finally {
                    fis.close();
                }
                Logger.d("OpenApi 上传文件完成");
                // The emission itself triggers nothing further; the score arrives separately
                // through the socket listener.
                e.onNext(true);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {

                    }
                }, new Consumer<Throwable>() {
                    // Any exception from opening, reading or sending is reported as
                    // ERROR_EVALUATION_UPLOAD with the throwable's text.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        //上传文件失败
                        onFailed(ERROR_EVALUATION_UPLOAD, "上传失败："+ throwable.toString());
                    }
                });
    }

    /**
     * Returns true when the body cannot be used: category, text, audio path or language is empty,
     * the path's type is unsupported, or the file is missing or zero-length.
     */
    private boolean checkParams(EvaluateBody body){
        if (TextUtils.isEmpty(body.getCategory()) || TextUtils.isEmpty(body.getText())
                || TextUtils.isEmpty(body.getAudioPath()) || TextUtils.isEmpty(body.getLanguage())) {
            Logger.e("文本参数空");
            return true;
        }
        // An unsupported type is rejected without a log line, unlike the other checks.
        if (!EvaluationUtils.isSupportOpenApiType(body.getAudioPath())) {
            return true;
        }
        File file = new File(body.getAudioPath());
        if (!file.exists() || file.length() == 0){
            Logger.e("文件不存在:" + (file.exists() ? file.length() : "null"));
            return true;
        }
        return false;
    }

    /**
     * stop behaves exactly like cancel.
     */
    @Override
    public void stop() {
        cancel();
    }

    @Override
    public void cancel() {
        // Only the socket is cancelled. The upload subscription and the timeout stay until a
        // result, a failure or the timeout message clears them.
        mWebSocket.cancelSocket();
    }

    @Override
    public boolean isEvaluating() {
        // True from the start of the upload until success, a handled failure or destroy clears it.
        // A finished upload still counts as evaluating while the score is awaited.
        return subscribe != null;
    }

    @Override
    public void onDestroy() {
        if (subscribe != null) {
            if (!subscribe.isDisposed()) subscribe.dispose();
            subscribe = null;
        }
        // Passing null removes every pending message and runnable, including the timeout and any
        // queued result or failure posts, so none of them runs after destroy.
        mainHandler.removeCallbacksAndMessages(null);
        mWebSocket.disConnectSocket();
        callback = null;
    }
}
