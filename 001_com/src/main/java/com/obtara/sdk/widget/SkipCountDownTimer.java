/*
 * CountDownTimer that passes each tick and the finish to a SkipTimerListener and, when skipText is
 * set, shows the whole seconds remaining in it.
 */
package com.obtara.sdk.widget;

import android.os.CountDownTimer;
import android.widget.TextView;

public class SkipCountDownTimer extends CountDownTimer {
    SkipTimerListener listener;
    TextView skipText;

    public interface SkipTimerListener {
        void onTimerFinished();

        void onTimerTick(long millisUntilFinished);
    }

    public SkipCountDownTimer(SkipTimerListener listener, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.listener = listener;
    }

    public void onFinish() {
        this.listener.onTimerFinished();
    }

    public void onTick(long millisUntilFinished) {
        this.listener.onTimerTick(millisUntilFinished);
        if (this.skipText != null) {
            // Integer division truncates, so 4999 ms remaining shows 4.
            this.skipText.setText("跳过(" + (millisUntilFinished / 1000) + ")");
        }
    }
}
