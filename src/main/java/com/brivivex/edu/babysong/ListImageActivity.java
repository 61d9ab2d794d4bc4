/*
 * Shows the locally stored song list as a gallery of icons that scrolls without end, with the
 * selected song's name shown as text and background music looping while the screen is in front.
 * onCreate loads mFlashModel from the database and wires up the gallery, a play button and a
 * corner button that opens MainActivity. Selecting a gallery item sets mCurrentPos. The play
 * button and an item click both pass mCurrentPos to playFlashStartActivity, which logs the play
 * for some songs and opens FlashPlayActivity. The activity and its inner adapter share mFlashModel
 * and mViewMap, and gallery positions are mapped onto list indexes by modulo.
 */
package com.brivivex.edu.babysong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.brivivex.edu.babysong.ModelBean.FlashModelBean;
import com.brivivex.edu.babysong.ModelBean.UserLogModelBean;
import com.brivivex.edu.babysong.apiModel.FlashInterfaceUtil;
import com.brivivex.edu.babysong.dbModel.DatabaseUtil;
import com.brivivex.edu.babysong.dbModel.FlashDbUtil;
import com.brivivex.edu.babysong.dbModel.MyFlashDbUtil;
import com.brivivex.edu.babysong.util.AdsUtil;
import com.brivivex.edu.babysong.util.NotifyDialogUtil;
import com.brivivex.edu.babysong.util.Tools;
import com.mobclick.android.MobclickAgent;

import java.util.HashMap;
import java.util.List;

/**
 * 首页滑动列表显示
 */
public class ListImageActivity extends Activity implements
		AdapterView.OnItemSelectedListener, ViewSwitcher.ViewFactory, AdapterView.OnItemClickListener {
	/**
	 * Holds one icon view per list index. The adapter constructor creates it, and getView fills it
	 * lazily, so each song's view is built once and then reused at every position that maps to it.
	 */
	private HashMap<Integer, ImageView> mViewMap;
	private Gallery gallery;
	private ImageView playImageView;
	private MediaPlayer player;
	private ImageAdapter imageAdapter;
	/**
	 * mCurrentPos is a list index, not a raw gallery position, and starts at -1 until the first
	 * selection. minPixels holds the screen height and picks the icon size in getView.
	 */
	private int mCurrentPos = -1,iScreenHeight,iScreenWidth,minPixels;
	private FlashDbUtil mFlashDb;
	private MyFlashDbUtil mMyFlashDb;
	private SQLiteDatabase mDatabase;
	private List<FlashModelBean> mFlashModel;

	private Boolean isAdShow;
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// activity初次启动时check一下更新
		MobclickAgent.update(this);

		setContentView(R.layout.list_image_activity);
		//获取数据库
        mDatabase = DatabaseUtil.getDatabases(this);
        mFlashDb = new FlashDbUtil(ListImageActivity.this, mDatabase);
        mMyFlashDb = new MyFlashDbUtil(ListImageActivity.this, mDatabase);
        
        // This must run before the adapter is built, because its size becomes the adapter's modulo
        // divisor. The list must be non-empty, or the modulo in getView and onItemSelected throws
        // ArithmeticException.
        mFlashModel=mMyFlashDb.getMyFlashAllDataByLocal();
        
        DisplayMetrics dm=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		minPixels=dm.heightPixels;
        iScreenHeight=dm.heightPixels;
        iScreenWidth=dm.widthPixels;
		
		gallery = (Gallery) findViewById(R.id.gallery); // 获取引用

		imageAdapter = new ImageAdapter(this, mFlashModel.size());
		gallery.setAdapter(imageAdapter);
		gallery.setOnItemSelectedListener(this);
		// Selecting position 1 fires onItemSelected, so mCurrentPos and the song name are set
		// before the user taps anything.
		gallery.setSelection(1);
		gallery.setOnItemClickListener(this);
		
		
		playImageView = (ImageView) findViewById(R.id.play); // 获取引用
		playImageView.setAlpha(100);//透明度
		playImageView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				playFlashStartActivity(mCurrentPos);
				MobclickAgent.onEvent(ListImageActivity.this,"Song_Button_Play",mFlashModel.get(mCurrentPos).getFlash_Name());
			}

		});
		
		ImageView setupImageView = new ImageView(this);
		// The button is scaled from a 900x640 reference screen. On an 1800x1280 display it is
		// 1800*89/900 = 178 by 1280*97/640 = 194 pixels, with a right margin of 1800*50/900 = 100.
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(iScreenWidth*89/900,iScreenHeight*97/640);
		param.topMargin=0;
		param.rightMargin=iScreenWidth*50/900;
		param.gravity=Gravity.TOP | Gravity.RIGHT;
		setupImageView.setBackgroundResource(R.drawable.button_manager);
		setupImageView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ListImageActivity.this, MainActivity.class);
				startActivity(intent);
			}

		});
		// addContentView lays the button over the inflated layout instead of placing it inside a
		// view of that layout.
		addContentView(setupImageView, param);
		
		// The player is created once here. onResume and onPause start and pause it, and onDestroy
		// releases it.
		player = MediaPlayer.create(this, R.raw.bg);
		player.setLooping(true); /* 重复演奏 */
		player.start();

		//广告
		isAdShow = Tools.getLocalPrefByBool(this, "isAdShow");
		RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.mainLayout);
		AdsUtil.getShowBannerAds(ListImageActivity.this, adLayout);
		
		//app删除广告显示处理
		NotifyDialogUtil.showDelAdsDialog(ListImageActivity.this);
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Gallery positions run far past the list size, so they are folded back; with 5 songs,
		// position 7 gives index 2.
		mCurrentPos=position % mFlashModel.size();
		TextView songName = (TextView) findViewById(R.id.song_name);
		// The typeface is loaded from assets again on every selection.
		Typeface face1 = Typeface.createFromAsset(this.getAssets(),"yegenyoutekai.ttf");  
		songName.setTypeface(face1);
		songName.setText(mFlashModel.get(mCurrentPos).getFlash_Name());
	}

	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The clicked position is not used; the song played is the one last selected.
		playFlashStartActivity(mCurrentPos);
		MobclickAgent.onEvent(ListImageActivity.this,"Song_Image_Play",mFlashModel.get(mCurrentPos).getFlash_Name());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		menu.add(1,
				R.string.menu_manager_content, 1,
				R.string.menu_manager_content).setIcon(
				R.drawable.tab_category).setIntent(new Intent(this,
				MainActivity.class).putExtra("isAdShow", isAdShow)); //内容管理
		menu.add(1, R.string.menu_setup, 2,
				R.string.menu_setup).setIcon(
				android.R.drawable.ic_menu_manage).setIntent(
				new Intent(this, SetupActivity.class).putExtra(
						"isAdShow", isAdShow)); // 设置
		// The score and remove-ads items appear only while the isAdShow preference is true, and
		// both open ScoreActivity.
		if (Tools.getLocalPrefByBool(this, "isAdShow")) {
		    menu.add(1, R.string.menu_score, 2,
                    R.string.menu_score).setIcon(R.drawable.menu_score)
                    .setIntent(
                            new Intent(this, ScoreActivity.class).putExtra(
                                    "isAdShow", isAdShow)); // 打分
            menu.add(1, R.string.menu_delads, 3,
                    R.string.menu_delads).setIcon(R.drawable.menu_delads)
                    .setIntent(
                            new Intent(this, ScoreActivity.class).putExtra(
                                    "isAdShow", isAdShow)); // 去广告
        }
		menu.add(1, R.string.menu_faq, 5, R.string.menu_faq).setIcon(
				android.R.drawable.ic_menu_help).setIntent(
				new Intent(this, FaqActivity.class).putExtra("isAdShow", isAdShow)); // 常见问题
		menu.add(1, R.string.menu_about, 6, R.string.menu_about).setIcon(
				android.R.drawable.ic_menu_info_details).setIntent(
				new Intent(this, AboutActivity.class).putExtra("isAdShow", isAdShow)); // 关于

		return true;
	}

	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * Serves as the ViewSwitcher factory: it returns a black ImageView that fills its parent and
	 * scales its image to fit while keeping the aspect ratio.
	 */
	public View makeView() {
		ImageView iv = new ImageView(this);
		iv.setBackgroundColor(0xFF000000);
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		iv.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		return iv;
	}

	// 自定义BaseAdapter
	public class ImageAdapter extends BaseAdapter {
		/**
		 * The real number of songs, used as the modulo divisor, while getCount reports a far
		 * larger value.
		 */
		private int mCount;
		private Context mContext;
		int mGalleryItemBackground;

		public ImageAdapter(Context context, int count) {
			mContext = context;
			mCount = count;
			mViewMap = new HashMap<Integer, ImageView>(count);

			// Reads the theme's gallery item background. recycle must follow so the TypedArray is
			// given back once the id is read.
			TypedArray typedArray = obtainStyledAttributes(R.styleable.Gallery);
			// Resource id of the gallery item background, or 0 when it is not set.
			mGalleryItemBackground = typedArray.getResourceId(R.styleable.Gallery_android_galleryItemBackground, 0);
			typedArray.recycle();
		}

		/**
		 * Reporting Integer.MAX_VALUE makes the gallery look endless. getView maps each position
		 * back onto the real songs with position % mCount.
		 */
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * convertView is ignored; views come from mViewMap, so scrolling past the end of the list
		 * wraps around to the same cached ImageView objects.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			ImageView imageview = mViewMap.get(position % mCount);
			if (imageview == null) {
				imageview = new ImageView(mContext);
				
				// A play URL that contains "android_asset" after its first character marks a
				// bundled song, whose icon is a drawable named by the icon URL. Any other song
				// gets a bitmap fetched from the database by its ID.
				if(mFlashModel.get(position % mCount).getFlash_Play_URL().indexOf("android_asset")>0){
					// 从本地路径构造
					imageview.setImageResource(getResources().getIdentifier(mFlashModel.get(position % mCount).getFlash_Icon_URL(), "drawable", getPackageName()));
				}else{
					imageview.setImageBitmap(mMyFlashDb.getIconByFlashID(mFlashModel.get(position % mCount).getFlash_ID()));
				}
				// 设置ImageView的属性
				imageview.setScaleType(ImageView.ScaleType.FIT_XY);
				// Icon size is picked by screen height: a height of 800 gives 500x380, 480 gives
				// 320x250, and 400 or less gives 180x130.
				if (minPixels > 600) {
					imageview.setLayoutParams(new Gallery.LayoutParams(500, 380));
				} else if (minPixels > 400) {
					imageview.setLayoutParams(new Gallery.LayoutParams(320, 250));
				} else {
					imageview.setLayoutParams(new Gallery.LayoutParams(180, 130));
				}

				imageview.setBackgroundResource(mGalleryItemBackground);
			}
			return imageview;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restarts the looping music each time the screen returns to the front, including after
		// FlashPlayActivity closes.
		player.start();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		player.pause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		if (player != null){
			// The player is released before System.exit ends the whole process.
			player.release();
		}
		
		System.exit(0);
		super.onDestroy();
	}

	/* 检查系统是否安装有 Flash 组件 */
	public boolean checkFlash() {
		// checkFlash returns true only when the package manager has application info for this
		// package name. NameNotFoundException means the package is not installed and yields false.
		String TAG_FLASH_PLAYER = "com.adobe.flashplayer"; // Flash
		// 软件包名
		// 默认情况下认为没有安装
		boolean res = false;
		// 获取系统的包管理器
		PackageManager mPackageManager = getPackageManager();
		// 应用信息
		ApplicationInfo info;
		try {
			// 根据包名获取指定包的应用信息
			info = mPackageManager.getApplicationInfo(TAG_FLASH_PLAYER, 0);
			// 如果能获取到
			if (info != null) {
				// 认为已安装
				res = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			res = false;
		}
		return res;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is consumed by returning true, so the activity stays open and the confirm-exit
		// dialog decides what happens.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ConfirmExit();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public void ConfirmExit() {
		NotifyDialogUtil.showConfirmExitDialog(ListImageActivity.this);
	}
	
	/**
	 * The parameter shadows the field of the same name; callers pass a list index.
	 */
	public void playFlashStartActivity(int mCurrentPos) {
		// The play-count and log steps run only for song IDs below 10000. Every song, logged or
		// not, then opens FlashPlayActivity.
		int iUserID = Tools.getLocalPrefByInt(this, "UserID");

		// 如果是线上应用，记录播放次数和积分
		if (mFlashModel.get(mCurrentPos).getFlash_ID() < 10000) {
			// 更新播放次数
			if (mFlashDb.isExistsByFlashIDAndUserID(iUserID,mFlashModel.get(mCurrentPos).getFlash_ID())) {
				mFlashDb.updateUserFlashPlayCount(iUserID,mFlashModel.get(mCurrentPos).getFlash_ID());
			} else {
				UserLogModelBean mUserLogModel = new UserLogModelBean(iUserID,mFlashModel.get(mCurrentPos).getFlash_ID(), 1, 1, 0,Tools.getNowDate());
				mFlashDb.insertUserLogInfo(mUserLogModel);
			}

			// The row is read back after the update or insert, so the entry sent out already
			// includes this play.
			UserLogModelBean mUserLog = mFlashDb.getUserLogInfo(iUserID,mFlashModel.get(mCurrentPos).getFlash_ID());

			// Sends the log entry together with the stored cookie and access-token preferences.
			FlashInterfaceUtil.setFlashLogDataByJson(ListImageActivity.this,
					Tools.getLocalPref(this, "CookieVal"),
					Tools.getLocalPref(this, "AccessToken"), mUserLog, true);
		}

		Intent myintent = new Intent();
		
		Bundle data = new Bundle();
		data.putBoolean("isAdShow", Tools.getLocalPrefByBool(this, "isAdShow"));// 是否显示广告
		data.putInt("flash_id", mFlashModel.get(mCurrentPos).getFlash_ID());// 动画ID
		data.putString("flash_name", mFlashModel.get(mCurrentPos)
				.getFlash_Name());// 动画名称
		data.putString("flash_play_url", mFlashModel.get(mCurrentPos)
				.getFlash_Play_URL());// 动画播放地址

		// isBaby is always true when a song is played from this screen.
		data.putBoolean("isBaby", true);
		myintent.putExtras(data);

		myintent.setClass(ListImageActivity.this, FlashPlayActivity.class);
		startActivity(myintent);
	}
}
