/*
 * Shows one battle's players in two lists, winners and losers, each with a hero icon. onCreate
 * reads the Battle extra and sends one NetTask through NetworkAgent. handleResult and parseResult
 * turn the JSON reply into TeamItem lists and post messages to mHandler. Its handleMessage runs on
 * the main thread and builds the rows or shows an error toast. Icons start from HeroManager, and
 * later bitmaps arrive through onCoverResponse, which posts them to be matched against the rows
 * kept in mTeamItemVList.
 */
package com.tencent.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tencent.app.utils.HttpUtils;
import com.tencent.app.utils.NetUtils;
import com.tencent.app.views.TeamItemV;
import com.tencent.cache.HeroManager;
import com.tencent.constant.Constants;
import com.tencent.model.Battle;
import com.tencent.network.NetTask;
import com.tencent.network.NetworkAgent;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BattleDetailActivity extends Activity implements NetTask.IObserver,Handler.Callback,HeroManager.ResponseListener {
	private HeroManager mHeroMgr;
	private Handler mHandler;
	private Battle mBattle;
	private List<TeamItem> mWinTeams;
	private List<TeamItem> mFailTeams;
	/**
	 * Every inflated row is kept here so that a late icon can be matched to the rows showing that
	 * hero id.
	 */
	private List<TeamItemV> mTeamItemVList;
	private LinearLayout mWinTeamLayout;
	private LinearLayout mFailTeamLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.battle_detail);
		// getExtras() is null when the intent has no extras, so this activity must be started with
		// a "battle" parcelable.
		mBattle = getIntent().getExtras().getParcelable("battle");
		mWinTeams = new ArrayList<TeamItem>();
		mFailTeams = new ArrayList<TeamItem>();
		mTeamItemVList = new ArrayList<TeamItemV>();
		
		// The handler exists before the request is sent, so a fast result can be posted.
		mHandler = new Handler(this);
		requestBattle();
		// These lookups come after the request but still before any row is added, because
		// mHandler's messages are handled on this thread only after onCreate returns.
		mWinTeamLayout = (LinearLayout) findViewById(R.id.win_team_layout);
		mFailTeamLayout = (LinearLayout) findViewById(R.id.defeat_team_layout);
		mHeroMgr = HeroManager.getInstance();
		// Registers for icon callbacks; onDestroy removes the listener again.
		mHeroMgr.setListener(this);
		
	}
	
	private void requestBattle() {
		String battleURL ="http://apps.game.qq.com/lol/api/battle.php";
		
		NetworkAgent agent = NetUtils.getInstance();
		// TASK_TYPE_QUERY_BATTLE_ITEM is the request type that handleResult checks when the response
		// comes back.
		NetTask aTask = agent.obtainTask(battleURL, Constants.HTTP_PORT, Constants.TASK_TYPE_QUERY_BATTLE_ITEM,
				1, 0, this);
		// The query names the detail action and picks out the battle by the area, start time and
		// battle id of the Battle extra.
		aTask.addParam("p0", "detail");
		aTask.addParam("p2", mBattle.mArea);
		aTask.addParam("p4", mBattle.mStartTime);
		aTask.addParam("p5", mBattle.mBattleID);
		agent.addTask(aTask);
	}
	private static final String WIN = "Win";
	private class TeamItem {
		public String name;
		public String skin;
		public String win;
	}
	@Override
	public void notifyData(byte[] aBlock, int nCurrent, int nTotal) {
		
	}

	@Override
	public void handleResult(byte[] aData, int aType, int aErrCode) {
		// Only responses of this request's type are handled; a failure shows a network toast
		// through message MSG_NETWORK_EXCEPTION.
		if (aType == Constants.TASK_TYPE_QUERY_BATTLE_ITEM) {
			if (aErrCode == 0) {
				String strContent = HttpUtils.byteArray2String(aData, "UTF-8");
				if (strContent!=null)
					parseResult(strContent);
			} else {
				postMessage(Constants.MSG_NETWORK_EXCEPTION, null);
			}
		} 
	}
	
	private void parseResult(String content){
		// Skips any text before the first brace; a reply with no brace is a data error
		// (MSG_DATA_EXCEPTION).
		int nStartIdx = content.indexOf("{");
		if (nStartIdx < 0) {
			postMessage(Constants.MSG_DATA_EXCEPTION, null);
			return;
		}
		String jsonStr = content.substring(nStartIdx);
		
		try {
			//转码
			jsonStr = URLDecoder.decode(jsonStr,"utf-8");
			
			JSONObject jsonObj = new JSONObject(jsonStr);
			String status = jsonObj.getString("status");
			// Any status other than "0" leaves both lists empty and posts nothing, so no toast
			// appears either.
			if("0".equals(status)){
				JSONObject msg = jsonObj.getJSONObject("msg");
				JSONArray result = msg.getJSONArray("result");
				// Only the first result entry is read.
				JSONObject ret = result.getJSONObject(0);
				
				JSONObject team = ret.getJSONObject("team");
				// Players come from the "100" and "200" arrays, but each player's list depends on
				// their own win field compared to "Win" ignoring case. Any other value counts as a
				// loss.
				JSONArray teamA = team.getJSONArray("100");
				for(int i =0;i<teamA.length();i++){
					JSONObject itemObj = teamA.getJSONObject(i);
					
					TeamItem item = new TeamItem();
					item.name = itemObj.getString("name");
					item.skin = itemObj.getString("skin");
					item.win = itemObj.getString("win");
					if (WIN.equalsIgnoreCase(item.win))
						mWinTeams.add(item);
					else
						mFailTeams.add(item);
				}
				JSONArray teamB = team.getJSONArray("200");
				for(int i =0;i<teamB.length();i++){
					TeamItem item = new TeamItem();
					JSONObject itemObj = teamB.getJSONObject(i);
					item.name = itemObj.getString("name");
					item.skin = itemObj.getString("skin");
					item.win = itemObj.getString("win");
					if (WIN.equalsIgnoreCase(item.win))
						mWinTeams.add(item);
					else
						mFailTeams.add(item);
				}
				postMessage(Constants.MSG_REFRESH_TEAMS, null);
			}
		} catch (Exception  e) {
			// A parse error is a data error (MSG_DATA_EXCEPTION); MSG_REFRESH_TEAMS is never posted, so
			// no row is shown.
			e.printStackTrace();
			postMessage(Constants.MSG_DATA_EXCEPTION, null);
		}
	}
	
	public void postMessage(int aMessageId, Object aObject) {
		Message msg = Message.obtain();
		msg.what = aMessageId;
		msg.obj = aObject;
		mHandler.sendMessage(msg);
	}

	/**
	 * This form also carries an int in arg1, which the icon message uses for the hero id.
	 */
	public void postMessage(int aMessageId, int arg1, Object aObject) {
		Message msg = Message.obtain();
		msg.what = aMessageId;
		msg.arg1 = arg1;
		msg.obj = aObject;
		mHandler.sendMessage(msg);
	}
	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.what) {
			case Constants.MSG_REFRESH_TEAMS:
				addChildView(mWinTeamLayout, mWinTeams);
				addChildView(mFailTeamLayout, mFailTeams);
				break;
				
			// This is the code that onCoverResponse posts. The first row whose iconID equals arg1
			// gets the bitmap and the loop stops there, so only one row per hero id is updated.
			case 457:
				int iconID = msg.arg1;
				
				for (TeamItemV item : mTeamItemVList) {
					if (item.iconID == iconID) {
						item.iconV.setImageBitmap((Bitmap)msg.obj);
						break;
					}
				}
				break;
				
			case Constants.MSG_NETWORK_EXCEPTION:
				Toast.makeText(this, R.string.net_exception, Toast.LENGTH_SHORT).show();
				break;

			case Constants.MSG_DATA_EXCEPTION:
				Toast.makeText(this, R.string.data_exception, Toast.LENGTH_SHORT).show();
				break;
		}
		// Returns true for every message, unlisted codes included, so each one counts as handled.
		return true;
	}
	private void addChildView(LinearLayout parentView,List<TeamItem> teams) {
		// One team_item row per player; the hero icon is keyed by the player's hero id (skin).
		for (TeamItem item : teams) {
			TeamItemV itemV = (TeamItemV) getLayoutInflater().inflate(R.layout.team_item, parentView, false);
			// skin must be an integer string; otherwise parseInt throws here on the main thread.
			itemV.iconID = Integer.parseInt(item.skin);
			itemV.nameV.setText(item.name);
			itemV.iconV.setImageBitmap(mHeroMgr.getHeroImage(this, itemV.iconID));
			mTeamItemVList.add(itemV);
			parentView.addView(itemV);
		}
	}
	@Override
	public void onCoverResponse(int nId, Bitmap aBitmap) {
		// Posting moves the bitmap and hero id to handleMessage, where the row views are updated.
		postMessage(457, nId, aBitmap);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHeroMgr.removeListener(this);
	}
}
