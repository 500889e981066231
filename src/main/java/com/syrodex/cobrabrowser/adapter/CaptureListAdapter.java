/*
 * Binds a list of CaptureData items into capture_cell rows and opens an optional full-screen pager
 * dialog over the same list. Each row shows the capturer's profile image and ID, the first
 * capturer's ID when it differs, and the memo or title. Taps on the profile image or either ID
 * open SnsActivity for that member, and taps on the image area open MainActivity with the share
 * URL. detailDialogViewPager builds a DetailCaptureAdapter over the same list object, and
 * deletions reported by the pager remove the item from that list and refresh the rows. Paging
 * callbacks go out through OnFinishScrollListener while rows bind and through
 * OnFinishCheckListener while the dialog pages, so that the caller can load more data and then
 * call updateData.
 */
package com.syrodex.cobrabrowser.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.syrodex.cobrabrowser.R;
import com.syrodex.cobrabrowser.activity.MainActivity;
import com.syrodex.cobrabrowser.activity.SnsActivity;
import com.syrodex.cobrabrowser.common.Global;
import com.syrodex.cobrabrowser.control.CobraHttpManager;
import com.syrodex.cobrabrowser.model.CaptureData;
import com.syrodex.cobrabrowser.util.NoticeUtil;
import com.syrodex.cobrabrowser.util.Util;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class CaptureListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private ArrayList<CaptureData> mDatas;
    private String mId;
    /**
     * These three listener fields, and their setters, use the interfaces nested in CaptureAdapter
     * rather than the interfaces declared at the end of this class.
     */
    private CaptureAdapter.OnItemClickListener mOnItemClickListener;
    private CaptureAdapter.OnFinishCheckListener mOnFinishCheckListener;
    private CaptureAdapter.OnFinishScrollListener mOnFinishScrollListener;
    /**
     * Stays null until detailDialogViewPager runs, so updateData does nothing before the dialog
     * has been opened at least once.
     */
    private DetailCaptureAdapter mDetailCaptureAdapter;
    /**
     * Holds the same list object as mDatas, not a copy, so a removal made through mDatas also
     * changes the list that the pager dialog pages over.
     */
    private ArrayList<CaptureData> mDetailCaptureDatas;
    private CobraHttpManager mCobraHttpManager;
    private ArrayList<NameValuePair> mParams;
    private NoticeUtil mNoticeUtil;
    private Util mUtil;

    private int mClickNum;
    /**
     * Set to Global.GLOBALSNSACTIVITY on every bind and passed on to MainActivity and
     * DetailCaptureAdapter. It keeps the int default of 0 until the first row binds.
     */
    private int mWhereActivity;
    private String mCin;

    public void setOnItemClickListener(CaptureAdapter.OnItemClickListener onItemClickListener){
        mOnItemClickListener = onItemClickListener;
    }

    public void setOnFinishCheckListener(CaptureAdapter.OnFinishCheckListener onFinishCheckListener){
        mOnFinishCheckListener = onFinishCheckListener;
    }

    public void setOnFinishScrollListener(CaptureAdapter.OnFinishScrollListener onFinishScrollListener){
        mOnFinishScrollListener = onFinishScrollListener;
    }

    /**
     * Keeps the caller's list itself. Items the caller adds or removes later show up once a notify
     * method or updateData is called.
     */
    public CaptureListAdapter(Context context, ArrayList<CaptureData> datas){
        mContext = context;
        mCobraHttpManager = new CobraHttpManager(mContext);
        mParams = new ArrayList<>();
        mNoticeUtil = new NoticeUtil(mContext);
        mUtil = new Util(mContext);

        mDatas = datas;
        mDetailCaptureDatas = datas;
    }
    /**
     * Same setup as the two-argument constructor, and it also stores id.
     */
    public CaptureListAdapter(Context context, ArrayList<CaptureData> datas, String id){
        mContext = context;
        mCobraHttpManager = new CobraHttpManager(mContext);
        mParams = new ArrayList<>();
        mNoticeUtil = new NoticeUtil(mContext);
        mUtil = new Util(mContext);

        mDatas = datas;
        mDetailCaptureDatas = datas;
        mId = id;
    }

    /**
     * Refreshes only the pager inside an open or previously built dialog. The row list itself
     * needs the caller's own notifyDataSetChanged.
     */
    public void updateData(){
        if(mDetailCaptureAdapter != null){
            mDetailCaptureAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is a single view type, so every row is a capture_cell wrapped in a
        // CaptureViewHolder.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.capture_cell, parent, false);
        return new CaptureViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof CaptureViewHolder){
            CaptureViewHolder viewHolder = (CaptureViewHolder) holder;
            final CaptureData data = mDatas.get(position);
            // Re-assigned on every bind, so the field holds this constant once any row has bound.
            mWhereActivity = Global.GLOBALSNSACTIVITY;

            try{
                // A URL containing "default.jpg" shows the local placeholder tinted grey instead
                // of being loaded. A null URL throws here, the catch logs it, and for that bind
                // the profile click listener is not attached.
                if(data.getCaptureProfileImg().contains("default.jpg")){
                    viewHolder.captureProfileIv.setImageResource(R.drawable.placeholder);
                    viewHolder.captureProfileIv.setColorFilter(mContext.getResources().getColor(R.color.grey_5), PorterDuff.Mode.SRC_IN);
                }
                else{
                    // Holders are recycled, so the grey tint left by a placeholder row must be
                    // cleared before Glide loads a real image into the same view.
                    viewHolder.captureProfileIv.setColorFilter(null);
                    Glide.with(mContext).load(data.getCaptureProfileImg()).dontAnimate().into(viewHolder.captureProfileIv);
                }
                viewHolder.captureProfileIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext, SnsActivity.class);
                        intent.putExtra("mins", data.getMins());
                        intent.putExtra("id", data.getCaptureId());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        mContext.startActivity(intent);
                    }
                });
            }
            catch (Exception e){
                e.printStackTrace();
            }

            viewHolder.captureIdTv.setText(data.getCaptureId());
            viewHolder.captureIdTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, SnsActivity.class);
                    intent.putExtra("mins", data.getMins());
                    intent.putExtra("id", data.getCaptureId());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    mContext.startActivity(intent);
                }
            });

            try{
                // The first-capturer ID appears after a comma only when it differs from the
                // capturer's own ID. If the capture ID is "b" and the first ID is "a", the row
                // reads "b, a".
                if(!data.getCaptureFirstId().equals(data.getCaptureId())){
                    viewHolder.captureCommaTv.setVisibility(View.VISIBLE);
                    viewHolder.captureFirstIdTv.setVisibility(View.VISIBLE);
                    viewHolder.captureFirstIdTv.setText(data.getCaptureFirstId());
                }
                else{
                    viewHolder.captureCommaTv.setVisibility(View.GONE);
                    viewHolder.captureFirstIdTv.setVisibility(View.GONE);
                }
            }
            catch(Exception e){
                // A null first ID throws from equals, and the row then falls back to hiding both
                // the comma and the extra ID.
                e.printStackTrace();
                viewHolder.captureCommaTv.setVisibility(View.GONE);
                viewHolder.captureFirstIdTv.setVisibility(View.GONE);
            }

            // Attached even when the view is hidden. It uses the first capturer's mins and ID, not
            // the row owner's.
            viewHolder.captureFirstIdTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, SnsActivity.class);
                    intent.putExtra("mins", data.getCaptureFirstMins());
                    intent.putExtra("id", data.getCaptureFirstId());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    mContext.startActivity(intent);
                }
            });

            // A non-empty memo replaces the title. An empty memo falls back to the title.
            if(data.getMemo().equals("")){
                viewHolder.captureTitleTv.setText(data.getTitle());
            }
            else{
                viewHolder.captureTitleTv.setText(data.getMemo());
            }

            // Fires when the fourth row from the end binds. With 20 items this is position 16.
            // With fewer than 4 items the target is negative, so it never fires, and it fires
            // again each time that row is re-bound.
            if(position == getItemCount()-4){
                if(mOnFinishScrollListener != null){
                    mOnFinishScrollListener.onFinishScroll(position);
                }
            }

            // Opens MainActivity with the item's share URL as the search keyword, together with
            // the where, kind and self_ad extras.
            viewHolder.imageLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stored before launching but never read.
                    mClickNum    = position;
                    mCin         = data.getCaptureCin();

                    Intent intent = new Intent(mContext, MainActivity.class);
                    intent.putExtra("search_keyword", data.getShareUrl());
                    intent.putExtra("where", mWhereActivity);
                    intent.putExtra("kind", 1);
                    intent.putExtra("self_ad", true);
                    mContext.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Shows a dialog whose ViewPager pages over the whole list and starts at position. Paging near
     * the end asks OnFinishCheckListener for more data.
     */
    public void detailDialogViewPager(final int position){
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Casts mContext to Activity, so the adapter must have been built with an Activity context
        // or this line throws ClassCastException.
        View view = ((Activity) mContext).getLayoutInflater().inflate(R.layout.capture_dialog_viewpager, null);
        final ViewPager viewPager = view.findViewById(R.id.pager);
        LinearLayout captureDialogCv = view.findViewById(R.id.capture_dialog_cv);
        // Tapping the outer layout cancels the dialog, as does the back key, because the dialog is
        // cancelable.
        captureDialogCv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        // A new pager adapter is built on each call and replaces the one that updateData
        // refreshes.
        mDetailCaptureAdapter = new DetailCaptureAdapter(mContext, mDetailCaptureDatas, mWhereActivity);
        viewPager.setAdapter(mDetailCaptureAdapter);
        // The jump is posted and runs after at least 10 ms, so it happens after this method has
        // returned. false selects the page without a scroll animation.
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(position, false);
            }
        }, 10);

        mDetailCaptureAdapter.setOnDeleteListener(new DetailCaptureAdapter.OnDeleteListener() {
            @Override
            public void deletePosition(int position, CaptureData data) {
                try{
                    // Looks the item up by equals rather than by the pager position. The contains
                    // check keeps indexOf from returning -1 into remove.
                    if(mDatas.contains(data)){
                        mDatas.remove(mDatas.indexOf(data));
                    }
                    // Rebinds every row, because the shared list has shrunk and row positions have
                    // shifted.
                    notifyDataSetChanged();
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        // Runs before the delayed page jump, so the start position is compared rather than page
        // 0: opening the last item asks for more.
        if((position + 1) == mDatas.size()){
            if(mOnFinishCheckListener != null){
                mOnFinishCheckListener.onFinishCheck(position);
            }
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Fires on the second-to-last page. With 10 items, selecting page 8 calls
                // onFinishCheck(8), which gives the caller one page of lead time.
                if(mDatas.size() == (i + 2)){
                    if(mOnFinishCheckListener != null){
                        mOnFinishCheckListener.onFinishCheck(i);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });


        // The dialog is also recorded in the shared Global.dialogList.
        Global.dialogList.add(dialog);
        dialog.setContentView(view);
        // The window background must be transparent so that only the inflated layout is visible.
        // getWindow is used after setContentView.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.show();
    }


    /**
     * Looks up the cell's views once per inflated capture_cell, so onBindViewHolder can reuse them
     * for every item it binds.
     */
    public class CaptureViewHolder extends RecyclerView.ViewHolder{

        public ImageView captureProfileIv;
        public TextView captureProfileTv;
        public TextView captureTitleTv;
        public LinearLayout captureTitleLl;
        public View captureLineV;
        public TextView captureMeTv;
        public LinearLayout imageLl;
        public TextView captureIdTv;
        public TextView captureFirstIdTv;
        public TextView captureCommaTv;

        public CaptureViewHolder(View itemView) {
            super(itemView);

            captureProfileIv = itemView.findViewById(R.id.capture_profile_iv);
            captureProfileTv = itemView.findViewById(R.id.capture_profile_tv);
            captureTitleTv = itemView.findViewById(R.id.capture_title_tv);
            captureTitleLl = itemView.findViewById(R.id.capture_title_ll);
            captureLineV = itemView.findViewById(R.id.capture_line_v);
            captureMeTv = itemView.findViewById(R.id.capture_me_tv);
            imageLl = itemView.findViewById(R.id.image_ll);
            captureIdTv = itemView.findViewById(R.id.capture_id_tv);
            captureFirstIdTv = itemView.findViewById(R.id.capture_first_id_tv);
            captureCommaTv = itemView.findViewById(R.id.capture_comma_tv);
        }
    }

    /**
     * Nested listener types with the same shapes as the ones the setters above accept from
     * CaptureAdapter.
     */
    public interface OnItemClickListener{
        void onItemClick(View mView, CaptureData data, int position);
    }

    public interface OnFinishCheckListener{
        void onFinishCheck(int position);
    }

    public interface OnFinishScrollListener{
        void onFinishScroll(int position);
    }
}
