/*
 * Lists bookmark entries as rows of title, URL and favicon, with favicons drawn by Glide. Taps on
 * the delete icon go to OnItemClickListener, and taps on the title or URL go to OnTouchListener,
 * both with the entry and its bind-time position. The list given to the constructor is kept by
 * reference, so removals and additions here change the caller's list; nothing here saves it.
 * addSuggestKeyword and removeSuggestKeyword change an entry's kind and, depending on its count,
 * take it out of the list or append it.
 */
package com.syrodex.cobrabrowser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.syrodex.cobrabrowser.R;
import com.syrodex.cobrabrowser.model.KeywordData;
import com.syrodex.cobrabrowser.util.Util;

import java.net.URL;
import java.util.ArrayList;

public class SuggestBookmarkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    // 用來綁定資料的集合
    private ArrayList<KeywordData> items = new ArrayList<>();

    private Context mContext;
    private Util mUtil;

    /**
     * Both listeners are called without a null check, so each must be set before its taps can
     * happen. addSuggestKeyword and removeSuggestKeyword also call mOnItemClickListener.
     */
    private OnItemClickListener mOnItemClickListener;
    private OnTouchListener mOnTouchListener;

    public interface OnItemClickListener {
        public void onItemClick(KeywordData data, int position);
    }
    public interface OnTouchListener {
        public void onItemTouch(KeywordData data, int position);
    }

    //生成器
    public SuggestBookmarkAdapter(Context ctx, ArrayList<KeywordData> items) {
        this.items = items;
        this.mContext = ctx;
        mUtil = new Util(mContext);
    }



    public void setOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }
    public void setOnTouchListener(OnTouchListener mItemTouchListener) {
        this.mOnTouchListener = mItemTouchListener;
    }



    public class OriginalViewHolder extends RecyclerView.ViewHolder {
        public View lyt_parent;
        public TextView keywordTv;
        public TextView keywordUrlTv;
        public ImageView iconIv;
        public ImageView keywordDeleteIv;
        public LinearLayout suggestKeywordLl;

        public OriginalViewHolder(View v) {
            super(v);
            keywordTv = v.findViewById(R.id.keyword_tv);
            keywordUrlTv = v.findViewById(R.id.keyword_url_tv);
            iconIv = v.findViewById(R.id.icon_iv);

            suggestKeywordLl = v.findViewById(R.id.suggest_keyword_ll);
            keywordDeleteIv = v.findViewById(R.id.keyword_delete_iv);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;

        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.bookmark_cell, parent, false);
        return new OriginalViewHolder(v);
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof OriginalViewHolder){
            final OriginalViewHolder viewHolder = (OriginalViewHolder)holder;

            final KeywordData data = items.get(position);

            viewHolder.keywordTv.setText(data.getTitle());
            viewHolder.keywordUrlTv.setText(data.getUrl());
            // Set on every bind so a recycled row always shows its URL line.
            viewHolder.keywordUrlTv.setVisibility(View.VISIBLE);

            try {
                String  url;
                if (!data.getUrl().startsWith("http://") && !data.getUrl().startsWith("https://")) {
                    url = "http://" + data.getUrl();
                }else {
                    url = data.getUrl();
                }
                URL inputUrl = new URL(url);
                if (data.getFavicon() != null){
                    // A load still pending from the row this view showed before must not land here.
                    Glide.with(mContext).clear(viewHolder.iconIv);
                    viewHolder.iconIv.setImageBitmap(mUtil.stringToBitmap(data.getFavicon()));
                }else{
                    // Glide ties the request to the view, so rebinding this holder replaces its
                    // old load. If favicon.ico fails, the error request asks the external favicon
                    // service using the raw stored URL. Loaded icons are only shown here and are
                    // not stored on the entry.
                    Glide.with(mContext)
                            .load(inputUrl.getProtocol()+"://"+inputUrl.getHost()+"/favicon.ico")
                            .error(Glide
                                    .with(mContext).load("http://www.google.com/s2/favicons?domain="+data.getUrl()))
                            .into(viewHolder.iconIv);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // The delete icon only reports the tap; removing the row is left to the listener.
            viewHolder.keywordDeleteIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnItemClickListener.onItemClick(data,position);
                }
            });
            viewHolder.keywordTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnTouchListener.onItemTouch(data,position);
                }
            });
            viewHolder.keywordUrlTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnTouchListener.onItemTouch(data,position);
                }
            });

        }
    }

    /**
     * Sets kind 8. With a count above 7, say 8, the listener is told first, while position still
     * indexes this entry, and then the row is removed. With a count of 7 or less, only the kind
     * changes before the rebind.
     */
    public void addSuggestKeyword(KeywordData data,int position){
        //設定選取的suggest
        data.setKind(8);

        if (data.getCount() > 7){
            mOnItemClickListener.onItemClick(data,position);
            items.remove(position);
        }

        notifyDataSetChanged();
    }
    /**
     * Sets kind 9 and always tells the listener. With a count above 7, say 10, the entry is also
     * appended at the end after the listener returns, so the list grows by one.
     */
    public void removeSuggestKeyword(KeywordData data,int position){
        //移除選取的suggest
        data.setKind(9);

        if (data.getCount() > 7){
            mOnItemClickListener.onItemClick(data,position);
            items.add(data );
        }else {
            mOnItemClickListener.onItemClick(data,position);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
