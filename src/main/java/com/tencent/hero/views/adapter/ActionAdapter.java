/*
 * Backs a list of game activities. setList copies Action items into the adapter's own list, and
 * getView shows each item's name in an action_item row. Rows are recycled through a holder stored
 * as the view's tag, and the context is held weakly, so rows are only built while it is still
 * reachable.
 */
package com.tencent.hero.views.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.app.R;
import com.tencent.model.Action;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 游戏活动Adpter
 * 
 */
public class ActionAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private WeakReference<Context> mContext;
    
    private List<Action> mList = new ArrayList<Action>();

    public ActionAdapter(Context context) {
        if (context != null) {
            mContext = new WeakReference<Context>(context);
        }
    }

    /**
     * A null list is ignored and the current rows stay. Otherwise the rows are replaced by a copy.
     * Nothing is notified here, so the list redraws only after notifyDataSetChanged.
     */
    public void setList(List<Action> aListData) {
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
        // The id is just the position, so ids do not stay with an item across setList calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder pViewHolder;
        Context pContext = mContext.get();
        if (pContext != null) {
            if (convertView == null) {
                // A row is inflated only when no recycled view is offered; a recycled view reuses
                // the holder from its tag.
                convertView = View.inflate(pContext, R.layout.action_item, null);
                pViewHolder = new ItemViewHolder();

                pViewHolder.mTitleView = (TextView) convertView.findViewById(R.id.title);
                convertView.setTag(pViewHolder);
            } else {
                pViewHolder = (ItemViewHolder) convertView.getTag();
            }

            Action action = mList.get(position);
            pViewHolder.mTitleView.setText(action.mName);

        }
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object pObject = view.getTag();
        if (pObject != null) {
            if (pObject instanceof ItemViewHolder) {
            }
        }
    }

    /**
     * The holder is kept as the row's tag so that a recycled row skips findViewById.
     */
    private class ItemViewHolder {

        TextView mTitleView;

    }
}
