/*
 * Runs one speech evaluation at a time: evaluate posts the audio path and text through HttpHelper
 * on an IO thread, then parses the JSON reply on the main thread and reports a result or an error
 * to the stored callback. The single disposable in mDisposable ties evaluate, stop, cancel,
 * isEvaluating and onDestroy together.
 */
package com.fenrorex.evaluation.youdao

import com.fenrorex.evaluation.ICallback
import com.fenrorex.evaluation.IEvaluation
import com.fenrorex.evaluation.constant.EvaluationConstant.ERROR_EVALUATION_FAILED
import com.fenrorex.evaluation.entity.EvaluateBody
import com.fenrorex.evaluation.entity.EvaluateResult
import com.fenrorex.logger.Logger

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import org.json.JSONObject

class YoudaoEvaluation : IEvaluation {


    private var mCallback: ICallback? = null

    companion object {
        private const val TAG = "YoudaoEvaluation"
    }

    override fun setCallback(callback: ICallback?) {
        mCallback = callback
    }

    override fun evaluate(body: EvaluateBody) {
        Logger.i("YoudaoEvaluation evaluate start :${body}")
        // Only one disposable is kept, so a request still under way is cancelled first.
        cancelRequest()
        // Exceptions thrown inside create, including from postRequest, reach the error lambda
        // below rather than escaping the IO thread.
        mDisposable = Observable.create<String> { emitter ->
            val json = HttpHelper.postRequest(body.audioPath, body.text)
            emitter.onNext(json)
            emitter.onComplete()
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ t ->
                    Logger.i("YoudaoEvaluation evaluate result:$t")
                    // A null here covers an empty body, a nonzero errorCode and malformed or
                    // incomplete JSON, so each reports the same error code as a transport failure.
                    val result = getEvaluateResult(t)
                    if (result == null) {
                        Logger.e("YoudaoEvaluation evaluate error result is null")
                        mCallback?.onError(ERROR_EVALUATION_FAILED, "评测失败:$t")
                    } else {
                        mCallback?.onResult(result)
                    }

                }) { t ->
                    Logger.e("YoudaoEvaluation evaluate error:$t")
                    mCallback?.onError(ERROR_EVALUATION_FAILED, "评测失败:$t")
                }
    }


    /**
     * Returns null for null or empty input or a nonzero errorCode; for
     * {"errorCode":0,"overall":85.5,...} it builds a result scored 85.5f and copies the other
     * scores, and any missing key throws and becomes null in the catch.
     */
    private fun getEvaluateResult(json: String?): EvaluateResult? {
        var result: EvaluateResult? = null
        if (json != null && json.isNotEmpty()) {
            try {
                val root = JSONObject(json)
                val errorCode = root.getInt("errorCode")
                if (errorCode != 0) return result
                val overall = root.getDouble("overall")
                result = EvaluateResult(overall.toFloat(), json)
                result.fluency = root.getDouble("fluency").toFloat()
                result.pron = root.getDouble("pronunciation").toFloat()
                result.accuracy = root.getDouble("pronunciation").toFloat()
                result.integrity = root.getDouble("integrity").toFloat()
                result.details = root.getJSONArray("words").toString()
            } catch (e: Exception) {
                Logger.e("YoudaoEvaluation getEvaluateResult error:$e")
                result = null
            }

        }
        return result
    }


    override fun stop() {
        Logger.i("YoudaoEvaluation evaluate stop")
        cancelRequest()
    }


    override fun cancel() {
        Logger.i("YoudaoEvaluation evaluate cancel")
        cancelRequest()
    }

    private var mDisposable: Disposable? = null

    private fun cancelRequest() {
        Logger.i("cancelRequest ${mDisposable != null},  ${mDisposable?.isDisposed}")
        // An already disposed subscription stays referenced, and isEvaluating still reports false
        // for it because it checks isDisposed.
        if (mDisposable != null && !mDisposable!!.isDisposed) {
            mDisposable!!.dispose()
            mDisposable = null
        }
    }

    override fun isEvaluating(): Boolean {
        // Once the stream completes or fails, the RxJava lambda subscriber marks itself disposed,
        // so this turns false without cancelRequest.
        return mDisposable != null && !mDisposable!!.isDisposed
    }

    override fun onDestroy() {
        Logger.i("YoudaoEvaluation evaluate onDestroy")
        // Clearing the callback first keeps any result already queued on the main thread from
        // reaching the destroyed caller.
        mCallback = null
        cancelRequest()
    }
}
