/*
 * Shows an about screen with the installed version name, reports resume and pause to
 * MobclickAgent, and closes itself when Back is pressed.
 */
package com.brivivex.edu.babysong;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;

public class AboutActivity extends Activity {	
	int iScreenWidth;
	int iScreenHeight;
	private Boolean isAdShow;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    for (int i=0;i<10;i++)
	    {
	        System.gc();
	    }
	    setContentView(R.layout.about_activity);
	    
	    DisplayMetrics dm = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(dm);
	    iScreenWidth = dm.widthPixels;
	    iScreenHeight = dm.heightPixels;
	    
	    // Stays as the shown version when the package lookup throws NameNotFoundException, because
	    // the empty catch leaves it unchanged.
	    String versionName = "1.0.0";
	    try{
	    	PackageManager pm = this.getPackageManager();
	    	PackageInfo pinfo = pm.getPackageInfo(this.getPackageName(), PackageManager.GET_CONFIGURATIONS);
	    	versionName = pinfo.versionName;
	    }
	    catch(PackageManager.NameNotFoundException e){
	    	
	    }
	    TextView tvAppVersion = (TextView) this.findViewById(R.id.tvAppVersion);
	    // A versionName of "2.1" is shown as "Version:2.1", with no space after the colon.
	    tvAppVersion.setText("Version:" + versionName);
	    
    }
    
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
	}
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bHandled = false;
		switch(keyCode)
		{
			// Back finishes this activity directly and reports the key as handled, so the default
			// Back handling does not run as well. Every other key goes to super.
			case KeyEvent.KEYCODE_BACK:
				this.finish();
				bHandled = true;
				break;
			default:
				bHandled = super.onKeyDown(keyCode, event);
		}
		return bHandled;
	}
    
    protected void onDestroy() {    	
        super.onDestroy();
}
    
    
}
