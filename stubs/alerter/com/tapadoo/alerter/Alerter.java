/*
 * Stand-in for the Alerter library (com.tapadoo.alerter), which no package registry here serves.
 * Only the members the app calls: a banner with an icon, a title and a text on a coloured
 * background, shown at the top of the activity's window, dismissed by a sideways swipe (when
 * enabled) and hidden after a few seconds. A new banner replaces the one already shown.
 */
package com.tapadoo.alerter;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class Alerter {
    private static final long DURATION_MS = 3000;
    private static final Object BANNER_TAG = Alerter.class;

    private final Activity activity;
    private String title = "";
    private String text = "";
    private int backgroundColorRes;
    private int iconRes;
    private boolean swipeToDismiss;

    private Alerter(Activity activity) {
        this.activity = activity;
    }

    public static Alerter create(Activity activity) {
        return new Alerter(activity);
    }

    public Alerter setTitle(String title) {
        this.title = title;
        return this;
    }

    public Alerter setText(String text) {
        this.text = text;
        return this;
    }

    public Alerter setBackgroundColorRes(int colorRes) {
        this.backgroundColorRes = colorRes;
        return this;
    }

    public Alerter setIcon(int iconRes) {
        this.iconRes = iconRes;
        return this;
    }

    public Alerter enableSwipeToDismiss() {
        this.swipeToDismiss = true;
        return this;
    }

    /**
     * Unlike the library, whose show() returns the Alert it displays, this one returns nothing, so
     * a caller cannot keep the banner to change or hide it later.
     */
    public void show() {
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View old = decor.findViewWithTag(BANNER_TAG);
        if (old != null) {
            decor.removeView(old);
        }
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        final LinearLayout banner = new LinearLayout(activity);
        banner.setTag(BANNER_TAG);
        banner.setOrientation(LinearLayout.HORIZONTAL);
        banner.setGravity(Gravity.CENTER_VERTICAL);
        banner.setPadding(padding, padding * 2, padding, padding);
        banner.setBackgroundColor(activity.getResources().getColor(backgroundColorRes));

        ImageView icon = new ImageView(activity);
        icon.setImageResource(iconRes);
        banner.addView(icon);

        LinearLayout texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(padding, 0, 0, 0);
        texts.addView(label(title, true));
        texts.addView(label(text, false));
        banner.addView(texts);

        if (swipeToDismiss) {
            banner.setOnTouchListener(new View.OnTouchListener() {
                private float downX;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        downX = event.getRawX();
                    } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                            && Math.abs(event.getRawX() - downX) > v.getWidth() / 3f) {
                        decor.removeView(v);
                    }
                    return true;
                }
            });
        }
        // The banner is added and later removed at once, with no animation, where the library
        // slides its alert in from the top and out again.
        decor.addView(banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        banner.postDelayed(new Runnable() {
            @Override
            public void run() {
                decor.removeView(banner);
            }
        }, DURATION_MS);
    }

    private TextView label(String value, boolean bold) {
        TextView view = new TextView(activity);
        view.setText(value);
        view.setTextColor(Color.WHITE);
        if (bold) {
            view.setTypeface(null, android.graphics.Typeface.BOLD);
        }
        return view;
    }
}
