/*
 * Backs a grid of icon-and-label cells built from the resource ids in each GridItem. onItemClick
 * looks the tapped position up in the adapter's own list and hands the GridItem, not the position,
 * to the listener set through setOnItemClickListener. With no listener set, taps do nothing. The
 * context is held weakly, and cells are recycled through a tag-held holder.
 */
package com.tencent.hero.views.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.app.R;
import com.tencent.model.GridItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid Adapter
 * 
 */
public class GridItemAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private WeakReference<Context> mContext;
    
    private List<GridItem> mList = new ArrayList<GridItem>();
    
    /**
     * This stays null until setOnItemClickListener is called, and while it is null, taps are
     * ignored.
     */
    private OnItemClickListener mListener;
    
    public GridItemAdapter(Context context) {
        if (context != null) {
            mContext = new WeakReference<Context>(context);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }
    
    /**
     * A null list is ignored; otherwise the cells are replaced by a copy, and the grid redraws
     * only after notifyDataSetChanged.
     */
    public void setList(List<GridItem> aListData) {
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
                convertView = View.inflate(pContext, R.layout.more_grid_item, null);
                pViewHolder = new ItemViewHolder();

                pViewHolder.mImageV = (ImageView) convertView.findViewById(R.id.imageView);
                pViewHolder.mTextV = (TextView) convertView.findViewById(R.id.textView);
                convertView.setTag(pViewHolder);
            } else {
                pViewHolder = (ItemViewHolder) convertView.getTag();
            }

            GridItem aGridItem = mList.get(position);
            // Both fields are resource ids, so the icon comes from a drawable and setText(int)
            // loads a string resource rather than printing the number.
            pViewHolder.mImageV.setImageResource(aGridItem.imageResID);
            pViewHolder.mTextV.setText(aGridItem.textResID);
        }
        return convertView;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mListener != null) {
            // The position indexes mList unchanged, so the grid must have no header cells in front
            // of the items.
            GridItem item = mList.get(position);
            mListener.onItemClick(item);
        }
    }

    private class ItemViewHolder {

        ImageView mImageV;
        TextView mTextV;
    }
    
    /**
     * Callers receive the tapped GridItem itself, so they need no access to the adapter's list.
     */
    public interface OnItemClickListener {
        void onItemClick(GridItem item);
    }
}
