/*
 * Runs the splash screen: it shows an animated logo, seeds a fixed list of bundled songs into the
 * local database on first run, and settles the ad switch for this launch. When the network is up,
 * it waits 3.5 s. A worker thread then refreshes the user, categories and keywords and posts
 * status codes to handerInit, which updates the status text and finally opens the next screen.
 * With no network, it opens the song list at once if songs are stored, or else shows a dialog that
 * ends this activity. One database connection from DatabaseUtil is passed to each helper built
 * here and is closed in onDestroy.
 */
package com.brivivex.edu.babysong;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivivex.edu.babysong.ModelBean.CategoryModelBean;
import com.brivivex.edu.babysong.ModelBean.FlashModelBean;
import com.brivivex.edu.babysong.ModelBean.KeywordModelBean;
import com.brivivex.edu.babysong.apiModel.CategoryInterfaceUtil;
import com.brivivex.edu.babysong.apiModel.KeywordInterfaceUtil;
import com.brivivex.edu.babysong.dbModel.CategoryDbUtil;
import com.brivivex.edu.babysong.dbModel.DatabaseUtil;
import com.brivivex.edu.babysong.dbModel.KeywordDbUtil;
import com.brivivex.edu.babysong.dbModel.MyFlashDbUtil;
import com.brivivex.edu.babysong.util.AdsUtil;
import com.brivivex.edu.babysong.util.DownloadUtil;
import com.brivivex.edu.babysong.util.Tools;
import com.brivivex.edu.babysong.util.UserUtil;
import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class StartActivity extends Activity {

    /**
     * Screen size in pixels, read once in onCreate; getX and getY scale design coordinates by it.
     */
    int iScreenWidth, iScreenHeight;

    private RelativeLayout rlStartLayout;
    private ImageView logoImageView;
    private TextView tvInitShowText;
    private MediaPlayer player;
    /**
     * Ad switch for this launch. adsThread writes it, and it is read only after that thread has
     * been joined, then passed on as the isAdShow extra.
     */
    private Boolean isAdShow = false;
    /**
     * Stays null on the first-launch day, when no remote check is made, so each join below tests
     * for null first.
     */
    private Thread adsThread;

    AnimationDrawable startAnim;
    SQLiteDatabase mDatabase;
    int teamCount = 0;

    /**
     * Code for the final message. It must equal the handler's own constant of the same name (both
     * are 100), and it must differ from the R.string ids that serve as progress codes.
     */
    public int LOAD_STARTING_FINISH = 100;
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_activity);

        //获取屏幕大小  
        DisplayMetrics dm = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(dm);  

        iScreenWidth = dm.widthPixels;  
        iScreenHeight = dm.heightPixels;
        
        rlStartLayout = (RelativeLayout)findViewById(R.id.startLayout);
        rlStartLayout.setBackgroundColor(Color.WHITE);
        
        tvInitShowText = (TextView)findViewById(R.id.init_show_text);
        tvInitShowText.setText(getResources().getString(R.string.load_starting));
        
        logoImageView = (ImageView)findViewById(R.id.ivLogo);
        logoImageView.setBackgroundResource(R.anim.anim_start);//动画信息保存在XML中
        startAnim = (AnimationDrawable) logoImageView.getBackground();//得到动画对象
        
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        String sCurrentTime = formatter.format(new Date());
        // start_date is written only on the very first launch. On that day isAdShow stays false,
        // and on every later day the remote config decides. It is fetched on a thread of its own,
        // which the start waits for before it opens the next screen.
        if(Tools.getLocalPref(StartActivity.this, "start_date").equals("")){
            Tools.setLocalPref(StartActivity.this, "start_date", sCurrentTime);
        }
        if(!Tools.getLocalPref(StartActivity.this, "start_date").equals(sCurrentTime)){
            adsThread = new Thread(){
                public void run() {
                    // A blocking network fetch, so it stays off the main thread; the result is
                    // also saved under isAdShow in prefs.
                    isAdShow = AdsUtil.getADSShow(StartActivity.this, "http://s.adsnavi.com/appconfig/babysong/config_offline.json");
                    Tools.setLocalPrefByBool(StartActivity.this, "isAdShow", isAdShow);
                }
            };
            adsThread.start();
        }else{
            Tools.setLocalPrefByBool(StartActivity.this, "isAdShow", false);
        }
        
        // Opened once here; LoadOfflineData, the init methods and the offline branch all use this
        // same connection.
        mDatabase = DatabaseUtil.getDatabases(this);
        
        // The flag is set only after LoadOfflineData returns, so the songs are seeded once per
        // install; if seeding throws, the flag stays false and the next launch tries again.
        if(!Tools.getLocalPrefByBool(StartActivity.this, "IsLoadOfflineData")){
            LoadOfflineData();
            Tools.setLocalPrefByBool(StartActivity.this, "IsLoadOfflineData", true);
        }
        
        // With no network, every server call is skipped and the next step is decided at once from
        // local data.
        if(Tools.getNetworkStatus(StartActivity.this))
        {
            // After 3.5 s the init calls run on a worker thread, which holds a reference to
            // mDatabase so that onDestroy's close waits for it. Its messages are handled in the
            // order sent, so LOAD_STARTING_FINISH is always the last one handled. onDestroy removes
            // the runnable while it is still pending.
            handerInit.postDelayed(new Runnable(){

                @Override
                public void run() {
                    // Taken on the main thread before the worker starts, so the reference is
                    // already held if the activity is destroyed before the thread runs.
                    mDatabase.acquireReference();
                    new Thread(){
                        public void run() {
                            // The three server steps run one after another on this worker, and
                            // each posts its own progress codes through sendMsg.
                            initUser();
                            initCategories();
                            initKeyword();
                            mDatabase.releaseReference();
                            try{
                                if(adsThread != null){
                                    adsThread.join();
                                }
                            }catch(InterruptedException e){
                                e.printStackTrace();
                            }

                            sendMsg(LOAD_STARTING_FINISH);
                        }
                    }.start();
                }
                
            }, 3500);
        }else{
            // The carousel reads this launch's ad switch, so wait for it here too.
            try{
                if(adsThread != null){
                    adsThread.join();
                }
            }catch(InterruptedException e){
                e.printStackTrace();
            }
            MyFlashDbUtil mMyFlashDb = new MyFlashDbUtil(StartActivity.this, mDatabase);
            List<FlashModelBean> uMyFlashList = mMyFlashDb.getMyFlashAllDataByLocal();
            // The song list opens only when at least one song is stored and StartManagerInterface
            // is false; otherwise the dialog below is shown, even if songs are stored.
            if(uMyFlashList.size() > 0 && !Tools.getLocalPrefByBool(StartActivity.this, "StartManagerInterface")){
                Intent intent = new Intent();  
                Bundle bundle = new Bundle();
                bundle.putBoolean("isAdShow", isAdShow);
                intent.putExtras(bundle);
                intent.setClass( StartActivity.this, ListImageActivity.class );  
                startActivity(intent); 
                
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                
                StartActivity.this.finish();
            }else{
                // The back key and outside touches can't dismiss this dialog, so its single
                // button, which ends this activity, is the only way out.
                AlertDialog.Builder ad = new AlertDialog.Builder(StartActivity.this);

                ad.setOnKeyListener(new DialogInterface.OnKeyListener(){

                    public boolean onKey(DialogInterface dialog, int keyCode,
                            KeyEvent event) {

                        if(keyCode==KeyEvent.KEYCODE_SEARCH) {//屏蔽搜索键
                              return true;
                          }
                          else {
                              return false;//默认返回 false
                          }//还有HOME 和電源等 在onkey中是屏蔽不掉的
                    }});
                ad.setCancelable(false);

                ad.setTitle(getResources().getString(R.string.dialog_title_prompt)); 
                ad.setMessage(getResources().getString(R.string.dialog_connectnetwork_failed)); 
                ad.setPositiveButton(getResources().getString(R.string.dialog_button_confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                        StartActivity.this.finish();
                    }
                }); 
                ad.show();
            }
          }
    }
    
    /**
     * Builds a message that carries only the what code and posts it to handerInit, so it can be
     * called from the worker thread while the UI work runs on the handler's thread.
     */
    private void sendMsg(int flag) {  
        Message msg = new Message();  
        msg.what = flag;  
        handerInit.sendMessage(msg);  
    }
    
    /**
     * Created as a field during construction, so it is bound to the main thread's looper; each
     * status update from the worker reaches the UI through it.
     */
    private Handler handerInit = new Handler(){
        // Shadows the outer field of the same name; both are 100, so codes sent by sendMsg match
        // this case.
        public static final int LOAD_STARTING_FINISH = 100;    
                
        // Trailing dots for the initlocal status; it grows by one per such message and is never
        // reset.
        private String sLoadingStatus = "...";
        @Override  
        public void handleMessage(Message msg) {  
            if (!Thread.currentThread().isInterrupted()) {  
                switch (msg.what) {  
                case LOAD_STARTING_FINISH:
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
                    String sCurrentTime = formatter.format(new Date());
                    // isBannerShow is recomputed from noad_date on every online launch, before the
                    // next screen is started.
                    if(Tools.getLocalPref(StartActivity.this, "noad_date").equals("99999999") || Tools.getLocalPref(StartActivity.this, "noad_date").equals(sCurrentTime)){
                        Tools.setLocalPrefByBool(StartActivity.this, "isBannerShow", false);
                    }else{
                        Tools.setLocalPrefByBool(StartActivity.this, "isBannerShow", true);
                    }
                    
                    Intent intent = new Intent();  
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isAdShow", isAdShow);
                    intent.putExtras(bundle);
                    // StartManagerInterface picks the target: true opens MainActivity, and false
                    // opens ListImageActivity.
                    intent.setClass( StartActivity.this, Tools.getLocalPrefByBool(StartActivity.this, "StartManagerInterface") ? MainActivity.class : ListImageActivity.class );  
                    startActivity(intent); 
                    
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    
                    StartActivity.this.finish();

                    break;  
                // Resource ids double as message codes here; the load_starting code shows the
                // loaddata text, just like the next case.
                case R.string.load_starting:
                    tvInitShowText.setText(getResources().getString(R.string.load_starting_loaddata));
                    break;
                case R.string.load_starting_loaddata:
                    tvInitShowText.setText(getResources().getString(R.string.load_starting_loaddata));
                    break;
                case R.string.load_starting_registering:
                    tvInitShowText.setText(getResources().getString(R.string.load_starting_registering));
                    break;
                case R.string.load_starting_logining:
                    tvInitShowText.setText(getResources().getString(R.string.load_starting_logining));
                    break;
                // Example: the first initlocal message shows the text followed by "...", the
                // second by "....", and so on, one more dot per message, including one per
                // inserted category.
                case R.string.load_starting_initlocal:
                    tvInitShowText.setText(getResources().getString(R.string.load_starting_initlocal) + sLoadingStatus);
                    sLoadingStatus = sLoadingStatus + ".";
                    break;
                }  		                  
                // The status line is made visible whatever code arrived; after the finish case the
                // activity is already finishing.
                tvInitShowText.setVisibility(View.VISIBLE);
            }  
            super.handleMessage(msg);  
        }  
    };
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {  
        super.onWindowFocusChanged(hasFocus);  
        if(hasFocus) {  
            // The frame animation starts here rather than in onCreate, once the window has focus.
            startAnim.start();  
        }  
    }  
    
    @Override  
    public void onResume() {  
        super.onResume();
        // Paired with the call in onPause so the analytics agent sees this screen's visible span.
        MobclickAgent.onResume(this); 
    }  

    @Override  
    public void onPause() {  
        super.onPause();  
        MobclickAgent.onPause(this); 
    }
    
    @Override
    protected void onDestroy() //To execute before the program closes
    {
        try{
            
            if(player != null){
                player.release();
            }
            
            int i = 0;
            while(i<10){
                System.gc();
                i++;
            }
        }catch(IllegalArgumentException e){
            e.printStackTrace();
        }catch(IllegalStateException e){
            e.printStackTrace();
        }
        
        // The one connection opened in onCreate is shared by every DbUtil helper here, so it is
        // closed only when the activity is destroyed, after the pending start runnable is removed.
        handerInit.removeCallbacksAndMessages(null);
        // If the worker still holds the reference taken before it started, this call only drops
        // the activity's own reference; the connection closes once the worker releases its
        // reference.
        mDatabase.close();
        super.onDestroy();
    }
    
    /**
     * Runs on the worker thread. It trades the stored cookie for a cookie and access token,
     * uploads any locally saved score, registers when no user id is stored, then stores the server
     * score. Each stage posts a progress code before it starts.
     */
    public void initUser(){
        sendMsg(R.string.load_starting);
        String sCookieVal = Tools.getLocalPref(StartActivity.this, "CookieVal");
        String [] aAccess = UserUtil.getInterfaceToken(StartActivity.this, sCookieVal);
        // Index 0 is the cookie value and index 1 the access token; both feed the register and
        // score calls below.
        sCookieVal = aAccess[0];
        String sAccessToken = aAccess[1];
        
        sendMsg(R.string.load_starting_loaddata);
        if(Tools.getLocalPrefByInt(StartActivity.this, "UserLocalScore") != 0){
            UserUtil.setUserScoreByServer(StartActivity.this, 
                    Tools.getLocalPrefByInt(StartActivity.this, "UserLocalScore"));
        }
        // Cleared right after the upload call returns, whatever its outcome, so a saved score is
        // sent once and a score of 0 is never sent.
        Tools.setLocalPrefByInt(StartActivity.this, "UserLocalScore", 0);
        
        // 0 means no user yet; the id returned by registration is stored as it comes back.
        if(Tools.getLocalPrefByInt(StartActivity.this, "UserID") == 0){
            sendMsg(R.string.load_starting_registering);
            int iUserID = UserUtil.getUserIDByRegister(StartActivity.this, sCookieVal, sAccessToken);
            sendMsg(R.string.load_starting_logining);
            Tools.setLocalPrefByInt(StartActivity.this, "UserID", iUserID);
        }
        
        int iUserScore = UserUtil.getUserScoreByServer(StartActivity.this, sCookieVal, sAccessToken);
        Tools.setLocalPrefByInt(StartActivity.this, "UserScore", iUserScore);
    }
    
    /**
     * Fetches categories only when the local table is empty. It inserts each row and posts one
     * progress code per row. Tokens are read from prefs here, not taken from initUser's local
     * values.
     */
    public void initCategories(){
        sendMsg(R.string.load_starting_initlocal);
        CategoryDbUtil categoryDBHelper = new CategoryDbUtil(StartActivity.this, mDatabase);
        new DownloadUtil(StartActivity.this, null, null, categoryDBHelper);
        
        if(categoryDBHelper.getDataCount() <= 0) {
            String sCookieVal = Tools.getLocalPref(StartActivity.this, "CookieVal");
            String sAccessToken = Tools.getLocalPref(StartActivity.this, "AccessToken");
            
            List<CategoryModelBean> mCategoryData = CategoryInterfaceUtil.getCategoryDataByJson(StartActivity.this, sCookieVal, sAccessToken, 0);
            
            // On a null result nothing is inserted and LocalStar is left as it was, so the next
            // launch fetches again while the table is empty.
            if(mCategoryData != null){
                for (int i = 0; i < mCategoryData.size(); i++) {
                    CategoryModelBean currCate = mCategoryData.get(i);

                    categoryDBHelper.insertCategoryInfo(currCate);
                    sendMsg(R.string.load_starting_initlocal);
                }
                Tools.setLocalPref(StartActivity.this, "LocalStar", "AlreadyLocal");
            }
        }
    }
    
    /**
     * Refreshes keywords when the table is empty or when the stored LocalKeywordDate differs from
     * what formatDate gives now; each row is added with insertKeywordInfo.
     */
    public void initKeyword(){
        sendMsg(R.string.load_starting_initlocal);
        
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyyMMDD");
        KeywordDbUtil keywordDBHelper = new KeywordDbUtil(StartActivity.this, mDatabase);
        if(keywordDBHelper.getDataCount() <= 0
                || !Tools.getLocalPref(StartActivity.this, "LocalKeywordDate").equals(formatDate.format(new Date()))) {
            List<KeywordModelBean> mKeywordData = KeywordInterfaceUtil.getKeywordDataByJson(KeywordInterfaceUtil.KEY_TYPE, 0);
            
            if(mKeywordData != null){
                for (int i = 0; i < mKeywordData.size(); i++) {
                    KeywordModelBean currKeyword = mKeywordData.get(i);
                    
                    keywordDBHelper.insertKeywordInfo(currKeyword);
                }
                Tools.setLocalPref(StartActivity.this, "LocalKeyword", "AlreadyLocal");
                // The date is saved only after a non-null result, so after a null fetch the old
                // date stays and the next launch tries again.
                Tools.setLocalPref(StartActivity.this, "LocalKeywordDate", formatDate.format(new Date()));
            }
        }
    }
    
    
    /**
     * Scales an x from a 1280-wide design to this screen: on a 1920-pixel width, getX(640) =
     * 1920*640/1280 = 960, with integer division truncating any fraction.
     */
    public int getX(int x){//根据手机的分辨率从 x 来设置图形宽
         return iScreenWidth*x/1280;
    }

    /**
     * Does the same for heights on a 720-high design: with 1080 pixels, getY(360) = 1080*360/720 =
     * 540.
     */
    public int getY(int y){//根据手机的分辨率从 y 来设置图形高
         return iScreenHeight*y/720;
    }
    
    public boolean fileIsExists(String strFile)
    {
        boolean isExists;
        try
        {
            // strFile is appended straight to the external storage path, so it needs a leading
            // slash, for example "/febodata/a.jpg"; any exception yields false.
            String strPath = Environment.getExternalStorageDirectory() + strFile;
            File f=new File(strPath);
            if(f.exists())
            {
                isExists = true;
            }else{
                    isExists = false;
            }

        }catch(Exception e){
            isExists = false;
        }

        return isExists;
    }
    
    /**
    * 
    * @String imageUrl
    * 图片的URL地址
    * @int iCateID
    * 图片的分类ID
    * @return
    * 图片保存的本地路径
    */ 
    public String getBitmap(String imageUrl, int iCateID) 
    {
        // The path is returned even when the download or the save fails, so the return value
        // doesn't show whether the file exists. For iCateID 7 it is
        // "/sdcard/febodata/febo_baby_cate_7.jpg".
        String sDir = "/sdcard/febodata/";
        String sFileName = "febo_baby_cate_" + iCateID + ".jpg";
        try {  
            // Download the picture.  
            URL url = new URL(imageUrl);  
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();  
            InputStream is = conn.getInputStream();  
            
            // The whole image is decoded into memory first; the saved file is a JPEG re-encoded at
            // quality 50, not the downloaded bytes.
            Bitmap mBitmap = BitmapFactory.decodeStream(is);
            is.close();
            conn.disconnect();

            storeInSD(mBitmap, sDir, sFileName);

        } catch (MalformedURLException e) {  
            e.printStackTrace();  
        } catch (IOException e) {  
            e.printStackTrace();  
        }  
        return sDir + sFileName;
    }  
    
    
    private void storeInSD(Bitmap bitmap, String sDir, String sFileName) {  
        File file = new File(sDir);  

       // mkdir creates only the last folder, so the parent must already exist; if the folder is
       // missing, opening the stream below throws and the error is only logged.
       if(!file.exists()){  
           file.mkdir();  
       }  
       File imageFile = new File(file,sFileName);  
       try {  
           // createNewFile does nothing when the file already exists, and the stream then
           // overwrites its contents.
           imageFile.createNewFile();  
           FileOutputStream fos = new FileOutputStream(imageFile);  
           bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);  
           fos.flush();  
           fos.close();  
       } catch (FileNotFoundException e) {  
           e.printStackTrace();  
       } catch (IOException e) {  
           e.printStackTrace();  
       }  
    }
    
    /**
     * Seeds ten bundled songs. Each row holds a title, an asset URL, a short name and an id that
     * Integer.parseInt reads, so an id that isn't a number throws and stops the seeding.
     */
    public void LoadOfflineData() {
        String[][] url = { 
                {"学唱数字歌", "file:///android_asset/xcszg.swf", "xcszg", "1229"},
                {"我是一个粉刷匠", "file:///android_asset/wsygfsj.swf", "wsygfsj", "1224"},
                {"滑冰歌", "file:///android_asset/hbeg.swf", "hbeg", "10000"},
                {"大萝卜之歌", "file:///android_asset/dlb.swf", "dlb", "10001"},
                {"If you're happy", "file:///android_asset/happy.swf", "happy", "10002"},
                {"Good morning to you", "file:///android_asset/morning.swf", "morning", "824"},
                {"儿歌虫儿飞", "file:///android_asset/egcef.swf", "egcef", "1221"},
                {"采蘑菇的小姑娘", "file:///android_asset/cmgdxgn.swf", "cmgdxgn", "65"},
                {"ABC字母歌", "file:///android_asset/abczimuge.swf", "abczmg", "10003"},
                {"劳动真光荣", "file:///android_asset/laodongzhenguangrong.swf", "ldzgr", "10004"}};
        
        MyFlashDbUtil mMyFlashDb = new MyFlashDbUtil(StartActivity.this, mDatabase);
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyyMMdd");

        for(int i = 0;i < url.length; i++){
            // Rows 4 and 5 get 13 as the sixth constructor argument and the rest get 12; the row
            // index i is passed too, the short name twice and the asset URL three times.
            if(i > 3 && i < 6){
                mMyFlashDb.insertFlashInfo(new FlashModelBean(Integer.parseInt(url[i][3]), url[i][0], "", "", 1, 13, 
                        url[i][2], url[i][2], 
                        url[i][1], url[i][1], url[i][1], 
                        i, 1, 0, 0, 0, formatDate.format(new Date())));
            }else{
                mMyFlashDb.insertFlashInfo(new FlashModelBean(Integer.parseInt(url[i][3]), url[i][0], "", "", 1, 12, 
                        url[i][2], url[i][2], 
                        url[i][1], url[i][1], url[i][1], 
                        i, 1, 0, 0, 0, formatDate.format(new Date())));
            }
        }
    }
}
