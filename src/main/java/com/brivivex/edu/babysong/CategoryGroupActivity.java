/*
 * Hosts the category screens in one window as a stack of views. Child activities are started
 * through its LocalActivityManager, and replaceView pushes their decor views. Back pops that stack
 * until only the root grid is left, then asks whether to exit. The static group field exposes the
 * live instance so child activities can push their own screens. It is assigned in onCreate, so
 * they can use it only after that.
 */
package com.brivivex.edu.babysong;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import java.util.ArrayList;

public class CategoryGroupActivity extends ActivityGroup
{
    /**
     * Holds the most recently created group. CategoryListActivity uses it to start sibling screens
     * and push their views.
     */
    public static CategoryGroupActivity group;  
    private Boolean isAdShow = true;
    /**
     * Holds the stack of content views, with the last element being the one on screen. After
     * onCreate it always holds at least the root grid.
     */
    private ArrayList<View> history;  
    @Override 
    public void onCreate(Bundle savedInstanceState)   
    {  
        super.onCreate(savedInstanceState);  
         
        history = new ArrayList<View>(); 
        
        group = this;  
        // Starts the root grid under the id "Activity1" with no extras, so CategoryListActivity
        // falls back to its default top-level category.
        View view = getLocalActivityManager().startActivity("Activity1",new Intent(this, CategoryListActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
        replaceView(view);
    }
    
    /**
     * Adds the view with no duplicate check, so a view pushed twice takes two Back presses to
     * leave.
     */
    public void replaceView(View v){  
        history.add(v);  
        setContentView(v);  
    }
    
    public void back(){  
        // With [root, sub, list] on the stack, Back drops list and shows sub. With only [root],
        // nothing is removed and the exit dialog appears instead.
        if(history.size() > 1){  
            history.remove(history.size()-1);  
            View v = history.get(history.size()-1);  
            setContentView(v);  
        }else{  
        	ConfirmExit();
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)   
    {  
        switch(keyCode)   
        {  
	        case KeyEvent.KEYCODE_BACK:
	        	back();
	            break;  
        }  
        // Returns true for every key, so keys other than Back are consumed here and never reach
        // super.
        return true;   
    }
    
    
    /**
     * Builds a three-button dialog. Confirm finishes the group and ends the process, the neutral
     * button opens the store page, and cancel only dismisses the dialog.
     */
    public void ConfirmExit()
    {
    	 AlertDialog.Builder ad=new AlertDialog.Builder(this);  
            ad.setTitle(getResources().getString(R.string.dialog_title_exit));  
            // Replaces the "@appname@" placeholder in the message with the app name string.
            ad.setMessage(getResources().getString(R.string.dialog_back_confirm_comment).replace("@appname@", getResources().getString(R.string.app_name) ));  
            ad.setPositiveButton(getResources().getString(R.string.dialog_button_confirm), new DialogInterface.OnClickListener() {  
                 
               @Override  
               public void onClick(DialogInterface dialog, int i) {  
                   
                   CategoryGroupActivity.this.finish();  
                   // Ends the whole process right after finishing, so no other activity of the app
                   // stays alive.
                   System.exit(0);  
                   
               }  
           });  
            ad.setNeutralButton(getResources().getString(R.string.dialog_button_comment), new DialogInterface.OnClickListener() {  
                
               @Override  
               public void onClick(DialogInterface dialog, int i) {  
                   // Builds a market: URI from this package name and attaches the isAdShow flag,
                   // which is true, as an extra.
                   Intent iMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + CategoryGroupActivity.this.getPackageName()));
                   Bundle bundle = new Bundle();
       	    	   bundle.putBoolean("isAdShow", isAdShow);
       	    	   iMarket.putExtras(bundle);
                   try {
                       CategoryGroupActivity.this.startActivity(iMarket); 
                   } catch (ActivityNotFoundException e) {
                       // If no app handles the market: URI, the exception is only logged and
                       // nothing else happens.
                       e.printStackTrace();
                   }
               }  
            }); 
   
        // The listener is empty, so this button only closes the dialog.
        ad.setNegativeButton(getResources().getString(R.string.dialog_button_cancel), new DialogInterface.OnClickListener() {  
               
         @Override  
         public void onClick(DialogInterface dialog, int i) {  
                      
         }  
        });
        
         ad.show();
    }
}
