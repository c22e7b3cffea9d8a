/*
 * Stand-in for the MessageBar library, which no registry serves: only the members that the app
 * calls. It shows a message in a bar over the bottom of the activity's screen for a few seconds.
 */
package net.simonvt.messagebar;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MessageBar {

    private static final long DURATION = 3000;

    private final TextView message;

    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            message.setVisibility(View.GONE);
        }
    };

    public MessageBar(Activity activity) {
        message = new TextView(activity);
        message.setBackgroundColor(0xE0323232);
        message.setTextColor(Color.WHITE);
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        message.setPadding(padding, padding, padding, padding);
        message.setVisibility(View.GONE);
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        content.addView(message, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /**
     * A new message replaces the one on screen at once and restarts the three-second timer,
     * whereas the MessageBar library queues messages and shows them one after another.
     */
    public void show(String text) {
        message.removeCallbacks(hide);
        message.setText(text);
        message.setVisibility(View.VISIBLE);
        message.postDelayed(hide, DURATION);
    }

    public void clear() {
        message.removeCallbacks(hide);
        message.setVisibility(View.GONE);
    }
}
