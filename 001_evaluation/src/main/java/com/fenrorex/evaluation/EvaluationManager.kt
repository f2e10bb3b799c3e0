/*
 * Forwards every evaluation call unchanged to a YoudaoEvaluation created along with the manager,
 * so callers depend only on IEvaluation while the callback, requests, cancellation and teardown
 * all reach that one instance.
 */
package com.fenrorex.evaluation

import android.content.Context

import com.fenrorex.evaluation.entity.EvaluateBody
import com.fenrorex.evaluation.youdao.YoudaoEvaluation

class EvaluationManager(context: Context) : IEvaluation {
    private var evaluation: IEvaluation? = YoudaoEvaluation()

    override fun setCallback(callback: ICallback) {
        evaluation?.setCallback(callback)
    }

    override fun evaluate(body: EvaluateBody) {
        evaluation?.evaluate(body)
    }

    override fun stop() {
        evaluation?.stop()
    }

    override fun cancel() {
        evaluation?.cancel()
    }

    override fun isEvaluating(): Boolean {
        // Comparing with true turns a null delegate into false.
        return evaluation?.isEvaluating() == true
    }

    override fun onDestroy() {
        evaluation?.onDestroy()
    }
}
