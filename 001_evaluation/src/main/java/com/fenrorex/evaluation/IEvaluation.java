/*
 * Contract for an evaluation engine: set a callback, submit a body, then stop, cancel or destroy
 * it.
 */
package com.fenrorex.evaluation;

import com.fenrorex.evaluation.entity.EvaluateBody;

public interface IEvaluation {
    void setCallback(ICallback callback);
    void evaluate(EvaluateBody body);
    void stop();
    void cancel();
    boolean isEvaluating();
    void onDestroy();
}
