/*
 * Loads heroes into a grid in two chained requests and keeps them across pauses. onResume starts
 * loading only when mHeroList is empty and no load is running. The id reply is cut to the text
 * between its brackets, joined with '_' and sent as the second request, whose URL-encoded JSON is
 * parsed into Hero objects appended to mHeroList. Network callbacks only post Message codes, and
 * handleMessage switches between the progress bar and the content layout and refreshes the
 * adapter. Cover images reported by HeroManager also trigger an adapter refresh.
 */
package com.tencent.app;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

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
 * A grid of heroes loaded in two requests. Type TASK_TYPE_QUERY_WEEKLY_HERO_ID fetches the id list,
 * then type TASK_TYPE_QUERY_WEEKLY_HERO fetches the details for those ids.
 */
public class PictureActivity extends BaseActivity implements NetTask.IObserver, HeroManager.ResponseListener{
	/**
	 * Log tag for the hero ids written in onCoverResponse and parseResult.
	 */
	private static final String TAG = "TabSecondView";
	
	private GridView mGridView;
	private HeroAdapter mHeroAdapter;
	/**
	 * The same list object is handed to mHeroAdapter in onCreate, so heroes appended by
	 * parseResult are what the grid shows once the adapter is notified.
	 */
	private List<Hero> mHeroList;
	
	private ProgressBar mProgressBar;
	private View mContentLayout;
	private ImageView mRefreshView;
	
	/**
	 * Set while a load is in flight so that resuming does not start a second one. The
	 * MSG_REFRESH_WEEKLY_HEROS message and a failure (MSG_NETWORK_EXCEPTION, MSG_NETWORK_UNAVAILABLE)
	 * clear it, so a failed load is tried again on resume.
	 */
	private boolean mRequesting = false;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
           super.onCreate(savedInstanceState);
           setContentView(R.layout.tab_picture);          
           
           //初始化progress
           mProgressBar = (ProgressBar)findViewById(R.id.progressbar);  
           mContentLayout = findViewById(R.id.content_layout);
           
           mRefreshView = (ImageView)findViewById(R.id.refresh);
           
           mGridView = (GridView)findViewById(R.id.grid_view);
           
           //设置adapter
           mHeroList = new ArrayList<Hero>();         
           
           mHeroAdapter = new HeroAdapter(this);
           // The adapter holds the list and, below, also handles item clicks on the grid.
           mHeroAdapter.setList(mHeroList);
           mGridView.setAdapter(mHeroAdapter);
           mGridView.setOnItemClickListener(mHeroAdapter);
          
    }
    
    
    //使view和activity共存，按下home, 再调起后, 数据还在
    @Override
    protected void onResume(){
     	super.onResume();
    	
     	//检查数据是否存在
 		if(!mRequesting){
 			// An empty list means nothing has loaded yet or the last load failed and cleared it,
 			// so a fetch starts; otherwise the saved heroes are shown at once.
 			if(mHeroList.size() == 0){    				
     				//第一次启动, 列表为空, 显示progress页面
     				mRequesting = true;
     				mProgressBar.setVisibility(View.VISIBLE);
    					mContentLayout.setVisibility(View.GONE);    					
    					
    					//请求数据
    					requestHeroID();
    			}
    			else
    			{
    				//直接显示内容
    				mProgressBar.setVisibility(View.GONE);
					mContentLayout.setVisibility(View.VISIBLE);
    			}
 			
 			//注册监听器
 			HeroManager.getInstance().setListener(this);
 		}
    }

	@Override
	public void onCoverResponse(int nId, Bitmap aBitmap) {
		// Only the id is logged; the bitmap is not kept here, and the grid is redrawn when
		// MSG_NEW_IMAGE is handled.
		Log.d(TAG, String.valueOf(nId));
		//通知UI线程更新
       	 Message aMsg = Message.obtain();
       	 aMsg.what = Constants.MSG_NEW_IMAGE;
       	 postMessage(aMsg);
	}
	
	 @Override
	public void notifyData(byte[] aBlock, int nCurrent, int nTotal) {
		 
	}

	 
	 @Override
	 public void handleResult(byte[] aData, int aType, int aErrCode) {
		 //字符串格式
		 if(aType == Constants.TASK_TYPE_QUERY_WEEKLY_HERO_ID){
			 	//请求参数
			  	if(aErrCode == 0){		
			  			  		
			  		String strContent = HttpUtils.byteArray2String(aData, "UTF-8");
			  		
			  		//获取参数
			  		int nStartIdx = strContent == null ? -1 : strContent.indexOf("[");
			  		int nEndIdx = strContent == null ? -1 : strContent.lastIndexOf("]");
			  		// A null reply, a missing '[' or a ']' before the '[' fails the load instead
			  		// of building a request.
			  		if(nStartIdx < 0 || nEndIdx < nStartIdx){
			  			networkException();
			  			return;
			  		}
			  		
			  		//将','替换为'_'
			         String idList = strContent.substring(nStartIdx + 1, nEndIdx).replaceAll(",", "_");
			  		
			         //构造新的url请求
			        String requestStr = "http://apps.game.qq.com/lol/api/herojs.php?p0=custom&p1=general_id&p2=general_name,general_title,general_icon,detail_attack&p4=1&cc=1&p3=" + idList;
			  		// The ids are the text between the first '[' and the last ']': a reply such as
			  		// x=[1,2,3]; yields 1,2,3, which becomes 1_2_3 and is appended as the p3
			  		// parameter of this second request.
			  		requestHeros(requestStr);
			  	}
			  	else
			  	{
			  		//请求失败		
			  		networkException();			  		
			  	}			  	
		 }
		 else if(aType == Constants.TASK_TYPE_QUERY_WEEKLY_HERO){
			 	if(aErrCode == 0){	
			 		String strContent = HttpUtils.byteArray2String(aData, "UTF-8");
			 		// A null string posts nothing, so no message reaches handleMessage for this
			 		// reply.
			 		if(strContent != null){
			 			parseResult(strContent);
			 		}			 		
			 	}
			 	else
			 	{
			 		//请求失败
			 		networkException();
			 	}
		 }
	 }
	 
	 /**
	  * Fills mHeroList from the hero reply and posts MSG_REFRESH_WEEKLY_HEROS; every failure path
	  * posts MSG_NETWORK_EXCEPTION instead.
	  */
	 private void parseResult(String content)
	 {
		     // The reply has a prefix before the first '{', and the JSON after it is URL-encoded,
		     // so it is decoded before parsing. A reply without it fails the load
		     // (MSG_NETWORK_EXCEPTION).
		     int nStartIdx = content.indexOf("{");		    
		     if(nStartIdx < 0){
		    	 networkException();
		    	 return;
		     }
		     String encodedJson = content.substring(nStartIdx);
		     
		    try {
				String jsonStr = URLDecoder.decode(encodedJson, "utf-8");
				
				JSONObject jsonRoot = new JSONObject(jsonStr);
				String status = jsonRoot.getString("status");
				
				 // Only status "0" is used; any other status fails the load (MSG_NETWORK_EXCEPTION).
				 if("0".equals(status)){					    
					   
					   //json对象, key为英雄id
					   JSONObject ret = jsonRoot.getJSONObject("msg");
					   
					    //获取key
					   @SuppressWarnings("unchecked")
					    Iterator<String> it = ret.keys();
					    
					    //获取json
					    while(it.hasNext()){
					    	   String heroId = it.next();
					    	   JSONArray heroParams = ret.getJSONArray(heroId);
					    	   
					    	   Hero aHero = new Hero();
					    	   // Each key of msg is a hero id; a non-numeric key makes
					    	   // Integer.valueOf throw, which ends in the catch below.
					    	   aHero.mId = Integer.valueOf(heroId);    
					    	   Log.d(TAG, heroId);
					    	   // In each hero's array, index 0 is the name and index 2 the image
					    	   // URL; index 1 is not read.
					    	   aHero.mName = heroParams.getString(0);
					    	   aHero.mImgURL = heroParams.getString(2);
					    	   
					    	   // Heroes are appended to the list the adapter already holds, but
					    	   // the grid is redrawn only when MSG_REFRESH_WEEKLY_HEROS is
					    	   // handled.
					    	   mHeroList.add(aHero);  		    	  
					      }
					    
					    //通知UI线程处理
					      Message aMsg = Message.obtain();
					      aMsg.what = Constants.MSG_REFRESH_WEEKLY_HEROS;
					      postMessage(aMsg);
					    
				   } else {
					   networkException();
				   }
			} catch (Exception e) {
				// A parse failure fails the load (MSG_NETWORK_EXCEPTION), which drops the heroes added so
				// far.
				e.printStackTrace();
				networkException();
			}
	 }
	 
	 private void networkUnavailable(){
	    	   	 
	       	 Message aMsg = Message.obtain();
	       	 aMsg.what = Constants.MSG_NETWORK_UNAVAILABLE;
	       	 postMessage(aMsg);
	    }
	    
	    private void networkException(){
	     	 Message aMsg = Message.obtain();
	     	 aMsg.what = Constants.MSG_NETWORK_EXCEPTION;
	     	 postMessage(aMsg);
	    }
	 
	 
	 @Override
	 public boolean handleMessage(Message aMsg){
		 // BaseActivity sees every message first; its return value is ignored and this method
		 // always returns true.
		 super.handleMessage(aMsg);
		 
		 switch(aMsg.what){
			 case Constants.MSG_REFRESH_WEEKLY_HEROS:
				 		// Clearing mRequesting with a non-empty list means later resumes show the
				 		// saved heroes without fetching again.
				 		mRequesting = false;
				 		mProgressBar.setVisibility(View.GONE);
						mContentLayout.setVisibility(View.VISIBLE);
						 
						 mHeroAdapter.setList(mHeroList);
						 mHeroAdapter.notifyDataSetChanged();
						 
						 break;
				 
			 case Constants.MSG_NEW_IMAGE:
				 		// A new cover only needs the grid rebound; the list itself does not
				 		// change.
				 		mHeroAdapter.notifyDataSetChanged();
				 		break;
	    	     
			 case Constants.MSG_NETWORK_EXCEPTION:
				 mRequesting = false;
				 // The list is cleared so the next onResume, finding it empty, starts the whole
				 // load again; the content layout stays hidden.
				 mHeroList.clear();
				 mProgressBar.setVisibility(View.GONE);
				 Toast.makeText(this, R.string.net_exception, Toast.LENGTH_SHORT).show();
				 	break;
				 
			 case Constants.MSG_NETWORK_UNAVAILABLE:
				 // The list is not cleared here, since this code is posted only when a request was
				 // not sent.
				 mRequesting = false;
				 mProgressBar.setVisibility(View.GONE);
				 Toast.makeText(this, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
				 		break;
	    	 
		 }
		 
		 return true;
	 }
	    
	   
	    
	 /**
	  * First step of the load: queues the id request with type TASK_TYPE_QUERY_WEEKLY_HERO_ID,
	  * whose reply handleResult turns into the second request.
	  */
	 private void requestHeroID(){
	    	  //只显示loading界面
	    	  showLoadingLayer(false);
	    	  
	    	  //判断网络是否可用
		     if(HttpUtils.isNetworkAvailable(this))
		     {
		    	   //构造相应的请求数据
		    	   String url = "http://lol.qq.com/m/weekhero.js";	      	      	 
		    	   NetworkAgent agent = NetUtils.getInstance();
		    	   NetTask aTask = agent.obtainTask(url, Constants.HTTP_PORT, Constants.TASK_TYPE_QUERY_WEEKLY_HERO_ID, 1, 0, this);
		    	        	 
		    	   //提交请求
		    	   agent.addTask(aTask);	    	 
		     }
		     else
		     {
		    	  //通知用户网络不可用
		    	  networkUnavailable();
		     }
	 }
	    
	 /**
	  * Second step: queues requestStr with type TASK_TYPE_QUERY_WEEKLY_HERO, whose reply
	  * handleResult passes to parseResult. The network is checked again because this runs only
	  * after the first reply arrives.
	  */
	 private void requestHeros(String requestStr)
	 {
	    	  //只显示loading界面
	    	  showLoadingLayer(false);
	    	  
	    	  
	    	  //判断网络是否可用
		     if(HttpUtils.isNetworkAvailable(this))
		     {
		    	   	      	 
		    	   NetworkAgent agent = NetUtils.getInstance();
		    	   NetTask aTask = agent.obtainTask(requestStr, Constants.HTTP_PORT, Constants.TASK_TYPE_QUERY_WEEKLY_HERO, 1, 0, this);
		    	        	 
		    	   //提交请求
		    	   agent.addTask(aTask);
		     }
		     else
		     {
		    	  //通知用户网络不可用
		    	  networkUnavailable();
		     }
	 }
	 
}
