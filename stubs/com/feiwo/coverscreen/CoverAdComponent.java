// Stand-in for the second ad SDK's cover-screen ad (ads are not rebuilt here): showAd shows a
// plain placeholder dialog that a tap closes.
package com.feiwo.coverscreen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class CoverAdComponent {

    public static void init(Context context, String appKey) {
    }

    public static void showAd(Context context) {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        final Dialog dialog = new Dialog(context);
        TextView ad = new TextView(context);
        ad.setText("AD");
        ad.setTextSize(40);
        ad.setGravity(Gravity.CENTER);
        ad.setTextColor(Color.WHITE);
        ad.setBackgroundColor(Color.DKGRAY);
        ad.setMinimumHeight(300);
        ad.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(ad);
        dialog.show();
    }
}
