/*
 * Stand-in for lib_zxing, which is not served: its set-up reads the screen's density for the
 * camera preview, which this stand-in only keeps.
 */
package com.uuzuche.lib_zxing.activity;

import android.content.Context;

public class ZXingLibrary {

    static float density;

    public static void initDisplayOpinion(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }
}
