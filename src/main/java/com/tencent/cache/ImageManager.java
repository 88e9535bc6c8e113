/*
 * Holds bitmaps keyed by URL in a 32-entry access-ordered map of soft references, filled through
 * saveImage and read back through either getImage form. On a miss the Context form returns a
 * bundled default bitmap and fetches nothing, while the one-argument form returns null. saveImg
 * queues a network download whose result handleResult decodes and passes to the single listener
 * with the numeric ID, then writes the bytes as "<id>.jpg" through StorageManager. That download
 * path never puts the bitmap into the map.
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

public class ImageManager implements NetTask.IObserver
{
	public static interface ResponseListener{
		public void onCoverResponse(int nID, Bitmap icon);
	}
	
	private static ImageManager mInstance = new ImageManager();
	private ResponseListener mListener;
	private NetworkAgent mAgent;
	private Map<String, SoftReference<Bitmap>> mImgCache;
	private Bitmap mDefault;
	private StorageManager mStorageMgr;

	public void setListener(ResponseListener aListener) {
		mListener = aListener;
	}

	public static ImageManager getInstance() {
		return mInstance;
	}

	public Bitmap getImage(Context pContext, String imgURL) {
		Bitmap bitmap = null;

		// Creating the map here means the first call always misses and gets the default.
		if (mImgCache == null) {
			mImgCache = new LRUMap<String, SoftReference<Bitmap>>(32);
		} else {
			SoftReference<Bitmap> sr = mImgCache.get(imgURL);
			if (sr != null) {
				bitmap = sr.get();
			}
		}

		if (bitmap == null) {
			if (mDefault == null) {
				mDefault = BitmapFactory.decodeResource(pContext.getResources(), R.drawable.dema);
			}
			bitmap = mDefault;
		}

		return bitmap;
	}
	
	private void fetchImg(String imgURL, int nID) {
		if (mAgent == null) {
			mAgent = new NetworkAgent();
		}
		NetTask aTask = mAgent.obtainTask(imgURL, Constants.HTTP_PORT, nID, 1, 0, this);
		mAgent.addTask(aTask);
	}
	
	public void saveImg(String imgURL, int nID){
		if (mAgent == null) {
			mAgent = new NetworkAgent();
		}
		NetTask aTask = mAgent.obtainTask(imgURL, Constants.HTTP_PORT, nID, 1, 0, this);
		mAgent.addTask(aTask);
	}

	private ImageManager() {
	}

	@Override
	public void notifyData(byte[] aBlock, int nCurrent, int nTotal) {

	}

	@Override
	public void handleResult(byte[] aData, int aType, int aErrCode) {
		// Failed, null or empty responses are dropped without notifying the listener or writing a
		// file.
		if (aErrCode == 0 && aData != null && aData.length != 0) {
			Bitmap aBitmap = BitmapFactory.decodeByteArray(aData, 0, aData.length);
			if (mListener != null) {
				mListener.onCoverResponse(aType, aBitmap);
			}
			if (mStorageMgr == null) {
				mStorageMgr = StorageManager.getInstance();
			}
			// The file name comes from the numeric ID alone, so two URLs saved with the same ID
			// share one file, and StorageManager keeps whichever was written first.
			String aFileName = new StringBuilder(String.valueOf(aType)).append(".jpg").toString();
			mStorageMgr.save2File(aFileName, aData);
		}
	}


	
	/**
	 * The map is created here if needed. Saving again under the same URL replaces the earlier
	 * reference and counts as the most recent use.
	 */
	public void saveImage(String imgURL, Bitmap pBitmap){
		if (mImgCache == null) {
			mImgCache = new LRUMap<String, SoftReference<Bitmap>>(32);
		}
		mImgCache.put(imgURL, new SoftReference<Bitmap>(pBitmap));
	}

	
	/**
	 * Unlike the Context form, a miss or a never-created map gives null here, so callers can tell
	 * a miss apart from the default image.
	 */
	public Bitmap getImage(String imgUrl){
		Bitmap pBitmap = null;
		if(mImgCache!=null){
			SoftReference<Bitmap> sr = mImgCache.get(imgUrl);
			if (sr != null) {
				pBitmap = sr.get();
			}
		}
		return pBitmap;
	}
	/**
	 * This is the same access-ordered map as in HeroManager. Each get refreshes an entry, and the
	 * least recently used entry is evicted once more than mMax are held.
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
