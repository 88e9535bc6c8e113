/*
 * Runs the app's main screen: a title bar, a RadioGroup of four tabs and a RelativeLayout that
 * holds one tab view at a time. Tab changes come through onCheckedChanged, or through
 * onActivityResult after LoginActivity returns. Each swap clears the layout, adds the chosen
 * MainPartView, calls its onActivite and records it in mCurrentView. Login state lives in
 * Preference keys such as ACCOUNT, SKEY and PSKEY. setCookie copies that state into the WebView
 * CookieManager, logout and clearCookie wipe it, and onResume tries a silent ticket refresh and
 * re-checks the radio button matching mCurrentView.
 */
package com.tencent.app;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.android.tpush.XGPushManager;
import com.tencent.app.utils.HttpUtils;
import com.tencent.app.utils.Preference;
import com.tencent.app.views.MainPartView;
import com.tencent.app.views.TabActView;
import com.tencent.app.views.TabKFView;
import com.tencent.app.views.TabMainView;
import com.tencent.app.views.TabPersonView;
import com.tencent.constant.Constants;
import com.tencent.login.LoginActivity;
import com.tencent.login.ReloginWatcher;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.stat.StatService;

import java.util.Properties;

import oicq.wlogin_sdk.request.WUserSigInfo;
import oicq.wlogin_sdk.request.WtloginHelper;

public class AppActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
	private static final String WX_APP_ID = "YOUR_WX_APP_ID";
	private LayoutInflater mLayoutInflter;
	private MainPartView mTabMainView;
	/**
	 * The tab view now in mMainPartLayout, and the one that onResume, onBackPressed and
	 * checkRadioBtn act on; it is only ever set to one of the four inflated tab views.
	 */
	private MainPartView mCurrentView;
	private MainPartView mTabPersonView;
	private MainPartView mTabActView;
	private MainPartView mTabKFView;
	private RadioGroup mRadioGroup;
	/** 主要的界面 ，点击主菜单后会在这个界面显示，不断的变化成各个界面 */
	private RelativeLayout mMainPartLayout;
	private int lastClickMenuId = 0;
	private TextView mTitleView;
	/**
	 * Time in milliseconds of the last back press that showed the exit toast. It starts at 0, so
	 * the first unhandled back press always shows the toast.
	 */
	private long mkeyTime;
	private IWXAPI mWXAPI;

	/**
	 * Shared by every button_click stat event; its "name" property is overwritten on each tab
	 * click before the event is sent.
	 */
	private Properties mProp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("AppActivity", "onCreate()...");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		mTitleView = (TextView) findViewById(R.id.title);

		mLayoutInflter = LayoutInflater.from(this);
        
		mMainPartLayout = (RelativeLayout) findViewById(R.id.mainpart_layout);

		// All four tab views are inflated with attachToRoot false, so they get mMainPartLayout's
		// layout params but only the main tab is added now; each of the others is added when its
		// tab is chosen.
		mTabPersonView = (TabPersonView) mLayoutInflter.inflate(
				R.layout.tab_person, mMainPartLayout, false);

		/** 默认显示其中一个布局 */
		mTabMainView = (TabMainView) mLayoutInflter.inflate(R.layout.tab_main,
				mMainPartLayout, false);
		mMainPartLayout.addView(mTabMainView);
		mTabMainView.onActivite();
		mCurrentView = mTabMainView;

		mTabKFView = (TabKFView) mLayoutInflter.inflate(R.layout.tab_kf,
				mMainPartLayout, false);

		mTabActView = (TabActView) mLayoutInflter.inflate(R.layout.tab_act,
				mMainPartLayout, false);

		/** 主要的线性布局 */
		mRadioGroup = (RadioGroup) findViewById(R.id.main_radiogroup);
		mRadioGroup.setOnCheckedChangeListener(this);

        ReloginWatcher.getInstance(getApplicationContext());
		
		StatService.trackCustomEvent(this,"onCreate", "");
		XGPushManager.registerPush(this);
	
		mWXAPI = WXAPIFactory.createWXAPI(this, WX_APP_ID);
		mWXAPI.registerApp(WX_APP_ID);
		mProp = new Properties();
		
	}

	/**
	 * 根据登录信息设置Cookie，未登录时清除Cookie
	 */
	public void setCookie(){
        // The sync manager is created before any cookie change, so that each branch can end with
        // sync().
        CookieSyncManager pManager = CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
		 if (Preference.getInstance(this).readSharedPreferences("ACCOUNT") != null) {
           	 String strUin = Preference.getInstance(this).readSharedPreferences("ACCOUNT");
           	 // An empty ACCOUNT is handled like a missing one: the else branch removes every
           	 // cookie. Only a non-empty account writes cookies, with the uin padded by
           	 // getCookieUin.
           	 if((!"".equals(strUin)) && (null != strUin)){
           		 strUin = getCookieUin(strUin);
        		 String strSkey = Preference.getInstance(this).readSharedPreferences("SKEY");
        		 String strPSkey = Preference.getInstance(this).readSharedPreferences("PSKEY");
        		 String strDiscuzPSKEY = Preference.getInstance(this).readSharedPreferences("DISCUZ_PSKEY");
        		 String strBBSPSkey = Preference.getInstance(this).readSharedPreferences("BBSPSKEY");
					// The padded uin and SKEY go on the parent domain. Each of the three
					// subdomains then gets p_uin plus its own p_skey, read from PSKEY,
					// DISCUZ_PSKEY or BBSPSKEY. A missing key is concatenated as the text "null".
					cookieManager.setCookie("qq.com","uin="+strUin+";domain=qq.com");
					cookieManager.setCookie("qq.com","skey="+strSkey+";domain=qq.com");
					cookieManager.setCookie("game.qq.com",
							  "p_uin="+strUin+";domain=game.qq.com");
					cookieManager.setCookie("game.qq.com",
							  "p_skey="+strPSkey+";domain=game.qq.com");
					cookieManager.setCookie("discuz.qq.com",
							  "p_uin="+strUin+";domain=discuz.qq.com");
					cookieManager.setCookie("discuz.qq.com",
							  "p_skey="+strDiscuzPSKEY+";domain=discuz.qq.com");
					cookieManager.setCookie("gamebbs.qq.com",
							  "p_uin="+strUin+";domain=gamebbs.qq.com");
					cookieManager.setCookie("gamebbs.qq.com",
							  "p_skey="+strBBSPSkey+";domain=gamebbs.qq.com");
					pManager.sync();
				} else {
					cookieManager.removeAllCookie();
					pManager.sync();
				}
			}
		 else {
	         	 cookieManager.removeAllCookie();
	        		 pManager.sync();
		}
	}
	/**
	 * Prefixes "o" and zero-pads uins of 4 to 9 characters to ten characters after the "o", so
	 * "12345" becomes "o0000012345". A uin of any other length, under 4 or 10 and over, just gets
	 * "o". A null uin returns null.
	 */
	public String getCookieUin(String strUin) {
		 String cookieUin =null;
		 if(strUin ==null){
			 return cookieUin;
		 }
		 cookieUin=strUin;
		int len =cookieUin.length();
		switch(len){
		case 4:
			cookieUin = "o000000"+ strUin;
			break;
		case 5:
			cookieUin = "o00000"+ strUin;
			break;
		case 6:
			cookieUin = "o0000"+ strUin;
			break;
		case 7:
			cookieUin = "o000"+ strUin;
			break;
		case 8:
			cookieUin = "o00"+ strUin;
			break;
		case 9:
			cookieUin = "o0"+ strUin;
			break;
			default:
				cookieUin = "o"+ strUin;
				break;
			
		}
		return cookieUin;
	}
	private void regToWx() {
		mWXAPI.registerApp(WX_APP_ID);
	}
	public void shareToWxFriends(String text){
		WXTextObject textObj = new WXTextObject();
		textObj.text = text;
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = text;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("text");
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		mWXAPI.sendReq(req);
	}
	/**
	 * Builds the transaction id from the type followed by the current time in milliseconds, or
	 * from the time alone when type is null. Two calls with the same type in the same millisecond
	 * give the same id.
	 */
	private String buildTransaction(String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
				+ System.currentTimeMillis();
	}

	@Override
	protected void onNewIntent(Intent intent) { 
		super.onNewIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Preference pref = Preference.getInstance(this);
		 String userAccount = pref.readSharedPreferences("ACCOUNT");
		
		// A silent refresh is only tried with a non-empty stored account and an available network.
		// When the watcher says a password is needed, the account is cleared instead of refreshed.
		if (userAccount != null && !"".equals(userAccount) && HttpUtils.isNetworkAvailable(this)) {
			ReloginWatcher instance = ReloginWatcher.getInstance(this);
			boolean isNeedPasswd = instance.IsNeedLoginWithPasswd(userAccount);
			if(isNeedPasswd) {
			    pref.writeSharedPreferences("ACCOUNT", null);
			} else {
			    // The watcher's listener is attached before GetStWithoutPasswd so that it gets the
			    // result. The request reuses the stored signature info with two extra domains
			    // added.
			    WtloginHelper mLoginHelper = instance.getWtloginHelper();
			    mLoginHelper.SetListener(instance.getWtloginListener());
				WUserSigInfo userSigInfo = instance.getLocalSig(userAccount);
				userSigInfo._domains.add("game.qq.com");
				userSigInfo._domains.add("gamebbs.qq.com");
				mLoginHelper.GetStWithoutPasswd(userAccount, ReloginWatcher.mAppid,
						ReloginWatcher.mAppid, 1L, ReloginWatcher.mMainSigMap, userSigInfo);
			} 
		} 
		if (mCurrentView != null) {
			mCurrentView.onActivite();
		} 
		// Runs on every resume, so the checked button follows mCurrentView. If a different button
		// becomes checked, RadioGroup reports it to onCheckedChanged, which rebuilds that tab.
		checkRadioBtn(mCurrentView);
	}
	/**
	 * Maps a tab view to a child position in mRadioGroup (main 0, person 1, act 2, kf 3), so the
	 * group's child order must match this mapping. An unknown or null view falls back to 0.
	 */
	private void checkRadioBtn(MainPartView mCurrentView) {
		int idx = 0;
		if (mCurrentView == mTabMainView) {
			idx = 0;
		} else if (mCurrentView == mTabPersonView) {
			idx = 1;
		}else if(mCurrentView == mTabActView){
			idx =2;
		}else if(mCurrentView == mTabKFView){
			idx = 3;
		}
		((RadioButton) mRadioGroup.getChildAt(idx)).setChecked(true);
	}

	/**
	 * 注销
	 * 
	 */
	public static void logout(Context from) {

		// Static, so any Context can log out. If LoginActivity holds a helper, its login data for
		// the stored account is cleared first. Then the account, key, area, server, role and
		// position preferences are removed, and finally every cookie.
		Preference pref = Preference.getInstance(from);
		String mUserAccount = pref.readSharedPreferences("ACCOUNT");
		if (LoginActivity.mLoginHelper != null) {
			LoginActivity.mLoginHelper.ClearUserLoginData(
				    mUserAccount,
				    ReloginWatcher.mAppid);
		}
		pref.removeSharedPreferences("ACCOUNT");
		pref.removeSharedPreferences("SKEY");
		pref.removeSharedPreferences("PSKEY");
		pref.removeSharedPreferences("SID");
		pref.removeSharedPreferences("BBSPSKEY");
		pref.removeSharedPreferences("DISCUZ_PSKEY");
		pref.removeSharedPreferences("AREA");
		pref.removeSharedPreferences("SERVER_ID");
		pref.removeSharedPreferences("SERVER");
		pref.removeSharedPreferences("ROLE_ID");
		pref.removeSharedPreferences("ROLE");
		pref.removeSharedPreferences("JOB_ID");
		pref.removeSharedPreferences("AREA_POS");
		pref.removeSharedPreferences("SERVER_POS");
		pref.removeSharedPreferences("ROLE_POS");
		clearCookie(from);
	}
	public static void clearCookie(Context from){
		CookieSyncManager pManager = CookieSyncManager.createInstance(from);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeAllCookie();
        pManager.sync();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onBackPressed() {
		// The current tab view gets the back press first; the two-press exit applies only when it
		// returns false.
		boolean isProcessed = mCurrentView.onBackPressed();
		if (!isProcessed) {
			// For example, presses at 10000 and 11500 ms close the activity, while presses at
			// 10000 and 12500 ms only show the toast twice.
			if (System.currentTimeMillis() - mkeyTime > 2000) {
				mkeyTime = System.currentTimeMillis();
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			} else {
				finish();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// The request codes are the radio ids passed to checkIfLogined, so a tab that needed a
		// login is shown here. For radio_my, RESULT_CODE_HOME goes back to the main tab, and any
		// other unmatched result leaves the view unchanged.
		if (requestCode == R.id.radio_my) {
			if (resultCode == 256
			    || resultCode == Constants.FLAG_RESULT_LOGIN_SUCCESS) {
				mTitleView.setText(R.string.mydzs);
				mMainPartLayout.removeAllViews();
				mMainPartLayout.addView(mTabPersonView);
				mTabPersonView.onActivite();
				mCurrentView = mTabPersonView;
			} else if (resultCode == Constants.RESULT_CODE_HOME) {
				mTitleView.setText(R.string.dzs_web);
				mMainPartLayout.removeAllViews();
				mMainPartLayout.addView(mTabMainView);
				mTabMainView.onActivite();
				mCurrentView = mTabMainView;
			}
		} else if (requestCode == R.id.radio_bbs)  {
			if (resultCode == 256
				    || resultCode == Constants.FLAG_RESULT_LOGIN_SUCCESS) {
				mTitleView.setText(R.string.bbs);
				mMainPartLayout.removeAllViews();
				mMainPartLayout.addView(mTabActView);
				mTabActView.onActivite();
				mCurrentView = mTabActView;
			}
		}
		
	}
	
	/**
	 * When logged in, this refreshes the cookies and returns true. Otherwise it starts
	 * LoginActivity with nRequestCode as the request code and returns false, leaving the tab
	 * switch to onActivityResult.
	 */
	public boolean checkIfLogined(int nRequestCode) {
		boolean isSucc = false;
		ReloginWatcher instance = ReloginWatcher.getInstance(this);
		
		if (instance.isLogined()) {
			isSucc = true;
			setCookie();
		} else {
			Toast.makeText(this, R.string.tip_loginqq, Toast.LENGTH_SHORT).show();
			Intent aIntent = new Intent(this, LoginActivity.class);
			startActivityForResult(aIntent, nRequestCode);
		}
		return isSucc;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (lastClickMenuId != 0 && lastClickMenuId != checkedId) {
		}
		lastClickMenuId = checkedId; 

		// Each case clears mMainPartLayout before adding the chosen view, because a view that
		// already has a parent cannot be added again.
		switch (checkedId) {
		case R.id.radio_home:
			mTitleView.setText(R.string.dzs_web);
			mMainPartLayout.removeAllViews();
			mMainPartLayout.addView(mTabMainView);
			mTabMainView.onActivite();
			mCurrentView = mTabMainView;
			StatService.trackBeginPage(this, this.getString(R.string.dzs_web));
			StatService.trackEndPage(this, this.getString(R.string.dzs_web));
			mProp.setProperty("name", "点击首页");
			StatService.trackCustomKVEvent(this, "button_click", mProp);
			break;
		case R.id.radio_my:
			StatService.trackBeginPage(this, this.getString(R.string.sign));
			StatService.trackEndPage(this, this.getString(R.string.sign));
			mProp.setProperty("name", "点击我的斗战");
			StatService.trackCustomKVEvent(this, "button_click", mProp);
			// Without a login the current view stays in place until onActivityResult receives the
			// login result.
			if (checkIfLogined(R.id.radio_my)) {
				mTitleView.setText(R.string.mydzs);
				mMainPartLayout.removeAllViews();
				mMainPartLayout.addView(mTabPersonView);
				mTabPersonView.onActivite();
				mCurrentView = mTabPersonView;
			}
			
			break;
	    case R.id.radio_bbs:
	    	StatService.trackBeginPage(this, this.getString(R.string.sign));
			StatService.trackEndPage(this, this.getString(R.string.sign));
			mProp.setProperty("name", "点击论坛");
			StatService.trackCustomKVEvent(this, "button_click", mProp);
	    	mTitleView.setText(R.string.bbs);
			 mMainPartLayout.removeAllViews();
			 mMainPartLayout.addView(mTabActView);
			 mTabActView.onActivite();
			 mCurrentView = mTabActView ;
	    	break;
		 case R.id.radio_kf:	
			 StatService.trackBeginPage(this, this.getString(R.string.kf));
			 StatService.trackEndPage(this, this.getString(R.string.kf));
			 mProp.setProperty("name", "点击客服");
			 StatService.trackCustomKVEvent(this, "button_click", mProp);
			 mTitleView.setText(R.string.kf);
			 mMainPartLayout.removeAllViews();
			 mMainPartLayout.addView(mTabKFView);
			 mTabKFView.onActivite();
			 mCurrentView = mTabKFView ;
			 break;
		}
	}
	/**
	 * Saves the bitmap to the media store, looks up its file path and stores that path under
	 * imgUrl as the preference key. Returns null when the media store takes no image.
	 */
	public String storeImage(Bitmap aBitmap,String fileName,String imgUrl){
		String imgPath = null;
		Preference pref = Preference.getInstance(this);
		// The old path is removed first, so if the insert or the lookup fails, imgUrl has no
		// stored path.
		pref.removeSharedPreferences(imgUrl);
		String pictPath = MediaStore.Images.Media.insertImage(getContentResolver(), aBitmap,
				fileName, "");
		if (pictPath == null) {
			return null;
		}
		//获取图片绝对路径
		Uri uri = Uri.parse(pictPath);
		String[] proj = {MediaStore.Images.Media.DATA};
		// managedQuery ties the cursor to the activity's lifecycle, so it is not closed here. The
		// DATA column holds the image's file path.
		Cursor cursor = managedQuery(uri, proj, null, null, null);
		int actual_image_column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		if (!cursor.moveToFirst()) {
			return null;
		}
		imgPath = cursor.getString(actual_image_column_index);
		//保存到preference
		Preference.getInstance(this).writeSharedPreferences(imgUrl, imgPath);
		return imgPath;
		
	}
}
