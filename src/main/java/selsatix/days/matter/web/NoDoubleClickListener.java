/*
 * Passes a click on to the wrapped callback only when more than 300 ms have passed since the last
 * click that was let through. Rejected clicks leave the timestamp alone, so taps 200 ms apart get
 * through every other one.
 */
package selsatix.days.matter.web;

import android.view.View;

import java.util.Calendar;

public class NoDoubleClickListener implements View.OnClickListener {
    /**
     * Zero lets the first click through, since epoch milliseconds are far above 300.
     */
    private long lastClickTime = 0;
    private OnNoDoubleClickListener listener;

    public NoDoubleClickListener(OnNoDoubleClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        long currentTimeMillis = Calendar.getInstance().getTimeInMillis();
        long delta = currentTimeMillis - lastClickTime;
        // Ignore clicks that arrive within 300 ms of the last accepted one
        if (delta > 300) {
            lastClickTime = currentTimeMillis;
            if (listener != null) {
                listener.onNoDoubleClick(v);
            }
        }
    }

    public interface OnNoDoubleClickListener {
        public void onNoDoubleClick(View v);
    }
}
