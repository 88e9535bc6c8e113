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
		mAdapter = new GridItemAdapter(mContext);
		mList = new ArrayList<GridItem>();
		GridItem aItem = new GridItem();
		aItem.imageResID = R.drawable.more_video;
		aItem.textResID = R.string.video;
		mList.add(aItem);
		GridItem aItem1 = new GridItem();
		aItem1.imageResID = R.drawable.hero_doc;
		aItem1.textResID = R.string.doc;
		mList.add(aItem1);
		GridItem aItem5 = new GridItem();
		aItem5.imageResID = R.drawable.game_sug;
		aItem5.textResID = R.string.picture;
		mList.add(aItem5);
		GridItem aViewItem = new GridItem();
		aViewItem.imageResID = R.drawable.bind;
		aViewItem.textResID = R.string.bind_user;
		mList.add(aViewItem);
		GridItem aStItem = new GridItem();
		aStItem.imageResID = R.drawable.setting;
		aStItem.textResID = R.string.settings;
		mList.add(aStItem);
		GridItem aFdItem = new GridItem();
		aFdItem.imageResID = R.drawable.feedback;
		aFdItem.textResID = R.string.user_feedback;
		mList.add(aFdItem);
		mAdapter.setList(mList);
		
		mAdapter.setOnItemClickListener(mClickListener);
		
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(mAdapter);

	}
	
	private GridItemAdapter.OnItemClickListener mClickListener = new GridItemAdapter.OnItemClickListener() {
		
		@Override
		public void onItemClick(GridItem aGridItem) {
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
		NetTask aTask = agent.obtainTask("http://apps.game.example/lol/api/battle.php", 80, 4356, 1, 0, this);
		aTask.addParam("p0", "lastgame");
		aTask.addParam("p2", "1");
		aTask.addParam("p3", "测试用户");
		aTask.addParam("c0", "self");
		agent.addTask(aTask);
	}

}
