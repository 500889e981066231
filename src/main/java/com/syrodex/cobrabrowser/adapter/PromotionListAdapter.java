/*
 * Binds a list of promotion link records to RecyclerView rows that show an image, a subject, a
 * shortened URL and an optional comment. Tapping the URL opens MainActivity with the full URL as a
 * search keyword. When this adapter's id equals Global.id, each row shows a delete control. That
 * control opens a confirm dialog, and on confirm deletePromotion sends the record's number through
 * CobraHttpManager. A success reply (proc 0) removes the row from the list shared with the caller
 * and redraws every row.
 */
package com.syrodex.cobrabrowser.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.syrodex.cobrabrowser.R;
import com.syrodex.cobrabrowser.activity.MainActivity;
import com.syrodex.cobrabrowser.common.Global;
import com.syrodex.cobrabrowser.control.CobraHttpManager;
import com.syrodex.cobrabrowser.control.DialogCallback;
import com.syrodex.cobrabrowser.control.HttpCallback;
import com.syrodex.cobrabrowser.model.CaptureData;
import com.syrodex.cobrabrowser.model.PromotionLinkData;
import com.syrodex.cobrabrowser.util.NoticeUtil;
import com.syrodex.cobrabrowser.util.Util;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class PromotionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final int TYPE_HEADER = 0;
    private final int TYPE_ITEM = 1;
    private final int TYPE_FOOTER = 2;

    private boolean mIsHideFooter = false;

    private Context mContext;
    private ArrayList<PromotionLinkData> mDatas;
    private int mWhereActivity;
    private int mClickNum;
    private String mCin, mId;
    /**
     * These listener fields use CaptureAdapter's nested interfaces, not the same-named interfaces
     * declared at the end of this class, so the setters below take CaptureAdapter types.
     */
    private CaptureAdapter.OnFinishScrollListener mOnFinishScrollListener;
    private CaptureAdapter.OnFinishCheckListener mOnFinishCheckListener;
    private CaptureAdapter.OnItemClickListener mOnItemClickListener;
    private CobraHttpManager mCobraHttpManager;
    /**
     * One parameter list is reused for every delete request; it is cleared first so each request
     * carries only the "no" pair.
     */
    private ArrayList<NameValuePair> mParams;
    private NoticeUtil mNoticeUtil;
    private Util mUtil;
    private DetailCaptureAdapter mDetailCaptureAdapter;

    public void setOnItemClickListener(CaptureAdapter.OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void setOnFinishCheckListener(CaptureAdapter.OnFinishCheckListener onFinishCheckListener) {
        mOnFinishCheckListener = onFinishCheckListener;
    }

    public void setOnFinishScrollListener(CaptureAdapter.OnFinishScrollListener onFinishScrollListener) {
        mOnFinishScrollListener = onFinishScrollListener;
    }

    /**
     * The list is kept by reference, so removals in deletePromotion also change the caller's list.
     * The id decides whether delete controls appear.
     */
    public PromotionListAdapter(Context context, ArrayList<PromotionLinkData> data, String id) {
        mContext = context;
        mCobraHttpManager = new CobraHttpManager(context);
        mParams = new ArrayList<NameValuePair>();
        mNoticeUtil = new NoticeUtil(context);
        mUtil = new Util(context);
        mDatas = data;
        mId = id;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType is not overridden, so viewType is always 0 and every row uses the
        // promotion_cell layout.
        View cellView = LayoutInflater.from(parent.getContext()).inflate(R.layout.promotion_cell, parent, false);
        return new PromotionViewHolder(cellView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PromotionViewHolder) {
            PromotionViewHolder promotionViewHolder = (PromotionViewHolder) holder;
            // The record is final so the anonymous click listeners below can use it after binding.
            final PromotionLinkData data = mDatas.get(position);
            mWhereActivity = 1005;
            try {
                // Glide loads only when there is a non-empty image URL. A row with no image gets
                // the placeholder back, so a recycled row drops the image it held before.
                if (data.getImage() != null && !data.getImage().equals("")) {
                    Glide.with(mContext).load(data.getImage()).dontAnimate().into(promotionViewHolder.promotionIv);
                } else {
                    Glide.with(mContext).clear(promotionViewHolder.promotionIv);
                    promotionViewHolder.promotionIv.setImageResource(R.drawable.icon_placeholder);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            promotionViewHolder.promotionTitleTv.setText(data.getSubject());
            try {
                promotionViewHolder.promotionUrlTv.setText(data.getUrl().replace("https://www.", "").replace("http://www.", "").replace("http://", "").replace("https://", ""));
            } catch (Exception e) {
                e.printStackTrace();
            }
            promotionViewHolder.promotionUrlTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The full URL, not the shortened text, goes out as the keyword.
                    // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing MainActivity instance
                    // forward instead of stacking a new one.
                    Intent intent = new Intent(mContext, MainActivity.class);
                    intent.putExtra("search_keyword", data.getUrl());
                    intent.putExtra("where", 1003);
                    intent.putExtra("kind", 1);
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    mContext.startActivity(intent);
                }
            });
            // An empty comment hides the whole comment block. A recycled row must be set either
            // way, or it keeps the previous row's visibility.
            if (data.getComment().equals("")) {
                promotionViewHolder.promotionCommentLl.setVisibility(View.GONE);
            } else {
                promotionViewHolder.promotionCommentLl.setVisibility(View.VISIBLE);
                promotionViewHolder.promotionCommentTv.setText(data.getComment());
            }

            // Delete controls appear only when the list's owner id matches the global id;
            // otherwise they are hidden.
            if (mId.equals(Global.id)) {
                promotionViewHolder.deleteCaptureSnsLl.setVisibility(View.VISIBLE);
            } else {
                promotionViewHolder.deleteCaptureSnsLl.setVisibility(View.GONE);
            }
            // Both the container and its button lead to the same delete flow. The position they
            // use is the one captured at this bind.
            promotionViewHolder.deleteCaptureSnsLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deletePromotion(position, data.getNo());
                }
            });

            promotionViewHolder.deleteCaptureSnsIb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deletePromotion(position, data.getNo());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public class PromotionViewHolder extends RecyclerView.ViewHolder {
        public ImageView promotionIv;
        public TextView promotionTitleTv;
        public TextView promotionUrlTv;
        public LinearLayout promotionUrlLl;
        public TextView promotionCommentTv;
        public LinearLayout promotionCommentLl;
        public View captureLineV;
        public TextView captureMeTv;
        public LinearLayout imageLl;
        public TextView captureFirstIdTv;
        public LinearLayout deleteCaptureSnsLl;
        public ImageButton deleteCaptureSnsIb;

        public PromotionViewHolder(View itemView) {
            super(itemView);
            promotionIv = itemView.findViewById(R.id.promotion_iv);
            promotionTitleTv = itemView.findViewById(R.id.promotion_title_tv);
            promotionUrlTv = itemView.findViewById(R.id.promotion_url_tv);
            promotionUrlLl = itemView.findViewById(R.id.promotion_url_ll);
            promotionCommentTv = itemView.findViewById(R.id.promotion_comment_tv);
            promotionCommentLl = itemView.findViewById(R.id.promotion_comment_ll);
            captureLineV = itemView.findViewById(R.id.capture_line_v);
            captureMeTv = itemView.findViewById(R.id.capture_me_tv);
            imageLl = itemView.findViewById(R.id.image_ll);
            captureFirstIdTv = itemView.findViewById(R.id.capture_first_id_tv);
            deleteCaptureSnsLl = itemView.findViewById(R.id.delete_capture_sns_ll);
            deleteCaptureSnsIb = itemView.findViewById(R.id.delete_capture_sns_ib);
        }
    }

    /**
     * index is the row's position in mDatas, removed locally on success. no is the server-side
     * record number sent as the "no" parameter.
     */
    private void deletePromotion(final int index, final int no) {
        mNoticeUtil.customDialog(mUtil.getIdToString(R.string.check_delete), mUtil.getIdToString(R.string.cancel), mUtil.getIdToString(R.string.ok), new DialogCallback() {
            @Override
            public void callback(int which, int num) {
                // The dialog is built with cancel before ok. Only which == 1 sends the request; 0
                // and any other value close without action.
                switch (which) {
                    case 0:
                        break;
                    case 1:
                        mParams.clear();
                        mParams.add(new BasicNameValuePair("no", no + ""));
                        mCobraHttpManager.memberPromotionLinkDeleteApp(mParams, new HttpCallback() {
                            @Override
                            public void callback(String response) {
                                try {
                                    JSONObject jObject = new JSONObject(response);
                                    int proc = jObject.getInt("proc");
                                    // proc 0 means the server deleted the record; the server's
                                    // "result" text is shown as a toast in both branches.
                                    if (proc == 0) {
                                        Toast.makeText(mContext, jObject.getString("result"), Toast.LENGTH_SHORT).show();
                                        // notifyDataSetChanged rebinds every row rather than only
                                        // the removed one. That refreshes the positions captured
                                        // by each row's delete listeners, which shift down by one
                                        // after the removal.
                                        mDatas.remove(index);
                                        notifyDataSetChanged();
                                    } else {
                                        Toast.makeText(mContext, jObject.getString("result"), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    // A reply that is not valid JSON or lacks "proc" or "result"
                                    // is only logged, and the list stays unchanged.
                                    e.printStackTrace();
                                }
                            }
                        });
                        break;
                }
            }
        });

    }

    /**
     * These interfaces belong to this class but are not used by it; the listener fields above take
     * CaptureAdapter's versions.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, CaptureData data, int position);
    }

    public interface OnFinishCheckListener {
        void onFinishCheck(int position);
    }

    public interface OnFinishScrollListener {
        void onFinishScroll(int position);
    }
}
