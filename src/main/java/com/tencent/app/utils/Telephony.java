/*
 * Gathers device and connectivity queries together with actions that open other screens or give
 * feedback. The network helpers read ConnectivityManager state, and the identity helpers read
 * Settings.Secure and TelephonyManager. The launch helpers build ACTION_VIEW or settings intents
 * and start them from the given context. The sound helper plays the default notification tone once
 * and releases its player when done, when the volume is zero, or on an exception.
 */
package com.tencent.app.utils;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * 设备上辅助工具类
 */
public class Telephony {

	/**
	 * 检查当前网络是否可用
	 * 
	 * @param aContext
	 * @return
	 */
	static public boolean isNetworkAvailable(Context aContext) {
		boolean bNetworkOK = false;
		if (null != aContext) {
			final ConnectivityManager pManager = (ConnectivityManager) aContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (null == pManager) {
				return bNetworkOK;
			}
			final NetworkInfo pInfo = pManager.getActiveNetworkInfo();
			// With no active network, the first network that is available and connected or
			// connecting gives true; with one, only its availability counts. This is the same rule
			// as HttpUtils.hasActiveNetwork, without the airplane-mode check.
			if (null == pInfo) {
				final NetworkInfo[] aAllInfo = pManager.getAllNetworkInfo();
				final int nSize = (null != aAllInfo) ? aAllInfo.length : 0;
				for (int nIdx = 0; nIdx < nSize; ++nIdx) {
					final NetworkInfo pEntity = aAllInfo[nIdx];
					if (null != pEntity && pEntity.isAvailable()
							&& pEntity.isConnectedOrConnecting()) {
						bNetworkOK = true;
						break;
					}
				}
			} else {
				bNetworkOK = pInfo.isAvailable();
			}
		}
		return bNetworkOK;
	}

	static public int getConnectedType(Context context) {
		// Returns -1 for a null context or when no active network is available; otherwise it
		// returns a ConnectivityManager TYPE_* value such as TYPE_WIFI.
		int ret = -1;
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
				ret = mNetworkInfo.getType();
			}

		}
		return ret;
	}

	/**
	 * 检查Wifi是否连接
	 * 
	 * @param aContext
	 * @return
	 */
	static public boolean isWifiConnected(Context aContext) {
		boolean bConnectorOK = false;
		if (null != aContext) {
			final ConnectivityManager pManager = (ConnectivityManager) aContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (null != pManager) {
				final NetworkInfo pInfo = pManager
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (null != pInfo) {
					final NetworkInfo.State pState = pInfo.getState();
					// Only the CONNECTED state counts, so CONNECTING returns false.
					bConnectorOK = (NetworkInfo.State.CONNECTED == pState);
				}
			}
		}
		return bConnectorOK;

	}

	/**
	 * 获取设备ID
	 * 
	 * @param aContext
	 * @return
	 */
	static public String getDeviceId(Context aContext) {
		String strDevId = "";
		if (null == aContext) {
			return strDevId;
		}

		strDevId = Settings.Secure.getString(aContext.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// ANDROID_ID is preferred. Only a null or empty value falls back to the telephony device
		// id, which can itself be null, and a null context gives an empty string.
		if (null == strDevId || 0 >= strDevId.length()) {
			final TelephonyManager pManager = (TelephonyManager) aContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (null != pManager)
				strDevId = pManager.getDeviceId();
		}
		return strDevId;
	}

	/**
	 * 获取本机电话号码
	 * 
	 * @param aContext
	 * @return
	 */
	static public String getPhoneNumber(Context aContext) {
		String strPhoneNumber = "";
		if (null == aContext) {
			return strPhoneNumber;
		}

		final TelephonyManager pManager = (TelephonyManager) aContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (null != pManager)
			strPhoneNumber = pManager.getLine1Number();
		return strPhoneNumber;
	}

	/**
	 * 使用用户注册的处理Intent URI的应用启动某个应用
	 * 
	 * @param aContext
	 * @param strUri
	 * @return
	 */
	static public boolean startAction(Context aContext, String strUri) {
		boolean bProcessed = false;
		if (null != aContext && null != strUri && 0 < strUri.length()) {

			final Intent pIntent = new Intent(Intent.ACTION_VIEW);
			pIntent.setData(Uri.parse(strUri));
			// Unlike startPlayer, a failure to start is not caught here, so true only means
			// startActivity was called.
			aContext.startActivity(pIntent);
			bProcessed = true;
		}
		return bProcessed;
	}

	/**
	 * 使用与音频播放器连接的Intent URI的应用启动某个应用
	 * 
	 * @param aContext
	 * @param strUrl
	 * @param strType
	 * @return
	 */
	static public boolean startPlayer(Context aContext, String strUrl,
			String strType) {
		boolean bProcessed = false;
		if (null != aContext && null != strUrl && 0 < strUrl.length()
				&& null != strType && 0 < strType.length()) {

			final Intent pIntent = new Intent(Intent.ACTION_VIEW);
			Uri pUrl = Uri.parse(strUrl);
			// setDataAndType sets both values together, because calling setData and setType one
			// after the other would clear the value set first.
			pIntent.setDataAndType(pUrl, strType);
			// bProcessed is set before the attempt and cleared if startActivity throws, for
			// example when no app handles this URI and type.
			bProcessed = true;
			try {
				aContext.startActivity(pIntent);
			} catch (Exception exp) {
				exp.printStackTrace();
				bProcessed = false;
			}
		}
		return bProcessed;
	}

	/**
	 * 跳转到无线设置页面
	 * 
	 * @param aContext
	 */
	static public void startWirelessSetting(Context aContext) {
		if (null != aContext) {

			final Intent pIntent = new Intent(
					android.provider.Settings.ACTION_WIRELESS_SETTINGS);
			aContext.startActivity(pIntent);
		}
	}

	/**
	 * 跳转到APN设置页面
	 * 
	 * @param aContext
	 */
	static public void startAPNSetting(Context aContext) {
		if (null != aContext) {

			final Intent pIntent = new Intent(
					android.provider.Settings.ACTION_APN_SETTINGS);
			aContext.startActivity(pIntent);
		}
	}

	/**
	 * 播放系统通知提示音
	 * 
	 * @param aContext
	 */
	static public void playSystemNotificationRing(Context aContext) {

		final Uri aNotiURI = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		final MediaPlayer mMediaPlayer = new MediaPlayer();
		try {
			// setDataSource and prepare run synchronously, so a slow source blocks the calling
			// thread.
			mMediaPlayer.setDataSource(aContext, aNotiURI);
			final AudioManager mAudioManager = (AudioManager) aContext
					.getSystemService(Context.AUDIO_SERVICE);

			// Playback is skipped when the notification volume is zero. The player is released
			// then, on an error, or when the sound has played.
			if (mAudioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
				mMediaPlayer.setLooping(false);
				mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				mMediaPlayer.prepare();
				mMediaPlayer.start();
			} else {
				mMediaPlayer.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
			mMediaPlayer.release();
		}
	}

	/**
	 * 手机震动
	 */
	static public void vibrate(Context aContext) {
		Vibrator vibrator = (Vibrator) aContext
				.getSystemService(Context.VIBRATOR_SERVICE);
		// The pattern is in milliseconds: wait 10, vibrate 100, pause 20, vibrate 200. The -1
		// plays it once without repeating.
		vibrator.vibrate(new long[] { 10, 100, 20, 200 }, -1);
	}

	private Telephony() {

	}
}
