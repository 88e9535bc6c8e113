/*
 * Keeps decoded hero images keyed by hero ID in a 32-entry access-ordered map of soft references,
 * and fetches misses over the network. getHeroImage answers at once with the cached bitmap, or
 * with a bundled default while it queues a download. When the download completes, handleResult
 * decodes the bytes, caches the bitmap, notifies the single registered listener and writes the raw
 * bytes through StorageManager as "<id>.jpg". handleResult reads the task's type value as the hero
 * ID that fetchHeroImg passed to obtainTask.
 */
package com.tencent.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.app.R;
import com.tencent.constant.Constants;
import com.tencent.network.NetTask;
import com.tencent.network.NetworkAgent;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

public class HeroManager implements NetTask.IObserver
{
	public static interface ResponseListener{
		public void onCoverResponse(int nHeroID, Bitmap icon);
	}
	
	private static HeroManager mInstance = new HeroManager();
	private ResponseListener mListener;
	private NetworkAgent mAgent;
	private Map<Integer, SoftReference<Bitmap>> mHeroImgCache;
	private Bitmap mDefault;
	private StorageManager mStorageMgr;

	public void setListener(ResponseListener aListener) {
		mListener = aListener;
	}

	/**
	 * Drops aListener if it is still the listener; one set after it stays.
	 */
	public void removeListener(ResponseListener aListener) {
		if (mListener == aListener) {
			mListener = null;
		}
	}

	public static HeroManager getInstance() {
		return mInstance;
	}

	public Bitmap getHeroImage(Context pContext, int heroID) {
		Bitmap bitmap = null;

		// The map is created on the first lookup, so that first call always misses and starts a
		// fetch.
		if (mHeroImgCache == null) {
			mHeroImgCache = new LRUMap<Integer, SoftReference<Bitmap>>(32);
		} else {
			SoftReference<Bitmap> sr = mHeroImgCache.get(heroID);
			if (sr != null) {
				bitmap = sr.get();
			}
		}

		// Each miss queues another fetch, including a soft reference the collector has cleared, so
		// repeated calls before a response arrives queue repeated downloads.
		if (bitmap == null) {
			fetchHeroImg(heroID);
			if (mDefault == null) {
				mDefault = BitmapFactory.decodeResource(pContext.getResources(), R.drawable.dema);
			}
			bitmap = mDefault;
		}

		return bitmap;
	}

	private void fetchHeroImg(int heroID) {
		String requestURL = "http://lol.qq.com/web201007/content/champion/icons/" + heroID + ".jpg";
		if (mAgent == null) {
			mAgent = new NetworkAgent();
		}
		NetTask aTask = mAgent.obtainTask(requestURL, Constants.HTTP_PORT, heroID, 1, 0, this);
		mAgent.addTask(aTask);
	}

	private HeroManager() {
	}

	@Override
	public void notifyData(byte[] aBlock, int nCurrent, int nTotal) {

	}

	@Override
	public void handleResult(byte[] aData, int aType, int aErrCode) {
		if (aErrCode == 0 && aData != null && aData.length != 0) {
			Bitmap aBitmap = BitmapFactory.decodeByteArray(aData, 0, aData.length);
			// The map already exists here because fetches start only from getHeroImage, after the
			// map is created.
			mHeroImgCache.put(aType, new SoftReference<Bitmap>(aBitmap));
			if (mListener != null) {
				mListener.onCoverResponse(aType, aBitmap);
			}

			if (mStorageMgr == null) {
				mStorageMgr = StorageManager.getInstance();
			}
			String aFileName = new StringBuilder(String.valueOf(aType)).append(".jpg").toString();
			mStorageMgr.save2File(aFileName, aData);
		}
	}

	/**
	 * With accessOrder true, each get moves its entry to the end, and removeEldestEntry drops the
	 * least recently used entry once the size passes mMax. For example, a 33rd distinct key evicts
	 * the entry untouched the longest. The initial capacity of max+1 with load factor 1.0 lets max
	 * entries fit without a resize.
	 */
	private class LRUMap<K, V> extends LinkedHashMap<K, V> {
		private static final long serialVersionUID = 1L;
		private final int mMax;

		public LRUMap(int max) {
			super(max + 1, 1.0f, true);
			mMax = max;
		}

		@Override
		protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
			return super.size() > mMax;
		}
	}
}
