// Stand-in for the ad SDK's interstitial (ads are not rebuilt here): loadAd reports onAdReady,
// showAd shows a plain placeholder dialog; a tap on it calls onAdClick, closing it onAdDismissed.
package com.baidu.mobads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class InterstitialAd {
    private InterstitialAdListener mListener;
    private boolean mReady;
    private Dialog mDialog;

    public InterstitialAd(Context context) {
    }

    public void setListener(InterstitialAdListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        // Always reports ready on the next main-looper pass, with no network request and never
        // onAdFailed, unlike the real SDK, which must fetch an ad first.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                mReady = true;
                if (mListener != null) {
                    mListener.onAdReady();
                }
            }
        });
    }

    public boolean isAdReady() {
        return mReady;
    }

    public void showAd(Activity activity) {
        if (!mReady || activity.isFinishing()) {
            return;
        }
        mReady = false;
        TextView ad = new TextView(activity);
        ad.setText("AD");
        ad.setTextSize(40);
        ad.setGravity(Gravity.CENTER);
        ad.setTextColor(Color.WHITE);
        ad.setBackgroundColor(Color.DKGRAY);
        ad.setMinimumHeight(300);
        ad.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onAdClick(InterstitialAd.this);
                }
            }
        });
        mDialog = new Dialog(activity);
        mDialog.setContentView(ad);
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                if (mListener != null) {
                    mListener.onAdDismissed();
                }
            }
        });
        mDialog.show();
        if (mListener != null) {
            mListener.onAdPresent();
        }
    }
}
