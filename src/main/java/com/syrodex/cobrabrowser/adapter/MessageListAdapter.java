/*
 * Binds a chat's messages to list rows, drawing each one as a bubble placed by sender. getView
 * reuses a row through the ViewHolder kept in its tag, then sets text, visibility, background,
 * alignment and widths from that row's MessageData. Because rows are recycled, both sender
 * branches set every view state they touch. Rows whose getWho() is "you" sit at the start with a
 * gray bubble, profile image and id. Other rows sit at the end in blue. A long press offers to
 * copy the message, and tapping the profile image opens SnsActivity for that sender.
 */
package com.syrodex.cobrabrowser.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syrodex.cobrabrowser.R;
import com.syrodex.cobrabrowser.activity.SnsActivity;
import com.syrodex.cobrabrowser.common.Global;
import com.syrodex.cobrabrowser.control.DialogCallback;
import com.syrodex.cobrabrowser.model.MessageData;
import com.syrodex.cobrabrowser.model.MessageRoomData;
import com.syrodex.cobrabrowser.util.NoticeUtil;
import com.syrodex.cobrabrowser.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class MessageListAdapter extends BaseAdapter {

    /**
     * Holder of the row being bound, reassigned on every getView call; the listeners capture the
     * final data rather than reading this field later.
     */
    private ViewHolder mViewHolder;

    private Context mContext;
    private LayoutInflater mInflater;

    private ArrayList<MessageData> mDatas;

    private ImageLoader mImageLoader;

    /**
     * The room these messages belong to; only its mins value is read, and it is passed to
     * SnsActivity when a profile is tapped.
     */
    private MessageRoomData mMessageRoomData;

    private NoticeUtil mNoticeUtil;
    private Util mUtil;


    /**
     * Keeps the caller's list itself rather than a copy, so changes the caller makes to it appear
     * once notifyDataSetChanged runs.
     */
    public MessageListAdapter(Context mContext, ArrayList<MessageData> mDatas, MessageRoomData mMessageRoomData) {
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
        this.mDatas = mDatas;
        mImageLoader = ImageLoader.getInstance();
        this.mMessageRoomData = mMessageRoomData;
        mNoticeUtil = new NoticeUtil(mContext);
        mUtil = new Util(mContext);
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so a row's id changes whenever messages are inserted before
        // it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final MessageData data = mDatas.get(position);
        if (convertView == null) {
            // Inflated with no parent, so the cell root's own layout_* attributes are not applied.
            convertView = mInflater.inflate(R.layout.message_list_cell, null);
            mViewHolder = new ViewHolder();
            mViewHolder.messageTv = convertView.findViewById(R.id.message_tv);
            mViewHolder.leftTimeTv = convertView.findViewById(R.id.left_time_tv);
            mViewHolder.rightTimeTv = convertView.findViewById(R.id.right_time_tv);
            mViewHolder.leftMessageIdTv = convertView.findViewById(R.id.left_message_id_tv);
            mViewHolder.leftMessageProfileIv = convertView.findViewById(R.id.left_message_profile_iv);

            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }


        mViewHolder.messageTv.setText(data.getMessage());

        mViewHolder.leftMessageIdTv.setText(data.getProfileId());

        // A new listener is attached on every bind so that it captures this row's data rather than
        // that of the row the view last showed.
        mViewHolder.messageTv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mNoticeUtil.customDialog(mUtil.getIdToString(R.string.check_copy), mUtil.getIdToString(R.string.cancel), mUtil.getIdToString(R.string.ok), new DialogCallback() {
                    @Override
                    public void callback(int proc, int position) {
                        switch (proc) {
                            // Only proc 1 copies; any other value leaves the clipboard untouched.
                            case 1:
                                ClipboardManager clipboardManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newPlainText("label", data.getMessage());
                                clipboardManager.setPrimaryClip(clip);
                                mNoticeUtil.showCustomToast(mUtil.getIdToString(R.string.success_copy), Toast.LENGTH_LONG);
                                break;
                        }
                    }
                });
                // Returning false leaves the long press unconsumed, so other handlers for it can
                // still run.
                return false;
            }
        });

        // 메세지 창 세팅
        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The margins are raw pixels, not dp, so their visual size depends on screen density.
        mLayoutParams.setMargins(10, 10, 10, 10);

        // getWho() must not be null here, since equals is called on it.
        if (data.getWho().equals("you")) {
            mViewHolder.leftMessageProfileIv.setVisibility(View.VISIBLE);
            mImageLoader.displayImage(data.getProfileImg(), mViewHolder.leftMessageProfileIv);
            mViewHolder.leftMessageProfileIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, SnsActivity.class);
                    intent.putExtra("mins", mMessageRoomData.getMins());
                    intent.putExtra("id", data.getProfileId());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    mContext.startActivity(intent);
                }
            });
            mViewHolder.leftMessageIdTv.setVisibility(View.VISIBLE);
            // For the other party, the time is shown on the right of the bubble; for the user's
            // own messages, it goes on the left.
            mViewHolder.rightTimeTv.setVisibility(View.VISIBLE);
            mViewHolder.leftTimeTv.setVisibility(View.GONE);
            mViewHolder.rightTimeTv.setText(data.getBeforeTime());
            mViewHolder.messageTv.setBackground(mContext.getResources().getDrawable(R.drawable.msg_box_style_gray));
            mLayoutParams.gravity = Gravity.START;
        } else {
            mViewHolder.leftMessageProfileIv.setVisibility(View.GONE);
            mViewHolder.leftMessageIdTv.setVisibility(View.GONE);
            mViewHolder.rightTimeTv.setVisibility(View.GONE);
            mViewHolder.leftTimeTv.setVisibility(View.VISIBLE);
            mViewHolder.leftTimeTv.setText(data.getBeforeTime());
            mLayoutParams.gravity = Gravity.END;
            mViewHolder.messageTv.setBackground(mContext.getResources().getDrawable(R.drawable.msg_box_style_blue));
        }
        mViewHolder.messageTv.setLayoutParams(mLayoutParams);
        // The time views are capped at a third of the screen and the bubble at two thirds; with
        // deviceWidth 1080 that is 360 and 720 pixels, and with 1000 it is 333 and 666 because of
        // integer division.
        mViewHolder.rightTimeTv.setMaxWidth(Global.deviceWidth / 3);
        mViewHolder.leftTimeTv.setMaxWidth(Global.deviceWidth / 3);
        mViewHolder.messageTv.setMaxWidth((Global.deviceWidth / 3) * 2);


        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        return convertView;
    }

    class ViewHolder {
        public TextView messageTv;
        public TextView leftTimeTv;
        public TextView rightTimeTv;
        public TextView leftMessageIdTv;
        public CircleImageView leftMessageProfileIv;

    }
}
