/*
 * Drives a customer-service tab. Two image buttons open the phone dialer with fixed numbers and
 * log a click event, and a long press on a QR-code image offers to save that image. Saving checks
 * the ImageManager cache, then the file store, and only if both miss does it decode the bundled
 * drawable and store it through AppActivity. Each outcome is posted as a message whose id
 * handleMessage turns into a toast; on success it also caches the bitmap and asks the media
 * scanner to index the saved file.
 */
package com.tencent.app.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import com.tencent.app.AppActivity;
import com.tencent.app.R;
import com.tencent.app.utils.FileUtil;
import com.tencent.app.wxapi.MMAlert;
import com.tencent.cache.ImageManager;
import com.tencent.constant.Constants;
import com.tencent.network.NetworkAgent;
import com.tencent.stat.StatService;

import java.io.File;
import java.util.Properties;

/**
 * 
 * 逻辑层 “客服”  处理逻辑
 *
 */
public class TabKFView extends MainPartView{
	private ImageView mTelUserImg;
	private ImageView mTelVIPImg;
	private String mImgURL=null;
	private ImageView mListenWXBtn;
	private String pictPath=null;
	private ImageManager mImageMgr;
	private NetworkAgent mAgent;
	private WebView mWebView;
	public TabKFView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		mTelUserImg = (ImageView)findViewById(R.id.btn_normal);
		// Each tap dials first, then records a button_click event whose name property tells the
		// two buttons apart.
		mTelUserImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doCall("0755-55501234");
				
				Properties prop = new Properties();
				prop.setProperty("name", "点击普通用户拨打电话按钮");
				StatService.trackCustomKVEvent(mContext, "button_click", prop);
			}
		});
		
		mTelVIPImg = (ImageView)findViewById(R.id.btn_xinyue);
		mTelVIPImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doCall("400-555-0100");
				
				Properties prop = new Properties();
				prop.setProperty("name", "点击心悦会员拨打电话按钮");
				StatService.trackCustomKVEvent(mContext, "button_click", prop);
			}
		});
		
		//微信公众号图片
		mListenWXBtn = (ImageView)findViewById(R.id.img_weixin);
		mListenWXBtn.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View view) {
				AppActivity pActivity=(AppActivity)mContext;
				if(mImgURL!=null&&!"".equals(mImgURL)){
					mImgURL=null;
				}
					// The key is always this fixed string. It serves as the ImageManager cache key
					// and as the name passed to the file check and to storeImage, so all three
					// refer to the same image.
					mImgURL="listenWXUrl";
				
					MMAlert.showAlert(pActivity, pActivity.getString(R.string.download), pActivity.getResources().getStringArray(R.array.download_item), null, 
							new MMAlert.OnAlertSelectId() {
								@Override
								public void onClick(int whichButton) {
									// Only the first dialog item (index 0) does anything; any
									// other index falls through the switch with no effect.
									switch (whichButton) 
									{
									case 0:
										// mImageMgr is assigned at the end of onFinishInflate, and
										// the dialog reads it only after a user long press, by
										// which time it is set.
										Bitmap pBitmap=mImageMgr.getImage(mImgURL);
										if(pBitmap!=null){
											//图片已存在，直接提示下载成功
											postMessage(Constants.MSG_IMG_EXSIT, null);
										}else{
											boolean isExsit=FileUtil.isImageExist(pActivity,mImgURL);
											if(isExsit){
												//图片已存在，直接提示下载成功
												postMessage(Constants.MSG_IMG_EXSIT, null);
											}else{
												int nRand = (int)System.currentTimeMillis();
												saveImg(nRand);
												
											}
										}
										break;
									}
								}
					});
				return true;
			}
		});
		mImageMgr=ImageManager.getInstance();
	}
	private void saveImg(int nRand){
		// The saved image always comes from the bundled drawable rather than from the network.
		Bitmap aBitmap=BitmapFactory.decodeResource(this.getResources(), R.drawable.qrcode);
		AppActivity pMainActivity=(AppActivity)mContext;
		pictPath=pMainActivity.storeImage(aBitmap,"", mImgURL);
		// A null or empty path returned by storeImage counts as failure.
		if(pictPath != null && !"".equals(pictPath)){
			//MSG_IMG_SUCC：图片已保存到本地
			postMessage(Constants.MSG_IMG_SUCC, aBitmap);
		}else{
			//MSG_IMG_FAILED：保存失败
			postMessage(Constants.MSG_IMG_FAILED, null);
		}
	}

	@Override
	public void handleMessage(int nMessageId, Object aObject) {
		// The success branch casts aObject to Bitmap and reads pictPath, matching the bitmap
		// saveImg posts with this id and the path it sets just before.
		if (nMessageId == Constants.MSG_IMG_SUCC){
			Bitmap aBitmap=(Bitmap) aObject;
			mImageMgr.saveImage(mImgURL,aBitmap);
			Toast.makeText(this.getContext(), R.string.download_succ, Toast.LENGTH_SHORT).show();
			// Broadcasting the file URI to the media scanner adds the saved image to the media
			// store so gallery apps can see it.
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri uri=Uri.fromFile(new File(pictPath));
			intent.setData(uri);
			mContext.sendBroadcast(intent);
		}else if(nMessageId==661){
			 Toast.makeText(this.getContext(), R.string.network_unavailable, Toast.LENGTH_SHORT).show();
		}else if(nMessageId==Constants.MSG_IMG_EXSIT){
			Toast.makeText(this.getContext(), R.string.download_succ, Toast.LENGTH_SHORT).show();
		}else if(nMessageId==Constants.MSG_IMG_FAILED){
			Toast.makeText(this.getContext(), R.string.download_fail, Toast.LENGTH_SHORT).show();
		}
		super.handleMessage(nMessageId, aObject);
	}
	
	/**
	 * 打电话
	 */
	private void doCall(String phoneNum){
		// Builds a tel: URI; ACTION_DIAL opens the dialer with the number filled in rather than
		// placing the call.
		StringBuffer strBuff = new StringBuffer();
		strBuff.append("tel:").append(phoneNum);
		
		Uri uri = Uri.parse(strBuff.toString());
		Intent intent = new Intent(Intent.ACTION_DIAL,uri);
		mContext.startActivity(intent);
	}

	@Override
	public void onActivite() {
		super.onActivite();
	}
	
}
