/*
 * Shows a player's recent battles and opens a detail screen for the one tapped. As a NetTask
 * observer it takes the reply for a TASK_TYPE_QUERY_BATTLE_ITEM task and parses the JSON into
 * Battle objects. It then posts the new list to the main looper, where the list replaces the rows
 * and triggers a redraw. Each row shows the start date, result, duration and kills/deaths/assists.
 * A tap passes the Battle as a Parcelable extra to BattleDetailActivity.
 */
package com.tencent.hero.views.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.app.BattleDetailActivity;
import com.tencent.app.R;
import com.tencent.app.utils.HttpUtils;
import com.tencent.constant.Constants;
import com.tencent.model.Battle;
import com.tencent.network.NetTask;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查询最近比赛Adpter
 * 
 */
public class BattlesAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, NetTask.IObserver {

    private WeakReference<Context> mContext;
    
    private List<Battle> mList = new ArrayList<Battle>();

    public BattlesAdapter(Context context) {
        if (context != null) {
            mContext = new WeakReference<Context>(context);
        }
    }

    /**
     * A null list keeps the current rows; any other list replaces them with a copy. Callers must
     * still call notifyDataSetChanged, as parseResult does.
     */
    public void setList(List<Battle> aListData) {
        if (aListData != null) {
            mList.clear();
            mList.addAll(aListData);
        }
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder pViewHolder;
        Context pContext = mContext.get();
        if (pContext != null) {
            if (convertView == null) {
                convertView = View.inflate(pContext, R.layout.battle_item, null);
                pViewHolder = new ItemViewHolder();

                pViewHolder.mStartTimeView = (TextView) convertView.findViewById(R.id.start_time);
                pViewHolder.mBattleResultView = (TextView) convertView.findViewById(R.id.battle_result);
                pViewHolder.mBattleTimeView = (TextView) convertView.findViewById(R.id.battle_time);
                pViewHolder.mBattleInfoView = (TextView) convertView.findViewById(R.id.battle_info);
                convertView.setTag(pViewHolder);
            } else {
                pViewHolder = (ItemViewHolder) convertView.getTag();
            }

            // The four fields are shown exactly as parseResult formatted them; no conversion
            // happens at bind time.
            Battle aBattle = mList.get(position);
            pViewHolder.mStartTimeView.setText(aBattle.mStartTime);
            pViewHolder.mBattleResultView.setText(aBattle.mResult);
            pViewHolder.mBattleTimeView.setText(aBattle.mBattleTime);
            pViewHolder.mBattleInfoView.setText(aBattle.mBattleInfo);

        }
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object pObject = view.getTag();
        if (pObject != null) {
            if (pObject instanceof ItemViewHolder) {
                // 列表带有表头，位置需减一
                Battle aBattle = mList.get(position - 1);
                
                // The Battle goes in under the key "battle", which the detail screen must use to
                // read it back from the extras.
                Intent pIntent = new Intent(mContext.get(), BattleDetailActivity.class);
                Bundle pBundle = new Bundle();
                pBundle.putParcelable("battle", aBattle);
                pIntent.putExtras(pBundle);
                
                mContext.get().startActivity(pIntent);
            }
        }
    }

    private class ItemViewHolder {

        TextView mStartTimeView;
        TextView mBattleResultView;
        TextView mBattleTimeView;
        TextView mBattleInfoView;

    }

    /**
     * Partial-progress callbacks are ignored; only the complete reply delivered to handleResult is
     * used.
     */
    @Override
    public void notifyData(byte[] aBlock, int nCurrent, int nTotal) {
    }

    @Override
    public void handleResult(byte[] aData, int aType, int aErrCode) {
        // Only replies tagged with this task type and error code 0 are parsed. Any other reply is
        // dropped silently and the rows stay as they are.
        if (aType == Constants.TASK_TYPE_QUERY_BATTLE_ITEM) {
            if(aErrCode==0)
            {
                // If decoding the bytes as UTF-8 yields null, nothing is parsed.
                String strContent = HttpUtils.byteArray2String(aData, "UTF-8");
                if (strContent != null) {
                    parseResult(strContent);
                }
            }
        }
    }

    /**
     * The reply may have text before the JSON body. Everything before the first "{" is dropped,
     * and a reply with no "{" is ignored. The JSON is URL-decoded before it is parsed. The battles
     * replace the rows on the main thread, which then redraws them.
     */
    private void parseResult(String content){
        int nStartIdx=content.indexOf("{");
        if (nStartIdx < 0) {
            return;
        }
        String jsonStr=content.substring(nStartIdx);
        
        try{
            jsonStr=URLDecoder.decode(jsonStr, "utf-8");
            JSONObject jsonObj=new JSONObject(jsonStr);
            
            // Only a status of "0" produces rows. Any other status leaves the current list
            // untouched.
            String status=jsonObj.getString("status");
            if("0".equals(status))
            {
                JSONObject   ret=jsonObj.getJSONObject("msg");
                JSONArray array=ret.getJSONArray("result");
                // The list is final so that the Runnable posted below can capture it.
                final List<Battle> battles=new ArrayList<Battle>();
                for(int i=0; i<array.length(); i++)
                {
                    JSONObject obj=array.getJSONObject(i);
                    Battle aBattle=new Battle();
                    aBattle.mArea=obj.getString("area");
                    aBattle.mBattleID=obj.getString("battle_id");
                    
                    String battleTime=obj.getString("battle_time");
                    // Only the first ten characters of battle_time are kept. A shorter value
                    // throws, and the catch below then abandons the whole reply.
                    aBattle.mStartTime=battleTime.substring(0, 10);
                    
                    // time_played is split into minutes and seconds. For example, "125" gives
                    // minutes 2 and seconds 125 - 120 = 5, shown as "2:5" because the seconds are
                    // not zero-padded. A non-numeric value throws NumberFormatException.
                    int nBattleTime=Integer.valueOf(obj.getString("time_played"));
                    int minutes=(int)Math.floor(nBattleTime/60);
                    int seconds=nBattleTime-minutes*60;
                    aBattle.mBattleTime=new StringBuilder(String.valueOf(minutes)).append(":")
                            .append(seconds).toString();
                    
                    JSONArray team=obj.getJSONArray("team");
                    // The first entry of the first team is taken as the player whose result and
                    // score are shown.
                    JSONObject user=team.getJSONArray(0).getJSONObject(0);
                    aBattle.mResult=user.getString("win");
                    // The score is built from three fields, for example 5, 2 and 10 give "5/2/10".
                    aBattle.mBattleInfo=new StringBuilder(String.valueOf(user.getString("champions_killed")))
                        .append("/").append( user.getString("num_deaths")).append("/")
                        .append(user.getString("assists")).toString();
                    battles.add(aBattle);
                    
                }   
                // Posting to the main looper means the swap and the redraw happen on the main
                // thread, whatever thread delivered the reply.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        setList(battles);
                        notifyDataSetChanged();
                    }
                });
          }
        }catch(Exception e){
            // Any failure, such as a missing key, a bad number or bad URL encoding, abandons the
            // whole reply, keeps the current rows and is only printed.
            e.printStackTrace();
        }
    }
}
