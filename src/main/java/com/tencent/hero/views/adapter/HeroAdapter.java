/*
 * Backs a list of heroes, with each row showing a name and an icon fetched by hero id from the
 * HeroManager singleton. setList copies the heroes into the adapter's own list, and getView binds
 * them into recycled rows through a tag-held holder. A tap shows a short toast with the tapped
 * row's name, read back from its TextView. The context is held weakly, so rows are only built
 * while it is still reachable.
 */
package com.tencent.hero.views.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.app.R;
import com.tencent.cache.HeroManager;
import com.tencent.model.Hero;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class HeroAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private WeakReference<Context> mContext;
    
    private List<Hero> mList = new ArrayList<Hero>();

    public HeroAdapter(Context context) {
        if (context != null) {
            mContext = new WeakReference<Context>(context);
        }
    }

    /**
     * A null list keeps the current rows; any other list replaces them with a copy that redraws
     * after notifyDataSetChanged.
     */
    public void setList(List<Hero> aListData) {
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
                convertView = View.inflate(pContext, R.layout.hero, null);
                pViewHolder = new ItemViewHolder();
                pViewHolder.mHeroImg = (ImageView) convertView.findViewById(R.id.icon);
                pViewHolder.mTitleView = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(pViewHolder);
            } else {
                pViewHolder = (ItemViewHolder) convertView.getTag();
            }
            // The icon comes from HeroManager's cache, or its placeholder while it downloads.
            Hero aHero = mList.get(position);
            pViewHolder.mTitleView.setText(aHero.mName);
            // The lookup runs on every bind, so a row scrolled back into view asks HeroManager
            // again for the current image.
            pViewHolder.mHeroImg.setImageBitmap(HeroManager.getInstance().getHeroImage(pContext, aHero.mId));
        }
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object pObject = view.getTag();
        if (pObject != null) {
            if (pObject instanceof ItemViewHolder) {
                ItemViewHolder pViewHolder = (ItemViewHolder) pObject;
                // The text is read from the row's own view, so no position lookup in mList is
                // needed for the toast.
                Toast.makeText(mContext.get(), pViewHolder.mTitleView.getText(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The holder is stored as the row's tag so that a recycled row reuses both views without
     * findViewById.
     */
    private class ItemViewHolder {

        ImageView mHeroImg;
        TextView mTitleView;

    }

}
