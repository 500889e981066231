/*
 * Lists the user's message rooms, fetching them from the server each time the screen starts and
 * whenever a "message_reload" broadcast arrives. getItem replaces the contents of
 * mMessageRoomDatas with the reply's rows, creates the adapter the first time rows exist and later
 * only notifies it. Pull to refresh restarts the activity with its own intent. The toolbar home
 * button and the back key both return RESULT_OK with "result" set to "ok" and then finish.
 */
package com.syrodex.cobrabrowser.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syrodex.cobrabrowser.R;
import com.syrodex.cobrabrowser.adapter.MessageRoomListAdater;
import com.syrodex.cobrabrowser.common.Global;
import com.syrodex.cobrabrowser.control.CobraHttpManager;
import com.syrodex.cobrabrowser.control.HttpCallback;
import com.syrodex.cobrabrowser.model.MessageRoomData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MessageRoomActivity extends AppCompatActivity implements View.OnClickListener
{
    private ListView mMessageRoomLv;

    private ImageLoader mImageLoader;

    private ArrayList<MessageRoomData> mMessageRoomDatas;
    private ArrayList<NameValuePair> mParams;

    private MessageRoomListAdater mMessageRoomListAdater;

    private CobraHttpManager mCobraHttpManager;

    private SwipeRefreshLayout mMessageReloadSl;

    private BroadcastReceiver mReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_room);

        mMessageRoomLv = findViewById(R.id.message_room_lv);

        initToolbar();

        Intent intent = getIntent();

        // Rows passed in the intent only seed the list; the first proc 0 reply clears them before
        // any adapter exists, so the shown rows always come from the server.
        if(intent.hasExtra("data"))
        {
            mMessageRoomDatas = (ArrayList<MessageRoomData>) intent.getSerializableExtra("data");
        }
        else
        {
            mMessageRoomDatas = new ArrayList<>();
        }

        mParams = new ArrayList<>();
        mImageLoader = ImageLoader.getInstance();

        mCobraHttpManager = new CobraHttpManager(this);

        mMessageReloadSl = findViewById(R.id.message_reload_sl);
        mMessageReloadSl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh()
            {
                // Stops the spinner, then finishes and starts the same intent; the zero
                // transitions after each call suppress both animations, so the reload appears in
                // place.
                mMessageReloadSl.setRefreshing(false);
                finish();
                overridePendingTransition(0, 0);
                startActivity(getIntent());
                overridePendingTransition(0, 0);
            }
        });

        IntentFilter itf = new IntentFilter();
        itf.addAction("com.syrodex.cobrabrowser.SEND_BROAD_CAST");
        mReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                if(intent.getStringExtra("act").equals("message_reload"))
                {
                    getItem();
                }
            }
        };
        // Registered in onCreate and removed in onDestroy, so reloads still arrive after the screen
        // is left and shown again. The try block in onDestroy covers the case where it is not
        // registered.
        registerReceiver(mReceiver, itf);
    }

    private void initToolbar() //Toolbar setting
    {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false); //기본 타이틀 삭제
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // Runs on the first show and again each time the screen returns to the foreground, in
        // addition to the broadcast reloads.
        getItem();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        try
        {
            unregisterReceiver(mReceiver);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void getItem()
    {
        // mParams is never filled in this class, so the room list request carries no parameters.
        mCobraHttpManager.messageGetListApp(mParams, new HttpCallback() {
            @Override
            public void callback(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    int flag = jsonObject.getInt("proc");

                    if (flag == 0)
                    {
                        // The rows are replaced by the reply; "null" leaves the list empty.
                        mMessageRoomDatas.clear();
                        if (!jsonObject.getString("message_group_info").equals("null"))
                        {
                            JSONArray jsonArray = jsonObject.getJSONArray("message_group_info");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject temp = (JSONObject) jsonArray.get(i);

                                mMessageRoomDatas.add(new MessageRoomData(temp));
                            }

                            // The adapter is created on the first reply with rows; after that the
                            // shared list is refilled in place and only a notify is needed.
                            if(mMessageRoomListAdater == null)
                            {
                                mMessageRoomListAdater = new MessageRoomListAdater(MessageRoomActivity.this, mMessageRoomDatas);
                                mMessageRoomLv.setAdapter(mMessageRoomListAdater);
                            }
                            else
                            {
                                mMessageRoomListAdater.notifyDataSetChanged();
                            }
                        }
                        else if(mMessageRoomListAdater != null)
                        {
                            mMessageRoomListAdater.notifyDataSetChanged();
                        }
                    } else if (flag == -29)
                    {
                        // A proc of -29 ends the session through Global.logout instead of showing
                        // rooms.
                        Global.logout();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) //툴바 버튼 클릭할때 이벤트 처리 메서드
    {
        if(item.getItemId() == android.R.id.home)
        {
            // The caller receives RESULT_OK with "result" set to "ok", the same as for the back
            // key.
            Intent intent = new Intent();
            intent.putExtra("result", "ok");
            setResult(RESULT_OK, intent);
            finish();
        }

        // Still reached after finish, so the superclass also sees the home selection.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        // Does not call super; it sets the same OK result as the home button and finishes itself.
        Intent intent = new Intent();
        intent.putExtra("result", "ok");
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * No view in this class registers this listener, so it does nothing.
     */
    @Override
    public void onClick(View view)
    {

    }
}
