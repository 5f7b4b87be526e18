/*
 * Runs a callback once on the main thread after a delay, whichever thread builds the object.
 */
package com.dralaro.utils;

import android.os.Handler;
import android.os.Looper;

/** 延时 ms 毫秒后在主线程执行一次 operate() */
public class CCM_Delay {

    /**
     * The work is scheduled in the constructor, so nothing needs to keep a reference to the
     * object.
     */
    public CCM_Delay(int ms, final DelayIF delayIF) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                delayIF.operate();
            }
        }, ms);
    }

    public interface DelayIF {
        void operate();
    }
}
