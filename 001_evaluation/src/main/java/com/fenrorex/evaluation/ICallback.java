/*
 * Callback contract that receives either a finished EvaluateResult or an error code with a
 * message.
 */
package com.fenrorex.evaluation;

import com.fenrorex.evaluation.entity.EvaluateResult;

public interface ICallback {
    void onResult(EvaluateResult info);
    void onError(int error, String msg);
}
