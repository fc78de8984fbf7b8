/*
 * Wraps a View so that clicks arriving too soon after the previous click are dropped. with creates
 * the wrapper, throttleFirst sets the gap in seconds, and click installs the listener. The
 * interval is read on every click, so throttleFirst can be called before or after click.
 */
package com.yh.sdk.common.binding;

import android.view.View;

/**
 * view 绑定，如 click
 */
public class ViewBinding {

    private final View mView;

    private int mInterval;

    private View.OnClickListener mListener;

    private ViewBinding(View view) {
        mView = view;
    }

    public static ViewBinding with(View view) {
        return new ViewBinding(view);
    }

    public ViewBinding throttleFirst(int interval) {
        mInterval = interval;
        return this;
    }

    public void click(View.OnClickListener listener) {
        if (listener == null) {
            return;
        }

        mListener = listener;

        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                throttleClick();
            }
        });
    }

    private long mLatestClickTime;

    /**
     * A click passes only if more than mInterval seconds have elapsed since the previous click,
     * and the time is recorded even for dropped clicks. Example with interval 1: clicks at 0, 800
     * and 1700 ms; the second and third are dropped, since only 800 and 900 ms passed.
     */
    private void throttleClick() {
        long now = System.currentTimeMillis();
        boolean isOk = now - mLatestClickTime > (mInterval * 1000);
        mLatestClickTime = now;

        if (!isOk) {
            return;
        }

        mListener.onClick(mView);
    }

}
