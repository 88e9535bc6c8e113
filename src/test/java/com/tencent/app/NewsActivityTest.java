/*
 * Opens NewsActivity with three intent actions and checks the title, time and content each one
 * fills. Then it checks that the share dialog sends a text request to the chat app. The banner
 * image is supplied through the ImageManager cache, and the sent request is read back from a
 * static field on WXAPIFactory.
 */
package com.tencent.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.cache.ImageManager;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.model.BannerItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Push message, news and banner details, and the share to the chat app. */
@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest {
	private final Application mApp = RuntimeEnvironment.getApplication();

	/**
	 * setClass makes the action intent explicit so Robolectric builds NewsActivity from it.
	 */
	private NewsActivity open(Intent it) {
		return Robolectric.buildActivity(NewsActivity.class, it.setClass(mApp, NewsActivity.class)).setup().get();
	}

	/**
	 * Joins the three fields with "|" so one assertion covers them all; an empty field shows as
	 * two adjacent bars.
	 */
	private static String texts(NewsActivity a) {
		return ((TextView) a.findViewById(R.id.title)).getText() + "|" + ((TextView) a.findViewById(R.id.time)).getText()
				+ "|" + ((TextView) a.findViewById(R.id.content)).getText();
	}

	@Test
	public void showsEachKindAndSharesToTheChatApp() {
		NewsActivity a = open(new Intent("push_message").putExtra("title", "T").putExtra("content", "C")
				.putExtra("url", "http://u.example"));
		// A push message leaves the time empty and appends its url to the content after a newline.
		assertEquals("T||C\nhttp://u.example", texts(a));
		a = open(new Intent("show_news").putExtra("sTitle", "N").putExtra("dtCreateTime", "2014-05-01")
				.putExtra("sContent", "body"));
		assertEquals("N|2014-05-01|body", texts(a));

		BannerItem banner = new BannerItem(mApp);
		banner.mTitle = "B";
		banner.mdtTime = "2014-05-02";
		banner.mContent = "banner";
		banner.mImgUrl = "http://img.example/b.jpg";
		Bitmap bmp = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		// Saving the bitmap under the banner's url first lets the activity take it from the cache,
		// which is checked below by identity.
		ImageManager.getInstance().saveImage(banner.mImgUrl, bmp);
		a = open(new Intent("show_banner").putExtra("bannerItem", banner));
		assertEquals("B|2014-05-02|banner", texts(a));
		assertSame(bmp, ((BitmapDrawable) ((ImageView) a.findViewById(R.id.imgV)).getDrawable()).getBitmap());

		PackageInfo chat = new PackageInfo();
		chat.packageName = "com.tencent.mm";
		// Installing a package under the chat app's name lets the share path find that app.
		shadowOf(mApp.getPackageManager()).installPackage(chat);
		// Cleared so the request read after the click can only come from this share.
		WXAPIFactory.sLastReq = null;
		a.findViewById(R.id.share).performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		((ListView) dlg.findViewById(R.id.content_list)).performItemClick(null, 0, 0);
		assertFalse(dlg.isShowing());
		SendMessageToWX.Req req = WXAPIFactory.sLastReq;
		assertEquals(mApp.getString(R.string.downloadurl), ((WXTextObject) req.message.mediaObject).text);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
	}
}
