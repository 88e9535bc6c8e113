/*
 * Backs a news list that shows a title and a time in each row. A tap opens NewsDetailActivity with
 * the item's URL. setList copies the News items into the adapter's own list, and both getView and
 * onItemClick index that list by position. The context is held weakly, so rows are built and
 * screens started only while it is reachable.
 */
package com.tencent.hero.views.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.app.NewsDetailActivity;
import com.tencent.app.R;
import com.tencent.model.News;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 新闻Adapter
 * 
 */
public class NewsAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private WeakReference<Context> mContext;

    private List<News> mList = new ArrayList<News>();

    public NewsAdapter(Context context) {
        if (context != null) {
            mContext = new WeakReference<Context>(context);
        }
    }

    /**
     * A null list keeps the current rows; any other list replaces them with a copy that shows
     * after notifyDataSetChanged.
     */
    public void setList(List<News> aListData) {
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
                convertView = View.inflate(pContext, R.layout.news_item, null);
                pViewHolder = new ItemViewHolder();

                pViewHolder.mTitleView = (TextView) convertView.findViewById(R.id.title);
                pViewHolder.mTimeView = (TextView) convertView.findViewById(R.id.time);
                convertView.setTag(pViewHolder);
            }
            else {
                pViewHolder = (ItemViewHolder) convertView.getTag();
            }
            
            // Title and time are shown as stored in the News item, with no formatting here.
            News aNews = mList.get(position);
            pViewHolder.mTitleView.setText(aNews.mTitle);
            pViewHolder.mTimeView.setText(aNews.mTime);

        }
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object pObject = view.getTag();
        if (pObject != null) {
            if (pObject instanceof ItemViewHolder) {
                // The position is used as the index unchanged, so the list must have no header
                // row, unlike the battle list.
                News aNews=mList.get(position);
                String uriString=aNews.mURL;
                
                // An item with a null or empty URL opens nothing, so the tap has no effect.
                if(uriString==null || "".equals(uriString))
                    return;
                
                Intent it=new Intent(mContext.get(), NewsDetailActivity.class);
                // The URL is passed under the key "url", which the detail screen must use to read
                // it.
                it.putExtra("url", uriString);
                mContext.get().startActivity(it);
            }
        }
    }

    private class ItemViewHolder {

        TextView mTitleView;
        TextView mTimeView;
    }

}
