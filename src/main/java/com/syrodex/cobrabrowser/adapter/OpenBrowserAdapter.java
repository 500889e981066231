/*
 * Supplies the cells of an open-tabs list, with a fixed add cell at position 0 followed by one
 * cell per OpenBrowserData, so tab i sits at adapter position i + 1. Each cell is sized from
 * Global.deviceWidth. It shows the tab's screenshot, decoded from a Base64 string, along with its
 * title. A cell is highlighted when its position equals the one given to setSelectedItem. The
 * close button reports the tapped cell's adapter position to the ListViewCallback, while remove
 * takes a list index and refreshes the list.
 */
package com.syrodex.cobrabrowser.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.syrodex.cobrabrowser.R;
import com.syrodex.cobrabrowser.common.Global;
import com.syrodex.cobrabrowser.control.ListViewCallback;
import com.syrodex.cobrabrowser.model.OpenBrowserData;

import java.util.ArrayList;

public class OpenBrowserAdapter extends BaseAdapter {
    private ViewHolder mViewHolder;

    private Context mContext;
    private LayoutInflater mInflater;

    private ArrayList<OpenBrowserData> mDatas;
    /**
     * Stored as an adapter position; the default 0 is the add cell, which is never highlighted, so
     * no tab looks selected until setSelectedItem is called.
     */
    private int mSelectedItem = 0;
    private ListViewCallback mDelegate;

    public OpenBrowserAdapter(Context mContext, ArrayList<OpenBrowserData> mDatas, ListViewCallback delegate) {
        this.mContext = mContext;
        this.mDatas = mDatas;
        mInflater = LayoutInflater.from(mContext);
        mDelegate = delegate;
    }

    /**
     * position is an index into mDatas, not an adapter position; the tab shown at adapter position
     * 3 is removed with remove(2).
     */
    public void remove(int position) {
        mDatas.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Two open tabs give a count of 3: the add cell plus the two tab cells.
        return mDatas.size() + 1; // position 0 is the add cell
    }

    @Override
    public Object getItem(int position) {
        // Position 0 is the add cell, which has no tab; tab data is read at position - 1.
        return position == 0 ? null : mDatas.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // With deviceWidth 1080 this gives 360, so the close button is 72 by 72 pixels and the
        // cell is 612 pixels tall.
        int cellWidth = Global.deviceWidth / 3;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.open_browser_cell, null);
            mViewHolder = new ViewHolder();
            mViewHolder.wvScreenIv = convertView.findViewById(R.id.wv_screen_iv);
            mViewHolder.wvTitleTv = convertView.findViewById(R.id.wv_title_tv);
            mViewHolder.wvCloseIb = convertView.findViewById(R.id.wv_close_ib);
            mViewHolder.openBrowserCellLl = convertView.findViewById(R.id.open_browser_cell_ll);
            mViewHolder.openBrowserItemLl = convertView.findViewById(R.id.open_browser_item_ll);
            mViewHolder.openBrowserAddLl = convertView.findViewById(R.id.open_browser_add_ll);

            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        // Rebound on every call because the listener captures this call's final position, which
        // changes when a view is recycled.
        mViewHolder.wvCloseIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position passed here is the adapter position, one more than the tab's index
                // in mDatas.
                mDelegate.callback(position);
            }
        });

        // The close button is a square one fifth of the cell width.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(cellWidth / 5, cellWidth / 5);
        // RIGHT gravity pins the close button to the cell's right edge.
        params.gravity = Gravity.RIGHT;
        mViewHolder.wvCloseIb.setLayoutParams(params);

        // The cell height is 1.7 times the cell width; the margins and padding are raw pixels.
        LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (cellWidth * 1.7));
        cellParams.setMargins(8, 8, 8, 8);
        mViewHolder.openBrowserCellLl.setPadding(8, 8, 8, 8);
        mViewHolder.openBrowserCellLl.setLayoutParams(cellParams);

        // Only one of the add and tab layouts is visible at a time, and both are set on each bind
        // because cells are recycled.
        if (position == 0) {
            mViewHolder.openBrowserAddLl.setVisibility(View.VISIBLE);
            mViewHolder.openBrowserItemLl.setVisibility(View.GONE);
        } else {
            mViewHolder.openBrowserAddLl.setVisibility(View.GONE);
            mViewHolder.openBrowserItemLl.setVisibility(View.VISIBLE);
            // A failure while binding is only printed; whatever was set before it stays, and the
            // rest keeps what the recycled cell last showed.
            try {
                // stringToBitmap returns null when decoding fails, which clears the image instead
                // of keeping a recycled one.
                Bitmap bm = stringToBitmap(mDatas.get(position - 1).getScreenBitmap());
                mViewHolder.wvScreenIv.setImageBitmap(bm);
                mViewHolder.wvTitleTv.setText(mDatas.get(position - 1).getTitle());

                // Both branches set black text, so only the background marks the selected tab.
                if (position == mSelectedItem) {
                    mViewHolder.openBrowserCellLl.setBackground(ContextCompat.getDrawable(mContext, R.drawable.cell_style));
                    mViewHolder.wvTitleTv.setTextColor(Color.BLACK);
                } else {
                    mViewHolder.openBrowserCellLl.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                    mViewHolder.wvTitleTv.setTextColor(Color.BLACK);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return convertView;
    }

    /**
     * Decodes a Base64 string, read with NO_WRAP, into a Bitmap. Any exception, such as invalid
     * Base64, returns null. BitmapFactory also returns null when the bytes are not an image it can
     * decode.
     */
    private Bitmap stringToBitmap(String str) {
        Bitmap bitmap = null;
        try {
            //디코딩합니다. Base64 돼있는것을 byte[]로 변환합니다
            byte[] encodeByte = Base64.decode(str, Base64.NO_WRAP);
            //변환한 byte[]을 bitmap으로 변환합니다
            bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Nothing is redrawn here, so the highlight moves only when the cells are next bound, for
     * example after notifyDataSetChanged.
     */
    public void setSelectedItem(int pos) {
        mSelectedItem = pos;
    }

    /**
     * Views of one cell, looked up once when the cell is inflated.
     */
    private class ViewHolder {
        public ImageView wvScreenIv;
        public TextView wvTitleTv;
        public ImageView wvCloseIb;
        public TextView wvUrlTv;
        public LinearLayout openBrowserCellLl;
        public LinearLayout openBrowserItemLl;
        public LinearLayout openBrowserAddLl;
    }

}
