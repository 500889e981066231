/*
 * Binds KeywordData entries to keyword_cell views for a ListView, reusing cells through a
 * ViewHolder stored in each view's tag. Each row shows its title, then either a search icon or the
 * URL's host beneath. The remove icon, where shown, reports the row's position to the
 * ListViewCallback passed in.
 */
package com.syrodex.cobrabrowser.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrodex.cobrabrowser.R;
import com.syrodex.cobrabrowser.control.ListViewCallback;
import com.syrodex.cobrabrowser.model.KeywordData;

import java.net.URL;
import java.util.ArrayList;

public class KeywordAdapter extends BaseAdapter
{
    private ArrayList<KeywordData> mKeywords;
    private Context mContext;
    private LayoutInflater mInflater;
    private ViewHolder mViewHolder;
    /**
     * Entry kind treated as a search keyword; such rows get the search icon and a hidden URL line.
     */
    private int SEARCH_KEYWORD = 1;
    /**
     * Receives the position of a row whose remove icon is tapped.
     */
    private ListViewCallback mDelegate;

    public KeywordAdapter(Context context, ArrayList<KeywordData> keywordData, ListViewCallback delegate)
    {
        mContext = context;
        mKeywords = keywordData;
        mInflater = LayoutInflater.from(mContext);
        mDelegate = delegate;
    }

    @Override
    public int getCount()
    {
        return mKeywords.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mKeywords.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View view = null;
        // Without a cell to recycle, one is inflated and its views are cached; otherwise the
        // cached holder is reused.
        if(convertView == null)
        {
            view = mInflater.inflate(R.layout.keyword_cell, null);
            mViewHolder = new ViewHolder();
            mViewHolder.keywordTv = view.findViewById(R.id.keyword_tv);
            mViewHolder.keywordUrlTv = view.findViewById(R.id.keyword_url_tv);
            mViewHolder.keywordRemoveIv = view.findViewById(R.id.keyword_remove_iv);
            view.setTag(mViewHolder);
        }
        else
        {
            mViewHolder = (ViewHolder)convertView.getTag();
            view = convertView;
        }
        // Any exception while binding is only logged, leaving the recycled cell's earlier contents
        // in place; the remove listener below is still attached.
        try
        {
            KeywordData data = mKeywords.get(position);

            // Kinds 8 and 9 have no remove icon; every other kind shows it.
            if(data.getKind() == 8 || data.getKind() == 9)
            { mViewHolder.keywordRemoveIv.setVisibility(View.GONE); }
            else
            { mViewHolder.keywordRemoveIv.setVisibility(View.VISIBLE); }

            mViewHolder.keywordTv.setText(data.getTitle());
            // A search keyword, or a title identical to its URL, is shown as a search line. The
            // hidden URL field still receives the URL. A null title throws here and is caught
            // below.
            if(data.getKind() == SEARCH_KEYWORD || data.getTitle().equals(data.getUrl()))
            {
                mViewHolder.keywordTv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                mViewHolder.keywordTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search_black, 0, 0, 0);
                mViewHolder.keywordUrlTv.setVisibility(View.GONE);
                mViewHolder.keywordUrlTv.setText(data.getUrl());
            }
            else
            {
                mViewHolder.keywordTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                mViewHolder.keywordTv.setGravity(Gravity.LEFT | Gravity.BOTTOM);
                mViewHolder.keywordUrlTv.setVisibility(View.VISIBLE);
                try
                {
                    URL url = new URL(data.getUrl());
                    mViewHolder.keywordUrlTv.setText(url.getHost());
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    mViewHolder.keywordUrlTv.setText(data.getUrl());
                }
            }
        }
        catch (Exception e)
        { e.printStackTrace(); }
        // Replaced on every bind, so a recycled cell reports the position it was last bound to.
        mViewHolder.keywordRemoveIv.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            { mDelegate.callback(position); }
        });
        return view;
    }

    class ViewHolder
    {
        public TextView keywordTv;
        public TextView keywordUrlTv;
        public ImageView keywordRemoveIv;
    }
}
