/*
 * Counts ACTION_DOWN events and calls onTwoFingerMultiTap once tapsRequired of them land within
 * the system double-tap timeout plus 500 ms of the first. A down after that window, or the first
 * down after a success, starts a new count from that down. Callers feed every touch event to
 * onTouchEvent, and only a success returns true.
 */
package com.privavio.vb;

import android.view.MotionEvent;
import android.view.ViewConfiguration;

abstract public class SimpleTwoFingerMultiTapDetector {

    private final int TIMEOUT = ViewConfiguration.getDoubleTapTimeout() + 500;
    private final int tapsRequired;
    private long mFirstDownTime = 0;
    private byte mTwoFingerTapCount = 0;

    public SimpleTwoFingerMultiTapDetector(final int taps) {
        this.tapsRequired = taps;
    }

    private void reset(final long time) {
        mFirstDownTime = time;
        mTwoFingerTapCount = 0;
    }

    public boolean onTouchEvent(final MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mFirstDownTime == 0 || (event.getEventTime() - mFirstDownTime) > TIMEOUT) {
                    reset(event.getDownTime());
                }

                //noinspection all
                ++mTwoFingerTapCount;

                // For example, with 3 taps required and a 300 ms double-tap timeout, three downs
                // within 800 ms of the first fire once.
                if (mTwoFingerTapCount == tapsRequired
                        && (event.getEventTime() - mFirstDownTime) < TIMEOUT) {
                    onTwoFingerMultiTap();
                    mFirstDownTime = 0;
                    return true;
                }
                break;
        }
        return false;
    }

    public abstract void onTwoFingerMultiTap();
}
