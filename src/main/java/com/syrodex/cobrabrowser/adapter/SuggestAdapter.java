/*
 * Shows saved keyword entries as rows of title, URL and favicon, lets the user tick, untick or
 * delete each row, and writes the whole list to shared preferences under "bookmark" after each
 * change. The list given to the constructor is kept by reference, so every set and remove here
 * also changes the caller's list. Binding a row with no stored favicon starts an image load from
 * the site's /favicon.ico, with an external favicon service as fallback. A loaded icon is encoded
 * to a string, stored on the entry and saved on a pool thread. Taps on a row's title or URL go to
 * the registered OnItemClickListener.
 */
package com.syrodex.cobrabrowser.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syrodex.cobrabrowser.R;
import com.syrodex.cobrabrowser.control.DialogCallback;
import com.syrodex.cobrabrowser.model.KeywordData;
import com.syrodex.cobrabrowser.util.NoticeUtil;
import com.syrodex.cobrabrowser.util.SharedPreferencesUtil;
import com.syrodex.cobrabrowser.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.net.URL;
import java.util.ArrayList;

public class SuggestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Replaced in the constructor by the caller's list. Binding and the add, remove and delete
     * methods all read and change that same object in place.
     */
    private ArrayList<KeywordData> items = new ArrayList<>();
    private ArrayList<KeywordData> mAddSuggestKeywords = new ArrayList<KeywordData>();

    private Context mContext;
    private Util mUtil;
    private NoticeUtil mNoticeUtil;
    private ImageLoader mImageLoader;

    /**
     * Must be set through setOnItemClickListener before a title or URL can be tapped, because the
     * click handlers call it without a null check.
     */
    private OnItemClickListener mOnItemClickListener;

    //生成器
    public SuggestAdapter(Context ctx, ArrayList<KeywordData> items, ArrayList<KeywordData> addSuggestKeywords) {
        this.items = items;

        this.mContext = ctx;


        this.mAddSuggestKeywords = addSuggestKeywords;

        mNoticeUtil = new NoticeUtil(mContext);
        //实例化图片加载器
        mImageLoader = ImageLoader.getInstance();
        mUtil = new Util(mContext);
    }

    public void setOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public interface OnItemClickListener {
        public void onItemClick(KeywordData data, int position);
    }

    public class OriginalViewHolder extends RecyclerView.ViewHolder {
        public View lyt_parent;
        public TextView keywordTv;
        public TextView keywordUrlTv;
        public ImageView iconIv;
        public ImageView keywordDeleteIv;
        public CheckBox keywordAddOrRemoveCb;
        public LinearLayout suggestKeywordLl;

        public OriginalViewHolder(View v) {
            super(v);
            keywordTv = v.findViewById(R.id.keyword_tv);
            keywordUrlTv = v.findViewById(R.id.keyword_url_tv);
            iconIv = v.findViewById(R.id.icon_iv);

            keywordAddOrRemoveCb = v.findViewById(R.id.keyword_add_or_remove_cb);
            suggestKeywordLl = v.findViewById(R.id.suggest_keyword_ll);
            keywordDeleteIv = v.findViewById(R.id.keyword_delete_iv);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.suggest_keyword_cell, parent, false);
        return new OriginalViewHolder(v);
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof OriginalViewHolder) {
            final OriginalViewHolder viewHolder = (OriginalViewHolder) holder;

            // position is the adapter position at bind time, and the click handlers below capture
            // it. Each change method calls notifyDataSetChanged, so every row rebinds and its
            // handlers get current positions.
            final KeywordData data = items.get(position);

            viewHolder.keywordTv.setText(data.getTitle());
            viewHolder.keywordUrlTv.setText(data.getUrl());
            // The icon view remembers the row it now shows, so a late favicon of another row
            // stays off it.
            viewHolder.iconIv.setTag(data);

            try {
                String url;
                if (!data.getUrl().startsWith("http://") && !data.getUrl().startsWith("https://")) {
                    url = "http://" + data.getUrl();
                } else {
                    url = data.getUrl();
                }
                URL inputUrl = new URL(url);
                // A stored favicon string is decoded locally, so no network request is made for
                // this row.
                if (data.getFavicon() != null) {
                    viewHolder.iconIv.setImageBitmap(mUtil.stringToBitmap(data.getFavicon()));
                } else {
                    mImageLoader.loadImage(inputUrl.getProtocol() + "://" + inputUrl.getHost() + "/favicon.ico", new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // indexOf finds the first element equal to data. If the entry was
                            // deleted while loading, it returns -1 and nothing is stored or saved.
                            if (items.indexOf(data) > -1) {
                                int i = items.indexOf(data);
                                data.setFavicon(mUtil.bitmapToString(loadedImage));
                                items.set(i, data);
                                saveDataBookmark();
                                // The holder may already be rebound to another row by now; then
                                // the icon is only cached.
                                if (viewHolder.iconIv.getTag() == data) {
                                    viewHolder.iconIv.setImageBitmap(loadedImage);
                                }
                            }

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            super.onLoadingFailed(imageUri, view, failReason);

                            // Fall back to the favicon service when the site has no favicon.ico
                            mImageLoader.loadImage("http://www.google.com/s2/favicons?domain=" + data.getUrl(), new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    // Same bookkeeping as the first listener: store the encoded
                                    // icon, save the list, and draw it only if the view still
                                    // shows this entry.
                                    if (items.indexOf(data) > -1) {
                                        int i = items.indexOf(data);
                                        data.setFavicon(mUtil.bitmapToString(loadedImage));
                                        items.set(i, data);
                                        saveDataBookmark();
                                        if (viewHolder.iconIv.getTag() == data) {
                                            viewHolder.iconIv.setImageBitmap(loadedImage);
                                        }
                                    }

                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                    super.onLoadingFailed(imageUri, view, failReason);
                                }
                            });
                        }
                    });
                    // This runs right after the load starts; the list is saved again once a
                    // favicon arrives.
                    saveDataBookmark();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Kind 8 shows ticked and any other kind shows unticked. The state is set on every
            // bind because a recycled holder still carries the previous row's checkbox state.
            if (data.getKind() == 8) {
                viewHolder.keywordAddOrRemoveCb.setChecked(true);
            } else {
                viewHolder.keywordAddOrRemoveCb.setChecked(false);
            }
            viewHolder.keywordAddOrRemoveCb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The outcome depends on the entry's kind, not on the checkbox's own toggle.
                    // Kind 9 becomes 8 and ticked; any other kind, 8 included, becomes 9 and
                    // unticked.
                    if (data.getKind() == 9) {
                        viewHolder.keywordAddOrRemoveCb.setChecked(true);
                        addSuggestKeyword(data, position);
                    } else {
                        viewHolder.keywordAddOrRemoveCb.setChecked(false);
                        removeSuggestKeyword(data, position);
                    }
                }
            });
            viewHolder.keywordDeleteIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog callback's result decides the outcome: 1 deletes the row, 0
                    // leaves it.
                    mNoticeUtil.customDialog(mUtil.getIdToString(R.string.check_delete), mUtil.getIdToString(R.string.cancel), mUtil.getIdToString(R.string.ok), new DialogCallback() {
                        @Override
                        public void callback(int result, int extra) {
                            if (result == 0) {
                                //do nothing
                            } else if (result == 1) {
                                deleteSuggestKeyword(data, position);
                            }
                        }
                    });

                }
            });
            viewHolder.keywordTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnItemClickListener.onItemClick(data, position);
                }
            });
            viewHolder.keywordUrlTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnItemClickListener.onItemClick(data, position);
                }
            });

        }
    }


    /**
     * Sets kind 8, puts the entry back at position and writes the whole list to preferences on the
     * calling thread, then rebinds every row.
     */
    public void addSuggestKeyword(KeywordData data, int position) {
        //設定選取的suggest
        data.setKind(8);
        items.set(position, data);

        //把有選擇的關鍵字保存至手機
        SharedPreferencesUtil.setArrayToKeywordData(mContext, "bookmark", items);

        notifyDataSetChanged();
    }

    /**
     * Counterpart of addSuggestKeyword that uses kind 9. A position outside the list throws from
     * set after the kind has already changed, and the exception is only logged.
     */
    public void removeSuggestKeyword(KeywordData data, int position) {
        try {
            //移除選取的suggest
            data.setKind(9);
            items.set(position, data);

            //把有選擇的關鍵字保存至手機
            SharedPreferencesUtil.setArrayToKeywordData(mContext, "bookmark", items);

            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes by position rather than by matching data, so position must still point at this
     * entry. The rebind afterwards gives the rows below it their shifted positions.
     */
    public void deleteSuggestKeyword(KeywordData data, int position) {
        try {
            //移除選取的suggest
            data.setKind(9);

            items.remove(position);
            //把有選擇的關鍵字保存至手機
            SharedPreferencesUtil.setArrayToKeywordData(mContext, "bookmark", items);

            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * new ArrayList copies only the element references, so the entries themselves stay shared with
     * items. Rows added or removed after the snapshot are not part of this write.
     */
    private void saveDataBookmark() {
        // Writes a copy on a pool thread, since the UI thread may still change the list itself.
        final ArrayList<KeywordData> copy = new ArrayList<>(items);
        AsyncTask<String, String, String> asyncTask = new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... strings) {
                SharedPreferencesUtil.setArrayToKeywordData(mContext, "bookmark", copy);
                return "bookmark";
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
            }
        };
        // THREAD_POOL_EXECUTOR runs these writes in parallel rather than in the default serial
        // queue. When several are pending, whichever finishes last decides what is stored.
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});
    }


    @Override
    public int getItemCount() {
        return items.size();
    }
}
