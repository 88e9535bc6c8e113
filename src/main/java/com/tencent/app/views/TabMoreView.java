/*
 * Builds a six-item "more" grid of icon-and-label entries and opens a screen for three of them on
 * tap. Items are dispatched by their image resource id, so the picture, settings and bind entries
 * start their activities, while taps on video, document and feedback do nothing here. The view
 * also implements NetTask.IObserver and holds a method that queues a battle query to the network
 * agent with itself as the observer.
 */
package com.tencent.app.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.tencent.app.BindActivity;
import com.tencent.app.PictureActivity;
import com.tencent.app.R;
import com.tencent.app.SettingActivity;
import com.tencent.app.utils.NetUtils;
import com.tencent.constant.Constants;
import com.tencent.hero.views.adapter.GridItemAdapter;
import com.tencent.model.GridItem;
import com.tencent.network.NetTask;
import com.tencent.network.NetworkAgent;

import java.util.ArrayList;
import java.util.List;

public class TabMoreView extends MainPartView implements NetTask.IObserver{
	private static final String TAG = "TabFourView";
	private GridView mGridView;
	private GridItemAdapter mAdapter;
	private List<GridItem> mList;
	private View mBindV;

	public TabMoreView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mGridView = (GridView)findViewById(R.id.more_grid);
		// Items appear in the grid in list order: video, doc, picture, bind, settings, feedback.
		mAdapter = new GridItemAdapter(mContext);
		mList = new ArrayList<GridItem>();
		GridItem videoItem = new GridItem();
		videoItem.imageResID = R.drawable.more_video;
		videoItem.textResID = R.string.video;
		mList.add(videoItem);
		GridItem docItem = new GridItem();
		docItem.imageResID = R.drawable.hero_doc;
		docItem.textResID = R.string.doc;
		mList.add(docItem);
		GridItem pictureItem = new GridItem();
		pictureItem.imageResID = R.drawable.game_sug;
		pictureItem.textResID = R.string.picture;
		mList.add(pictureItem);
		GridItem bindItem = new GridItem();
		bindItem.imageResID = R.drawable.bind;
		bindItem.textResID = R.string.bind_user;
		mList.add(bindItem);
		GridItem settingItem = new GridItem();
		settingItem.imageResID = R.drawable.setting;
		settingItem.textResID = R.string.settings;
		mList.add(settingItem);
		GridItem feedbackItem = new GridItem();
		feedbackItem.imageResID = R.drawable.feedback;
		feedbackItem.textResID = R.string.user_feedback;
		mList.add(feedbackItem);
		mAdapter.setList(mList);
		
		mAdapter.setOnItemClickListener(mClickListener);
		
		mGridView.setAdapter(mAdapter);
		// The adapter is both the grid's data source and its item-click listener, and it was
		// handed mClickListener above.
		mGridView.setOnItemClickListener(mAdapter);

	}
	
	/**
	 * A field initializer assigns this during construction, so it is non-null by the time
	 * onFinishInflate registers it.
	 */
	private GridItemAdapter.OnItemClickListener mClickListener = new GridItemAdapter.OnItemClickListener() {
		
		@Override
		public void onItemClick(GridItem aGridItem) {
			// Dispatch is keyed on imageResID, so changing an item's icon also changes which
			// branch, if any, handles it.
			switch (aGridItem.imageResID) {
			case R.drawable.game_sug:
				Intent aintent = new Intent(mContext, PictureActivity.class);
				mContext.startActivity(aintent);
				
				break;
			case R.drawable.setting:
				Intent intent = new Intent(mContext, SettingActivity.class);
				mContext.startActivity(intent);
				
				break;
			case R.drawable.bind:
				Intent aIntent = new Intent(mContext, BindActivity.class);
				mContext.startActivity(aIntent);
				break;
			}
		}
	};

	@Override
	public void notifyData(byte[] aBlock, int nCurrent, int nTotal) {
		
	}

	@Override
	public void handleResult(byte[] aData, int aType, int aErrCode) {
		
	}
	private void queryBattle(){
		NetworkAgent agent = NetUtils.getInstance();
		//端口80，任务标志4356，请求类型1
		NetTask aTask = agent.obtainTask("http://apps.game.example/lol/api/battle.php", Constants.HTTP_PORT, 4356, 1, 0, this);
		aTask.addParam("p0", "lastgame");
		aTask.addParam("p2", "1");
		aTask.addParam("p3", "测试用户");
		aTask.addParam("c0", "self");
		agent.addTask(aTask);
	}

}
