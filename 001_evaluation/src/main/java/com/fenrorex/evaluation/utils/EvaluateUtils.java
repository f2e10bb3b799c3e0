package com.fenrorex.evaluation.utils;

import android.os.Build;

public class EvaluateUtils {

    // True only for Huawei devices running Android 4.3
    public static boolean isHuawei(){
        // Exact release match, case-insensitive brand; "4.3.1" or "4.4" return false.
        if (Build.BRAND.equalsIgnoreCase("huawei") && Build.VERSION.RELEASE.equalsIgnoreCase("4.3")){
            return true;
        } else
            return false;
    }
}
