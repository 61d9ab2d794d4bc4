// Stand-in for the ad SDK's banner: a plain grey strip that says "AD" (ads are not rebuilt here).
package com.baidu.mobads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    private AdViewListener mListener;

    public AdView(Context context, AdSize size, String adPlaceId) {
        super(context);
        setText("AD");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.DKGRAY);
        setMinimumHeight(48);
        setMinimumWidth(320);
    }

    public static void setAppSid(Context context, String sid) {
    }

    public static void setAppSec(Context context, String sec) {
    }

    public void setListener(AdViewListener listener) {
        mListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mListener != null) {
            // Reports onAdReady as soon as the view is attached, without the ad request the real
            // SDK makes first.
            mListener.onAdReady(this);
        }
    }
}
