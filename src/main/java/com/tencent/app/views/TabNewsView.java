/*
 * Shows a news list and a row of swipeable banner images for one tab of the main screen. On
 * activation it queues HTTP requests for whichever list is still empty. handleResult receives the
 * network replies, parses the JSON into mNewsList or mBannerList and queues one image request per
 * banner. It then posts message IDs so that handleMessage updates the adapter, the scroll layout
 * and the banner images. The scroll layout reports page movement through the indicator callbacks,
 * and a tap on any banner opens the banner that the page indicator currently marks.
 */
package com.tencent.app.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.tencent.app.NewsActivity;
import com.tencent.app.R;
import com.tencent.app.utils.HttpUtils;
import com.tencent.app.utils.NetUtils;
import com.tencent.cache.ImageManager;
import com.tencent.constant.Constants;
import com.tencent.hero.views.adapter.NewsAdapter;
import com.tencent.model.BannerItem;
import com.tencent.model.News;
import com.tencent.network.NetTask;
import com.tencent.network.NetworkAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TabNewsView extends MainPartView implements BaseHorizontalScrollView.OnIndicatorUpdateListener, View.OnClickListener, NetTask.IObserver{
	/**************************************************************************************
	 * Message IDs
	 **************************************************************************************/
	private static final int MSG_NEWS_REQUEST_OK = 456;					//news request done
	private static final int MSG_BANNERLIST_REQUEST_OK = 457;			//BannerList request done
	/**
	 * Carries the decoded Bitmap as the message object. It is null if the bytes do not decode or
	 * the image request failed, so the next image still goes to the next banner.
	 */
	private static final int MSG_BANNERIMG_REQUEST_OK = 458;			//BannerList img done
	/**
	 * Posted by a failed reply of any of the three request types; handleMessage answers it with a
	 * short toast.
	 */
	private static final int MSG_NETWORK_EXCEPTION = 661;				//Network Exception
	/**************************************************************************************
	 * Request IDs
	 **************************************************************************************/
	private static final int REQ_ID_NEWS = 4357;
	/**
	 * Like REQ_ID_NEWS above, these IDs are handed to obtainTask and return as aType in
	 * handleResult, which routes each reply by them.
	 */
	private static final int REQ_ID_BANNERLIST = 4367;
	private static final int REQ_ID_BANNER_IMG = 4368;
	
    private ScrollPageLayout mScrollLayout;
    private ListView mListView;
    private PageIndicator mPageIndicator;
    private NewsAdapter mNewsAdapter;
    /**
     * This is the same list instance the adapter holds after onFinishInflate, so parseNews refills
     * it in place and handleMessage only has to notify the adapter.
     */
    private List<News> mNewsList;				//news from server
    /**
     * Filled in server order by parseBanners, so an index here matches both the page added to the
     * scroll layout and the order in which image requests were queued.
     */
    private List<BannerItem> mBannerList;		//banner list from server
    /**
     * Counts the image replies handled so far; each reply's bitmap goes to the banner at this
     * index, so the Nth reply is applied to the Nth banner.
     */
    private int mBannerIdx = 0;					//current banner request image
	private ImageManager mImageMgr;
   
    public TabNewsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mPageIndicator = (PageIndicator) findViewById(R.id.page_indicator);
		mScrollLayout = (ScrollPageLayout) findViewById(R.id.scroll_layout);
		mListView = (ListView) findViewById(R.id.list_view);
		mNewsAdapter = new NewsAdapter(getContext());
		mNewsList = new ArrayList<News>();
		mNewsAdapter.setList(mNewsList);
		mListView.setAdapter(mNewsAdapter);
		mListView.setOnItemClickListener(mNewsAdapter);
		
		mBannerList = new ArrayList<BannerItem>();
		mImageMgr = ImageManager.getInstance();
	}
	
	/**************************************************************************************
	 * onActivite Callback
	 * if no data, request data from server by HTTP
	 **************************************************************************************/
	@Override
	public void onActivite() {
		super.onActivite();
		// A list stays empty until a reply parses, so each activation retries whatever has not
		// loaded, and a loaded list is not fetched again.
		if(mNewsList.size()==0){
			requestNews();
		}
		if(mBannerList.size()==0){
			requestBannerList();
		}
	}
	/**************************************************************************************
	 * Request news
	 **************************************************************************************/
	private void requestNews() {

		NetworkAgent agent = NetUtils.getInstance();
		// The same observer, this, receives all three request types, and the request ID tells
		// handleResult which parser to use.
		NetTask aTask = agent.obtainTask("http://apps.game.example/dzs/appapi2014/queryPush.php?page=%s", Constants.HTTP_PORT,
				REQ_ID_NEWS, 1, 0, this);
		agent.addTask(aTask);
	}
	/**************************************************************************************
	 * request Banner List
	 **************************************************************************************/
	private void requestBannerList(){
		NetworkAgent agent = NetUtils.getInstance();
		NetTask aTask = agent.obtainTask("http://apps.game.example/dzs/user/API/query.php", Constants.HTTP_PORT,
				REQ_ID_BANNERLIST, 1, 0, this);
		agent.addTask(aTask);
	}
	/**************************************************************************************
	 * Request banner img
	 **************************************************************************************/
	private void requestBannerImg(String imgURL){

		NetworkAgent agent = NetUtils.getInstance();
		// The server's imgURL is used as the full request address, and the reply carries no banner
		// reference, so it is matched to its banner only through mBannerIdx.
		NetTask aTask = agent.obtainTask(imgURL, Constants.HTTP_PORT,
				REQ_ID_BANNER_IMG, 1, 0, this);
		agent.addTask(aTask);
	}
	
	@Override
	public void onIndicatorChange(float percent) {		

		// Maps scroll progress to a page. Example: with 5 pages and percent 0.6, round(4*0.6) =
		// round(2.4) = 2, the third dot.
		int position = Math.round((mPageIndicator.getTotalItems()-1)*percent);
		mPageIndicator.setCurrentItem(position);
	}
	
	@Override
	public void onIndicatorFull(int index) {
		mPageIndicator.setCurrentItem(index);
	}

	/**************************************************************************************
	 * Init indicator
	 **************************************************************************************/
	@Override
	public void onIndicatorInit(int total) {
		mPageIndicator.setTotalItems(total);
		// Zero or one page needs no indicator, so it is hidden but keeps its space, because
		// INVISIBLE is used rather than GONE.
		if (total<=1){
			mPageIndicator.setVisibility(View.INVISIBLE);
		}
		else{
			mPageIndicator.setVisibility(View.VISIBLE);
		}
	}
	
	/**************************************************************************************
	 * Notify Data
	 **************************************************************************************/
	@Override
	public void notifyData(byte[] aBlock, int nCurrent, int nTotal) {
		
	}
	
	/**************************************************************************************
	 * Handler each request
	 **************************************************************************************/
	@Override
	public void handleResult(byte[] aData, int aType, int aErrCode) {
		// handleResult only decodes and parses; every view change waits for handleMessage through
		// postMessage. A reply that decodes to a null string is dropped with no toast.
		if( REQ_ID_NEWS == aType ){
			if( aErrCode == 0 ){
				String strContent = HttpUtils.byteArray2String(aData, "UTF-8");
				if( strContent != null ) {
					parseNews(strContent);
				}
			}else{
				postMessage(MSG_NETWORK_EXCEPTION, null);
			}
		}else if(REQ_ID_BANNERLIST == aType){
			if( aErrCode == 0 ){
				String strContent = HttpUtils.byteArray2String(aData, "UTF-8");
				if( strContent != null ) {
					parseBanners(strContent);
				}
			}else{
				postMessage(MSG_NETWORK_EXCEPTION, null);
			}
		}else if(REQ_ID_BANNER_IMG == aType){
			if( aErrCode == 0 ){
				// decodeByteArray gives null for bytes that are not an image, but the message is
				// still posted so mBannerIdx advances.
				Bitmap aBitmap = BitmapFactory.decodeByteArray(aData, 0, aData.length);
				postMessage(MSG_BANNERIMG_REQUEST_OK, aBitmap);
			}else{
				// The null image message keeps the count in step; without it, every later image
				// would land on the banner before its own.
				postMessage(MSG_BANNERIMG_REQUEST_OK, null);
				postMessage(MSG_NETWORK_EXCEPTION, null);
			}
		}
	}
	
	/**************************************************************************************
	 * Parse the json pack of BannerList
	 **************************************************************************************/
    private void parseBanners(String content){
		try {
			JSONObject jsonObj = new JSONObject(content);
			// Only status "0" counts as success. Any other status posts nothing, and a missing key
			// or bad JSON ends in the catch, so neither case shows a toast.
			String status = jsonObj.getString("status");
			if("0".equalsIgnoreCase(status)){
				String arrayStr = jsonObj.getString("msg");
				if(arrayStr!=null && ""!=arrayStr){
					JSONArray jsonArray = new JSONArray(arrayStr);
					if(mBannerList!=null){
						// Cleared before refilling, so a second successful reply replaces the
						// banners instead of appending to them.
						mBannerList.clear();
					}
					for(int idx=0;idx<jsonArray.length();idx++){
						JSONObject jsonObject = jsonArray.getJSONObject(idx);   // get jsonobject from jsonArray
						BannerItem pItem = new BannerItem(getContext());

						pItem.mID = jsonObject.getString("id");
						pItem.mTitle = jsonObject.getString("sTitle");
						pItem.mContent = jsonObject.getString("sContent");
						pItem.mUrl = jsonObject.getString("sURL");
						pItem.mImgUrl = jsonObject.getString("imgURL");
						pItem.mdtTime = jsonObject.getString("dtTime");

						//during banner list parsing, request the img of banner.
						requestBannerImg(pItem.mImgUrl);
						mBannerList.add(pItem);
					}
					// Posted only after the whole array has parsed. An exception in any item skips
					// this message, leaving the items added so far with their image requests
					// already queued.
					postMessage(MSG_BANNERLIST_REQUEST_OK, null);
				}			
			}   
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	/**************************************************************************************
	 * Parse the json pack of news
	 **************************************************************************************/
    private void parseNews(String content) {
		try {
			JSONObject jsonObj = new JSONObject(content);
			String status = jsonObj.getString("status");
			if("0".equalsIgnoreCase(status)){
				String arrayStr = jsonObj.getString("msg");
				if(arrayStr!=null && ""!=arrayStr){
					JSONArray jsonArray = new JSONArray(arrayStr);
					if(mNewsList!=null){
						mNewsList.clear();
					}
					for(int idx=0;idx<jsonArray.length();idx++){
						JSONObject jsonObject = jsonArray.getJSONObject(idx);   // get jsonobject from jsonArray
						News aNew = new News();
						aNew.mTitle = jsonObject.getString("sTitle");
						aNew.mContent = jsonObject.getString("sContent");
						aNew.mTime = jsonObject.getString("dtCreateTime");
						mNewsList.add(aNew);
					}
				}			
			}   
			// Unlike in parseBanners, this is posted whenever the JSON and its status parse, even
			// for a non-zero status, so the adapter is refreshed with whatever mNewsList now
			// holds.
			postMessage(MSG_NEWS_REQUEST_OK, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

	@Override
	public void handleMessage(int nMessageId, Object aObject) {
		if (nMessageId == MSG_NEWS_REQUEST_OK) {
			mNewsAdapter.setList(mNewsList);
			mNewsAdapter.notifyDataSetChanged();
		}else if(nMessageId == MSG_BANNERLIST_REQUEST_OK){
			// Adds one page per banner to the scroll layout and gives each the same click
			// listener; onClick uses the indicator position, not the clicked view, to pick the
			// banner.
			int nSize = mBannerList.size();
			mPageIndicator.setTotalItems(nSize);
			for (int idx=0;idx<nSize;idx++){
				BannerItem item = mBannerList.get(idx);
				ImageView imgView = item.mImgView;
				imgView.setOnClickListener(this);
				mScrollLayout.addView(item.mImgView);
			}
			mScrollLayout.setIndicator(this);
		}else if(nMessageId == MSG_BANNERIMG_REQUEST_OK){
			Bitmap aBitmap = (Bitmap)aObject;
			BannerItem pItem = mBannerList.get(mBannerIdx);
			// Stores the bitmap in the image manager under its URL before showing it in the
			// banner's own view.
			mImageMgr.saveImage(pItem.mImgUrl, aBitmap);
			pItem.mImgView.setImageBitmap(aBitmap);
			mBannerIdx++;
		}else if( MSG_NETWORK_EXCEPTION == nMessageId) { 
			Toast.makeText(getContext(), R.string.net_exception, Toast.LENGTH_SHORT).show();
		}

		// The base class sees every message, after this class has handled it.
		super.handleMessage(nMessageId, aObject);
	}

	/**************************************************************************************
	 * Click banner, start second page news activity
	 **************************************************************************************/
	@Override
	public void onClick(View view) {
		// The indicator's current item is the page on screen, and pages were added in mBannerList
		// order, so it indexes the banner directly.
		int nIdx = mPageIndicator.getCurrentItem();
		BannerItem pItem = mBannerList.get(nIdx);
		Intent intent = new Intent(mContext, NewsActivity.class);
		intent.setAction("show_banner");
		Bundle aBundle = new Bundle();
		// The BannerItem goes across as a Parcelable under the key "bannerItem", with the intent
		// action "show_banner".
		aBundle.putParcelable("bannerItem", pItem);
		intent.putExtras(aBundle);
		mContext.startActivity(intent);    	
	}
}
