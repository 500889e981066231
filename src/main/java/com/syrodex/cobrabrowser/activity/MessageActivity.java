/*
 * Shows one message room: it loads the room's messages from the server, pages in earlier ones when
 * the list is scrolled to its top, sends new messages, and lets the user leave or report the room.
 * The room arrives as a serialized MessageRoomData under the "data" extra, and its mins value is
 * sent with every request. All requests go through one CobraHttpManager and share the mParams
 * list, which is cleared and refilled before each call. Replies are JSON whose "proc" field picks
 * the branch: 0 handles the payload, and -29 logs out where checked. mMessageDatas backs the
 * adapter; addItem inserts at its front, while newMessage (after a send or a broadcast) appends to
 * its end.
 */
package com.syrodex.cobrabrowser.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.syrodex.cobrabrowser.R;
import com.syrodex.cobrabrowser.adapter.MessageListAdapter;
import com.syrodex.cobrabrowser.common.Global;
import com.syrodex.cobrabrowser.control.CobraHttpManager;
import com.syrodex.cobrabrowser.control.DialogCallback;
import com.syrodex.cobrabrowser.control.HttpCallback;
import com.syrodex.cobrabrowser.model.MessageData;
import com.syrodex.cobrabrowser.model.MessageRoomData;
import com.syrodex.cobrabrowser.util.NoticeUtil;
import com.syrodex.cobrabrowser.util.Util;

import java.util.ArrayList;
import java.util.Timer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MessageActivity extends AppCompatActivity implements View.OnClickListener
{
    private ImageButton mMessageSendIb; //전송 버튼
    private EditText mMessageEt; //익명 쪽지 내용
    private ListView mMessageLv; //쪽지 리스트
    private TextView mMessageIdTv; //익명 쪽지 id
    private ImageButton mMessageCancelBt; //익명 쪽지 취소 버튼

    private ImageButton mMessageEtcIb; //익명 쪽지 기타 버튼

    private CobraHttpManager mCobraHttpManager;
    /**
     * Shared by every request in this class, so each call clears it first and then adds only the
     * pairs that request needs.
     */
    private ArrayList<NameValuePair> mParams;
    /**
     * Backs the adapter directly, so rows are added to this list in place and the adapter is then
     * only notified.
     */
    private ArrayList<MessageData> mMessageDatas;

    private MessageListAdapter mMessageListAdapter;
    /**
     * Guards addItem: true while a top page is loading, and true for good once a page comes back
     * with 29 or fewer messages.
     */
    boolean mLockListView;

    private MessageRoomData mMessageRoomData;

    private NoticeUtil mNoticeUtil;
    private Util mUtil;

    private String mMins;

    private BroadcastReceiver mReceiver;

    private Timer mTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        mParams = new ArrayList<>();
        mCobraHttpManager = new CobraHttpManager(this);
        mMessageDatas = new ArrayList<>();

        mNoticeUtil = new NoticeUtil(this);
        mUtil = new Util(this);

        mMessageCancelBt = findViewById(R.id.message_cancel_bt);
        mMessageCancelBt.setOnClickListener(this);

        mMessageEtcIb = findViewById(R.id.message_etc_ib);
        mMessageEtcIb.setOnClickListener(this);

        mMessageIdTv = findViewById(R.id.message_id_tv);
        mMessageLv = findViewById(R.id.message_lv);

        mMessageEt = findViewById(R.id.message_et);
        hideKeyboard();

        mMessageSendIb = findViewById(R.id.message_send_ib);
        mMessageSendIb.setOnClickListener(this);

        mLockListView = false;

        // The room must be supplied under "data"; the next line reads its id at once.
        mMessageRoomData = (MessageRoomData) getIntent().getSerializableExtra("data");

        mMessageIdTv.setText(mMessageRoomData.getId());

        mMessageLv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                //스크롤 할때 가장 첫번째 줄 위로 올라갈때
                if (totalItemCount > visibleItemCount && firstVisibleItem == 0)
                {
                    // onScroll is called many times during one gesture, so the lock keeps a single
                    // request in flight.
                    if(!mLockListView)
                    {
                        addItem();
                    }
                }
            }
        });

        mParams.clear();
        // The first load sends only mins, with no position pair, unlike addItem and newMessage.
        mParams.add(new BasicNameValuePair("mins", mMessageRoomData.getMins()));
        mCobraHttpManager.messageGetApp(mParams, new HttpCallback() {
            @Override
            public void callback(String result)
            {
                mMessageDatas.clear();

                try
                {
                    JSONObject jsonObject = new JSONObject(result);

                    int flag = jsonObject.getInt("proc");

                    if(flag == 0)
                    {
                        // The server sends the text "null" instead of an array when there are no
                        // messages; the adapter is then left unset and newMessage creates it
                        // later.
                        if(!jsonObject.getString("message_info").equals("null"))
                        {
                            JSONArray jsonArray = jsonObject.getJSONArray("message_info");

                            for (int i = 0; i < jsonArray.length(); i++)
                            {
                                JSONObject temp = (JSONObject) jsonArray.get(i);

                                mMessageDatas.add(new MessageData(temp));
                            }

                            mMessageListAdapter = new MessageListAdapter(MessageActivity.this, mMessageDatas, mMessageRoomData);
                            mMessageLv.setAdapter(mMessageListAdapter);
                            // Selects the last row so the screen opens at the end of the
                            // conversation.
                            mMessageLv.setSelection(mMessageListAdapter.getCount() - 1);
                        }
                    }
                    else if(flag == -29)
                    {
                        // A proc of -29 ends the session through Global.logout instead of showing
                        // messages.
                        Global.logout();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        IntentFilter itf = new IntentFilter();
        itf.addAction("com.syrodex.cobrabrowser.SEND_BROAD_CAST");
        mReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // A broadcast without an "act" extra throws here, so senders must set it. Only
                // "message_reload" triggers a fetch, always for this screen's room, since the
                // fetched messages are appended to its list.
                if(intent.getStringExtra("act").equals("message_reload"))
                {
                    newMessage(mMessageRoomData.getMins());
                }
            }
        };
        // Registered once in onCreate and unregistered in onDestroy, so reloads still arrive after
        // the screen is left and shown again. The try block in onDestroy absorbs the exception
        // when the receiver is not registered.
        registerReceiver(mReceiver, itf);
    }

    private void hideKeyboard()//키보드 숨기기
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the input field's window token to dismiss the soft keyboard when the screen opens.
        imm.hideSoftInputFromWindow(mMessageEt.getWindowToken(), 0);
    }

    @Override
    public void onClick(View view)
    {
        // Views are matched by identity, since all three buttons share this listener.
        if(view == mMessageSendIb)
        {
            sendMessage(mMessageSendIb);
        }
        else if(view == mMessageCancelBt)
        {
            finish();
        }
        else if(view == mMessageEtcIb)
        {
            // The order of these entries sets the positions tested below: 0 leaves the room, 1
            // reports it.
            String[] items =
                    {
                            mUtil.getIdToString(R.string.out), //나가기
                            mUtil.getIdToString(R.string.report) //신고하기
                    };

            mNoticeUtil.customListDialog(items, new DialogCallback() {
                @Override
                public void callback(int flag, int position)
                {
                    // Only flag 1 acts on the chosen position; any other flag closes the dialog
                    // with no request.
                    if (flag == 1)
                    {
                        if (position == 0) //나가기
                        {
                            mParams.clear();
                            mParams.add(new BasicNameValuePair("mins", mMessageRoomData.getMins()));
                            mCobraHttpManager.messageExitApp(mParams, new HttpCallback() {
                                @Override
                                public void callback(String result) {
                                    try
                                    {
                                        JSONObject jsonObject = new JSONObject(result);

                                        // Only proc 0 shows the server's "result" text and closes
                                        // the screen; any other code leaves it open with no
                                        // message.
                                        if (jsonObject.getInt("proc") == 0)
                                        {
                                            mNoticeUtil.showCustomToast(jsonObject.getString("result"), Toast.LENGTH_SHORT);
                                            finish();
                                        }
                                    } catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                        else if (position == 1) //신고하기
                        {
                            abuse(mMessageRoomData.getMins());
                        }
                    }
                }
            });
        }
    }

    private void abuse(String mins)
    {
        // Loaded before the dialog so the callback can send the abuse_array entry at the chosen
        // position as the "why" value.
        final String[] abuseArr = getResources().getStringArray(R.array.abuse_array);

        mNoticeUtil.abuseDialog(new DialogCallback() {
            @Override
            public void callback(int flag, int position) {
                if (flag == 1) {
                    mParams.clear();
                    mParams.add(new BasicNameValuePair("why", abuseArr[position]));
                    mParams.add(new BasicNameValuePair("mins", mins));
                    mCobraHttpManager.abuseMessageApp(mParams, new HttpCallback() {
                        @Override
                        public void callback(String result) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);

                                if (jsonObject.getInt("proc") == 0) {
                                    mNoticeUtil.showCustomToast(mUtil.getIdToString(R.string.success_report), Toast.LENGTH_SHORT);
                                    // Runs only after a proc 0 reply, right after the success
                                    // toast.
                                    Global.dialogFinish();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }

    private void addItem()
    {
        mLockListView = true;

        mParams.clear();
        mParams.add(new BasicNameValuePair("top_scroll", "1"));
        // The message number of the current first row is sent as top_mp, together with top_scroll,
        // to ask for the page before it.
        mParams.add(new BasicNameValuePair("top_mp", mMessageDatas.get(0).getMessageNo()));
        mParams.add(new BasicNameValuePair("mins", mMessageRoomData.getMins()));
        mCobraHttpManager.messageGetApp(mParams, new HttpCallback() {
            @Override
            public void callback(String result)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(result);

                    int flag = jsonObject.getInt("proc");

                    if(flag == 0)
                    {
                        if(!jsonObject.getString("top_message_info").equals("null"))
                        {
                            JSONArray jsonArray = jsonObject.getJSONArray("top_message_info");

                            // Walks the reply backwards, inserting each item at index 0, so the
                            // block keeps its reply order at the front. With reply [a,b,c] and
                            // list [x,y]: c gives [c,x,y], b gives [b,c,x,y], a gives [a,b,c,x,y].
                            for (int i = (jsonArray.length() - 1); i >= 0; i--)
                            {
                                JSONObject temp = (JSONObject) jsonArray.get(i);

                                mMessageDatas.add(0, new MessageData(temp));
                            }

                            mMessageListAdapter.notifyDataSetChanged();
                            // Selects the last inserted row (index 2 in the example), so the view
                            // stays just above the row that was on top before the load.
                            mMessageLv.setSelection(jsonArray.length() - 1);

                            // A count of 30 or more reopens paging; 29 or fewer leaves it locked,
                            // so no further top loads run on this screen.
                            if(jsonObject.getInt("top_message_count") > 29)
                            {
                                mLockListView = false;
                            }
                        }
                    }
                    else if(flag == -29)
                    {
                        Global.logout();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    private void sendMessage(final ImageButton button)
    {
        // Accepts 1 to 200 characters; an empty text or one of 201 characters only shows the
        // validation toast.
        if (mMessageEt.getText().toString().isEmpty() || mMessageEt.getText().toString().length() > 200)
        {
            mNoticeUtil.showCustomToast(mUtil.getIdToString(R.string.validation_introduce), Toast.LENGTH_SHORT);
        }
        else
        {
            // Disabled to stop double sends until the reply arrives.
            button.setEnabled(false);
            mParams.clear();
            mParams.add(new BasicNameValuePair("mssg", mMessageEt.getText().toString()));
            mParams.add(new BasicNameValuePair("mins", mMessageRoomData.getMins()));
            mCobraHttpManager.messageSendApp(mParams, new HttpCallback() {
                @Override
                public void callback(String result)
                {
                    // Re-enabled as soon as any reply arrives, before parsing, so a bad or failing
                    // reply does not leave the button disabled.
                    button.setEnabled(true);
                    try
                    {
                        JSONObject jsonObject = new JSONObject(result);
                        int flag = jsonObject.getInt("proc");

                        if (flag == 0)
                        {
                            // The input is cleared only on proc 0, and newMessage then loads the
                            // sent message together with any others after the last row.
                            mMessageEt.setText("");

                            newMessage(mMessageRoomData.getMins());
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        try
        {
            // Pairs with registerReceiver in onCreate; the catch absorbs the exception Android
            // throws for a receiver that is not registered.
            unregisterReceiver(mReceiver);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void newMessage(String mins)
    {
        mParams.clear();

        // With an empty list no mp is sent, so the request matches the first load in onCreate.
        if(mMessageDatas.size() != 0)
        {
            // The last row's message number is sent as mp, and the reply's rows are appended after
            // it in reply order.
            mParams.add(new BasicNameValuePair("mp", mMessageDatas.get(mMessageDatas.size() - 1).getMessageNo()));
        }

        mParams.add(new BasicNameValuePair("mins", mins));
        mCobraHttpManager.messageGetApp(mParams, new HttpCallback() {
            @Override
            public void callback(String result)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(result);

                    int flag = jsonObject.getInt("proc");

                    if(flag == 0)
                    {
                        if(!jsonObject.getString("message_info").equals("null"))
                        {
                            JSONArray jsonArray = jsonObject.getJSONArray("message_info");

                            for (int i = 0; i < jsonArray.length(); i++)
                            {
                                JSONObject temp = (JSONObject) jsonArray.get(i);

                                mMessageDatas.add(new MessageData(temp));
                            }

                            // The adapter is still null when the first load returned "null" or has
                            // not returned yet, so the first rows create and attach it here.
                            if(mMessageListAdapter == null)
                            {
                                mMessageListAdapter = new MessageListAdapter(MessageActivity.this, mMessageDatas, mMessageRoomData);
                                mMessageLv.setAdapter(mMessageListAdapter);
                            }
                            else
                            {
                                mMessageListAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    else if(flag == -29)
                    {
                        Global.logout();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }
}
