/*
 * Shows the pushed-news list. onCreate wires the ListView to a NewsAdapter over mNewsList, checks
 * the network and requests page 1 itself. When the user scrolls to the end and the list comes to
 * rest, DataLoadHelper fetches later pages, which are appended to the same list. Network replies
 * and loader callbacks become Message codes sent with postMessage, and handleMessage acts on them
 * with toasts, the empty view, the no-messages text or an adapter refresh. Tapping the empty view
 * retries page 1, which replaces the list, and tapping an item opens NewsDetailActivity.
 */
package com.tencent.app.message;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.app.BaseActivity;
import com.tencent.app.NewsDetailActivity;
import com.tencent.app.R;
import com.tencent.app.utils.HttpUtils;
import com.tencent.app.utils.NetUtils;
import com.tencent.constant.Constants;
import com.tencent.hero.views.adapter.NewsAdapter;
import com.tencent.model.News;
import com.tencent.network.NetTask;
import com.tencent.network.NetworkAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageActivity extends BaseActivity implements NetTask.IObserver,
		View.OnClickListener, AdapterView.OnItemClickListener {
	private ListView mListView;
	private View mEmptyView;
	private TextView mNoMsgView;
	private NewsAdapter mNewsAdapter;
	private List<News> mNewsList;

	private DataLoadHelper dataLoader;

	private ImageButton backBtn;

	/**
	 * Receives DataLoadHelper's results for pages after the first. It only adds to mNewsList or
	 * posts codes, and handleMessage changes the views.
	 */
	DataLoadHelper.ILoadDataResponse dataResponse = new DataLoadHelper.ILoadDataResponse() {

		@Override
		public void onLoadDataComplete(ArrayList<News> nextNewsInfo) {
			// An empty page posts nothing here, because the loader routes empty pages to
			// onLoadDateNoMore instead.
			if (nextNewsInfo != null && nextNewsInfo.size() > 0) {
				mNewsList.addAll(nextNewsInfo);
				Message aMsg = Message.obtain();
				aMsg.what = 456;
				postMessage(aMsg);
			}
		}

		@Override
		public void onLoadDataError() {
			networkException();
		}

		@Override
		public void onLoadDateNoMore() {
			// Only this line and the initializer assign isNoMore, so once set it stays true and
			// the scroll listener stops calling loadNext for this activity.
			isNoMore = true;
			Message aMsg = Message.obtain();
			aMsg.what = Constants.MSG_NOMORE_MSG;
			postMessage(aMsg);
		}

	};

	/**
	 * Never changed in this class, so the first request and every retry ask for page 1, while
	 * DataLoadHelper counts its own pages from 2.
	 */
	private int pageNumber = 1;
	private boolean isNoMore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		mListView = (ListView) findViewById(R.id.list_view);
		mEmptyView = findViewById(R.id.network_404_layout);
		mNoMsgView = (TextView) findViewById(R.id.no_msg);
		mNewsAdapter = new NewsAdapter(this);
		mNewsList = new ArrayList<News>();
		mNewsAdapter.setList(mNewsList);
		mListView.setAdapter(mNewsAdapter);
		mListView.setOnScrollListener(new MyScrollListener());
		// The setOnItemClickListener(this) call below replaces this one, since a ListView keeps a
		// single item click listener.
		mListView.setOnItemClickListener(mNewsAdapter);
		dataLoader = new DataLoadHelper(this, dataResponse);

		// judgeNetwork also switches between the list and the empty view; requestNews checks the
		// network again before sending.
		if (judgeNetwork()) {
			requestNews();
		}

		backBtn = (ImageButton) findViewById(R.id.news_list_back);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mListView.setOnItemClickListener(this);
		mEmptyView.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 异步请求服务器获得服务器端新闻数据
	 */
	private void requestNews() {
		// The loading layer is shown before the check; handleMessage closes it for every code,
		// including the MSG_NETWORK_UNAVAILABLE posted below.
		showLoadingLayer(false);
		if (HttpUtils.isNetworkAvailable(this)) {
			NetworkAgent agent = NetUtils.getInstance();
			NetTask aTask = agent.obtainTask(String.format("http://apps.game.example/dzs/appapi2014/queryPush.php?page=%s", pageNumber),
					Constants.HTTP_PORT, Constants.TASK_TYPE_QUERY_NEWS, 1,
					0, this);
			agent.addTask(aTask);
		} else {
			networkUnavailable();
		}
	}

	@Override
	public void notifyData(byte[] aBlock, int nCurrent, int nTotal) {

	}

	/**
	 * Only results of type TASK_TYPE_QUERY_NEWS are handled. Other types are ignored.
	 */
	@Override
	public void handleResult(byte[] aData, int aType, int aErrCode) {
		switch (aType) {
		case Constants.TASK_TYPE_QUERY_NEWS:
			if (aErrCode == 0) {
				String strContent = HttpUtils.byteArray2String(aData, "UTF-8");
				if (null != strContent) {
					parseNews(strContent);
				}
			} else {
				networkException();
			}
		}
	}

	/**
	 * Page 1 replaces the list, but only once a "msg" array has been parsed. If status is not "0",
	 * or "msg" is empty, the old items stay and decide between 456 and MSG_NO_MSG. A reply that does
	 * not parse fails like the request (MSG_NETWORK_EXCEPTION).
	 */
	private void parseNews(String content) {
		try {
			JSONObject jsonObj = new JSONObject(content);

			String status = jsonObj.getString("status");
			if ("0".equalsIgnoreCase(status)) {
				String arrayStr = jsonObj.getString("msg");
				if (arrayStr != null && !"".equals(arrayStr)) {
					JSONArray jsonArray = new JSONArray(arrayStr);
					// The list is cleared only after "msg" parses as an array. If an element lacks
					// one of the four keys, getString throws after the clear: with element 2
					// missing "sURL", the list keeps elements 0 and 1 and the catch posts
					// MSG_NETWORK_EXCEPTION, not 456.
					if (mNewsList != null) {
						mNewsList.clear();
					}
					for (int idx = 0; idx < jsonArray.length(); idx++) {
						JSONObject jsonObject = jsonArray.getJSONObject(idx);
						News aNew = new News();
						aNew.mTitle = jsonObject.getString("sTitle");
						aNew.mContent = jsonObject.getString("sContent");
						aNew.mTime = jsonObject.getString("dtTime");
						aNew.mURL = jsonObject.getString("sURL");
						mNewsList.add(aNew);
					}
				}
			}
			// Code 456 refreshes the list, and MSG_NO_MSG shows the "no messages" view.
			if (mNewsList.size() > 0) {
				Message aMsg = Message.obtain();
				aMsg.what = 456;
				postMessage(aMsg);
			} else {
				Message aMsg = Message.obtain();
				aMsg.what = Constants.MSG_NO_MSG;
				postMessage(aMsg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			networkException();
		}
	}

	private void networkUnavailable() {
		Message aMsg = Message.obtain();
		aMsg.what = Constants.MSG_NETWORK_UNAVAILABLE;
		postMessage(aMsg);
	}

	private void networkException() {
		Message aMsg = Message.obtain();
		aMsg.what = Constants.MSG_NETWORK_EXCEPTION;
		postMessage(aMsg);
	}

	/**
	 * Codes: MSG_NETWORK_UNAVAILABLE no network, MSG_NETWORK_EXCEPTION request failed, 456 list
	 * changed, MSG_NO_MSG first page empty, MSG_NOMORE_MSG no more pages. Any other code goes to the
	 * base class.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		boolean enableHandle = true;
		// This runs for every code, including the codes handed to the base class.
		closeLoadingLayer(true);
		switch (msg.what) {
		case Constants.MSG_NETWORK_UNAVAILABLE:
			Toast.makeText(this, R.string.network_unavailable,
					Toast.LENGTH_SHORT).show();
			showEmptyView();
			break;
		case Constants.MSG_NETWORK_EXCEPTION:
			Toast.makeText(this, R.string.net_exception, Toast.LENGTH_SHORT)
					.show();
			showEmptyView();
			break;
		case 456:
			// The list is set again before notifying, so the adapter reads mNewsList whether the
			// page replaced it or extended it.
			mNewsAdapter.setList(mNewsList);
			mNewsAdapter.notifyDataSetChanged();
			break;
		case Constants.MSG_NO_MSG:
			Toast.makeText(this, R.string.no_msg, Toast.LENGTH_SHORT).show();
			mNoMsgView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			break;
		case Constants.MSG_NOMORE_MSG:
			Toast.makeText(this, R.string.no_more_msg, Toast.LENGTH_SHORT)
					.show();
			break;
		default:
			enableHandle = super.handleMessage(msg);
		}
		return enableHandle;
	}

	/**
	 * Returns whether a network is available and, as a side effect, shows either the list or the
	 * empty view; with no network it also shows a toast.
	 */
	public boolean judgeNetwork() {
		boolean available = HttpUtils.isNetworkAvailable(this);

		if (available) {
			hideEmptyView();
		} else {
			Toast.makeText(this, R.string.network_unavailable,
					Toast.LENGTH_SHORT).show();
			showEmptyView();
		}
		return available;
	}

	private void hideEmptyView() {
		if (mEmptyView != null) {
			mEmptyView.setVisibility(View.INVISIBLE);
		}
		if (mListView != null) {
			mListView.setVisibility(ListView.VISIBLE);
		}
	}

	private void showEmptyView() {
		if (mEmptyView != null) {
			mEmptyView.setVisibility(View.VISIBLE);
		}
		if (mListView != null) {
			mListView.setVisibility(ListView.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// When click the emptyView, try requesting news again
		if (judgeNetwork()) {
			requestNews();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		News news = mNewsList.get(position);
		String title = news.mTitle;
		String content = news.mContent;
		String time = news.mTime;
		// Only title, content and time go to the detail screen; mURL is not passed.
		Intent it = new Intent();
		it.setClass(this, NewsDetailActivity.class);
		it.putExtra("title", title);
		it.putExtra("content", content);
		it.putExtra("time", time);
		startActivity(it);
	}



	/**
	 * Loads the next page once the last row has been on screen and scrolling has come to rest.
	 */
	class MyScrollListener implements AbsListView.OnScrollListener {
		boolean isLastRow = false;

		@Override
		public void onScroll(AbsListView mListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Example: first visible 8, 5 visible, 13 items gives 8 + 5 = 13, so the last row is
			// showing. The totalItemCount > 0 test keeps an empty list from matching 0 + 0 = 0.
			if ((firstVisibleItem + visibleItemCount == totalItemCount) && totalItemCount > 0) {   
                isLastRow = true;   
            }   
			
		}

		@Override
		public void onScrollStateChanged(AbsListView listview, int scrollState) {
			
			// The state must be SCROLL_STATE_IDLE, so the request is sent after the fling stops, not
			// during it.
			if (isLastRow && scrollState == SCROLL_STATE_IDLE) {
				if (!dataLoader.isLoading() && !isNoMore) {
					dataLoader.loadNext();
				}
				// Reset after each idle event at the end, so another load needs a new scroll that
				// reaches the last row.
				isLastRow = false;   
			}   
			
		}
	};
}
