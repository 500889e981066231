/*
 * Shows a list of captures as swipeable pages, each with its image, title or memo, link and a
 * strip of other members who captured the same thing. instantiateItem draws each page from local
 * data first, then asks the server for the capture's details and, only if the answer's proc is 0,
 * fills in the members and attaches every tap handler. memoDialog opens a member list that pages
 * in more members through addItem as the user scrolls, coordinated by mLockGridView, mNextPg and
 * mNextPgs. The share, visit, paging, report and delete requests all reuse one mParams list,
 * clearing it before adding their pairs, while deleteCapture removes a capture from the list after
 * the server confirms.
 */
package com.syrodex.cobrabrowser.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.syrodex.cobrabrowser.R;
import com.syrodex.cobrabrowser.activity.MainActivity;
import com.syrodex.cobrabrowser.activity.SnsActivity;
import com.syrodex.cobrabrowser.common.Global;
import com.syrodex.cobrabrowser.control.CobraHttpManager;
import com.syrodex.cobrabrowser.control.DialogCallback;
import com.syrodex.cobrabrowser.control.HttpCallback;
import com.syrodex.cobrabrowser.control.ImageDownload;
import com.syrodex.cobrabrowser.model.CaptureData;
import com.syrodex.cobrabrowser.model.MemberData;
import com.syrodex.cobrabrowser.model.SameMemberViewData;
import com.syrodex.cobrabrowser.util.NoticeUtil;
import com.syrodex.cobrabrowser.util.Util;
import com.hendraanggrian.widget.SocialTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.IdentityHashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Pager adapter whose page keys are the inflated views themselves; it also implements the
 * permission result callback for the storage request that downloadImage may make.
 */
public class DetailCaptureAdapter extends PagerAdapter implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Parameter buffer shared by the share, visit, paging, report and delete requests; each of
     * them clears it before adding pairs, so the pairs of one request never leak into the next.
     */
    private ArrayList<NameValuePair> mParams;
    /**
     * The constructor stores the caller's list object itself, so the removal in deleteCapture
     * changes the caller's list as well as the page count.
     */
    private ArrayList<CaptureData> mDatas;
    /**
     * Adapter of the member dialog opened most recently; addItem notifies this one after adding
     * members, and memoDialog only replaces it when the list has at least one member.
     */
    private SameMemberAdapter mSameMemberAdapter;
    private CobraHttpManager mCobraHttpManager;
    /**
     * Static, so each constructor call overwrites the inflater that every instance shares.
     */
    private static LayoutInflater mInflater;
    private Context mContext;
    private NoticeUtil mNoticeUtil;
    private Util mUtil;
    /**
     * True while a page of members is being fetched, so repeated onScroll calls at the bottom of
     * the list do not send duplicate requests; memoDialog clears it and addItem clears it again
     * only when more pages remain.
     */
    boolean mLockGridView;
    /**
     * The next page of the member list dialog.
     */
    private int mNextPg;
    /**
     * The next page of each capture's member list as the last answer gave it, so a dialog opened
     * again goes on from there instead of from the detail answer's page.
     */
    private IdentityHashMap<ArrayList<MemberData>, Integer> mNextPgs = new IdentityHashMap<>();
    /**
     * Passed unchanged as the "where" extra to every MainActivity launch from a page.
     */
    private int mWhereActivity;
    /**
     * Set through setOnDeleteListener and called by deleteCapture after a successful delete that
     * removed the capture from mDatas.
     */
    OnDeleteListener mCallback;

    public interface OnDeleteListener {
        /**
         * Receives the position the page was built for and the capture data taken from the detail
         * answer.
         */
        void deletePosition(int deletePosition, CaptureData deleteData);
    }

    public void setOnDeleteListener(OnDeleteListener listener) {
        mCallback = listener;
    }

    /**
     * Builds the HTTP, notice and util helpers once from the given context; where is kept for the
     * MainActivity extras.
     */
    public DetailCaptureAdapter(Context context, ArrayList<CaptureData> datas, int where) {
        mDatas = datas;
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mCobraHttpManager = new CobraHttpManager(context);
        mParams = new ArrayList<>();
        mNoticeUtil = new NoticeUtil(mContext);
        mUtil = new Util(mContext);
        mWhereActivity = where;
    }

    @Override
    public int getCount() {
        // The page count follows mDatas directly, so it drops by one after deleteCapture removes
        // an item.
        return mDatas.size();
    }

    @Override
    public boolean isViewFromObject(View v, Object obj) {
        // instantiateItem returns the page view as its key, so a page matches its key only by
        // identity.
        return v == obj;
    }

    /**
     * Inflates one page, shows what the local CaptureData already holds, and then sends the detail
     * request whose answer arrives later and finishes the page. Until a proc 0 answer arrives,
     * only the close button responds to taps.
     */
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Inflated without a parent; the view is attached to the container further down, before
        // the method returns.
        final View itemView = mInflater.inflate(R.layout.viewpager_cell, null);
        // Supplies only the first image, title, URL and cin; every handler attached later works
        // from the CaptureData built out of the server answer.
        final CaptureData captureData = mDatas.get(position);

        // All members loaded so far for this page: the detail answer fills it and addItem appends
        // more. Its identity is also the key in mNextPgs, so each page keeps its own next page.
        final ArrayList<MemberData> memberDatas = new ArrayList<>();
        // The list the dialog's ListView shows, which is memberDatas without the one or two
        // members drawn in the dialog header.
        final ArrayList<MemberData> tempMemberDatas = new ArrayList<>();

        final ImageView captureImageView = itemView.findViewById(R.id.detail_capture_iv);
        ImageButton shareBt = itemView.findViewById(R.id.detail_share_bt);
        ImageButton memoBt = itemView.findViewById(R.id.detail_memo_bt);
        final ImageButton etcBt = itemView.findViewById(R.id.detail_etc_ib);
        final CircleImageView imgIv = itemView.findViewById(R.id.detail_img_iv);
        final TextView countTv = itemView.findViewById(R.id.detail_count_tv);
        final CircleImageView firstIv = itemView.findViewById(R.id.detail_first_iv);
        LinearLayout viewpagerLl = itemView.findViewById(R.id.capture_viewpager_ll);
        final TextView shareUrlTv = itemView.findViewById(R.id.detail_share_url_tv);


        ImageView closeIv = itemView.findViewById(R.id.capture_viewpager_close_iv);
        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Global.dialogFinish();
            }
        });

        final TextView titleTv = itemView.findViewById(R.id.detail_title_tv);
        final TextView urlTv = itemView.findViewById(R.id.detail_url_tv);
        final ImageView deleteIv = itemView.findViewById(R.id.capture_delete_iv);


        // Starts loading right away from the local path, without waiting for the detail answer.
        Glide.with(mContext).load(captureData.getCapturePath()).into(captureImageView);


        // A non-empty memo takes the title's place; the detail answer does not change this text
        // later.
        if(captureData.getMemo().equals("")) {
            titleTv.setText(captureData.getTitle());
        } else {
            titleTv.setText(captureData.getMemo());
        }
        urlTv.setText(captureData.getCaptureUrl());

        final ArrayList<NameValuePair> detailParams = new ArrayList<>();
        detailParams.add(new BasicNameValuePair("cin", captureData.getCaptureCin()));
        // The server's answer drives the rest of the page; a non-zero proc other than -29 leaves
        // the page as drawn with no handlers.
        mCobraHttpManager.captureDetailApp(detailParams, new HttpCallback() {
            @Override
            public void callback(String string) {
                try {
                    JSONObject mainObject = new JSONObject(string);
                    int proc = mainObject.getInt("proc");
                    if(proc == 0) {
                        JSONArray jArray;
                        // Next page number for the member list, captured by the dialog listeners;
                        // memoDialog uses it only until addItem has stored a newer value for this
                        // list.
                        final int nextPg = mainObject.getInt("same_member_next_pg");
                        // capture_info and member_info are read as strings holding JSON and then
                        // parsed into objects.
                        JSONObject capture_info = new JSONObject(mainObject.getString("capture_info"));
                        JSONObject member_info = new JSONObject(mainObject.getString("member_info"));

                        final CaptureData data = new CaptureData();
                        // From here on the handlers use this object, built from the answer and the
                        // local cin, rather than the local captureData.
                        data.setDetailData(capture_info, member_info.getString("id"), member_info.getString("profile_img"), member_info.getString("mins"), captureData.getCaptureCin());

                        // A JSON null reads back through getString as the text "null", so when
                        // there are no members the loop is skipped and memberDatas stays empty.
                        if (!mainObject.getString("same_member").equals("null")) {
                            jArray = mainObject.getJSONArray("same_member");
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject obj = (JSONObject) jArray.get(i);
                                memberDatas.add(new MemberData(obj));
                            }
                        }
                        SameMemberViewData sameMemberViewData = null;
                        // A one-element array holding null prints as "[null]", so that case is
                        // skipped. With several elements the loop keeps only the last one.
                        if(!mainObject.getString("same_member_count_view").equals("[null]")) {
                            jArray = mainObject.getJSONArray("same_member_count_view");
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject obj = (JSONObject) jArray.get(i);
                                sameMemberViewData = new SameMemberViewData(obj);
                            }
                        }
                        // imgIv shows the first member and firstIv the second. firstIv stays
                        // visible only when both ids are present, and countTv is hidden when there
                        // is no view data or no first id.
                        if (sameMemberViewData != null) {
                            Glide.with(mContext).load(sameMemberViewData.getFirstProfileImg()).into(imgIv);
                            if (sameMemberViewData.getFirstId() != null) {
                                firstIv.setVisibility(View.VISIBLE);
                                if (sameMemberViewData.getSecondId() != null) {
                                    Glide.with(mContext).load(sameMemberViewData.getSecondProfileImg()).into(firstIv);
                                    firstIv.setVisibility(View.VISIBLE);
                                } else {
                                    firstIv.setVisibility(View.GONE);
                                }

                            } else {
                                firstIv.setVisibility(View.GONE);
                                countTv.setVisibility(View.GONE);
                            }
                        } else {
                            countTv.setVisibility(View.GONE);
                            firstIv.setVisibility(View.GONE);
                            imgIv.setVisibility(View.GONE);
                        }

                        // Effectively final copy so the listeners can capture it. When it is null
                        // both avatars are hidden, so their click handlers never run.
                        final SameMemberViewData finalSameMemberViewData = sameMemberViewData;
                        // The title, the count and the memo button all open the same dialog with
                        // this page's lists and the detail answer's next page.
                        titleTv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // memoDialog also clears and refills tempMemberDatas from
                                // memberDatas, so the list starts complete each time the dialog is
                                // opened.
                                tempMemberDatas.clear();
                                tempMemberDatas.addAll(memberDatas);
                                memoDialog(data.getCaptureCin(), memberDatas, tempMemberDatas, nextPg);
                            }
                        });
                        countTv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                tempMemberDatas.clear();
                                tempMemberDatas.addAll(memberDatas);
                                memoDialog(data.getCaptureCin(), memberDatas, tempMemberDatas, nextPg);
                            }
                        });
                        // The smaller avatar stands for the second member, so it opens that
                        // member's profile screen.
                        firstIv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(mContext, SnsActivity.class);
                                intent.putExtra("mins", finalSameMemberViewData.getSecondMins());
                                intent.putExtra("id", finalSameMemberViewData.getSecondId());
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                mContext.startActivity(intent);
                            }
                        });

                        // The main avatar opens the first member's profile screen.
                        imgIv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(mContext, SnsActivity.class);
                                intent.putExtra("mins", finalSameMemberViewData.getFirstMins());
                                intent.putExtra("id", finalSameMemberViewData.getFirstId());
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                mContext.startActivity(intent);
                            }
                        });

                        shareBt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Offers the share URL through the system chooser and then records
                                // the share on the server, ignoring the answer.
                                Intent intent= new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, data.getShareUrl());
                                mContext.startActivity(Intent.createChooser(intent, "공유하기"));

                                // mParams is cleared first, so pairs from earlier calls do not go
                                // out with this request.
                                mParams.clear();
                                mParams.add(new BasicNameValuePair("share", "share"));
                                mParams.add(new BasicNameValuePair("cin", data.getCaptureCin()));
                                mCobraHttpManager.captureShareApp(mParams, new HttpCallback() {
                                    @Override
                                    public void callback(String string) {

                                    }
                                });
                            }
                        });

                        captureImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // An attr of "a" puts a confirmation dialog in front of the visit;
                                // any other value opens the link at once.
                                if(data.getAttr().equals("a")) {
                                    mNoticeUtil.customDialog(mUtil.getIdToString(R.string.alert_adult), mUtil.getIdToString(R.string.cancel), mUtil.getIdToString(R.string.ok), new DialogCallback() {
                                        @Override
                                        public void callback(int kind, int which) {
                                            // Only kind 1 opens the link and records the visit;
                                            // kind 0 just returns.
                                            switch(kind) {
                                                case 0:
                                                    break;
                                                case 1:
                                                    // GO
                                                    Intent intent = new Intent(mContext, MainActivity.class);
                                                    // The capture URL goes to MainActivity as a search
                                                    // keyword with kind 1; REORDER_TO_FRONT brings an
                                                    // existing MainActivity instance forward instead of
                                                    // starting a new one.
                                                    intent.putExtra("search_keyword", data.getCaptureUrl());
                                                    intent.putExtra("where", mWhereActivity);
                                                    intent.putExtra("kind", 1);
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                                    mContext.startActivity(intent);

                                                    mParams.clear();
                                                    mParams.add(new BasicNameValuePair("cin", data.getCaptureCin()));
                                                    // Records the visit; the answer is ignored.
                                                    mCobraHttpManager.captureVisitApp(mParams, new HttpCallback() {
                                                        @Override
                                                        public void callback(String string) {
                                                        }
                                                    });
                                                    break;
                                            }
                                        }
                                    });
                                } else {
                                    // GO
                                    Intent intent = new Intent(mContext, MainActivity.class);
                                    intent.putExtra("search_keyword", data.getCaptureUrl());
                                    intent.putExtra("where", mWhereActivity);
                                    intent.putExtra("kind", 1);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    mContext.startActivity(intent);

                                    mParams.clear();
                                    mParams.add(new BasicNameValuePair("cin", data.getCaptureCin()));
                                    mCobraHttpManager.captureVisitApp(mParams, new HttpCallback() {
                                        @Override
                                        public void callback(String string) {

                                        }
                                    });
                                }
                            }
                        });

                        memoBt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                tempMemberDatas.clear();
                                tempMemberDatas.addAll(memberDatas);
                                memoDialog(data.getCaptureCin(), memberDatas, tempMemberDatas, nextPg);
                            }
                        });

                        // Delete is offered only when the logged-in member's mins matches the
                        // capture owner's mins.
                        if(Global.mins.equals(data.getMins())) {
                            deleteIv.setVisibility(View.VISIBLE);
                        } else {
                            deleteIv.setVisibility(View.GONE);
                        }
                        deleteIv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deleteCapture(position, data.getCaptureCin(), data);
                            }
                        });

                        shareUrlTv.setText(data.getShareUrl().replace("https://", "").replace("http://", ""));
                        shareUrlTv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens the share URL, not the capture URL, and sends no visit
                                // request.
                                Intent intent = new Intent(mContext, MainActivity.class);
                                intent.putExtra("search_keyword", data.getShareUrl());
                                intent.putExtra("where", mWhereActivity);
                                intent.putExtra("kind", 1);
                                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                mContext.startActivity(intent);
                            }
                        });

                        etcBt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String[] itemsStr;
                                // The owner gets four items and others get three. Index 2
                                // therefore means delete for the owner and report for anyone else,
                                // and index 3 can only be chosen by the owner.
                                if(Global.mins.equals(data.getMins())) {
                                    itemsStr = new String[]{mUtil.getIdToString(R.string.share)
                                            , mUtil.getIdToString(R.string.copy)
                                            , mUtil.getIdToString(R.string.capture_delete)
                                            , mUtil.getIdToString(R.string.download_original_image)
                                    };
                                } else {
                                    itemsStr = new String[]{mUtil.getIdToString(R.string.share)
                                            , mUtil.getIdToString(R.string.copy)
                                            , mUtil.getIdToString(R.string.report)
                                    };
                                }

                                mNoticeUtil.customListDialog(itemsStr, new DialogCallback() {
                                    @Override
                                    public void callback(int kind, int which) {
                                        // Only kind 1 acts on the chosen index; kind 0 does
                                        // nothing.
                                        switch(kind) {
                                            case 0:

                                                break;
                                            case 1:
                                                switch(which) {
                                                    case 0:  // Share
                                                        Intent intent= new Intent(Intent.ACTION_SEND);
                                                        intent.setType("text/plain");
                                                        intent.putExtra(Intent.EXTRA_TEXT, data.getShareUrl());
                                                        mContext.startActivity(Intent.createChooser(intent, "공유하기"));

                                                        // Like the share button, this path clears mParams
                                                        // before adding to it.
                                                        mParams.clear();
                                                        mParams.add(new BasicNameValuePair("share", "share"));
                                                        mParams.add(new BasicNameValuePair("cin", data.getCaptureCin()));
                                                        mCobraHttpManager.captureShareApp(mParams, new HttpCallback() {
                                                            @Override
                                                            public void callback(String string) {

                                                            }
                                                        });
                                                        break;
                                                    case 1:  // URL Copy
                                                        // Copies the share URL, not the capture URL, as
                                                        // plain text.
                                                        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(mContext.CLIPBOARD_SERVICE);
                                                        ClipData clip = ClipData.newPlainText("capture_url", data.getShareUrl());
                                                        clipboard.setPrimaryClip(clip);
                                                        break;
                                                    case 2: // Delete or report
                                                        // The owner check runs again here so that index 2
                                                        // matches the label the menu showed.
                                                        if(Global.mins.equals(data.getMins())) {
                                                            deleteCapture(position, data.getCaptureCin(), data);
                                                        } else {
                                                            abuse(data.getCaptureCin());
                                                        }
                                                        break;
                                                    case 3: // Download Image
                                                        // Downloads the original image URL from the detail
                                                        // answer, not the image shown on the page.
                                                        downloadImage(data.getImageOrg());
                                                        break;
                                                }
                                                break;
                                        }
                                    }
                                });
                            }
                        });
                    } else if(proc == -29) {
                        Global.logout();
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The view is attached here before the detail answer arrives, and it is also the key
        // returned to the pager.
        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; the detail request and its handlers are not cancelled.
        container.removeView((View) object);
    }

    /**
     * Opens a dialog with the first two members in a header and the rest in a list that loads more
     * pages on scroll. The context must be an Activity because of the cast below.
     */
    public void memoDialog(final String cin, final ArrayList<MemberData> memberDatas, final ArrayList<MemberData> tempDatas, int nextPg) {

        // Unlocks paging in case an earlier dialog left the lock set after its last page.
        mLockGridView = false;
        // A list that has already loaded more pages goes on from where its last answer left off.
        // For example, if the detail said 2 and a later answer said 3, reopening the dialog asks
        // for page 3, not page 2.
        mNextPg = mNextPgs.containsKey(memberDatas) ? mNextPgs.get(memberDatas) : nextPg;
        final Dialog memoDialog = new Dialog(mContext);
        memoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The cast throws if the adapter was built with a context that is not an Activity.
        LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
        View view = inflater.inflate(R.layout.memo_dialog, null);

        ListView detailMemoLv = view.findViewById(R.id.detail_member_lv);
        LinearLayout memoLl = view.findViewById(R.id.memo_ll);
        LinearLayout memoFirstLl = view.findViewById(R.id.memo_first_ll);
        CircleImageView memoProfileIv = view.findViewById(R.id.memo_profile_iv);
        CircleImageView memoFirstProfileIv = view.findViewById(R.id.memo_first_profile_iv);
        TextView memoIdTv = view.findViewById(R.id.memo_id_tv);
        TextView memoFirstIdTv = view.findViewById(R.id.memo_first_id_tv);
        TextView memberFollowCountTv = view.findViewById(R.id.memo_follow_count_tv);
        TextView memberFirstFollowCountTv = view.findViewById(R.id.memo_first_follow_count_tv);
        TextView memoLeftTimeTv = view.findViewById(R.id.memo_left_time_tv);
        TextView memoFirstLeftTimeTv = view.findViewById(R.id.memo_first_left_time_tv);
        SocialTextView memoTv = view.findViewById(R.id.memo_tv);
        SocialTextView memoFirstTv = view.findViewById(R.id.memo_first_tv);

        ImageView memoCloseIv = view.findViewById(R.id.memo_close_iv);

        memoCloseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                memoDialog.cancel();
            }
        });

        // Rebuilt from the full list so that the two remove(0) calls below leave the list without
        // exactly the header members.
        tempDatas.clear();
        tempDatas.addAll(memberDatas);
        detailMemoLv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True once the last row is on screen. For example, with 10 rows, 4 visible and
                // the first visible at 6, 6 >= 6 fires. With 3 rows that all fit, 0 >= 0 fires at
                // once, so the next page can load without any scrolling.
                if (firstVisibleItem >= totalItemCount - visibleItemCount) {
                    // An empty list, including the case where no adapter was set, never triggers a
                    // request.
                    if (totalItemCount == 0)
                        return;

                    if (mLockGridView == false) {
                        // mNextPg starts at the detail answer's page, or where this list's last
                        // answer left it, and follows each further answer.
                        if(mNextPg > 0) {
                            // mNextPg of 0 or less means there are no more pages, so no request is
                            // sent.
                            addItem(cin, memberDatas, tempDatas, mNextPg);
                        }
                    }
                }
            }
        });

        // With no members, the header keeps its layout defaults and no adapter is set, so the list
        // stays empty and never pages.
        if(memberDatas.size() > 0) {
            Glide.with(mContext).load(memberDatas.get(0).getProfileImg()).into(memoProfileIv);
            memberFollowCountTv.setText("(" + memberDatas.get(0).getFollowerCount() + ")");
            memoLeftTimeTv.setText(memberDatas.get(0).getLeftTime());
            memoTv.setText(memberDatas.get(0).getMemo());
            memoIdTv.setText(memberDatas.get(0).getId());
            // Removes the first member from the list because the header already shows them.
            tempDatas.remove(0);
            if(memberDatas.size() < 2) {
                memoFirstLl.setVisibility(View.GONE);
            } else {
                memoFirstLl.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(memberDatas.get(1).getProfileImg()).into(memoFirstProfileIv);
                memberFirstFollowCountTv.setText("(" + memberDatas.get(1).getFollowerCount() + ")");
                // The second header row shows a fixed "First" label instead of that member's left
                // time.
                memoFirstLeftTimeTv.setText("First");
                memoFirstTv.setText(memberDatas.get(1).getMemo());
                memoFirstIdTv.setText(memberDatas.get(1).getId());
                // Removes what was the second member; the first was already removed, so index 0 is
                // used again.
                tempDatas.remove(0);
            }

            // Replaces the field, so addItem notifies this dialog's adapter, which shows
            // tempDatas.
            mSameMemberAdapter = new SameMemberAdapter(mContext, tempDatas);
            detailMemoLv.setAdapter(mSameMemberAdapter);
        }

        memoDialog.setContentView(view);
        memoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        memoDialog.setCancelable(true);
        memoDialog.show();
        // The dialog is added to Global.dialogList after being shown.
        Global.dialogList.add(memoDialog);

    }

    /**
     * Sets the lock first so scroll events during the request send nothing, then asks for the
     * given page of members for this cin.
     */
    private void addItem(String cin, final ArrayList<MemberData> memberDatas, final ArrayList<MemberData> tempDatas, int nextPg) {
        mLockGridView = true;
        mParams.clear();
        mParams.add(new BasicNameValuePair("cin", cin));
        mParams.add(new BasicNameValuePair("same_member_next_pg", String.valueOf(nextPg)));
        mCobraHttpManager.captureSameMemberMoreApp(mParams, new HttpCallback() {
            @Override
            public void callback(String string) {
                try {
                    JSONObject mainObject = new JSONObject(string);
                    int proc = mainObject.getInt("proc");
                    JSONArray jArray;
                    if(proc == 0) {
                        // The next page number is read from this key of the paging answer.
                        int next_pg = mainObject.getInt("same_member_same_member_next_pg");
                        jArray = mainObject.getJSONArray("same_member");
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject obj = (JSONObject) jArray.get(i);
                            // Each member is added to both lists as two separate objects built
                            // from the same JSON, so the full list and the shown list grow
                            // together.
                            memberDatas.add(new MemberData(obj));
                            tempDatas.add(new MemberData(obj));
                        }
                        mSameMemberAdapter.notifyDataSetChanged();
                        // mNextPg drives the open dialog, and mNextPgs keeps the value for this
                        // list so a dialog opened again resumes from it.
                        mNextPg = next_pg;
                        mNextPgs.put(memberDatas, next_pg);
                        // The lock is released only when more pages remain. At 0, on a non-zero
                        // proc or on an exception it stays set until the next memoDialog call.
                        if (next_pg > 0) {
                            mLockGridView = false;
                        }
                    } else if(proc == -29) {
                        Global.logout();
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Asks for a report reason and sends it with the cin; which is used as the index into the
     * reason strings.
     */
    private void abuse(final String cin) {
        final String[] abuseArr = mContext.getResources().getStringArray(R.array.abuse_array);
        mNoticeUtil.abuseDialog(new DialogCallback() {
            @Override
            public void callback(int kind, int which) {
                switch(kind) {
                    case 0:

                        break;
                    case 1:
                        mParams.clear();
                        // The reason text sent is the string at the chosen index of abuse_array.
                        mParams.add(new BasicNameValuePair("why", abuseArr[which]));
                        mParams.add(new BasicNameValuePair("cin", cin));
                        mCobraHttpManager.abuseSaveApp(mParams, new HttpCallback() {
                            @Override
                            public void callback(String string) {
                                try {
                                    JSONObject mainObject = new JSONObject(string);
                                    int proc = mainObject.getInt("proc");
                                    // On success it shows a toast and calls Global.dialogFinish;
                                    // other proc values give no feedback.
                                    if (proc == 0) {
                                        Toast.makeText(mContext, mUtil.getIdToString(R.string.success_report), Toast.LENGTH_SHORT).show();
                                        Global.dialogFinish();
                                    }
                                } catch(Exception e) {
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
     * The download starts only if the permission is already granted; otherwise the permission is
     * requested and nothing downloads until the user tries again.
     */
    private void downloadImage(String url) {
        if(askPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, IMAGE_PERMISSION)) {
            new ImageDownload(mContext).execute(url);
        }
    }

    /**
     * Returns true only when the permission is already granted. When it is not, it requests
     * WRITE_EXTERNAL_STORAGE under IMAGE_PERMISSION, whether or not a rationale should be shown,
     * and returns false. Any other permission or id returns false without a request.
     */
    public boolean askPermission(String permission, int permissionId) {

        boolean permissionCheck = false;

        if (ContextCompat.checkSelfPermission(mContext,
                permission)
                != PackageManager.PERMISSION_GRANTED) {

            if (permission.equals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity)mContext,
                        permission)) {
                    if(permissionId == IMAGE_PERMISSION) {
                        ActivityCompat.requestPermissions((Activity)mContext,
                                new String[]{permission},
                                permissionId);
                    }
                } else {
                    if(permissionId == IMAGE_PERMISSION) {
                        ActivityCompat.requestPermissions((Activity)mContext,
                                new String[]{permission},
                                permissionId);
                    }
                }
            }
        } else {
            permissionCheck = true;
        }

        return permissionCheck;
    }
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    int IMAGE_PERMISSION=4;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == IMAGE_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (permissions[0].equals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            }
        }
    }

    /**
     * Asks for confirmation, then sends the delete request; only a proc 0 answer changes the list.
     */
    private void deleteCapture(final int position, final String cin, final CaptureData data) {
        mNoticeUtil.customDialog(mUtil.getIdToString(R.string.check_delete), mUtil.getIdToString(R.string.cancel), mUtil.getIdToString(R.string.ok), new DialogCallback() {
                                                        @Override
                                                        public void callback(int kind, int which) {
                                                            // Kind 0 cancels; only kind 1 sends the request.
                                                            switch(kind) {
                                                                case 0:

                                                                    break;
                                                                case 1:
                                                                    mParams.clear();
                                                                    mParams.add(new BasicNameValuePair("cin", cin));
                                                                    mCobraHttpManager.captureDeleteApp(mParams, new HttpCallback() {
                                                                        @Override
                                                                        public void callback(String string) {
                                                                            try {
                                                                                JSONObject mainObject = new JSONObject(string);
                                                                                int proc = mainObject.getInt("proc");
                                                                                if (proc == 0) {
                                                                                    Toast.makeText(mContext, mUtil.getIdToString(R.string.success_delete), Toast.LENGTH_SHORT).show();
                                                                                    Global.dialogFinish();

                                                                                    // contains and indexOf compare with equals against
                                                                                    // the answer-built data, removing the first equal
                                                                                    // element. If none is equal, nothing is removed and
                                                                                    // the listener is not called, but the pager is still
                                                                                    // notified.
                                                                                    if (mDatas.contains(data)) {
                                                                                        mDatas.remove(mDatas.indexOf(data));
                                                                                        // The listener gets the position the page was built
                                                                                        // for, which can differ from the element's current
                                                                                        // index if earlier items were removed.
                                                                                        mCallback.deletePosition(position, data);
                                                                                    }
                                                                                    notifyDataSetChanged();
                                                                                }
                                                                            } catch(Exception e) {
                                                                                e.printStackTrace();
                                                                            }
                                                                        }
                                                                    });
                                                                    break;
                                                            }
                                                        }
                                                    });
    }
}
