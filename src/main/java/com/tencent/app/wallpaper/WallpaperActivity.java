/*
 * A screen that shows a wallpaper gallery page in a WebView and lets the user save a long-pressed
 * image. The page calls HookInterface through the name "touch" to switch full screen. That call
 * slides the top bar and toggles the window's full-screen flags. A long press on an image opens a
 * dialog. Its first choice checks the in-memory cache and the file store, then starts a download
 * through the network agent. handleResult decodes the bytes, writes them to the media store and
 * records the path. Results are posted as message codes that handleMessage turns into toasts and a
 * media-scan broadcast.
 */
package com.tencent.app.wallpaper;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tencent.app.BaseActivity;
import com.tencent.app.R;
import com.tencent.app.utils.FileUtil;
import com.tencent.app.utils.HttpUtils;
import com.tencent.app.utils.NetUtils;
import com.tencent.app.utils.Preference;
import com.tencent.app.wxapi.MMAlert;
import com.tencent.cache.ImageManager;
import com.tencent.constant.Constants;
import com.tencent.network.NetTask;
import com.tencent.network.NetworkAgent;

import java.io.File;

public class WallpaperActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener, NetTask.IObserver {

	private WebView mWebView;
	private boolean mIsFull = false;
	private TranslateAnimation mShowAction;
	private TranslateAnimation mHiddenAction;
	private ImageButton backBtn;
	private View mEmptyView;
	private RelativeLayout topLayout;
	
	/**
	 * The URL of the last long-pressed image. The download, the file name and the cache key all
	 * read this shared field, so a newer long press replaces it.
	 */
	private String mImgURL = null;
	private NetworkAgent mAgent;
	/**
	 * The file path from the most recent successful store, read by the success message to trigger
	 * a media scan.
	 */
	private String pictPath = null;
	private ImageManager mImageMgr;
	private final static int MMAlertSelect1 = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallpaper);
		
		topLayout = (RelativeLayout) findViewById(R.id.top_layout);
		mEmptyView = findViewById(R.id.network_404_layout);
		// The network error layout doubles as a retry button; its taps reach onClick below.
		mEmptyView.setOnClickListener(this);
		backBtn = (ImageButton) findViewById(R.id.back);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_leftright, R.anim.out_leftright);
			}
		});
		mWebView = (WebView) findViewById(R.id.webview);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				showLoadingLayer(false);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The loading layer opens when a page starts and closes when it finishes.
				closeLoadingLayer(true);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				Toast.makeText(WallpaperActivity.this, description, Toast.LENGTH_SHORT).show();
				// On a load error, the error description is shown and the WebView is swapped for
				// the error layout.
				showEmptyView();
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
		});
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.addJavascriptInterface(new HookInterface(), "touch");
		mWebView.setOnLongClickListener(this);
		
		// The page loads only when a network is available; otherwise judgeNetwork has already
		// shown the error layout.
		if (judgeNetwork()) {
			mWebView.loadUrl("http://gallery.example/m/2014app/wallpaper.htm");
		}
		
		mImageMgr = ImageManager.getInstance();
		
		initAnim();
	}

	public void initAnim() {
		// The show animation slides the bar down from one full own height above to its place. The
		// hide animation does the reverse, and each lasts 500 ms.
		mShowAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF,
				0.0f);
		mShowAction.setDuration(500);

		mHiddenAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				-1.0f);
		mHiddenAction.setDuration(500);
	}

	public final class HookInterface {

		public void isFullScreen(boolean isFull) {
			mIsFull = isFull;
			// Page script calls this method on a WebView thread, not the UI thread, so the view
			// and window changes are posted through mHandler.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mIsFull) {
						topLayout.setAnimation(mHiddenAction);
						topLayout.setVisibility(View.GONE);
					} else {
						topLayout.setAnimation(mShowAction);
						topLayout.setVisibility(View.VISIBLE);
					}
					setFullScreen(mIsFull);
				}
			});
		}
	}

	public void setFullScreen(boolean isFullScreen) {
		if (isFullScreen) {
			// FORCE_NOT_FULLSCREEN is cleared as well, so that flag cannot keep the status bar
			// showing.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	@Override
	public boolean onLongClick(View v) {
		Log.e("TAG", "onLongClick is called.............");

		WebView.HitTestResult hitTestResult = ((WebView) v).getHitTestResult();
		// The menu opens only for the three image hit types; getExtra then holds the image URL.
		if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE ||
				hitTestResult.getType() == WebView.HitTestResult.IMAGE_ANCHOR_TYPE ||
				hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
			if (mImgURL != null && !"".equals(mImgURL)) {
				mImgURL = null;
			}
			mImgURL = hitTestResult.getExtra();

			MMAlert.showAlert(WallpaperActivity.this, getString(R.string.download), getResources().getStringArray(R.array.download_item), null, new MMAlert.OnAlertSelectId() {

				@Override
				public void onClick(int whichButton) {
					switch (whichButton) {
					case MMAlertSelect1: {
						// The memory cache is checked first, then the stored file. Either hit
						// reports success without downloading again.
						Bitmap pBitmap = mImageMgr.getImage(mImgURL);
						if (pBitmap != null) {
							sendMessage(Constants.MSG_IMG_EXSIT, null);
							break;
						}

						boolean isExsit = FileUtil.isImageExist(WallpaperActivity.this, mImgURL);
						if (isExsit) {
							sendMessage(Constants.MSG_IMG_EXSIT, null);
							break;
						}

						// The current time, cut to an int, serves as the task ID; its low 32 bits
						// may come out negative.
						saveImg((int) System.currentTimeMillis());
						break;
					}
					default:
						break;
					}
				}
			});
		}

		// Returning true consumes every long press, image or not, so the WebView's own long-press
		// handling does not run.
		return true;
	}

	private void saveImg(int nID) {
		if (mAgent == null) {
			mAgent = NetUtils.getInstance();
		}
		if (HttpUtils.isNetworkAvailable(this)) {
			// One request for mImgURL is queued on the shared agent, with this activity as the
			// observer that receives handleResult.
			NetTask aTask = mAgent.obtainTask(mImgURL, Constants.HTTP_PORT, nID, 1, 0, this);
			mAgent.addTask(aTask);
		} else {
			sendMessage(661, null);
		}
	}

	@Override
	public void notifyData(byte[] aBlock, int nCurrent, int nTotal) {
	}

	@Override
	public void handleResult(byte[] aData, int aType, int aErrCode) {
		// Empty or missing data and any non-zero error code all end in the failure message.
		if (aErrCode == 0 && aData != null && aData.length != 0) {
			Bitmap aBitmap = BitmapFactory.decodeByteArray(aData, 0, aData.length);
			// The file name is the text after the last slash, with its last extension removed:
			// ".../img/sky.jpg" gives "sky". If there is no slash, the whole URL is used. A name
			// whose only dot comes first, such as ".jpg", is kept whole.
			String fileName = mImgURL.substring(mImgURL.lastIndexOf("/") + 1);
			if (fileName.lastIndexOf(".") > 0) {
				fileName = fileName.substring(0, fileName.lastIndexOf("."));
			}
			pictPath = storeImage(aBitmap, fileName, mImgURL);
			if (pictPath != null && !"".equals(pictPath)) {
				sendMessage(Constants.MSG_IMG_SUCC, aBitmap);
			} else {
				sendMessage(Constants.MSG_IMG_FAILED, null);
			}
		} else {
			sendMessage(Constants.MSG_IMG_FAILED, null);
		}
	}

	public String storeImage(Bitmap aBitmap, String fileName, String imgUrl) {
		String imageUri = null;

		Preference pref = Preference.getInstance(this);
		// The old URL-to-path entry is dropped before inserting, so a failed insert leaves no
		// entry for this URL.
		pref.removeSharedPreferences(imgUrl);
		imageUri = MediaStore.Images.Media.insertImage(getContentResolver(), aBitmap, fileName, "");

		String image_path = null;
		if (imageUri != null && !"".equals(imageUri)) {
			Uri uri = Uri.parse(imageUri);
			// get file path
			String[] proj = { MediaStore.Images.Media.DATA };
			// The returned content URI is resolved to a file path through its DATA column. If the
			// insert fails or the cursor is empty, the method returns null, which handleResult
			// reports as a failure.
			Cursor cursor = managedQuery(uri, proj, null, null, null);

			int actual_image_column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			if (cursor.moveToFirst()) {
				image_path = cursor.getString(actual_image_column_index);

				// Records URL to file path, presumably for FileUtil.isImageExist to check on later
				// long presses.
				pref.writeSharedPreferences(imgUrl, image_path);
			}
		}

		return image_path;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case Constants.MSG_IMG_SUCC: {
			Bitmap aBitmap = (Bitmap) msg.obj;
			// The decoded bitmap is kept in the cache under its URL, so the next long press on the
			// same image stops at the cache check.
			mImageMgr.saveImage(mImgURL, aBitmap);

			Toast.makeText(this, R.string.download_succ, Toast.LENGTH_SHORT).show();

			// The media-scan broadcast makes the newly saved file show up in gallery apps.
			Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
			File file = new File(pictPath);
			Uri uri = Uri.fromFile(file);
			intent.setData(uri);
			sendBroadcast(intent);
			break;
		}
		case Constants.MSG_IMG_FAILED:
			Toast.makeText(this, R.string.download_fail, Toast.LENGTH_SHORT).show();
			break;
		// Code 661 is posted by saveImg when no network is available.
		case 661:
			Toast.makeText(this, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
			break;
		case Constants.MSG_IMG_EXSIT:
			Toast.makeText(this, R.string.download_succ, Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mIsFull) {
				// In full screen, Back asks the page script to close its picture view instead of
				// leaving the screen. For every key the method returns false.
				mWebView.loadUrl("javascript:picLi.hide();");
			} else {
				finish();
				overridePendingTransition(R.anim.in_leftright, R.anim.out_leftright);
			}
		}
		return false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mHandler != null) {
			// Dropping all pending callbacks keeps the posted full-screen runnables from touching
			// views after the activity is destroyed.
			mHandler.removeCallbacksAndMessages(null);
		}
	}
	
	public void sendMessage(int what, Bitmap aBitmap) {
		Message aMsg = Message.obtain();
		aMsg.what = what;

		// A null bitmap leaves obj unset, which is fine for every code except MSG_IMG_SUCC, whose
		// handler reads the bitmap.
		if (aBitmap != null) {
			aMsg.obj = aBitmap;
		}
		postMessage(aMsg);
	}

	public boolean judgeNetwork() {
		boolean isNetOk = HttpUtils.isNetworkAvailable(this);
		if (isNetOk) {
			hideEmptyView();
		} else {
			Toast.makeText(this, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
			showEmptyView();
		}
		return isNetOk;
	}
	
	private void hideEmptyView() {
		if (mEmptyView != null) {
			mEmptyView.setVisibility(View.INVISIBLE);
		}
		if (mWebView != null) {
			mWebView.setVisibility(View.VISIBLE);
		}
	}

	private void showEmptyView() {
		if (mEmptyView != null) {
			mEmptyView.setVisibility(View.VISIBLE);
		}
		if (mWebView != null) {
			mWebView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// A tap on the error layout retries: the network is checked again, and the page reloads
		// only if it is available.
		if (judgeNetwork()) {
			mWebView.loadUrl("http://gallery.example/m/2014app/wallpaper.htm");
		}
	}
	
}
