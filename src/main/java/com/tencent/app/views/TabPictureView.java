package com.tencent.app.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.tencent.app.R;
import com.tencent.app.utils.HttpUtils;
import com.tencent.app.utils.NetUtils;
import com.tencent.cache.HeroManager;
import com.tencent.constant.Constants;
import com.tencent.hero.views.adapter.HeroAdapter;
import com.tencent.model.Hero;
import com.tencent.network.NetTask;
import com.tencent.network.NetworkAgent;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Hero tab. It makes two chained requests: type TASK_TYPE_QUERY_WEEKLY_HERO_ID gets the weekly hero
 * IDs, and type TASK_TYPE_QUERY_WEEKLY_HERO gets their details for the grid.
 */
public class TabPictureView extends MainPartView implements NetTask.IObserver, HeroManager.ResponseListener {
	/**
	 * This tag is what Log output from this class shows.
	 */
	private static final String TAG = "TabSecondView";
	private static final int MSG_ID_BASE = 256;
	/**
	 * Built from MSG_ID_BASE, giving 257 and then 258 for MSG_NEW_IMAGE. 661 is used separately
	 * for network errors.
	 */
	private static final int MSG_REFRESH_WEEKLY_HEROS= MSG_ID_BASE+1;
	private static final int MSG_NEW_IMAGE = MSG_REFRESH_WEEKLY_HEROS+1;
	/**
	 * Same value as the news tab's network-error message, so both tabs raise the same toast for
	 * it.
	 */
	private static final int MSG_NETWORK_EXCEPTION= 661;

    private ProgressBar mProgressBar;
    private View mContentLayout;
	private GridView mGridView;
	private HeroAdapter mHeroAdapter;
	private ImageView mRefreshView;
	private List<Hero> mHeroList;
	/**
	 * Set while the hero-ID and detail requests are in flight, which stops onActivite from queuing
	 * them twice. A successful detail parse or a failure clears it, so a failed load is tried
	 * again on the next activation.
	 */
	private boolean mRequesting=false;
	
	public TabPictureView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
    	mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
        mContentLayout = findViewById(R.id.content_layout);
        
        
        
		mRefreshView = (ImageView)findViewById(R.id.refresh);
		mGridView = (GridView)findViewById(R.id.grid_view);
		mHeroList = new ArrayList<Hero>();
		mHeroAdapter = new HeroAdapter(getContext());
		mHeroAdapter.setList(mHeroList);
		mGridView.setAdapter(mHeroAdapter);
		mGridView.setOnItemClickListener(mHeroAdapter);

	}

	@Override
	public void onCoverResponse(int nId, Bitmap aBitmap) {
		Log.d(TAG, String.valueOf(nId));
		postMessage(MSG_NEW_IMAGE, aBitmap);
	}
	
	@Override
	public void notifyData(byte[] aBlock, int nCurrent, int nTotal) {
		
	}

	@Override
	public void handleResult(byte[] aData, int aType, int aErrCode) {
		if( Constants.TASK_TYPE_QUERY_WEEKLY_HERO_ID == aType ){
			if( aErrCode == 0 ){
				String strContent = HttpUtils.byteArray2String(aData, "UTF-8");
				// Takes the text between the first "[" and the last "]", then turns commas into
				// "_" so the IDs can go in the p3 query parameter. Example: "var a=[1,2,3];" gives
				// "1_2_3". A reply without the brackets fails the load.
				int nStartIdx = strContent == null ? -1 : strContent.indexOf("[");
				int nEndIdx = strContent == null ? -1 : strContent.lastIndexOf("]");
				if( nStartIdx < 0 || nEndIdx < nStartIdx ){
					postMessage(MSG_NETWORK_EXCEPTION, null);
					return;
				}
				String heroIds = strContent.substring(nStartIdx+1, nEndIdx).replaceAll(",", "_");
				String requestStr = "http://apps.game.example/lol/api/herojs.php?p0=custom&p1=general_id&p2=general_name,general_title,general_icon,detail_attack&p4=1&cc=1&p3="+heroIds;
				requestHeros(requestStr);
				
			}else{
				postMessage(MSG_NETWORK_EXCEPTION, null);
			}
		}else if( Constants.TASK_TYPE_QUERY_WEEKLY_HERO == aType ){
			if( aErrCode == 0 ){
				String strContent = HttpUtils.byteArray2String(aData, "UTF-8");
				if( strContent != null ) {
					parseResult(strContent);
				}
			}else{
				postMessage(MSG_NETWORK_EXCEPTION, null);
			}
		}
		

	}
	
    private void parseResult(String content) {
    	// Skips any prefix before the first "{" and then URL-decodes the rest before parsing it as
    	// JSON. A reply without it, another status or a parse error fails the load.
    	int nStartIdx = content.indexOf("{");
    	if( nStartIdx < 0 ){
    		postMessage(MSG_NETWORK_EXCEPTION, null);
    		return;
    	}
    	String encodedJson = content.substring(nStartIdx);
		try {
			String jsonStr = URLDecoder.decode(encodedJson, "utf-8");
			JSONObject jsonObj = new JSONObject(jsonStr);

			String status = jsonObj.getString("status");
			// Each key in "msg" is a hero ID, mapped to an array in the order of the p2 fields:
			// name, title, icon, attack. Index 0 is the name and index 2 is the icon URL.
			if("0".equals(status)){
				JSONObject heroMap = jsonObj.getJSONObject("msg");
				Iterator<String> heroIds = heroMap.keys();				
				while(heroIds.hasNext()){
					String heroId = heroIds.next();
					JSONArray heroParams = heroMap.getJSONArray(heroId);
					Hero aHero = new Hero();
					// A key that is not a whole number throws here and fails the load.
					aHero.mId = Integer.valueOf(heroId);
					Log.d(TAG, heroId);
					aHero.mName = heroParams.getString(0);
					aHero.mImgURL = heroParams.getString(2);
					
					// Appended without clearing. This only works because requests start only while
					// the list is empty.
					mHeroList.add(aHero);
				}
				
				postMessage(MSG_REFRESH_WEEKLY_HEROS, status);
			}else{
				postMessage(MSG_NETWORK_EXCEPTION, null);
			}

		} catch (Exception e) {
			e.printStackTrace();
			postMessage(MSG_NETWORK_EXCEPTION, null);
		}
    	
    	
    }

	@Override
	public void handleMessage(int nMessageId, Object aObject) {
		super.handleMessage(nMessageId, aObject);
		switch(nMessageId){
		case MSG_REFRESH_WEEKLY_HEROS:
			mRequesting=false;
			mProgressBar.setVisibility(View.GONE);
			mContentLayout.setVisibility(View.VISIBLE);
			mHeroAdapter.setList(mHeroList);
			mHeroAdapter.notifyDataSetChanged();		
			break;
		case MSG_NEW_IMAGE: mHeroAdapter.notifyDataSetChanged(); break;
		case MSG_NETWORK_EXCEPTION:
			mRequesting=false;
			mHeroList.clear();
			mProgressBar.setVisibility(View.GONE);
			Toast.makeText(getContext(), R.string.net_exception, Toast.LENGTH_SHORT).show();break;
		}
	}

	@Override
	public void onActivite() {
		super.onActivite();
		if(!mRequesting){
			if(mHeroList.size()==0){
				mRequesting = true;
				mProgressBar.setVisibility(View.VISIBLE);
				mContentLayout.setVisibility(View.GONE);
				requestHeroID();
			}else{
				mProgressBar.setVisibility(View.GONE);
				mContentLayout.setVisibility(View.VISIBLE);
			}
			// Registered only when no request is pending, so activating during a load leaves an
			// earlier listener registration as it was.
			HeroManager.getInstance().setListener(this);
		}
	}
	
	
	
	/**************************************************************************************
	 * request hero id
	 **************************************************************************************/
	private void requestHeroID(){
		NetworkAgent agent = NetUtils.getInstance();
		NetTask aTask = agent.obtainTask("http://lol.example/m/weekhero.js", Constants.HTTP_PORT,
				Constants.TASK_TYPE_QUERY_WEEKLY_HERO_ID, 1, 0, this);
		agent.addTask(aTask);		
	}
	
	/**************************************************************************************
	 * requesthero
	 **************************************************************************************/
	private void requestHeros(String requestStr){
		NetworkAgent agent = NetUtils.getInstance();
		NetTask aTask = agent.obtainTask(requestStr, Constants.HTTP_PORT,
				Constants.TASK_TYPE_QUERY_WEEKLY_HERO, 1, 0, this);
		agent.addTask(aTask);		
	}

}
