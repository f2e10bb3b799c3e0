/*
 * Offers a static init hook that takes an Android Context; its body is empty.
 */
package com.fenrorex.evaluation;

import android.content.Context;

public class EvaluationApp {
    public static void init(Context context){
    }
}
