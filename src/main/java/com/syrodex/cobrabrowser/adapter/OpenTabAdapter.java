/*
 * Sets up a RecyclerView version of the open-tabs cells. It inflates the same open_browser_cell
 * layout into OriginalViewHolder, which looks up the screenshot, title, close button and cell
 * container once per holder. getItemCount reserves one position beyond the tabs, as the add cell
 * does in OpenBrowserAdapter. A listener of CaptureAdapter.OnItemClickListener's type can be
 * stored through setOnItemClickListener.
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

import com.syrodex.cobrabrowser.R;
import com.syrodex.cobrabrowser.model.OpenBrowserData;

import java.util.ArrayList;

public class OpenTabAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Callback shape for a tapped cell: its view, the tab data and the position.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, OpenBrowserData data, int position);
    }
    /**
     * Typed with CaptureAdapter's listener interface, not the one declared above, so callers must
     * pass that type.
     */
    private CaptureAdapter.OnItemClickListener mOnItemClickListener;
    public void setOnItemClickListener(CaptureAdapter.OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    private Context mContext;
    private LayoutInflater mInflater;

    private ArrayList<OpenBrowserData> mDatas;
    private int mSelectedItem = 0;

    public OpenTabAdapter(Context mContext, ArrayList<OpenBrowserData> mDatas) {
        this.mContext = mContext;
        this.mDatas = mDatas;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated against the parent with attachToRoot false, so the cell's layout_* attributes
        // apply and RecyclerView attaches the view itself.
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.open_browser_cell, viewGroup, false);
        return new OriginalViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {

    }

    public class OriginalViewHolder extends RecyclerView.ViewHolder {
        public ImageView wvScreenIv;
        public TextView wvTitleTv;
        public ImageView wvCloseIb;
        public TextView wvUrlTv;
        public LinearLayout openBrowserCellLl;

        /**
         * Looks up each view once when the holder is created, so binding need not search the
         * cell's views again.
         */
        public OriginalViewHolder(View convertView) {
            super(convertView);
            wvScreenIv = convertView.findViewById(R.id.wv_screen_iv);
            wvTitleTv = convertView.findViewById(R.id.wv_title_tv);
            wvCloseIb = convertView.findViewById(R.id.wv_close_ib);
            openBrowserCellLl = convertView.findViewById(R.id.open_browser_cell_ll);
        }
    }

    @Override
    public int getItemCount() {
        // Two open tabs give 3 items: the add cell plus the two tab cells.
        return mDatas.size() + 1; // position 0 is the add cell
    }


}
