/*
 * Binds a list of MemberData rows to follow_list_cell views for a ListView, reusing each cell
 * through a ViewHolder stored in the view's tag. getView fills in the title, profile text, image,
 * id and follower count. It then picks the action button's look from three things: whether the
 * row's mins equals Global.mins, the row's follow state, and the list's own mins. Tapping the
 * image or the row opens SnsActivity for that member. Tapping the button either opens
 * EditProfileActivity for the matching member or sends a follow request through CobraHttpManager.
 * The JSON reply then updates the MemberData and, if the row still shows that member, the button
 * itself.
 */
package com.syrodex.cobrabrowser.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syrodex.cobrabrowser.R;
import com.syrodex.cobrabrowser.activity.EditProfileActivity;
import com.syrodex.cobrabrowser.activity.SnsActivity;
import com.syrodex.cobrabrowser.common.Global;
import com.syrodex.cobrabrowser.control.CobraHttpManager;
import com.syrodex.cobrabrowser.control.HttpCallback;
import com.syrodex.cobrabrowser.model.MemberData;
import com.syrodex.cobrabrowser.util.NoticeUtil;
import com.syrodex.cobrabrowser.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class FollowListAdapter extends BaseAdapter
{
    /**
     * Must be an Activity, because getView casts it to read the screen's local class name.
     */
    private Context mContext;
    /**
     * The caller's list is held by reference, so changes the caller makes to it are what getCount
     * and getView read.
     */
    private ArrayList<MemberData> mDatas;
    private LayoutInflater mInflater;
    /**
     * Reassigned on every getView call, so it only refers to the row being bound during that call.
     */
    private ViewHolder mViewHolder;
    private ImageLoader mImageLoader;
    private CobraHttpManager mCobraHttpManager;
    /**
     * Request parameters for the follow call; a button tap replaces this list before it builds the
     * request.
     */
    private ArrayList<NameValuePair> mParams;
    private NoticeUtil mNoticeUtil;
    /**
     * When 1, a member with follow state 1 gets no button, both when the row is bound and after a
     * follow reply with state 1.
     */
    private int mFollow;
    /**
     * The list's mins; a button for follow state 1 is shown only when this equals Global.mins.
     */
    private String mMins;
    private Util mUtil;
    /**
     * Read once from the "cobra" preferences, defaulting to 0; when 0, the follow_me label shows
     * on the row whose mins equals Global.mins.
     */
    private int mProfilePw;

    /**
     * Copies Global.mins at construction as the list's mins; otherwise the same setup as the
     * four-argument constructor.
     */
    public FollowListAdapter(Context context, ArrayList<MemberData> datas, int follow)
    {
        mContext = context;
        mDatas = datas;
        mInflater = LayoutInflater.from(mContext);
        mImageLoader = ImageLoader.getInstance();
        mFollow = follow;
        mCobraHttpManager = new CobraHttpManager(mContext);
        mParams = new ArrayList<NameValuePair>();
        mNoticeUtil = new NoticeUtil(mContext);
        mUtil = new Util(context);
        mMins = Global.mins;
        mProfilePw = mContext.getSharedPreferences("cobra", Context.MODE_PRIVATE).getInt("profile_pw",0);
    }

    /**
     * The given mins is later compared with Global.mins in getView to decide whether a state-1
     * button stays visible.
     */
    public FollowListAdapter(Context context, ArrayList<MemberData> datas, int follow, String mins)
    {
        mContext = context;
        mDatas = datas;
        mInflater = LayoutInflater.from(mContext);
        mImageLoader = ImageLoader.getInstance();
        mFollow = follow;
        mCobraHttpManager = new CobraHttpManager(mContext);
        mParams = new ArrayList<NameValuePair>();
        mNoticeUtil = new NoticeUtil(mContext);
        mUtil = new Util(context);
        mMins = mins;
        mProfilePw = mContext.getSharedPreferences("cobra", Context.MODE_PRIVATE).getInt("profile_pw",0);
    }

    @Override
    public int getCount()
    {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so an id follows the slot, not the member, when the list
        // changes.
        return position;
    }

    /**
     * Binds one row. Each visibility and the background are set on both sides of their condition,
     * so a recycled cell carries nothing over from the member it showed before.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        final MemberData memberData = mDatas.get(position);
        View view = null;
        // A null convertView means there is no cell to recycle, so one is inflated and its child
        // views are cached in a new ViewHolder; otherwise the holder from the earlier inflate is
        // reused.
        if(convertView == null)
        {
            view = mInflater.inflate(R.layout.follow_list_cell, null);
            mViewHolder = new ViewHolder();
            mViewHolder.followProfileIv = view.findViewById(R.id.follow_profile_iv);
            mViewHolder.followIdTv = view.findViewById(R.id.follow_id_iv);
            mViewHolder.followDialogBt = view.findViewById(R.id.follow_dialog_bt);
            mViewHolder.followCountTv = view.findViewById(R.id.follow_count_tv);
            mViewHolder.followProfileTv = view.findViewById(R.id.follow_profile_tv);
            mViewHolder.followTitleTv = view.findViewById(R.id.follow_title_tv);
            mViewHolder.followTitleLl = view.findViewById(R.id.follow_title_ll);
            mViewHolder.userLineV = view.findViewById(R.id.user_line_v);
            mViewHolder.followMeTv = view.findViewById(R.id.follow_me_tv);
            view.setTag(mViewHolder);
        }
        else
        {
            mViewHolder = (ViewHolder)convertView.getTag();
            view = convertView;
        }

        // On the NewUsersActivity screen the divider line is shown. Elsewhere it is hidden, and
        // any exception while setting the title also hides the title block.
        if(((Activity)mContext).getLocalClassName().equals("activity.NewUsersActivity"))
        {
            if(memberData.getTitle() == null)
            { mViewHolder.followTitleLl.setVisibility(View.GONE); }
            else
            {
                mViewHolder.followTitleLl.setVisibility(View.VISIBLE);
                mViewHolder.followTitleTv.setText(memberData.getTitle());
            }
            mViewHolder.userLineV.setVisibility(View.VISIBLE);
        }
        else
        {
            try
            {
                if(memberData.getTitle() == null)
                { mViewHolder.followTitleLl.setVisibility(View.GONE); }
                else
                {
                    mViewHolder.followTitleLl.setVisibility(View.VISIBLE);
                    mViewHolder.followTitleTv.setText(memberData.getTitle());
                }
                mViewHolder.userLineV.setVisibility(View.GONE);
            }
            catch (Exception e)
            {
                mViewHolder.followTitleLl.setVisibility(View.GONE);
                mViewHolder.userLineV.setVisibility(View.GONE);
                e.printStackTrace();
            }
        }

        // Both null and empty profile text hide the profile line.
        if(memberData.getProfile() == null || memberData.getProfile().equals(""))
        { mViewHolder.followProfileTv.setVisibility(View.GONE); }
        else
        {
            mViewHolder.followProfileTv.setVisibility(View.VISIBLE);
            mViewHolder.followProfileTv.setText(memberData.getProfile());
        }

        // The shared ImageLoader loads the profile image URL into the view.
        mImageLoader.displayImage(memberData.getProfileImg(), mViewHolder.followProfileIv);
        // The image and the whole row launch the same SnsActivity with the member's mins and id,
        // without a transition animation.
        mViewHolder.followProfileIv.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(mContext, SnsActivity.class);
                intent.putExtra("mins", memberData.getMins());
                intent.putExtra("id", memberData.getId());
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                mContext.startActivity(intent);
            }
        });
        view.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(mContext, SnsActivity.class);
                intent.putExtra("mins", memberData.getMins());
                intent.putExtra("id", memberData.getId());
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                mContext.startActivity(intent);
            }
        });
        mViewHolder.followIdTv.setText(memberData.getId());
        // The follower count is wrapped in parentheses; for example, 12 is shown as "(12)".
        mViewHolder.followCountTv.setText("("+memberData.getFollowerCount()+")");
        // The row matching Global.mins gets a grey background and always a visible button. Other
        // rows are white and hide the button when mFollow is 1 and the member's state is 1.
        if(memberData.getMins().equals(Global.mins))
        {
            mViewHolder.followDialogBt.setVisibility(View.VISIBLE);
            view.setBackgroundColor(mContext.getResources().getColor(R.color.overlay_grey_5));
            if(mProfilePw==0) { mViewHolder.followMeTv.setVisibility(View.VISIBLE); }
            else { mViewHolder.followMeTv.setVisibility(View.GONE); }
        }
        else
        {
            mViewHolder.followMeTv.setVisibility(View.GONE);
            view.setBackgroundColor(Color.WHITE);

            if(mFollow == 1 && memberData.getFollowStat()==1)
            { mViewHolder.followDialogBt.setVisibility(View.GONE); }
            else
            { mViewHolder.followDialogBt.setVisibility(View.VISIBLE); }
        }
        // The server's label is set first; the next block may replace it with the profile-settings
        // string or hide the button.
        mViewHolder.followDialogBt.setText(memberData.getFollowStatButtonTxt());
        // The button style depends on the case. A matching mins gets grey with white "profile
        // settings" text. State 0 gets blue with white text. State 1 gets the plain style with
        // black text only when mMins equals Global.mins, and is hidden otherwise. Any other state
        // is hidden. For example, a state-1 member in a list built with a different mins has no
        // button.
        if(memberData.getMins().equals(Global.mins))
        {
            mViewHolder.followDialogBt.setBackgroundResource(R.drawable.button_click_style_grey);
            mViewHolder.followDialogBt.setTextColor(Color.WHITE);
            mViewHolder.followDialogBt.setText(mUtil.getIdToString(R.string.profile_settings));
        }
        else if(memberData.getFollowStat() == 0)
        {
            mViewHolder.followDialogBt.setBackgroundResource(R.drawable.button_click_blue_style);
            mViewHolder.followDialogBt.setTextColor(Color.WHITE);
        }
        else if(memberData.getFollowStat() == 1)
        {
            if(mMins.equals(Global.mins))
            {
                mViewHolder.followDialogBt.setBackgroundResource(R.drawable.button_click_style);
                mViewHolder.followDialogBt.setTextColor(Color.BLACK);
            }
            else
            { mViewHolder.followDialogBt.setVisibility(View.GONE); }
        }
        else
        { mViewHolder.followDialogBt.setVisibility(View.GONE); }
        // The button names the member it is bound to, so a follow reply can tell whether the row
        // has since been recycled for another member.
        mViewHolder.followDialogBt.setTag(memberData);
        mViewHolder.followDialogBt.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                // Checked at tap time against the current Global.mins, not the value seen when the
                // row was bound.
                if(memberData.getMins().equals(Global.mins))
                {
                    Intent intent = new Intent(mContext, EditProfileActivity.class);
                    mContext.startActivity(intent);
                    return;
                }
                else
                {
                    // A new list for each tap, so the request carries only this member's "mins".
                    mParams = new ArrayList<NameValuePair>();
                    mParams.add(new BasicNameValuePair("mins", memberData.getMins()));

                    // The reply comes back in this callback, by which time the row may have
                    // scrolled and been reused; the tag check below handles that case.
                    mCobraHttpManager.followActApp(mParams, new HttpCallback()
                    {
                        @Override
                        public void callback(String response)
                        {
                            try
                            {
                                // A reply that is not JSON, or that lacks a key read here, throws
                                // into the catch below, which only logs it.
                                JSONObject object = new JSONObject(response);
                                // proc 0 is success, -29 calls Global.logout(), and any other
                                // value shows the raw response as a toast.
                                int proc = object.getInt("proc");
                                if(proc == 0)
                                {
                                    Toast.makeText(mContext, object.getString("act"), Toast.LENGTH_SHORT).show();
                                    // The row's data keeps the new state for its next bind.
                                    memberData.setFollowStat(object.getInt("follow_stat"));
                                    memberData.setFollowStatButtonTxt(object.getString("follow_stat_button_txt"));
                                    // v is the button that was tapped; once its row is bound to
                                    // another member, that member's button is left alone.
                                    Button button = (Button)v;
                                    if(button.getTag() != memberData)
                                    { return; }
                                    // For state 1 the button is hidden when mFollow is 1. The
                                    // black text and plain style are applied whatever mFollow is.
                                    if(object.getInt("follow_stat") == 1)
                                    {
                                        if(mFollow == 1)
                                        { button.setVisibility(View.GONE); }
                                            button.setTextColor(Color.BLACK);
                                            button.setBackgroundResource(R.drawable.button_click_style);
                                    }
                                    else if(object.getInt("follow_stat") == 0)
                                    {
                                        button.setTextColor(Color.WHITE);
                                        button.setBackgroundResource(R.drawable.button_click_blue_style);
                                    }

                                    // The server's label is applied for any follow_stat, including
                                    // values other than 0 and 1.
                                    button.setText(object.getString("follow_stat_button_txt"));
                                }
                                else if(proc == -29)
                                { Global.logout(); }
                                else
                                { Toast.makeText(mContext, response, Toast.LENGTH_SHORT).show(); }
                            }
                            catch (Exception e)
                            { e.printStackTrace(); }
                        }
                    });
                }
            }
        });
        return view;
    }

    /**
     * Cached child views of one cell, kept as the cell's tag so findViewById runs only when a cell
     * is inflated.
     */
    class ViewHolder
    {
        public ImageView followProfileIv;
        public TextView followIdTv;
        public Button followDialogBt;
        public TextView followCountTv;
        public TextView followProfileTv;
        public TextView followTitleTv;
        public LinearLayout followTitleLl;
        public View userLineV;
        public TextView followMeTv;
    }
}
