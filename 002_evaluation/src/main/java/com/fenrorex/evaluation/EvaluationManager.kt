/*
 * Forwards each IEvaluation call (callback setup, evaluate, stop, cancel, destroy) to an
 * OpenApiEvaluation built from the given Context. Every call is skipped while that delegate is
 * null, so callers can use this wrapper without null checks of their own.
 */
package com.fenrorex.evaluation

import android.content.Context

import com.fenrorex.evaluation.entity.EvaluateBody
import com.fenrorex.evaluation.openapi.OpenApiEvaluation

/**
 * @description: OpenApi评测的二次封装
 */
class EvaluationManager(context: Context) : IEvaluation {


    private var evaluation: IEvaluation? = OpenApiEvaluation(context)


    override fun setCallback(callback: ICallback) {
        if (evaluation != null)
            evaluation?.setCallback(callback)
    }

    override fun evaluate(body: EvaluateBody) {
        if (evaluation != null)
            evaluation?.evaluate(body)
    }

    override fun stop() {
        if (evaluation != null)
            evaluation?.stop()
    }

    override fun cancel() {
        if (evaluation != null)
            evaluation?.cancel()
    }

    /**
     * Reports false when no delegate is held; otherwise returns the delegate's own evaluating
     * state.
     */
    override fun isEvaluating() = evaluation != null && evaluation!!.isEvaluating()

    override fun onDestroy() {
        if (evaluation != null)
            evaluation?.onDestroy()
    }
}
