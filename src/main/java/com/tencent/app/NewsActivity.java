/*
 * Shows one news, push or banner item whose text arrives in the launching Intent, and lets the
 * user share to WeChat. onCreate builds the WeChat api handle and binds the views, and each
 * onResume rereads getIntent() and fills the views according to its action. Replies from the
 * network layer reach handleResult, which turns them into Message codes for postMessage.
 * handleMessage then applies them to the views or shows a toast. The share button opens an MMAlert
 * list whose first item sends a text message through the api field.
 */
package com.tencent.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.app.utils.HttpUtils;
import com.tencent.app.utils.NetUtils;
import com.tencent.app.utils.Util;
import com.tencent.app.wxapi.MMAlert;
import com.tencent.cache.ImageManager;
import com.tencent.constant.Constants;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.model.BannerItem;
import com.tencent.network.NetTask;
import com.tencent.network.NetworkAgent;

/**
 * Implementing NetTask.IObserver lets this activity be passed as the observer in obtainTask, with
 * notifyData and handleResult as its callbacks.
 */
public class NewsActivity  extends BaseActivity implements NetTask.IObserver{	
	private TextView mTitleV;
	private TextView mTimeV;
	private TextView mContentV;
	private ImageView mImgV;
	private Button mImgBtn;
	
	/**
	 * Image URL of the banner item, also the key used to look up its bitmap in mImageMgr.
	 */
	private String mImgURL;
	private ImageManager mImageMgr;
	
	/**
	 * Title, time and content of the last show_news or show_banner item; push_message text goes
	 * straight to the views and is not stored here.
	 */
	private String mTitle;
	private String mTime;
	private String mContent;
	
	/**
	 * WeChat API handle, created in onCreate and used by regToWx and both share methods, so it
	 * must exist before any of them run.
	 */
	private IWXAPI api;
	private static final String APP_ID = "YOUR_WX_APP_ID";
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
           super.onCreate(savedInstanceState);
           setContentView(R.layout.news_detail);                  
           
           // The api is created before regToWx because registration goes through it.
           api = WXAPIFactory.createWXAPI(this, APP_ID, true);
           regToWx();
           
           mTitleV = (TextView)findViewById(R.id.title);
           mTimeV = (TextView)findViewById(R.id.time);
           mImgV = (ImageView)findViewById(R.id.imgV);
           mContentV = (TextView)findViewById(R.id.content);
           mImgBtn = (Button)findViewById(R.id.share);
          
           mImgBtn.setOnClickListener(new View.OnClickListener() {
			
           @Override
    	   public void onClick(View v) {           
        	  //弹出对话框, 选择是否分享到微信
  			  MMAlert.showAlert(NewsActivity.this, getString(R.string.share),
   					getResources().getStringArray(R.array.share_item), null,   
   					new MMAlert.OnAlertSelectId() {   			
   				
   				@Override
   				public void onClick(int whichButton) {
   					// Only index 0 of the share_item array triggers a share; any other choice does
   					// nothing.
   					switch (whichButton) {
    					case 0:
    						// Sends the downloadurl string resource as plain text.
    						shareToWxFriends(getResources().getString(R.string.downloadurl));
    					default:
    						break;
    					}
  			   		}
  				});     
     	    }
          });
           
           // Fetched here so it is ready when onResume calls handleIntent, which runs after
           // onCreate.
           mImageMgr = ImageManager.getInstance();
           
    }
    
    private void regToWx(){   	
    		api.registerApp(APP_ID);
    }
    
    /**
     * Posts aText as a text message with scene WXSceneTimeline; the same string also fills the
     * message description.
     */
    public void shareToWxFriends(String aText){
    	
     	WXTextObject textObj = new WXTextObject();  
 		textObj.text = aText;   

 		WXMediaMessage msg = new WXMediaMessage();  
 		msg.mediaObject = textObj;  
 		msg.description = aText; 

 		SendMessageToWX.Req req = new SendMessageToWX.Req();  
 		// The transaction is a per-request id built from the "text" prefix and the current time.
 		req.transaction = buildTransaction("text");  
 		req.message = msg;  
 		req.scene =  SendMessageToWX.Req.WXSceneTimeline;
 		api.sendReq(req);
   }
    
    /**
     * Sends a web page message with a fixed page, title, description and a thumbnail decoded from
     * send_music_thumb to the timeline scene, then closes this activity.
     */
    public void shareToWX(){
        
     	//初始化一个WXWebpageObject对象, 填写分享的网页地址
         WXWebpageObject webpage = new WXWebpageObject();  
         webpage.webpageUrl = "http://www.baidu.com";  
        
         WXMediaMessage msg = new WXMediaMessage(webpage);  
         msg.title = "WebPage Title WebPage Title WebPage Title WebPage Title WebPage Title WebPage Title WebPage Title WebPage Title WebPage Title Very Long Very Long Very Long Very Long Very Long Very Long Very Long Very Long Very Long Very Long";  
         msg.description = "WebPage Description WebPage Description WebPage Description WebPage Description WebPage Description WebPage Description WebPage Description WebPage Description WebPage Description Very Long Very Long Very Long Very Long Very Long Very Long Very Long";  
         Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.send_music_thumb);  
         // The decoded bitmap is converted to the byte array the message carries as its thumbnail.
         msg.thumbData = Util.bmpToByteArray(thumb, true);
         
         SendMessageToWX.Req req = new SendMessageToWX.Req();  
         req.transaction = buildTransaction("webpage");  
         req.message = msg;  
         req.scene =  SendMessageToWX.Req.WXSceneTimeline;
         
         api.sendReq(req);          
         
         // The activity closes right after the request is handed to api, without waiting for any
         // reply.
         finish();
    }
    
    /**
     * Builds the transaction id as type followed by System.currentTimeMillis(), or the millis
     * alone when type is null; for example type "webpage" at 1234 ms gives "webpage1234". Two
     * calls with the same type in the same millisecond give the same id.
     */
    private String buildTransaction(final String type)   
    {   
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();   
    }
    
   @Override
   protected void onResume(){
	   super.onResume();
	   
	   // getIntent() returns the Intent that started the activity, so the views are refilled from
	   // it on every resume, including after returning from another screen.
	   Intent pIntent = getIntent();
	   handleIntent(pIntent);
   }
  
   //接收Intent传来的消息
   private void handleIntent(Intent aIntent) {
	   	      // A null Intent leaves the views unchanged, and actions other than the three below
	   	      // are ignored. Each branch reads from the extras Bundle, so the matching extras must
	   	      // be present.
	   	      if(aIntent != null){	   	    	     
	   	    	     //确认Activity有响应的Action
	   	    	     String action = aIntent.getAction();
	   	    	     //传入的数据
	   	    	     Bundle aBundle = aIntent.getExtras();
	   	    	     
	   	    	     // push_message: title and content, plus the optional url, go directly to the
	   	    	     // views.
	   	    	     if("push_message".equals(action))
	   	    	     {
	   	    	    	   //获取推送带过来的数据
	   	    	    	   String title = aBundle.getString("title");
	   	    	    	   String content = aBundle.getString("content");
	   	    	    	   
	   	    	    	   mTitleV.setText(title); 
	   	    	    	   
	   	    	    	   String url = aBundle.getString("url");
	   	    	    	   // The url, when the message has one, goes on its own line after the content.
	   	    	    	   mContentV.setText(url == null ? content : content + "\n" + url);
	   	    	    	   
	   	    	     } else if("show_news".equals(action))
	   	    	     { 	   	    	            
	   	    	    	   // show_news: the item arrives as the separate string extras sTitle,
	   	    	    	   // dtCreateTime and sContent.
	   	    	    	   mTitle = aBundle.getString("sTitle");
	   	    	    	   mTime = aBundle.getString("dtCreateTime");
	   	    	    	   mContent = aBundle.getString("sContent");
	   	    	    	   
	   	    	    	   mTitleV.setText(mTitle); 
	   	    	    	   mTimeV.setText(mTime);
	   	    	    	   mContentV.setText(mContent);
	   	    	    	   
	   	    	     } else if("show_banner".equals(action))
	   	    	     {
	   	    	    	     // show_banner: the whole item arrives as a BannerItem Parcelable
	   	    	    	     // under the key bannerItem.
	   	    	    	     BannerItem pBannerItem = aBundle.getParcelable("bannerItem");
	   	    	    	     
	   	    	    	     mTitle = pBannerItem.mTitle;
	   	    	    	     mTime =  pBannerItem.mdtTime;  
	   	    	    	     mImgURL = pBannerItem.mImgUrl;
	   	    	    	     
	   	    	    	     // The bitmap comes only from mImageMgr; when it returns null nothing
	   	    	    	     // is fetched here and the image view keeps its current visibility.
	   	    	    	     Bitmap pBitmap = mImageMgr.getImage(mImgURL);
	   	    	    	     if(pBitmap != null){
	   	    	    	    	    mImgV.setImageBitmap(pBitmap);
	   	    	    	    	    //设置image有效
	   	    	    	    	    mImgV.setVisibility(View.VISIBLE);
	   	    	    	     }
	   	    	    	     
	   	    	    	     mContent = pBannerItem.mContent;  
	   	    	    	     
	   	    	    	     mTitleV.setText(mTitle); 
	   	    	    	     mTimeV.setText(mTime);
	   	    	    	     mContentV.setText(mContent);
	   	    	     }
	   	      }
   }
 
  
   /**
    * Progress callback of NetTask.IObserver; partial blocks are not used, only the complete reply
    * passed to handleResult.
    */
   @Override
	public void notifyData(byte[] aBlock, int nCurrent, int nTotal) {
		
	}

	@Override
	public void handleResult(byte[] aData, int aType, int aErrCode) {
		// TASK_TYPE_FETCH_NEWS is the task type submitted by requestNews, so only those replies are
		// handled here.
		if(aType == Constants.TASK_TYPE_FETCH_NEWS){
			// Error code 0 means success; any other code is reported as a network exception.
			if(aErrCode == 0){
				HttpUtils.byteArray2String(aData, "UTF-8");
				
				//将返回的byte[]转为字符串
				 if(aData != null){
					 	 // The reply bytes become a string in the platform default charset and go
					 	 // to handleMessage as code 1, which sets mContentV.
					 	 String content = new String(aData);
					 	 
					 	 //通知主界面
					 	 Message aMsg = Message.obtain();
					 	 aMsg.what = 1;
					 	 aMsg.obj = content;
					 	 postMessage(aMsg);	
					 }
					 else
					 {
						 //数据异常
						 dataException();
					 }
				
			}
			else
			{
				//网络异常
				networkException();
			}
		}
		
	}
	
    /**
     * The codes MSG_NETWORK_UNAVAILABLE, MSG_NETWORK_EXCEPTION and MSG_DATA_EXCEPTION each match a
     * toast case in handleMessage.
     */
    private void networkUnavailable(){
    	   	 
       	 // Only what is set, since the toast for this code needs no payload.
       	 Message aMsg = Message.obtain();
       	 aMsg.what = Constants.MSG_NETWORK_UNAVAILABLE;
       	 postMessage(aMsg);
    }
    
    private void networkException(){
     	 Message aMsg = Message.obtain();
     	 aMsg.what = Constants.MSG_NETWORK_EXCEPTION;
     	 postMessage(aMsg);
    }
 	
    private void dataException()
    {
    	 Message aMsg = Message.obtain();
    	 aMsg.what = Constants.MSG_DATA_EXCEPTION;
    	 postMessage(aMsg);
    }
    
    
    //响应UI线程的消息
    @Override
    public boolean handleMessage(Message msg) {
    	// Cases handled here return true; unknown codes go to BaseActivity and its result is
    	// returned.
    	boolean ret = true;
    	
 	    switch(msg.what){
 	    
 	       // Code 1 is the one handleResult posts for a successful fetch, with obj holding the
 	       // reply text.
 	       case 1:
 	    	         String content = (String)msg.obj;
 	    	         
 	    	         //更新UI
 	    	         mContentV.setText(content);
 	    	         break;
 	    	         
 	       case Constants.MSG_NETWORK_EXCEPTION:
 		     	 Toast.makeText(NewsActivity.this, R.string.net_exception, Toast.LENGTH_SHORT).show();
 		     	 break;
 		     	 
 		   case Constants.MSG_DATA_EXCEPTION:
 		     	 Toast.makeText(NewsActivity.this, R.string.data_exception, Toast.LENGTH_SHORT).show();
 		     	 break;	
 		     	 
 		   case Constants.MSG_NETWORK_UNAVAILABLE:
 		   	 Toast.makeText(NewsActivity.this, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
 		   	 break;	
 	
 	      default:
 	    	     //交给父类处理
 	    	     ret = super.handleMessage(msg);
 	    	     break;
 	    	     
 	    }
 	        	        
 		return ret;
     }
    
	 /**
	  * Shows the loading layer, then, when the network is available, queues a fetch of url with
	  * this activity as observer, so the reply comes back through handleResult. Without a network
	  * it only posts MSG_NETWORK_UNAVAILABLE.
	  */
	 private void requestNews(String url){
   	      //只显示loading界面
	    	  showLoadingLayer(false);
	    	  
	   	  //判断网络是否可用
		     if(HttpUtils.isNetworkAvailable(this))
		     {
		    	 	 //构造相应的请求数据  	  	      	 
		    	 	 NetworkAgent agent = NetUtils.getInstance();
		    	 	 // The arguments are port 80 and task type TASK_TYPE_FETCH_NEWS, the type that
		    	 	 // handleResult checks.
		    	 	 NetTask aTask = agent.obtainTask(url, Constants.HTTP_PORT, Constants.TASK_TYPE_FETCH_NEWS, 1, 0, this);	
		    	 	 // addTask queues the task with NetworkAgent; the result is delivered later
		    	 	 // through the observer, not returned here.
		    	 	 agent.addTask(aTask);	    	 	    
		    	 	        	 	        
		     }
		     else
		     {
		    	  //通知用户网络不可用
		    	  networkUnavailable();
		     }
     }
}
