/*
 * Builds the list of share targets and sends shared text or web pages to them. getShareAppInfo
 * asks the PackageManager which apps accept plain-text sends and keeps those whose package is
 * listed in sharePackages. It then puts IWXAPI chat and timeline entries in front, depending on
 * the supported API level. Plain-text targets get an ACTION_SEND intent aimed at one package.
 * IWXAPI shares go through sendToWX, which loads a thumbnail, compresses it to PNG bytes and sends
 * a web-page request.
 */
package com.tencent.app.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.tencent.app.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ShareUtils {
	
	public static final String SHARE_WEIXNI = "com.tencent.mm";

	private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";

	public static class Sharable {

		public Drawable  mIcon;
		public String    mLabel;
		public String    mPackageName;

	}
	
	/**
	 * Order matters: getIcon and the sendTo helpers pick packages by index, so reordering this
	 * array changes which icon and target each one gets.
	 */
	public static final String[] sharePackages = {
		"com.tencent.mobileqq",
		"com.qzone",
		"com.tencent.WBlog",
		"com.android.mms",
		"com.sina.weibo"
		};
	
	public static Drawable getIcon(Context aContext, String packageName){
		Drawable iconPict = null;
		if (packageName == null || "".equals(packageName)) {
			return iconPict;
		}
		// The comparison is exact and case-sensitive; an unlisted, null or empty package name
		// returns null.
		if(ShareUtils.sharePackages[0].equals(packageName)){
			iconPict = aContext.getResources().getDrawable(R.drawable.icon_qq_selector);
		}else if(ShareUtils.sharePackages[1].equals(packageName)){
			iconPict = aContext.getResources().getDrawable(R.drawable.icon_space_selector);
		}else if(ShareUtils.sharePackages[2].equals(packageName)){
			iconPict = aContext.getResources().getDrawable(R.drawable.icon_qq_blog_selector);
		}else if(ShareUtils.sharePackages[3].equals(packageName)){
			iconPict = aContext.getResources().getDrawable(R.drawable.icon_msg_selector);
		}else if(ShareUtils.sharePackages[4].equals(packageName)){
			iconPict = aContext.getResources().getDrawable(R.drawable.icon_sina_selector);
		}
		return iconPict;
	}
	
	public static List<Sharable> getShareAppInfo(Context aContext) {
		if (null != aContext) {
			Intent pIntent = new Intent(Intent.ACTION_SEND);
			pIntent.putExtra(Intent.EXTRA_TEXT, "");
			pIntent.setType("text/plain");
			final PackageManager pManager = aContext.getPackageManager();

			final List<ResolveInfo> aResult = pManager.queryIntentActivities(
					pIntent, PackageManager.MATCH_DEFAULT_ONLY);
			
			final int nSize = (null != aResult) ? aResult.size() : 0; 
			// When no activity matches, this returns null, even if the IWXAPI entries below would
			// have applied.
			if (nSize > 0) {
				
				List<Sharable> aSharables = new ArrayList<Sharable>(nSize);
				// mark records which listed packages already have an entry. An app with several
				// send activities therefore appears once, using the first activity the query
				// returned, and the list keeps query order.
				int[] mark =  new int[sharePackages.length];
				for (int i = 0; i < sharePackages.length; i++) {
					mark[i] = 0;
				}
				for (ResolveInfo pInfo : aResult) {
					final ApplicationInfo pAppInfo = pInfo.activityInfo.applicationInfo;
					Sharable pEntity = new Sharable();
					pEntity.mLabel = (String) pManager
							.getApplicationLabel(pAppInfo);
					pEntity.mPackageName = pInfo.activityInfo.packageName;
					for (int i = 0; i < sharePackages.length; i++) {
						if (pEntity.mPackageName.equalsIgnoreCase(sharePackages[i])&&mark[i]==0) {
							mark[i] = 1;
							pEntity.mIcon = ShareUtils.getIcon(
									aContext,pEntity.mPackageName);
							aSharables.add(pEntity);
						}
					}
				}
				IWXAPI pWechatApi = WXAPIFactory.createWXAPI(aContext,
						WX_APP_ID);
				int apiLevel = pWechatApi.getWXAppSupportAPI();
				// IWXAPI entries are added only for a positive support level.
				if (apiLevel > 0) {
					Sharable pEntity = new Sharable();
					pEntity.mPackageName = ShareUtils.SHARE_WEIXNI;
					pEntity.mLabel = aContext.getString(R.string.weixin_someone);
					pEntity.mIcon = aContext.getResources().getDrawable(
							R.drawable.icon_wechat_selector);
					// Both IWXAPI entries share one package name and are inserted at index 0, so a
					// timeline entry, when added, ends up first and the chat entry second. Callers
					// must tell them apart by position or label.
					aSharables.add(0, pEntity);
					// 支持分享到朋友圈的最低版本
					if (apiLevel >= 0x21020001) {
						pEntity = new Sharable();
						pEntity.mPackageName = ShareUtils.SHARE_WEIXNI;
						pEntity.mLabel = aContext
								.getString(R.string.weixin_circle);
						pEntity.mIcon = aContext.getResources().getDrawable(
								R.drawable.icon_friends_selector);
						aSharables.add(0, pEntity);
					}
				}
				return aSharables;
			}
		}
		return null;
	}
	
	public static void sendToThirdAPP(Context aContext, String packageName, String strDesc){
		Intent pIntent = new Intent(Intent.ACTION_SEND);  
		pIntent.setPackage(packageName);
		pIntent.putExtra(Intent.EXTRA_TEXT, strDesc);
		pIntent.setType("text/plain");
		// startActivity throws ActivityNotFoundException when no activity in that package accepts
		// the intent, and nothing here catches it.
		aContext.startActivity(pIntent);
	}
	
	public static void sendToQQ(Context aContext, String strDesc) {
		sendToThirdAPP(aContext, ShareUtils.sharePackages[0], strDesc);
	}

	public static void sendToTXWeibo(Context aContext,
			String strDesc) {
		sendToThirdAPP(aContext, ShareUtils.sharePackages[2], strDesc);
	}

	public static void sendToSinaWeibo(Context aContext,
			String strDesc) {
		sendToThirdAPP(aContext, ShareUtils.sharePackages[4], strDesc);
	}

	
	/**
	 * 
	 * @param strDesc 友介绍语
	 * @param strTitle 标题
	 * @param strLinkUrl 第三方网页
	 * @param strPicUrl 第三方图标
	 * @param bTimeLineFlag  false, 发送给朋友, true, 分享到朋友圈
	 */
	private static void sendToWX(Context aContext, String strDesc, String strTitle,
			String strLinkUrl, String strPicUrl, boolean bTimeLineFlag) {
		// The thumbnail is the app icon resource; sendWechatReq recycles it after compressing it.
		Bitmap bitmap = ShareUtils.getResBitmap(aContext, R.drawable.icon);
		
		sendWechatReq(aContext, strDesc, strTitle, strLinkUrl, bitmap, bTimeLineFlag, true);
	}
	
	public static Bitmap getResBitmap(Context context, int resId) {
		Bitmap bm = null;
		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// RGB_565 stores 16 bits per pixel instead of 32 for ARGB_8888, which halves memory
			// and drops alpha.
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			opt.inPurgeable = true;
			opt.inInputShareable = true;
			
			bm = BitmapFactory.decodeResource(context.getResources(), resId, opt);
		}catch (OutOfMemoryError e) {
			System.gc();
		}
		return bm;
	} 

	/**
	 * 
	 * @param strDesc 友介绍语
	 * @param strTitle 标题
	 * @param strLinkUrl 第三方网页
	 * @param aThumb 第三方图标
	 * @param bTimeLineFlag  false, 发送给朋友, true, 分享到朋友圈
	 */
	private static void sendWechatReq(Context aContext, String strDesc,
			String strTitle, String strLinkUrl, Bitmap aThumb,
			boolean bTimeLineFlag, boolean needRecycle) {
		// A null thumbnail cancels the whole send without any signal to the caller.
		if (null != aThumb) {
			// 1. 初始化一个WXWebpageObject.
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = strLinkUrl;

			// 2. 初始化一个WXMediaMessage对象.
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = strTitle;
			msg.description = strDesc;
			msg.thumbData = ShareUtils.bmpToByteArray(aThumb,
					needRecycle);

			// 3. 初始化Req.
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The transaction id is the current time in milliseconds, so two sends in the same
			// millisecond share one id.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			// bTimeLineFlag picks the timeline scene; false sends to a single chat.
			if (bTimeLineFlag) {
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
			} else {
				req.scene = SendMessageToWX.Req.WXSceneSession;
			}

			// 4. 发送请求到微信.
			IWXAPI pWechatApi = WXAPIFactory.createWXAPI(aContext,
					WX_APP_ID);
			if (null != pWechatApi) {
				pWechatApi.sendReq(req);
			}
		}
	}

	public static byte[] bmpToByteArray(final Bitmap bmp,
			boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 does not change the output.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		// The bytes are already in the stream, so recycling here is harmless to the result, but
		// the bitmap is unusable after this call.
		if (needRecycle) {
			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	
	public static void shareWX(Context aContext,String strDesc, String strTitle,
			String strLinkUrl, String strPicUrl) {
		IWXAPI pWechatApi = WXAPIFactory.createWXAPI(aContext,
				WX_APP_ID);
		pWechatApi.getWXAppSupportAPI();
		sendToWX(aContext, strDesc, strTitle, strLinkUrl, strPicUrl, false);			
	}
	public static void shareWXTimeLine(Context aContext,String strDesc, String strTitle,
			String strLinkUrl, String strPicUrl) {
		IWXAPI pWechatApi = WXAPIFactory.createWXAPI(aContext,
				WX_APP_ID);
		// Below the timeline threshold this returns without sending and without telling the
		// caller.
		if ((pWechatApi.getWXAppSupportAPI() >= 0x21020001)) {
			sendToWX(aContext, strDesc, strTitle, strLinkUrl, strPicUrl, true);
		} 
	}
	

}
