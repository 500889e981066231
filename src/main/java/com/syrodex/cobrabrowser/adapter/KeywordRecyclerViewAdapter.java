/*
 * RecyclerView adapter that binds KeywordData entries to keyword_cell views and reports taps
 * through two listener interfaces, which are set after construction. onBindViewHolder chooses
 * between a search-style line and a title with a trimmed URL beneath it. The choice depends on the
 * entry's kind, its title, and whether the title matches Patterns.WEB_URL. The adapter's own kind
 * then decides how that URL is trimmed. Taps on the remove icon and on the cell pass the entry and
 * its bound position to OnDeleteListener and OnItemClickListener.
 */
package com.syrodex.cobrabrowser.adapter;

import android.content.Context;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syrodex.cobrabrowser.R;
import com.syrodex.cobrabrowser.model.KeywordData;
import com.syrodex.cobrabrowser.util.Util;

import java.net.IDN;
import java.net.URL;
import java.util.ArrayList;

public class KeywordRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private ArrayList<KeywordData> mKeywords;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Entry kind for plain search keywords; such entries always take the search-style layout.
     */
    private int SEARCH_KEYWORD = 1;
    private Util mUtil;
    private OnDeleteListener mOnDeleteListener;
    private OnItemClickListener mOnItemClickListener;
    private int mKind;

    public KeywordRecyclerViewAdapter(Context context, ArrayList<KeywordData> keywordData, int kind)
    {
        mContext = context;
        mKeywords = keywordData;
        mKind = kind;
        mUtil = new Util(mContext);
    }
    /**
     * Must be set before any cell is tapped, because the click handler calls it without a null
     * check.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener)
    { mOnItemClickListener = onItemClickListener; }
    /**
     * Must be set before any remove icon is tapped, for the same reason.
     */
    public void setOnDeleteListener(OnDeleteListener onDeleteListener)
    { mOnDeleteListener = onDeleteListener; }
    /**
     * Looks up the cell's four child views once per created holder.
     */
    public class OriginalViewHolder extends RecyclerView.ViewHolder
    {
        public TextView keywordTv;
        public TextView keywordUrlTv;
        public ImageView keywordRemoveIv;
        public LinearLayout keywordCellLl;
        public OriginalViewHolder(View view)
        {
            super(view);
            keywordTv = view.findViewById(R.id.keyword_tv);
            keywordUrlTv = view.findViewById(R.id.keyword_url_tv);
            keywordRemoveIv = view.findViewById(R.id.keyword_remove_iv);
            keywordCellLl = view.findViewById(R.id.keyword_cell_ll);
        }
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Inflated against the parent without attaching, so the RecyclerView supplies layout
        // params and adds the view itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.keyword_cell, parent, false);
        return new OriginalViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
    {
        // onCreateViewHolder creates only OriginalViewHolder, so every holder it returns passes
        // this check.
        if(holder instanceof OriginalViewHolder)
        {
            final OriginalViewHolder view = (OriginalViewHolder)holder;
            final KeywordData data = mKeywords.get(position);
            try
            {
                // Kinds 8, 9 and 10 have no remove icon.
                if(data.getKind() == 8 || data.getKind() == 9 || data.getKind() == 10)
                { view.keywordRemoveIv.setVisibility(View.GONE); }
                else
                { view.keywordRemoveIv.setVisibility(View.VISIBLE); }

                String title = data.getTitle();
                // A null title is shown as empty and compared as empty below.
                if(title == null) { title = ""; }
                view.keywordTv.setText(title);
                if(data.getKind() != SEARCH_KEYWORD && (!title.equals(data.getUrl()) || Patterns.WEB_URL.matcher(title).find()))
                {
                    // Kind 10 in the detail branch still looks like a search line, with the URL
                    // line hidden.
                    if(data.getKind() == 10)
                    {
                        view.keywordTv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                        view.keywordTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search_black, 0, 0, 0);
                        view.keywordUrlTv.setVisibility(View.GONE);
                    }
                    else
                    {
                        view.keywordTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        view.keywordTv.setGravity(Gravity.LEFT | Gravity.BOTTOM);
                        view.keywordUrlTv.setVisibility(View.VISIBLE);

                        // bookmark list: show protocol plus host only
                        if(mKind == 2)
                        {
                            try
                            {
                                String url = data.getUrl();
                                // A scheme is added so java.net.URL can parse bare hosts. A URL
                                // that starts with "http://" or "https://" is left as is.
                                if(!url.startsWith("http://") && !url.startsWith("https://"))
                                { url = "http://" + url; }
                                URL url_ = new URL(url);
                                // The Util prefix is the stored URL's own scheme, if any, and the
                                // cleaned host is appended after it.
                                String host = mUtil.getProtocol(data.getUrl());

                                String tmp_url = url_.getHost();
                                tmp_url = tmp_url.replace("https://www.", "");
                                tmp_url = tmp_url.replace("http://www.", "");
                                tmp_url = tmp_url.replace("http://", "");
                                tmp_url = tmp_url.replace("https://", "");
                                // An empty host makes charAt(-1) throw, and the catch shows the
                                // raw URL.
                                if(tmp_url.charAt(tmp_url.length() - 1) == '/')
                                { tmp_url = tmp_url.substring(0, tmp_url.length() - 1); }
                                // IDN.toUnicode turns punycode labels into Unicode for display.
                                host += IDN.toUnicode(tmp_url);
                                view.keywordUrlTv.setText(host);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                                view.keywordUrlTv.setText(data.getUrl());
                            }
                        }
                        else
                        {
                            try
                            {
                                mUtil.getProtocol(data.getUrl());
                                String tmp_url = data.getUrl();
                                tmp_url = tmp_url.replace("https://www.", "");
                                tmp_url = tmp_url.replace("http://www.", "");
                                tmp_url = tmp_url.replace("http://", "");
                                tmp_url = tmp_url.replace("https://", "");
                                // An empty URL makes charAt throw, and the catch shows the raw
                                // URL.
                                if(tmp_url.charAt(tmp_url.length() - 1) == '/')
                                { tmp_url = tmp_url.substring(0, tmp_url.length() - 1); }
                                // Only a string starting with "xn--" is converted from punycode;
                                // anything else is shown as trimmed.
                                if(tmp_url.startsWith("xn--"))
                                { view.keywordUrlTv.setText(IDN.toUnicode(tmp_url)); }
                                else
                                { view.keywordUrlTv.setText(tmp_url); }
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                                view.keywordUrlTv.setText(data.getUrl());
                            }
                        }
                    }
                }
                else
                {
                    // Search layout: icon and vertically centered title. The URL line shows only
                    // when the stored URL matches WEB_URL, trimmed as above but always passed
                    // through IDN.toUnicode.
                    view.keywordTv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    view.keywordTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search_black, 0, 0, 0);

                    boolean isUrl = Patterns.WEB_URL.matcher(data.getUrl()).find();
                    if(isUrl)
                    {
                        String url = data.getUrl();
                        url = url.replace("https://www.", "");
                        url = url.replace("http://www.", "");
                        url = url.replace("http://", "");
                        url = url.replace("https://", "");
                        if(url.charAt(url.length() - 1) == '/')
                        { url = url.substring(0, url.length() - 1); }

                        view.keywordUrlTv.setText(IDN.toUnicode(url));
                        view.keywordUrlTv.setVisibility(View.VISIBLE);
                    }
                    else
                    { view.keywordUrlTv.setVisibility(View.GONE); }
                }

                // These listeners are set inside the try, so an exception earlier in the bind
                // leaves the cell without new listeners for this entry.
                view.keywordRemoveIv.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    { mOnDeleteListener.onDelete(data, position); }
                });

                view.keywordCellLl.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    { mOnItemClickListener.onItemClick(view, data, position); }
                });
            }
            catch (Exception e)
            { e.printStackTrace(); }
        }
    }
    @Override
    public int getItemCount()
    { return mKeywords.size(); }

    // 사용자 액션에 따른 콜백 함수 인터페이스 정의
    public interface OnItemClickListener
    { void onItemClick(OriginalViewHolder holder, KeywordData data, int position); }
    /**
     * Called with the entry and its bound position when the remove icon is tapped; the adapter
     * itself removes nothing from its list.
     */
    public interface OnDeleteListener
    { void onDelete(KeywordData data, int position); }
}
