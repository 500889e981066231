/*
 * Backs a list of open browser pages. Each page is drawn as a cell with a screenshot decoded from
 * a Base64 string, a title and a close button. getView sizes every cell from a third of
 * Global.deviceWidth and fills it from the OpenBrowserData at that position. It highlights the
 * cell whose position equals mSelectedItem. The close button only reports the position to the
 * ListViewCallback, and removing the entry is left to the caller through remove. setSelectedItem
 * only stores the index, so the highlight moves on the next redraw.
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

public class BookmarkAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * The caller's list is kept as given, so remove changes the caller's data too.
     */
    private ArrayList<OpenBrowserData> mDatas;
    private Context mContext;
    /**
     * Holder of the cell bound most recently; each getView call reassigns it.
     */
    private ViewHolder mViewHolder;
    private ListViewCallback mDelegate;
    /**
     * Starts at 0, so the first cell is highlighted until setSelectedItem is called.
     */
    private int mSelectedItem = 0;

    public BookmarkAdapter(Context context, ArrayList<OpenBrowserData> datas, ListViewCallback delegate) {
        mContext = context;
        mDatas = datas;
        mInflater = LayoutInflater.from(context);
        mDelegate = delegate;
    }

    /**
     * position must be in range, or ArrayList.remove throws IndexOutOfBoundsException.
     */
    public void remove(int position){
        mDatas.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int i) {
        return mDatas.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so ids of later items shift after a remove.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        // For example, a device width of 1080 gives a size of 360.
        int size = Global.deviceWidth / 3;

        if(view == null) {
            // On first inflation the looked-up views are cached in the tag, so a recycled view
            // skips findViewById.
            view = mInflater.inflate(R.layout.open_browser_cell, null);
            mViewHolder = new ViewHolder();

            mViewHolder.wvScreenIv = view.findViewById(R.id.wv_screen_iv);
            mViewHolder.wvTitleTv = view.findViewById(R.id.wv_title_tv);
            mViewHolder.wvCloseIb = view.findViewById(R.id.wv_close_ib);
            mViewHolder.openBrowserCellLl = view.findViewById(R.id.open_browser_cell_ll);
            mViewHolder.openBrowserItemLl = view.findViewById(R.id.open_browser_item_ll);
            mViewHolder.openBrowserAddLl = view.findViewById(R.id.open_browser_add_ll);

            view.setTag(mViewHolder);

        } else {
            mViewHolder = (ViewHolder) view.getTag();
        }

        // The listener is set again on every bind because a recycled view would otherwise report
        // the position it was first bound to.
        mViewHolder.wvCloseIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDatas.size() > 0) {
                    mDelegate.callback(position);
                }
            }
        });

        // A square close button of a fifth of size on the right edge, e.g. 72 x 72 px when size is
        // 360.
        FrameLayout.LayoutParams wcParams = new FrameLayout.LayoutParams(size / 5, size / 5);
        wcParams.gravity = Gravity.RIGHT;
        mViewHolder.wvCloseIb.setLayoutParams(wcParams);


        // Cell height is 1.7 times size, e.g. 612 px for size 360, with 8 px margins and padding.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (size * 1.7));
        lp.setMargins(8, 8, 8, 8);
        mViewHolder.openBrowserCellLl.setPadding(8, 8, 8, 8);
        mViewHolder.openBrowserCellLl.setLayoutParams(lp);

        // The add row is always hidden, so every cell shows as a page cell.
        mViewHolder.openBrowserAddLl.setVisibility(View.GONE);
        mViewHolder.openBrowserItemLl.setVisibility(View.VISIBLE);

        mViewHolder.wvScreenIv.setImageBitmap(stringToBitmap(mDatas.get(position).getScreenBitmap()));
        mViewHolder.wvTitleTv.setText(mDatas.get(position).getTitle());

        // Only the background differs between selected and other cells: a cell_style drawable
        // versus plain white. The title is black in both.
        if (position == mSelectedItem) {
            mViewHolder.openBrowserCellLl.setBackground(
                    ContextCompat.getDrawable(mContext, R.drawable.cell_style));
            mViewHolder.wvTitleTv.setTextColor(Color.BLACK);
        } else {
            mViewHolder.openBrowserCellLl.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            mViewHolder.wvTitleTv.setTextColor(Color.BLACK);
        }

        return view;
    }

    /**
     * Decodes Base64 without line wraps and then decodes the bytes as an image. A Base64 error is
     * caught and logged, and null is returned, which leaves the image view empty. BitmapFactory
     * also returns null for bytes it cannot decode.
     */
    private Bitmap stringToBitmap(String screenBitmap){
        Bitmap bitmap = null;
        try{
            byte[] bytarray  = Base64.decode(screenBitmap, Base64.NO_WRAP);
            bitmap = BitmapFactory.decodeByteArray(bytarray, 0, bytarray.length);
            return bitmap;
        }catch (Exception e){
            e.printStackTrace();
        }
        return bitmap;
    }

    public void setSelectedItem(int position) {
        mSelectedItem = position;
    }

    private class ViewHolder {
        public ImageView wvScreenIv;
        public TextView wvTitleTv;
        public TextView wvUrlTv;
        public ImageView wvCloseIb;
        public LinearLayout openBrowserCellLl;
        public LinearLayout openBrowserItemLl;
        public LinearLayout openBrowserAddLl;
    }
}
