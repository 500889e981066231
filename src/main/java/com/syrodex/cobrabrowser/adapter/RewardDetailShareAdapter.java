/*
 * Binds a list of RewardDetailShareData rows into a RecyclerView, each row showing a short code,
 * visit count, click count and amount. Rows whose share-view flag is 1 are tinted with the app
 * colour and made clickable; other rows are black and inert. A click either offers a store update,
 * when the global update flag is set, or asks the server for the share rules of that row's short
 * code. The reply fills the adapter's shared share-deny fields, and then either one blocking
 * dialog is shown or the capture share screen is opened with the share URL, image path and rule
 * texts. Binding the last position notifies an optional scroll listener.
 */
package com.syrodex.cobrabrowser.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.syrodex.cobrabrowser.R;
import com.syrodex.cobrabrowser.activity.CaptureShareActivity;
import com.syrodex.cobrabrowser.common.Global;
import com.syrodex.cobrabrowser.control.CobraHttpManager;
import com.syrodex.cobrabrowser.control.DialogCallback;
import com.syrodex.cobrabrowser.control.HttpCallback;
import com.syrodex.cobrabrowser.model.CaptureData;
import com.syrodex.cobrabrowser.model.RewardDetailShareData;
import com.syrodex.cobrabrowser.util.NoticeUtil;
import com.syrodex.cobrabrowser.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class RewardDetailShareAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;

    private Util mUtil;
    /**
     * Backing list, kept by reference, so changes the caller makes to it show up after the caller
     * notifies the adapter.
     */
    private ArrayList<RewardDetailShareData> mDatas;
    private ImageLoader mImageLoader;

    private OnItemClickListener mOnItemClickListener;
    private NoticeUtil mNoticeUtil;
    private CobraHttpManager mCobraHttpManager;
    private ArrayList<NameValuePair> mParams;

    /**
     * Share-deny flags from the most recent rule reply: -1 means no reply has set them yet, and 1
     * means sharing is blocked for that reason. They belong to the adapter rather than to a row,
     * so a reply for one row overwrites the values left by an earlier click on another row.
     */
    private int mShareDenyMember = -1;
    private int mShareDenyHost = -1;
    private int mShareDenyScheme = -1;
    private int mShareDenyTitle = -1;

    /**
     * Dialog texts paired with each deny flag. The member, host and scheme texts fall back to
     * string resources when the server sends null, while the title text falls back to empty text.
     */
    private String mShareDenyMemberNotice;
    private String mShareDenyHostNotice;
    private String mShareDenySchemeNotice;
    private String mShareDenyTitleNotice;

    /**
     * Rule texts from the last successful reply, passed on to the capture share screen.
     */
    private String mRuleTable;
    private String mCpmRuleContent;

    private OnFinishCheckListener mOnFinishCheckListener;
    /**
     * Called from onBindViewHolder each time the last position is bound.
     */
    private OnFinishScrollListener mOnFinishScrollListener;

    /**
     * Keeps the list reference and builds the HTTP manager and the dialog and string helpers that
     * the row click handler uses.
     */
    public RewardDetailShareAdapter(Context context, ArrayList<RewardDetailShareData> data) {
        this.mContext = context;
        this.mDatas = data;

        mCobraHttpManager = new CobraHttpManager(context);
        mParams = new ArrayList<>();

        mNoticeUtil = new NoticeUtil(mContext);
        mUtil = new Util(mContext);

    }

    public interface OnItemClickListener {
        void onItemClick(View v, CaptureData data, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public interface OnFinishCheckListener {
        void onFinishCheck(int position);
    }

    public void setOnFinishCheckListener(OnFinishCheckListener listener) {
        mOnFinishCheckListener = listener;
    }

    /**
     * Receives the position of the last row whenever that row is bound.
     */
    public interface OnFinishScrollListener {
        void onFinishScroll(int position);
    }

    public void setOnFinishScrollListener(OnFinishScrollListener listener) {
        mOnFinishScrollListener = listener;
    }

    /**
     * Every row uses the same cell layout, so viewType is ignored.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.reward_detail_share_cell, parent, false);
        return new RewardDetailShareViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Only this adapter's own holder type is bound; any other holder is left as it is.
        if(holder instanceof RewardDetailShareViewHolder) {

            RewardDetailShareViewHolder rewardDetailShareViewHolder = (RewardDetailShareViewHolder) holder;
            final RewardDetailShareData curData = mDatas.get(position);

            // Four columns in cell order: short code, visit count, click count and amount.
            rewardDetailShareViewHolder.rewardDetailShare1Tv.setText(curData.getShortCode());
            rewardDetailShareViewHolder.rewardDetailShare2Tv.setText(curData.getVisitCount());
            rewardDetailShareViewHolder.rewardDetailShare3Tv.setText(curData.getClickCount());
            rewardDetailShareViewHolder.rewardDetailShare4Tv.setText(curData.getAmount());

            // The share-view flag arrives as text and is parsed here, so a null or non-numeric
            // value throws NumberFormatException during binding. A value of 1 makes the row
            // active, with the app colour and a click handler; any other number takes the black,
            // inert branch.
            if(Integer.valueOf(curData.getShareView()) == 1) {
                rewardDetailShareViewHolder.rewardDetailShare1Tv.setTextColor(mContext.getResources().getColor(R.color.app_color));
                rewardDetailShareViewHolder.rewardDetailShare2Tv.setTextColor(mContext.getResources().getColor(R.color.app_color));
                rewardDetailShareViewHolder.rewardDetailShare3Tv.setTextColor(mContext.getResources().getColor(R.color.app_color));
                rewardDetailShareViewHolder.rewardDetailShare4Tv.setTextColor(mContext.getResources().getColor(R.color.app_color));
                // A new listener is attached on every bind. It replaces whatever the recycled row
                // held and captures curData for this position.
                rewardDetailShareViewHolder.rewardDetailShareLl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When the global update flag is 1, the share request is never sent and
                        // the user is only offered the store page.
                        if (Global.androidUpdateCheck == 1) {
                            mNoticeUtil.customDialog(mUtil.getIdToString(R.string.update_new_version), mUtil.getIdToString(R.string.cancel),
                                    mUtil.getIdToString(R.string.update_move), new DialogCallback() {
                                        @Override
                                        public void callback(int status, int position) {
                                            // Status 0 does nothing; status 1 opens the app's
                                            // store listing through a market URI.
                                            switch (status) {
                                                case 0:
                                                    break;
                                                case 1:
                                                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.syrodex.cobrabrowser"));
                                                    mContext.startActivity(i);
                                                    break;
                                            }
                                        }
                                    });
                        } else {
                            // A fresh parameter list is built for each click, carrying the row's
                            // short code under the key sc.
                            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                            params.add(new BasicNameValuePair("sc",  curData.getShortCode()));
                            mCobraHttpManager.getCaptureShareRuleApp(params, new HttpCallback() {
                                @Override
                                public void callback(String json) {

                                    try {
                                        final JSONObject jsonObject = new JSONObject(json);
                                        final int proc = jsonObject.getInt("proc");

                                        // Any proc value other than 0 is ignored with no message.
                                        // A missing key or malformed JSON anywhere in this block
                                        // ends up in the catch below, which tells the user the
                                        // information could not be loaded.
                                        if(proc == 0) {
                                            // Each deny block arrives as a nested JSON object
                                            // encoded as a string, so it is parsed a second time.
                                            // A missing flag makes getInt throw, which lands in
                                            // the catch; a null notice uses the fallback text.
                                            JSONObject shareDenyJsonObject = new JSONObject(jsonObject.getString("share_deny_member"));
                                            mShareDenyMember = shareDenyJsonObject.getInt("share_deny_member");
                                            if(!shareDenyJsonObject.isNull("share_deny_member_notice")) {
                                                mShareDenyMemberNotice = shareDenyJsonObject.getString("share_deny_member_notice");
                                            } else {
                                                mShareDenyMemberNotice = mUtil.getIdToString(R.string.block_share_member);
                                            }


                                            shareDenyJsonObject = new JSONObject(jsonObject.getString("share_deny_host"));
                                            mShareDenyHost = shareDenyJsonObject.getInt("share_deny_host");
                                            if(!shareDenyJsonObject.isNull("share_deny_host_notice")) {
                                                mShareDenyHostNotice = shareDenyJsonObject.getString("share_deny_host_notice");
                                            } else {
                                                mShareDenyHostNotice = mUtil.getIdToString(R.string.block_share_url);
                                            }


                                            // Unlike the other three notices, a null title notice
                                            // becomes empty text, so the title dialog then shows
                                            // no message.
                                            shareDenyJsonObject = new JSONObject(jsonObject.getString("share_deny_title"));
                                            mShareDenyTitle = shareDenyJsonObject.getInt("share_deny_title");
                                            if(!shareDenyJsonObject.isNull("share_deny_title_notice")) {
                                                mShareDenyTitleNotice = shareDenyJsonObject.getString("share_deny_title_notice");
                                            } else {
                                                mShareDenyTitleNotice = "";
                                            }


                                            shareDenyJsonObject = new JSONObject(jsonObject.getString("share_deny_scheme"));

                                            mShareDenyScheme = shareDenyJsonObject.getInt("share_deny_scheme");
                                            if(!shareDenyJsonObject.isNull("share_deny_scheme_notice")) {
                                                mShareDenySchemeNotice = shareDenyJsonObject.getString("share_deny_scheme_notice");
                                            } else {
                                                mShareDenySchemeNotice = mUtil.getIdToString(R.string.block_share_scheme);
                                            }

                                            // The value of rule_title is discarded, but reading it
                                            // still sends a reply without that key to the catch.
                                            jsonObject.getString("rule_title");
                                            mCpmRuleContent = jsonObject.getString("rule");
                                            mRuleTable = jsonObject.getString("rule_table");

                                            // Checks run in a fixed order: host, member, title,
                                            // scheme. Only the first flag equal to 1 gets a
                                            // dialog. For example, host 0, member 1 and title 1
                                            // shows only the member notice. Each dialog callback
                                            // is empty, so dismissing the dialog ends the flow.
                                            if(mShareDenyHost == 1) {
                                                mNoticeUtil.customDialog(mShareDenyHostNotice, "", mUtil.getIdToString(R.string.ok), new DialogCallback() {
                                                    @Override
                                                    public void callback(int status, int position) {

                                                    }
                                                });

                                            } else if(mShareDenyMember == 1) {
                                                mNoticeUtil.customDialog(mShareDenyMemberNotice, "", mUtil.getIdToString(R.string.ok), new DialogCallback() {
                                                    @Override
                                                    public void callback(int status, int position) {

                                                    }
                                                });
                                            } else if(mShareDenyTitle == 1) {
                                                mNoticeUtil.customDialog(mShareDenyTitleNotice, "", mUtil.getIdToString(R.string.ok), new DialogCallback() {
                                                    @Override
                                                    public void callback(int status, int position) {

                                                    }
                                                });
                                            } else if(mShareDenyScheme == 1) {
                                                mNoticeUtil.customDialog(mShareDenySchemeNotice, "", mUtil.getIdToString(R.string.ok), new DialogCallback() {
                                                    @Override
                                                    public void callback(int status, int position) {

                                                    }
                                                });
                                            } else if(mShareDenyHost == -1 || mShareDenyMember == -1 || mShareDenyScheme == -1 || mShareDenyTitle == -1) {
                                                mNoticeUtil.customDialog(mUtil.getIdToString(R.string.failed_infomation), "", mUtil.getIdToString(R.string.ok), new DialogCallback() {
                                                    @Override
                                                    public void callback(int status, int position) {

                                                    }
                                                });
                                            } else {
                                                // Reached when every flag is something other than 1
                                                // or -1, for example all 0. share_url and
                                                // capture_image_path are read only now, so a reply
                                                // missing either key lands in the catch before any
                                                // screen opens. kind is always 1 from this adapter.
                                                Intent captureShareIntent = new Intent(mContext, CaptureShareActivity.class);
                                                captureShareIntent.putExtra("share_url", jsonObject.getString("share_url"));
                                                captureShareIntent.putExtra("bitmap", jsonObject.getString("capture_image_path"));
                                                captureShareIntent.putExtra("kind", 1);
                                                captureShareIntent.putExtra("rule", mRuleTable);
                                                captureShareIntent.putExtra("cpm_rule", mCpmRuleContent);


                                                mContext.startActivity(captureShareIntent);
                                            }


                                        }
                                    } catch (Exception e) {
                                        // This catch covers JSON errors and anything else thrown
                                        // above, including from startActivity. The user sees only
                                        // a short failure toast.
                                        e.printStackTrace();
                                        mNoticeUtil.showCustomToast(mUtil.getIdToString(R.string.failed_infomation), Toast.LENGTH_SHORT);
                                    }
                                }
                            });


                        }
                    }
                });
            } else {
                // Inactive rows are drawn black and lose any click handler left by a recycled
                // active row. Without clearing it, a tap would request rules for the old row's
                // short code.
                rewardDetailShareViewHolder.rewardDetailShare1Tv.setTextColor(mContext.getResources().getColor(R.color.black));
                rewardDetailShareViewHolder.rewardDetailShare2Tv.setTextColor(mContext.getResources().getColor(R.color.black));
                rewardDetailShareViewHolder.rewardDetailShare3Tv.setTextColor(mContext.getResources().getColor(R.color.black));
                rewardDetailShareViewHolder.rewardDetailShare4Tv.setTextColor(mContext.getResources().getColor(R.color.black));
                rewardDetailShareViewHolder.rewardDetailShareLl.setOnClickListener(null);
            }

            // Fires on every bind of the final position, which can repeat when that row is
            // rebound; with an empty list it never fires.
            if (position == getItemCount() - 1) {
                if (mOnFinishScrollListener != null) {
                    mOnFinishScrollListener.onFinishScroll(position);
                }
            }

        }
    }

    @Override
    public int getItemCount() {
        // The count follows the list reference given to the constructor.
        return mDatas.size();
    }

    /**
     * Holds the cell's four text views and its clickable row layout, looked up once when the
     * holder is created.
     */
    public class RewardDetailShareViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout rewardDetailShareLl;
        private TextView rewardDetailShare1Tv;
        private TextView rewardDetailShare2Tv;
        private TextView rewardDetailShare3Tv;
        private TextView rewardDetailShare4Tv;


        public RewardDetailShareViewHolder(View itemView) {
            super(itemView);
            rewardDetailShare1Tv = itemView.findViewById(R.id.reward_detail_share_1_tv);
            rewardDetailShare2Tv = itemView.findViewById(R.id.reward_detail_share_2_tv);
            rewardDetailShare3Tv = itemView.findViewById(R.id.reward_detail_share_3_tv);
            rewardDetailShare4Tv = itemView.findViewById(R.id.reward_detail_share_4_tv);

            rewardDetailShareLl = itemView.findViewById(R.id.reward_detail_share_ll);

        }
    }

}
