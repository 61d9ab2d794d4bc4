// Stand-in for the second ad SDK's banner: a plain grey strip that says "AD" (ads are not rebuilt here).
package com.adfeiwo.banner;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdBanner extends TextView {
    private RecevieAdListener mListener;

    public AdBanner(Context context, int width, int height) {
        super(context);
        setText("AD");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.DKGRAY);
        setMinimumWidth(width);
        setMinimumHeight(height);
    }

    public void setAppKey(String appKey) {
    }

    public void setRecevieAdListener(RecevieAdListener listener) {
        mListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mListener != null) {
            mListener.onSucessedRecevieAd(this);
        }
    }
}
