/*
 * Shows the portal layout, then after Constants.SPLASH_DISPLAY_LENGHT milliseconds opens
 * AbstructActivity on the first launch or AppActivity otherwise, finishing itself so Back does not
 * return here.
 */
package com.tencent.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.tencent.app.utils.Preference;
import com.tencent.constant.Constants;

public class SplashActivity extends BaseActivity{
	
	private boolean isFirst; // 是否第一次打开APP
   
	@Override  
    protected void onCreate(Bundle savedInstanceState) {  
           super.onCreate(savedInstanceState);  
           setContentView(R.layout.portal_activity);      
           
           //读取是否首次打开的配置
           isFirst = Preference.getInstance(
        		   SplashActivity.this).readSharedPreferences("isFirst", true);
           
           //延时2秒
		   new Handler().postDelayed(new Runnable(){
			   // The Handler was created on the main thread in onCreate, so run executes on that
			   // thread once the delay ends.
			   public void run(){
				   //判断是否为首次进入程序
				   if(isFirst){				   
			   				Intent pIntent = new Intent(SplashActivity.this, AbstructActivity.class);
			   				startActivity(pIntent);
			   				SplashActivity.this.finish();
			   				
				   }
				   else
				   {				   
			   				Intent pIntent = new Intent(SplashActivity.this, AppActivity.class);
			   				startActivity(pIntent);
			   				SplashActivity.this.finish();
		   			}
			   }			   
		   }, Constants.SPLASH_DISPLAY_LENGHT);
    
	}   
}
