/*
 * Fills a BaseAdapter list with MemberData cells, each showing a profile image, an id, memo text
 * with clickable hashtags, a remaining time and a follower count. Tapping the image opens the
 * member's SNS screen with that member's mins and id. Tapping a hashtag calls Global.dialogFinish
 * and opens the global SNS screen with that keyword. Cells are reused through a view holder stored
 * in each view's tag.
 */
package com.syrodex.cobrabrowser.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrodex.cobrabrowser.R;
import com.syrodex.cobrabrowser.activity.NewGlobalSnsActivity;
import com.syrodex.cobrabrowser.activity.SnsActivity;
import com.syrodex.cobrabrowser.common.Global;
import com.syrodex.cobrabrowser.model.MemberData;
import com.hendraanggrian.socialview.OnSocialClickListener;
import com.hendraanggrian.widget.SocialTextView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SameMemberAdapter extends BaseAdapter {
    /**
     * Keeps the member list by reference and uses the shared ImageLoader instance for profile
     * images.
     */
    public SameMemberAdapter(Context context, ArrayList<MemberData> members) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
        this.mMembers = members;
        mImageLoader = ImageLoader.getInstance();
    }

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<MemberData> mMembers;

    /**
     * Holder of the cell bound most recently; it is reassigned on every getView call, so it is
     * only meaningful within that call.
     */
    private ViewHolder mViewHolder;
    private ImageLoader mImageLoader;

    @Override
    public int getCount() {
        return mMembers.size();
    }

    @Override
    public Object getItem(int position) {
        return mMembers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        final MemberData data = mMembers.get(position);
        // A new cell is inflated with no parent and its views are looked up once. A recycled cell
        // brings back its holder through its tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.same_member_cell, null);

            mViewHolder = new ViewHolder();

            mViewHolder.sameMemberIv = convertView.findViewById(R.id.same_member_profile_iv);
            mViewHolder.sameMemberTv = convertView.findViewById(R.id.same_member_id_iv);
            mViewHolder.sameMemberHashTv = convertView.findViewById(R.id.same_member_tv);
            mViewHolder.sameMemberLeftTimeTv = convertView.findViewById(R.id.same_member_left_time_tv);
            mViewHolder.sameMemberFollowCountTv = convertView.findViewById(R.id.same_member_follow_count_tv);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        // The line limit and white background are set on every bind, whether the cell is new or
        // recycled.
        mViewHolder.sameMemberHashTv.setMaxLines(2);

        convertView.setBackgroundColor(mContext.getResources().getColor(R.color.white));

        mImageLoader.displayImage(data.getProfileImg(), mViewHolder.sameMemberIv);
        // A new listener is attached on each bind and captures this position's member, replacing
        // the one left by the recycled cell.
        mViewHolder.sameMemberIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent snsIntent = new Intent(mContext, SnsActivity.class);
                snsIntent.putExtra("mins", data.getMins());
                snsIntent.putExtra("id", data.getId());
                snsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                mContext.startActivity(snsIntent);
            }
        });


        mViewHolder.sameMemberTv.setText(data.getId());



        mViewHolder.sameMemberHashTv.setText(data.getMemo());
        mViewHolder.sameMemberHashTv.setOnHashtagClickListener(new OnSocialClickListener() {
            @Override
            public void onSocialClick(TextView view, String keyword) {
                Global.dialogFinish();
                Intent i = new Intent(mContext, NewGlobalSnsActivity.class);
                i.putExtra("keyword", keyword);
                mContext.startActivity(i);
            }
        });

        mViewHolder.sameMemberLeftTimeTv.setText(data.getLeftTime());
        // The follower count is wrapped in parentheses, so 12 is shown as (12).
        mViewHolder.sameMemberFollowCountTv.setText("(" +  data.getFollowerCount() + ")");


        return convertView;

    }

    class ViewHolder {
        public ImageView sameMemberIv;
        public TextView sameMemberTv;
        public SocialTextView sameMemberHashTv;
        public TextView sameMemberLeftTimeTv;
        public TextView sameMemberFollowCountTv;
    }


}
