/*
 * Builds two dialogs used across screens. The exit dialog offers confirm, a comment button that
 * opens the app's store page, and cancel. The remove-ads dialog appears only when both the
 * isAdShow and isBannerShow preferences are true, and it leads to ScoreActivity.
 */
package com.brivivex.edu.babysong.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.brivivex.edu.babysong.R;
import com.brivivex.edu.babysong.ScoreActivity;

/**
 * 各页面共用的提示对话框。
 */
public class NotifyDialogUtil {

	/**
	 * 退出确认（与各Tab页面中的ConfirmExit相同）：确定结束整个程序，
	 * 评论打开本应用的市场页面，取消只关闭对话框。
	 */
	public static void showConfirmExitDialog(final Activity activity) {
		AlertDialog.Builder ad = new AlertDialog.Builder(activity);
		ad.setTitle(activity.getResources().getString(R.string.dialog_title_exit)); // 退出
		// The @appname@ placeholder in the message is replaced with the app's name.
		ad.setMessage(activity.getResources().getString(R.string.dialog_back_confirm_comment).replace("@appname@", activity.getResources().getString(R.string.app_name)));
		ad.setPositiveButton(activity.getResources().getString(R.string.dialog_button_confirm), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {
				activity.finish();
				// System.exit(0) ends the whole process after finish, not only this activity.
				System.exit(0);
			}
		});
		ad.setNeutralButton(activity.getResources().getString(R.string.dialog_button_comment), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {
				// The store page is chosen by this app's package name, and the isAdShow preference
				// travels along as an extra.
				Intent iMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
				Bundle bundle = new Bundle();
				bundle.putBoolean("isAdShow", Tools.getLocalPrefByBool(activity, "isAdShow"));
				iMarket.putExtras(bundle);
				// If no app handles the market URI, the exception is only logged and the dialog
				// still closes.
				try {
					activity.startActivity(iMarket);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
		});
		ad.setNegativeButton(activity.getResources().getString(R.string.dialog_button_cancel), new DialogInterface.OnClickListener() {
			// Cancel does nothing itself, because the dialog closes after any of its buttons is
			// pressed.
			public void onClick(DialogInterface dialog, int i) {
			}
		});
		ad.show();
	}

	/**
	 * 显示广告时（isAdShow且isBannerShow）提示可以去广告：确定打开积分页面，取消关闭对话框。
	 */
	public static void showDelAdsDialog(final Activity activity) {
		// If either flag is false, no dialog is shown and the call does nothing.
		if (Tools.getLocalPrefByBool(activity, "isAdShow") && Tools.getLocalPrefByBool(activity, "isBannerShow")) {
			AlertDialog.Builder ad = new AlertDialog.Builder(activity);
			ad.setTitle(activity.getResources().getString(R.string.dialog_title_prompt));
			ad.setMessage(activity.getResources().getString(R.string.dialog_plan_delads));
			ad.setPositiveButton(activity.getResources().getString(R.string.dialog_button_yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int i) {
					Intent intent = new Intent(activity, ScoreActivity.class);
					intent.putExtra("isAdShow", true);
					activity.startActivity(intent);
				}
			});
			ad.setNegativeButton(activity.getResources().getString(R.string.dialog_button_no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int i) {
					dialog.dismiss();
				}
			});
			ad.show();
		}
	}
}
