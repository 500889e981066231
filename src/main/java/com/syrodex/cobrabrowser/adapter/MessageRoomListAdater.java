/*
 * Shows the user's message rooms as list rows and handles each room's side menu. getView binds a
 * recycled row's image, id, text and relative time from MessageRoomData. Tapping a row opens
 * MessageActivity with the whole room, and the side button shows an out/report list. Leaving posts
 * the room's mins to the server; on a proc 0 reply, it shows the reply's result text and drops the
 * room from the caller's list. Reporting goes through abuse, which asks for a reason first. Both
 * requests reuse the one mParams list, clearing it before each fill.
 */
package com.syrodex.cobrabrowser.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syrodex.cobrabrowser.R;
import com.syrodex.cobrabrowser.activity.MessageActivity;
import com.syrodex.cobrabrowser.common.Global;
import com.syrodex.cobrabrowser.control.CobraHttpManager;
import com.syrodex.cobrabrowser.control.DialogCallback;
import com.syrodex.cobrabrowser.control.HttpCallback;
import com.syrodex.cobrabrowser.model.MessageRoomData;
import com.syrodex.cobrabrowser.util.NoticeUtil;
import com.syrodex.cobrabrowser.util.Util;
import com.hendraanggrian.widget.SocialTextView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MessageRoomListAdater extends BaseAdapter {

    private ViewHolder mViewHolder;

    private Context mContext;
    private LayoutInflater mInflater;

    private ArrayList<MessageRoomData> mDatas;
    private ImageLoader mImageLoader;

    /**
     * One HTTP manager per adapter, shared by the exit and report requests.
     */
    private CobraHttpManager mCobraHttpManager;
    /**
     * Request parameters shared by every request this adapter sends; they are rebuilt from empty
     * each time.
     */
    private ArrayList<NameValuePair> mParams;
    private NoticeUtil mNoticeUtil;
    private Util mUtil;

    public MessageRoomListAdater(Context mContext, ArrayList<MessageRoomData> mDatas) {
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
        // The caller's list is kept itself, so a room removed after leaving also disappears from
        // the caller's list.
        this.mDatas = mDatas;

        mImageLoader = ImageLoader.getInstance();
        mParams = new ArrayList<>();
        mCobraHttpManager = new CobraHttpManager(mContext);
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
        // The id is the position, so it does not follow a room once earlier rooms are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final MessageRoomData data = mDatas.get(position);
        if (convertView == null) {
            // Inflated with no parent, so the cell root's layout_* attributes are ignored.
            convertView = mInflater.inflate(R.layout.room_list_cell, null);
            mViewHolder = new ViewHolder();
            mViewHolder.messageRoomIv = convertView.findViewById(R.id.message_room_profile_iv);
            mViewHolder.messageRoomTv = convertView.findViewById(R.id.message_room_id_iv);
            mViewHolder.messageRoomHashTv = convertView.findViewById(R.id.message_room_tv);
            mViewHolder.messageRoomLeftTimeTv = convertView.findViewById(R.id.message_room_left_time_tv);
            mViewHolder.messageRoomFollowCountTv = convertView.findViewById(R.id.message_room_follow_count_tv);
            mViewHolder.messageRoomListEtcIb = convertView.findViewById(R.id.message_room_list_etc_ib);


            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        // The image is loaded on every bind, so a recycled row's old picture is replaced with this
        // room's picture.
        mImageLoader.displayImage(data.getProfileImg(), mViewHolder.messageRoomIv);
        mViewHolder.messageRoomTv.setText(data.getId());
        mViewHolder.messageRoomHashTv.setText(data.getMessage());
        mViewHolder.messageRoomLeftTimeTv.setText(data.getBeforeTime());


        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MessageActivity.class);
                // The whole room object is passed as an extra, so MessageActivity gets its mins
                // and other fields without another lookup.
                intent.putExtra("data", data);
                mContext.startActivity(intent);
            }
        });

        mViewHolder.messageRoomListEtcIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu order fixes the meaning of which: index 0 leaves the room and index 1
                // reports it.
                String[] menu = new String[]{mUtil.getIdToString(R.string.out), mUtil.getIdToString(R.string.report)};
                mNoticeUtil.customListDialog(menu, new DialogCallback() {
                    @Override
                    public void callback(int proc, int which) {
                        // Only proc 1 acts; which is then the index of the chosen menu entry.
                        switch (proc) {
                            case 1:
                                switch (which) {
                                    case 0:
                                        // Cleared first because the same list may still hold
                                        // parameters from an earlier exit or report.
                                        mParams.clear();
                                        mParams.add(new BasicNameValuePair("mins", data.getMins()));
                                        mCobraHttpManager.messageExitApp(mParams, new HttpCallback() {
                                            @Override
                                            public void callback(String result) {
                                                try {
                                                    // A reply that is not JSON, or lacks proc or result,
                                                    // throws and is only printed; no toast appears and
                                                    // the list stays unchanged.
                                                    JSONObject json = new JSONObject(result);
                                                    // Any proc other than 0 leaves the room in the list
                                                    // and shows nothing.
                                                    if (json.getInt("proc") == 0) {
                                                        mNoticeUtil.showCustomToast(json.getString("result"), Toast.LENGTH_SHORT);
                                                        // 메세지 방 지우기: by the room itself, since the rows may have moved since the tap
                                                        mDatas.remove(data);
                                                        // This redraws the rows, so removing, for example,
                                                        // the second of three rooms leaves two rows.
                                                        notifyDataSetChanged();
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                        break;
                                    case 1:
                                        abuse(data.getMins());
                                        break;
                                }
                                break;
                        }
                    }
                });
            }
        });

        return convertView;
    }

    /**
     * Asks for a report reason for the room identified by mins, and once one is picked, sends it
     * to the server. The reason text itself is sent, taken from the abuse_array resource. On a
     * proc 0 reply, it shows a success toast and then calls Global.dialogFinish(). A reply that
     * cannot be parsed is only printed.
     */
    private void abuse(final String mins) {
        final String[] abuseArr = mContext.getResources().getStringArray(R.array.abuse_array);
        mNoticeUtil.abuseDialog(new DialogCallback() {
            @Override
            public void callback(int proc, int position) {
                // Only proc 1 sends a report; any other value sends nothing.
                switch (proc) {
                    case 1:
                        mParams.clear();
                        // position indexes abuseArr, so the dialog must report an index within
                        // that array.
                        mParams.add(new BasicNameValuePair("why", abuseArr[position]));
                        mParams.add(new BasicNameValuePair("mins", mins));
                        mCobraHttpManager.abuseMessageApp(mParams, new HttpCallback() {
                            @Override
                            public void callback(String result) {
                                try {
                                    JSONObject json = new JSONObject(result);
                                    if (json.getInt("proc") == 0) {
                                        mNoticeUtil.showCustomToast(mUtil.getIdToString(R.string.success_report), Toast.LENGTH_SHORT);
                                        // This runs only after a proc 0 reply; a failed report
                                        // leaves things as they are.
                                        Global.dialogFinish();
                                    }
                                } catch (Exception e) {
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
     * Views of one room row, looked up once at inflation and reused when the row is recycled.
     */
    class ViewHolder {
        public ImageView messageRoomIv;
        public TextView messageRoomTv;
        public SocialTextView messageRoomHashTv;
        public TextView messageRoomLeftTimeTv;
        public TextView messageRoomFollowCountTv;
        public ImageButton messageRoomListEtcIb;
    }
}
