/*
 * Shows reward detail rows, each with an amount followed by the "원" suffix and a comment. When the
 * last row is bound, it reports that position to the scroll listener so the caller can react to
 * the end of the list. The list is the caller's own, so getItemCount reflects any change the
 * caller makes before notifying the adapter.
 */
package com.syrodex.cobrabrowser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syrodex.cobrabrowser.R;
import com.syrodex.cobrabrowser.model.CaptureData;
import com.syrodex.cobrabrowser.model.RewardDetailData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class RewardDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private OnItemClickListener mOnItemClickListener;
    private OnFinishCheckListener mOnFinishCheckListener;
    private OnFinishScrollListener mOnFinishScrollListener;

    private Context mContext;
    private ArrayList<RewardDetailData> mDatas;
    private ImageLoader mImageLoader;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void setOnFinishCheckListener(OnFinishCheckListener onFinishCheckListener) {
        mOnFinishCheckListener = onFinishCheckListener;
    }

    public void setOnFinishScrollListener(OnFinishScrollListener onFinishScrollListener) {
        mOnFinishScrollListener = onFinishScrollListener;
    }

    /**
     * The list is stored by reference, not copied.
     */
    public RewardDetailAdapter(Context context, ArrayList<RewardDetailData> data) {
        mContext = context;
        mDatas = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View cellView = LayoutInflater.from(parent.getContext()).inflate(R.layout.reward_detail_cell, parent, false);
        return new RewardDetailViewHolder(cellView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RewardDetailViewHolder) {
            RewardDetailViewHolder rewardDetailViewHolder = (RewardDetailViewHolder) holder;
            RewardDetailData data = mDatas.get(position);
            // The amount is joined to the suffix by string concatenation, so a coin value of 500
            // shows as "500원".
            rewardDetailViewHolder.rewardDetailCoinTv.setText(data.getCoin() + "원");
            rewardDetailViewHolder.rewardDetailCommentTv.setText(data.getComment());

            // This fires each time the final row is bound, including when it scrolls back into
            // view. For example, with 10 items it fires at position 9. An empty list never binds a
            // row, so it never fires. A null listener is skipped.
            if (position == getItemCount() - 1) {
                if (mOnFinishScrollListener != null) mOnFinishScrollListener.onFinishScroll(position);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Holds the two text views looked up once per inflated cell, so binding does not repeat
     * findViewById calls.
     */
    public class RewardDetailViewHolder extends RecyclerView.ViewHolder {
        private TextView rewardDetailCoinTv;
        private TextView rewardDetailCommentTv;

        public RewardDetailViewHolder(View itemView) {
            super(itemView);
            rewardDetailCoinTv = itemView.findViewById(R.id.reward_detail_coin_tv);
            rewardDetailCommentTv = itemView.findViewById(R.id.reward_detail_comment_tv);
        }
    }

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
