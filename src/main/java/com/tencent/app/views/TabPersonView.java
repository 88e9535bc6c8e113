/*
 * Shows the logged-in account and the bound game area, server, role and role icon, read from
 * shared preferences, and wires the tab's buttons. onFinishInflate attaches one click listener per
 * button. Most of these start another activity, and each logs a "button_click" custom event whose
 * name property identifies the button. onActivite reads the preferences again every time the tab
 * is shown and then fills the fields, shows the unbound state, or sends the user to login. Several
 * handlers cast mContext to AppActivity, so the view must be inflated inside that activity.
 */
package com.tencent.app.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.app.AccountMgrActivity;
import com.tencent.app.AppActivity;
import com.tencent.app.BindActivity;
import com.tencent.app.R;
import com.tencent.app.message.MessageActivity;
import com.tencent.app.pay.PayActivity;
import com.tencent.app.utils.Preference;
import com.tencent.app.utils.ShareUtils;
import com.tencent.app.utils.Util;
import com.tencent.app.wxapi.MMAlert;
import com.tencent.constant.Constants;
import com.tencent.login.LoginActivity;
import com.tencent.stat.StatService;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;

public class TabPersonView extends MainPartView {
    private ImageView mImageV;
    private TextView mUinV, mAreaV, mServerV, mRoleV;
    private ImageView mBindBtn;
    private ImageView mQQMgrBtn;
    private View mMsgV;
    private View mOnlineV, mRechargeV;
    private TextView mUnbindV;
    private ImageView mInviteFriImg;
    /**
     * mUin, mArea, mServer, mRole and mJobID are overwritten from the preferences on each
     * activation.
     */
    private String mUin;
    private String mArea;
    private String mServer;
	private String mRole;
    private String mAreaID;
    private String mRoleID;
	private String mJobID;
	public TabPersonView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mImageV =  (ImageView)findViewById(R.id.pic);
		mUinV =  (TextView)findViewById(R.id.uin);
		mAreaV = (TextView)findViewById(R.id.area);
		mServerV = (TextView)findViewById(R.id.server);
		mRoleV = (TextView)findViewById(R.id.role);
		mUnbindV = (TextView)findViewById(R.id.unbind);
		mQQMgrBtn = (ImageView)findViewById(R.id.img_qq);
		mQQMgrBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppActivity mainActivity = (AppActivity)mContext;
			    //Start the AccountMgrActivity
				Intent aIntent = new Intent(mContext, AccountMgrActivity.class);
				// Started for a result with R.id.radio_my as the request code, the same code
				// onActivite uses for the login screen, so the activity gets both results under
				// one code.
				mainActivity.startActivityForResult(aIntent, R.id.radio_my);
				
				// A new Properties object per click carries the event name, and every button in
				// this view reports under the same event key "button_click".
				Properties prop = new Properties( );
				prop.setProperty( "name", "点击账号管理按钮" );
				StatService.trackCustomKVEvent(TabPersonView.this.mContext, "button_click", prop );
			}
		});
		mBindBtn = (ImageView)findViewById(R.id.img_change);
		mBindBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//Start the BindActivity
				Intent aIntent = new Intent(mContext, BindActivity.class);
				// Started with plain startActivity, so no result returns here; onActivite reads
				// the binding preferences again on the next activation.
				mContext.startActivity(aIntent);
				
				Properties prop = new Properties( );
				prop.setProperty( "name", "点击角色绑定按钮" );
				StatService.trackCustomKVEvent(TabPersonView.this.mContext, "button_click", prop );
			}
		});
		
		mMsgV = findViewById(R.id.my_msg);
		mMsgV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//Start the MessageActivity
				Intent aIntent = new Intent(mContext, MessageActivity.class);
				mContext.startActivity(aIntent);
				
				Properties prop = new Properties( );
				prop.setProperty( "name", "点击我的消息按钮" );
				StatService.trackCustomKVEvent(TabPersonView.this.mContext, "button_click", prop );
			}
		});
			
		mOnlineV = findViewById(R.id.online_play);
		mOnlineV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// This button opens no screen and only shows a toast before logging its event.
				Toast.makeText(mContext, R.string.nodone, Toast.LENGTH_SHORT).show();
				
				Properties prop = new Properties( );
				prop.setProperty( "name", "点击在线挂机按钮" );
				StatService.trackCustomKVEvent(TabPersonView.this.mContext, "button_click", prop );
			}
		});
		mRechargeV = findViewById(R.id.quick_recharge);
		mRechargeV.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppActivity pActivity = (AppActivity) mContext;
				Intent pIntent = new Intent(pActivity, PayActivity.class);

				pActivity.startActivity(pIntent);
				
				Properties prop = new Properties( );
				prop.setProperty( "name", "点击快速充值按钮" );
				StatService.trackCustomKVEvent(TabPersonView.this.mContext, "button_click", prop );
			}
		});
		mInviteFriImg = (ImageView)findViewById(R.id.invite_friend);
		mInviteFriImg.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				Properties prop = new Properties( );
				prop.setProperty( "name", "点击分享APP按钮" );
				StatService.trackCustomKVEvent(TabPersonView.this.mContext, "button_click", prop );
				
				final List<ShareUtils.Sharable> sharableApps = ShareUtils.getShareAppInfo(TabPersonView.this.mContext);
				final AppActivity pActivity = (AppActivity)mContext;
				// The null test comes first, since no app taking a text send gives null. The alert
				// only opens when at least one app can share.
				if(sharableApps!=null && sharableApps.size()>0){	//if has sharable apps
					MMAlert.OnAlertSelectId listener = new MMAlert.OnAlertSelectId() {
						
						@Override
						public void onClick(int position) {
							// The chosen grid position indexes the same sharableApps list that was
							// given to showGridAlert. Its label is compared with the two string
							// resources to pick the WX share or the WX timeline share.
							String wehcat = TabPersonView.this.mContext.getString(R.string.weixin_someone);
							String weixin_circle = TabPersonView.this.mContext.getString(R.string.weixin_circle);
							String strTitle = pActivity.getString(R.string.share_title);
							String strDesc = pActivity.getString(R.string.share_content);
							String strLinkUrl = pActivity.getString(R.string.downloadurl);
							String strPicUrl = "";
							String label = sharableApps.get(position).mLabel;
							if(wehcat.equals(label)){
								ShareUtils.shareWX(pActivity, strDesc,strTitle,strLinkUrl,strPicUrl);
							}else if(weixin_circle.equals(label)){
								ShareUtils.shareWXTimeLine(pActivity, strDesc,strTitle,strLinkUrl,strPicUrl);
							}else{
								// Any other app receives the title, description and link joined
								// with no separator as one text, sent to that app's package name.
								String content = strTitle+strDesc+strLinkUrl;
								ShareUtils.sendToThirdAPP(pActivity, sharableApps.get(position).mPackageName, content);
							}
						}
					};						
					MMAlert.showGridAlert(pActivity, sharableApps, listener);
				}
			} 
		});
	}

	@Override
	public void onActivite() {
		super.onActivite();
		Preference pref = Preference.getInstance(mContext);
		// A null account means the user is not logged in, and the other four values are read only
		// after that check.
		mUin = pref.readSharedPreferences("ACCOUNT");
		//判断是否已经登陆QQ
		if (mUin != null) {
			mUinV.setText(mUin);
			mArea = pref.readSharedPreferences("AREA");
			mServer = pref.readSharedPreferences("SERVER");
			mRole = pref.readSharedPreferences("ROLE");
			mJobID = pref.readSharedPreferences("JOB_ID");

			// All four values must be present to show the bound state; if any one is missing, the
			// unbound state is shown.
			if (mArea!= null && mServer != null && mRole != null && mJobID!=null) {//已经绑定游戏
				mUnbindV.setVisibility(View.GONE);
				mServerV.setVisibility(View.VISIBLE);
				mRoleV.setVisibility(View.VISIBLE);
				mAreaV.setText(mArea);
				mServerV.setText(mServer);
				mRoleV.setText(mRole);
				refreshIcon(mJobID);	
			}else{//没有绑定游戏
				mUnbindV.setVisibility(View.VISIBLE);
				mAreaV.setText("");
				mServerV.setVisibility(View.GONE);
				mRoleV.setVisibility(View.GONE);
				// Clearing the bitmap drops any icon left over from an earlier bound state.
				mImageV.setImageBitmap(null);
			}
		}else{//没有登陆QQ
			// Login is opened for a result on every activation without an account, using the same
			// request code as the account manager button.
			Toast.makeText(mContext, R.string.tip_loginqq, Toast.LENGTH_SHORT).show();
			//Start the LoginActivity
			Intent aIntent = new Intent(mContext, LoginActivity.class);
			((AppActivity)mContext).startActivityForResult(aIntent, R.id.radio_my);
		}
		
	}
	
	/**
	 * Looks up the icon file for a job ID in Constants.mIconIDMap and loads it from assets/icon/.
	 * Unknown IDs keep the current image. Util.inputStreamToByte closes the stream.
	 */
	private void refreshIcon(String jobID){
		InputStream is;
		try {
			String fileName = Constants.mIconIDMap.get(jobID);
			if(fileName!=null){
				is = mContext.getAssets().open("icon/"+fileName);
				byte[] data = Util.inputStreamToByte(is);
				Bitmap aBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				mImageV.setImageBitmap(aBitmap);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
