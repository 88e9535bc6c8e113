/*
 * Fetches the later pages of the news feed for endless scrolling. loadNext queues a request for
 * the current page number on the shared NetworkAgent and then advances that number, so successive
 * calls ask for pages 2, 3, 4. The agent answers through handleResult, which decodes the UTF-8
 * reply and parses it with praseNews. It then reports through ILoadDataResponse: a non-empty page,
 * no more pages, or an error.
 */
package com.tencent.app.message;

import android.content.Context;

import com.tencent.app.utils.HttpUtils;
import com.tencent.app.utils.NetUtils;
import com.tencent.constant.Constants;
import com.tencent.model.News;
import com.tencent.network.NetTask;
import com.tencent.network.NetworkAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataLoadHelper implements NetTask.IObserver {
	private static final String TAG = "DataLoader";

	private NetworkAgent mAgent;
	int current = 0;
	int total = 74;
	int pageNumber = 2;
	
	String catalogId;
	
	ILoadDataResponse  responseInterface;
	
	private boolean isLoading = false;

	public DataLoadHelper(Context context,ILoadDataResponse response) {		
		responseInterface = response;
	}

	public boolean isLoading() {
		return isLoading;
	}
	
	/**
	 * The owner implements these callbacks. Each answered request calls one of them, except a
	 * successful reply with a null or empty body, which calls none.
	 */
	public interface ILoadDataResponse{
		void onLoadDateNoMore();
		void onLoadDataComplete(ArrayList<News> newsInfo);
		void onLoadDataError();
	}

	public void loadNext() {
		if (mAgent == null) {
			mAgent = NetUtils.getInstance();
		}
		
		// Type TASK_TYPE_QUERY_NEWS is the same type MessageActivity passes for its own request.
		NetTask aTask = mAgent.obtainTask(String.format("http://apps.game.example/dzs/appapi2014/queryPush.php?page=%s", pageNumber), Constants.HTTP_PORT,
				Constants.TASK_TYPE_QUERY_NEWS, 1, 0, this);
		mAgent.addTask(aTask);
		// The page number advances as soon as the task is queued, not on success, so the next call
		// moves on rather than asking again for a page that failed.
		pageNumber++;

	}

	
	@Override
	public void notifyData(byte[] aBlock, int nCurrent, int nTotal) {
		
	}

	@Override
	public void handleResult(byte[] aData, int aType, int aErrCode) {
		if(aErrCode == 0){
			if(aData != null && aData.length != 0){
				String strContent = HttpUtils.byteArray2String(aData, "UTF-8");

				ArrayList<News> newsList = praseNews(strContent);
				if(newsList.size() > 0 && newsList != null){
					responseInterface.onLoadDataComplete(newsList);
				}else{
					responseInterface.onLoadDateNoMore();
				}
			}
		}else{
			 responseInterface.onLoadDataError();
		}
	}
	
	/**
	 * Returns an empty list, not null, when status is not "0", when "msg" is empty, or when the
	 * JSON does not parse. For example, {"status":"1"} gives an empty list, which handleResult
	 * reports as no more data.
	 */
	private ArrayList<News> praseNews(String content){
		ArrayList<News>	newsList = new ArrayList<News>();
			try {
				JSONObject jsonObj = new JSONObject(content);

				String status = jsonObj.getString("status");
				if ("0".equalsIgnoreCase(status)) {
					String arrayStr = jsonObj.getString("msg");
					if (arrayStr != null && "" != arrayStr) {
						JSONArray jsonArray = new JSONArray(arrayStr);

						for (int idx = 0; idx < jsonArray.length(); idx++) {
							JSONObject jsonObject = jsonArray.getJSONObject(idx);
							News aNew = new News();
							aNew.mTitle = jsonObject.getString("sTitle");
							aNew.mContent = jsonObject.getString("sContent");
							aNew.mTime = jsonObject.getString("dtTime");
							aNew.mURL = jsonObject.getString("sURL");
							newsList.add(aNew);
						}
						return newsList;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
		return newsList;
	}
}
