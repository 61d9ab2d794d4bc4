/*
 * Downloads an animation and its two images into a folder on external storage, records the local
 * copy in the my-flash store, then updates and uploads the user's download log. It also checks for
 * and fetches the player package. downloadFlashData runs every step on the calling thread, and
 * each file goes through downloadToFile, which returns one of three result codes. downLoadFile
 * instead runs on a new thread and reports to the given Handler with what codes 98, 99 and 100.
 */
package com.brivivex.edu.babysong.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.widget.Toast;

import com.brivivex.edu.babysong.R;
import com.brivivex.edu.babysong.ModelBean.FlashModelBean;
import com.brivivex.edu.babysong.ModelBean.UserLogModelBean;
import com.brivivex.edu.babysong.apiModel.FlashInterfaceUtil;
import com.brivivex.edu.babysong.dbModel.CategoryDbUtil;
import com.brivivex.edu.babysong.dbModel.FlashDbUtil;
import com.brivivex.edu.babysong.dbModel.MyFlashDbUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载动画（儿歌）到本地：文件、图标和示例图片保存在外部存储的febodata目录，
 * 记入“我的儿歌”（myflash表），并记录、上传本用户的下载次数。
 * 积分由调用者在调用前扣除。下载在调用线程中同步完成，调用返回后即可从本地库读到该动画。
 */
public class DownloadUtil {

	// Flash播放器安装包
	private static final String FLASH_PLAYER_URL = "http://api.example/files/flashplayer.apk";
	private static final String FLASH_PLAYER_PACKAGE = "com.adobe.flashplayer";
	// 本地保存目录（外部存储下）
	private static final String LOCAL_DIR_NAME = "febodata";

	// 下载Flash播放器时发给Handler的消息
	private static final int MSG_DOWNLOAD_START = 98;
	/**
	 * What codes for downLoadFile's messages; the receiving Handler must check for these same
	 * values.
	 */
	private static final int MSG_DOWNLOAD_FAILED = 99;
	private static final int MSG_DOWNLOAD_FINISH = 100;

	// 单个文件的下载结果
	private static final int RESULT_OK = 0;
	/**
	 * Result codes of downloadToFile. Only RESULT_OK means the target file was written completely.
	 */
	private static final int RESULT_SERVER_ERROR = 1;
	private static final int RESULT_FAILED = 2;

	private Context mContext;
	private FlashDbUtil mFlashDB;
	private MyFlashDbUtil mMyFlashDB;
	private CategoryDbUtil mCategoryDB;

	public DownloadUtil(Context context, FlashDbUtil flashDB, MyFlashDbUtil myFlashDB, CategoryDbUtil categoryDB) {
		mContext = context;
		mFlashDB = flashDB;
		mMyFlashDB = myFlashDB;
		mCategoryDB = categoryDB;
	}

	/**
	 * 下载一首动画：先存动画文件并记入我的儿歌（播放地址改为本地文件），
	 * 再存图标和示例图片（记录改为本地路径），最后记录下载次数并发送到服务器。
	 * 动画文件下载失败时不记录。
	 */
	public void downloadFlashData(FlashModelBean mFlash) {
		// A null name becomes an empty string, so the @flash@ replacement in the toasts never
		// receives null.
		String sFlashName = mFlash.getFlash_Name() == null ? "" : mFlash.getFlash_Name();
		showToast(R.string.flash_donwload_flash_start, sFlashName);

		// Storage is checked before any network access. Without the folder, nothing is downloaded
		// or recorded.
		File fDir = getLocalDir();
		if (fDir == null) {
			showToast(R.string.dialog_error_notexist_sdcard, sFlashName);
			return;
		}

		// 复制一份，不改动调用者列表中的对象
		FlashModelBean mLocalFlash = new FlashModelBean(mFlash.getFlash_ID(), mFlash.getFlash_Name(), mFlash.getFlash_Name_En(),
				mFlash.getFlash_File_Name(), mFlash.getFlash_File_Type(), mFlash.getCategory_ID(),
				mFlash.getFlash_Icon_URL(), mFlash.getFlash_Sample_URL(), mFlash.getFlash_Play_URL(), mFlash.getFlash_Download_URL(),
				mFlash.getFlash_Desc(), mFlash.getOrder_ID(), 1,
				mFlash.getCount_Play(), mFlash.getCount_Download(), mFlash.getCount_Good(), mFlash.getTime_Create());

		// 1.动画文件
		File fFlash = new File(fDir, "febo_baby_flash_" + mFlash.getFlash_ID() + ".swf");
		// File names are keyed by Flash_ID, so downloading the same ID again overwrites the
		// earlier files.
		int iResult = downloadToFile(mFlash.getFlash_Download_URL(), fFlash);
		// Both failures return before anything is stored, so a failed animation leaves no my-flash
		// record and no log entry.
		if (iResult == RESULT_SERVER_ERROR) {
			showToast(R.string.flash_download_flash_server_error, sFlashName);
			return;
		} else if (iResult == RESULT_FAILED) {
			showToast(R.string.flash_download_flash_failed, sFlashName);
			return;
		}
		mLocalFlash.setFlash_Play_URL("file://" + fFlash.getAbsolutePath());
		// The first insert, with false, records the animation as soon as the main file arrives,
		// before the images are fetched. The second insert below, with true, carries any local
		// image paths.
		mMyFlashDB.insertFlashInfo(mLocalFlash, false);
		showToast(R.string.flash_donwload_flash_finish, sFlashName);

		// 2.图标和示例图片
		File fIcon = new File(fDir, "febo_baby_icon_" + mFlash.getFlash_ID() + ".jpg");
		int iIconResult = downloadToFile(mFlash.getFlash_Icon_URL(), fIcon);
		// Each image keeps its remote URL in the record unless its own download succeeded.
		if (iIconResult == RESULT_OK)
			mLocalFlash.setFlash_Icon_URL(fIcon.getAbsolutePath());
		File fSample = new File(fDir, "febo_baby_sample_" + mFlash.getFlash_ID() + ".jpg");
		int iSampleResult = downloadToFile(mFlash.getFlash_Sample_URL(), fSample);
		if (iSampleResult == RESULT_OK)
			mLocalFlash.setFlash_Sample_URL(fSample.getAbsolutePath());
		mMyFlashDB.insertFlashInfo(mLocalFlash, true);
		// Only one toast is shown: a server error on either image takes precedence over a network
		// or file failure.
		if (iIconResult == RESULT_SERVER_ERROR || iSampleResult == RESULT_SERVER_ERROR) {
			showToast(R.string.flash_download_image_server_error, sFlashName);
		} else if (iIconResult == RESULT_FAILED || iSampleResult == RESULT_FAILED) {
			showToast(R.string.flash_download_image_failed, sFlashName);
		}

		// 3.本地日志记录下载次数，并发送到服务器
		int iUserID = Tools.getLocalPrefByInt(mContext, "UserID");
		// Either updates the existing log row for this user and animation or inserts a new one
		// dated today. It then reads the row back so the upload carries the stored values.
		if (mFlashDB.isExistsByFlashIDAndUserID(iUserID, mFlash.getFlash_ID())) {
			mFlashDB.updateUserFlashDownloadCount(iUserID, mFlash.getFlash_ID());
		} else {
			mFlashDB.insertUserLogInfo(new UserLogModelBean(iUserID, mFlash.getFlash_ID(), 0, 1, 0, Tools.getNowDate()));
		}
		UserLogModelBean mUserLog = mFlashDB.getUserLogInfo(iUserID, mFlash.getFlash_ID());
		FlashInterfaceUtil.setFlashLogDataByJson(mContext,
				Tools.getLocalPref(mContext, "CookieVal"),
				Tools.getLocalPref(mContext, "AccessToken"), mUserLog, true);

		showToast(R.string.flash_download_ok, sFlashName);
	}

	// 提示信息，文字中的@flash@替换为动画名称
	private void showToast(int iStringID, String sFlashName) {
		// For example, a message "@flash@ saved" with the name "Stars" shows "Stars saved".
		Toast.makeText(mContext, mContext.getResources().getString(iStringID).replace("@flash@", sFlashName), Toast.LENGTH_SHORT).show();
	}

	// 外部存储下的保存目录，无法创建时返回null
	private static File getLocalDir() {
		// mkdirs is tried only when the path is missing. The isDirectory check then covers both a
		// failed creation and a plain file with that name.
		File fDir = new File(Environment.getExternalStorageDirectory(), LOCAL_DIR_NAME);
		if (!fDir.exists())
			fDir.mkdirs();
		if (!fDir.isDirectory())
			return null;
		return fDir;
	}

	// 下载一个地址到文件：服务器返回非200为RESULT_SERVER_ERROR，网络或写文件出错为RESULT_FAILED
	private static int downloadToFile(String sUrl, File fTarget) {
		// Starts as RESULT_FAILED, so every exception path returns that code.
		int iResult = RESULT_FAILED;
		HttpURLConnection conn = null;
		try {
			URL url = new URL(sUrl);
			conn = (HttpURLConnection) url.openConnection();
			// Connect and read timeouts of 5 s limit how long a stalled connection can block the
			// caller.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			conn.setRequestMethod("GET");
			// Any status other than 200 is reported as a server error before the target file is
			// opened.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return RESULT_SERVER_ERROR;
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(fTarget);
			byte[] buffer = new byte[4096];
			int len;
			try {
				// Copies in 4 KB chunks until read returns -1 at end of stream. Both streams are
				// closed even if a read or write throws.
				while ((len = is.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
				}
			} finally {
				fos.close();
				is.close();
			}
			// Reached only after the full copy, so an error partway through still returns
			// RESULT_FAILED.
			iResult = RESULT_OK;
		} catch (Exception e) {
			e.printStackTrace();
			iResult = RESULT_FAILED;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
		return iResult;
	}

	/* 检查系统是否安装有 Flash 组件（与ListImageActivity.checkFlash相同） */
	public static boolean checkFlash(Context context) {
		boolean res = false;
		PackageManager mPackageManager = context.getPackageManager();
		try {
			// getApplicationInfo throws NameNotFoundException for a package that is not installed,
			// and that case maps to false.
			if (mPackageManager.getApplicationInfo(FLASH_PLAYER_PACKAGE, 0) != null)
				res = true;
		} catch (PackageManager.NameNotFoundException e) {
			res = false;
		}
		return res;
	}

	/**
	 * 在新线程中下载Flash播放器安装包：开始时发送98，成功发送100（obj为保存的File），失败发送99。
	 */
	public static void downLoadFile(final Handler handler) {
		new Thread() {
			@Override
			public void run() {
				// All three messages are sent from the worker thread, and the Handler delivers
				// them on its own looper.
				handler.sendEmptyMessage(MSG_DOWNLOAD_START);
				File fDir = getLocalDir();
				if (fDir == null) {
					handler.sendEmptyMessage(MSG_DOWNLOAD_FAILED);
					return;
				}
				File fApk = new File(fDir, "flashplayer.apk");
				if (downloadToFile(FLASH_PLAYER_URL, fApk) == RESULT_OK) {
					// On success, obj carries the saved File, which the Handler has to cast back.
					handler.sendMessage(handler.obtainMessage(MSG_DOWNLOAD_FINISH, fApk));
				} else {
					handler.sendEmptyMessage(MSG_DOWNLOAD_FAILED);
				}
			}
		}.start();
	}
}
