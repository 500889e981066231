/*
 * Binds MemberData items into member_list_cell rows, showing each member's ID, follower count,
 * profile text, title, profile image and an action button. The signed-in member's row, found by
 * comparing mins with Global.mins, gets a grey profile-settings button that opens
 * EditProfileActivity. Other rows show a blue follow button only when their follow state is 0.
 * Tapping that button posts a follow request through CobraHttpManager and restyles the button from
 * the JSON reply. Tapping the row opens SnsActivity, and binding the last row notifies
 * OnFinishScrollListener so the caller can append more members.
 */
package com.syrodex.cobrabrowser.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.syrodex.cobrabrowser.R;
import com.syrodex.cobrabrowser.activity.EditProfileActivity;
import com.syrodex.cobrabrowser.activity.SnsActivity;
import com.syrodex.cobrabrowser.common.Global;
import com.syrodex.cobrabrowser.control.CobraHttpManager;
import com.syrodex.cobrabrowser.control.HttpCallback;
import com.syrodex.cobrabrowser.model.CaptureData;
import com.syrodex.cobrabrowser.model.MemberData;
import com.syrodex.cobrabrowser.util.NoticeUtil;
import com.syrodex.cobrabrowser.util.Util;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class CaptureMemberListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context mContext;
    private ArrayList<MemberData> mDatas;
    /**
     * Stored by its setter. The shown binding code never calls it, and it never calls the stored
     * OnFinishCheckListener either.
     */
    private OnItemClickListener mOnItemClickListener;
    private OnFinishCheckListener mOnFinishCheckListener;
    private OnFinishScrollListener mOnFinishScrollListener;
    private CobraHttpManager mCobraHttpManager;
    /**
     * A single parameter list shared by every follow request made from this adapter.
     */
    private ArrayList<NameValuePair> mParams;
    private NoticeUtil mNoticeUtil;
    private Util mUtil;
    /**
     * Read once in the constructor from the "cobra" preferences, with 0 when the key is absent.
     * Later changes to that preference are not seen until a new adapter is built.
     */
    private int mProfilePw;

    public void setOnItemClickListener(CaptureMemberListAdapter.OnItemClickListener onItemClickListener){
        mOnItemClickListener = onItemClickListener;
    }

    public void setOnFinishCheckListener(CaptureMemberListAdapter.OnFinishCheckListener onFinishCheckListener){
        mOnFinishCheckListener = onFinishCheckListener;
    }

    public void setOnFinishScrollListener(CaptureMemberListAdapter.OnFinishScrollListener onFinishScrollListener){
        mOnFinishScrollListener = onFinishScrollListener;
    }
    
    public CaptureMemberListAdapter(Context context, ArrayList<MemberData> datas){
        mContext = context;
        mCobraHttpManager = new CobraHttpManager(mContext);
        mParams = new ArrayList<>();
        mNoticeUtil = new NoticeUtil(mContext);
        mUtil = new Util(mContext);
        
        mDatas = datas;
        mProfilePw = mContext.getSharedPreferences("cobra", Context.MODE_PRIVATE).getInt("profile_pw", 0);
    }

    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A single view type is used, so every row is a member_list_cell held by a
        // CaptureMemberViewHolder.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.member_list_cell, parent, false);
        return new CaptureMemberViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if(holder instanceof CaptureMemberViewHolder){
            final CaptureMemberViewHolder viewHolder = (CaptureMemberViewHolder) holder;
            final MemberData memberData = mDatas.get(position);

            viewHolder.memberIdTv.setText(memberData.getId());

            // A count of 0 hides the count view. Otherwise the count is shown in parentheses, so
            // 12 followers reads "(12)".
            if(memberData.getFollowerCount() == 0){
                viewHolder.memberCountTv.setVisibility(View.GONE);
            }
            else{
                viewHolder.memberCountTv.setVisibility(View.VISIBLE);
                viewHolder.memberCountTv.setText("(" + memberData.getFollowerCount() + ")");
            }

            // Only the signed-in member's own row (matched by mins) shows memberMeTv.
            if(memberData.getMins().equals(Global.mins)){
                // The button's visibility and style are set again, and finally, in the block
                // below, which overrides this for both kinds of row.
                viewHolder.memberDialogBt.setVisibility(View.VISIBLE);

                // The "me" marker is shown on the member's own row only while profile_pw is 0.
                if(mProfilePw == 0){
                    viewHolder.memberMeTv.setVisibility(View.VISIBLE);
                }
                else{
                    viewHolder.memberMeTv.setVisibility(View.GONE);
                }
            }
            else{
                viewHolder.memberMeTv.setVisibility(View.GONE);
            }

            try{
                // An empty URL or one containing "default.jpg" gets the grey-tinted placeholder. A
                // null URL throws from contains and is only logged, so the view keeps whatever
                // image it last showed.
                if(memberData.getProfileImg().contains("default.jpg") || memberData.getProfileImg().equals("")){
                    viewHolder.memberProfileIv.setImageResource(R.drawable.placeholder);
                    viewHolder.memberProfileIv.setColorFilter(mContext.getResources().getColor(R.color.grey_5), PorterDuff.Mode.SRC_IN);
                }
                else{
                    // The tint is cleared first because a recycled holder may still carry it from
                    // a placeholder row.
                    viewHolder.memberProfileIv.setColorFilter(null);
                    Glide.with(mContext).load(memberData.getProfileImg()).dontAnimate().into(viewHolder.memberProfileIv);
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }

            // The profile text view is hidden when the text is null or empty, so a recycled row
            // never shows another member's text.
            if(memberData.getProfile() != null && !memberData.getProfile().equals("")){
                viewHolder.memberProfileTv.setVisibility(View.VISIBLE);
                viewHolder.memberProfileTv.setText(memberData.getProfile());
            }
            else{
                viewHolder.memberProfileTv.setVisibility(View.GONE);
            }

            // The server-provided button text is applied first. On the member's own row it is then
            // replaced by the profile_settings string.
            viewHolder.memberDialogBt.setText(memberData.getFollowStatButtonTxt());
            if(memberData.getMins().equals(Global.mins)){
                viewHolder.memberDialogBt.setVisibility(View.VISIBLE);
                viewHolder.memberDialogBt.setBackgroundResource(R.drawable.button_click_style_grey);
                viewHolder.memberDialogBt.setTextColor(Color.WHITE);
                viewHolder.memberDialogBt.setText(mUtil.getIdToString(R.string.profile_settings));
            }
            else{
                // Follow state 0 shows a blue follow button. State 1 or any other value, for
                // example 2, hides the button entirely.
                if(memberData.getFollowStat() == 0){
                    viewHolder.memberDialogBt.setVisibility(View.VISIBLE);
                    viewHolder.memberDialogBt.setBackgroundResource(R.drawable.button_click_blue_style);
                    viewHolder.memberDialogBt.setTextColor(Color.WHITE);
                }
                else if(memberData.getFollowStat() == 1){
                    viewHolder.memberDialogBt.setVisibility(View.GONE);
                }
                else{
                    viewHolder.memberDialogBt.setVisibility(View.GONE);
                }
            }

            try{
                // The title row is hidden when the title is null or empty, and also when anything
                // in this block throws.
                if(memberData.getTitle() != null && !memberData.getTitle().equals("")){
                    viewHolder.memberTitleLl.setVisibility(View.VISIBLE);
                    viewHolder.memberTitleTv.setText(memberData.getTitle());
                }
                else{
                    viewHolder.memberTitleLl.setVisibility(View.GONE);
                }
            }
            catch(Exception e){
                viewHolder.memberTitleLl.setVisibility(View.GONE);
                e.printStackTrace();
            }

            viewHolder.memberDialogBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The same mins test as during binding: the member's own row opens profile
                    // editing instead of sending a follow request.
                    if(memberData.getMins().equals(Global.mins)){
                        Intent intent = new Intent(mContext, EditProfileActivity.class);
                        mContext.startActivity(intent);
                    }
                    else{
                        // mParams is one shared list, cleared on each tap so the request carries
                        // only this member's mins.
                        mParams.clear();
                        mParams.add(new BasicNameValuePair("mins", memberData.getMins()));
                        // The reply is expected to be JSON with an int "proc". Parse errors and
                        // missing keys are caught and only logged.
                        mCobraHttpManager.followActApp(mParams, new HttpCallback() {
                            @Override
                            public void callback(String response) {
                                try{
                                    JSONObject object = new JSONObject(response);
                                    int proc = object.getInt("proc");
                                    if(proc == 0){
                                        // The "act" text from the reply is toasted whether or not
                                        // the row is still on screen.
                                        Toast.makeText(mContext, object.getString("act"), Toast.LENGTH_SHORT).show();
                                        // v is the tapped button itself. It is restyled only while
                                        // its row still shows this member, not once recycled.
                                        if(viewHolder.getAdapterPosition() != position)
                                            return;
                                        Button button = ((Button)v);
                                        // follow_stat 1 turns the button black on the plain style
                                        // and 0 turns it white on blue. Other values leave the
                                        // colours unchanged but still update the text. Only the
                                        // button changes, not memberData, so a later rebind styles
                                        // it again from the row's stored follow state.
                                        if(object.getInt("follow_stat") == 1){
                                            button.setTextColor(Color.BLACK);
                                            button.setBackgroundResource(R.drawable.button_click_style);
                                        }
                                        else if(object.getInt("follow_stat") == 0){
                                            button.setTextColor(Color.WHITE);
                                            button.setBackgroundResource(R.drawable.button_click_blue_style);
                                        }
                                        button.setText(object.getString("follow_stat_button_txt"));
                                    }
                                    else if(proc == -29){
                                        // proc -29 makes Global.logout handle the session instead
                                        // of showing a message.
                                        Global.logout();
                                    }
                                    else{
                                        // For any other proc the raw response text is shown as the
                                        // toast.
                                        Toast.makeText(mContext, response, Toast.LENGTH_SHORT).show();
                                    }
                                }
                                catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            });

            // Tapping anywhere on the row opens that member's SnsActivity page without a
            // transition animation.
            viewHolder.memberLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, SnsActivity.class);
                    intent.putExtra("mins", memberData.getMins());
                    intent.putExtra("id", memberData.getId());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    mContext.startActivity(intent);
                }
            });

            // Fires when the last row binds. With 15 members this is position 14. It fires again
            // each time that row is re-bound, so the listener may be called more than once for the
            // same end.
            if(position == getItemCount()-1){
                if(mOnFinishScrollListener != null){
                    mOnFinishScrollListener.onFinishScroll(position);
                }
            }

        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * The fields are private, yet onBindViewHolder reads them directly, which Java permits because
     * the holder is an inner class of this adapter.
     */
    public class CaptureMemberViewHolder extends RecyclerView.ViewHolder{

        private ImageView memberProfileIv;
        private TextView memberIdTv;
        private Button memberDialogBt;
        private TextView memberCountTv;
        private TextView memberProfileTv;
        private TextView memberTitleTv;
        private LinearLayout memberTitleLl;
        private View userLineV;
        private TextView memberMeTv;
        private LinearLayout memberLl;

        public CaptureMemberViewHolder(View itemView) {
            super(itemView);

            memberProfileIv = itemView.findViewById(R.id.follow_profile_iv);
            memberIdTv = itemView.findViewById(R.id.follow_id_iv);
            memberDialogBt = itemView.findViewById(R.id.follow_dialog_bt);
            memberCountTv = itemView.findViewById(R.id.follow_count_tv);
            memberProfileTv = itemView.findViewById(R.id.follow_profile_tv);
            memberTitleTv = itemView.findViewById(R.id.follow_title_tv);
            memberTitleLl = itemView.findViewById(R.id.follow_title_ll);
            userLineV = itemView.findViewById(R.id.user_line_v);
            memberMeTv = itemView.findViewById(R.id.follow_me_tv);
            memberLl = itemView.findViewById(R.id.member_ll);
        }
    }

    /**
     * Listener types nested in this adapter. The setters above accept these types rather than
     * CaptureAdapter's.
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
