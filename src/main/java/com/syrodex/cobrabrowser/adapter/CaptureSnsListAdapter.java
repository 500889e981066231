/*
 * Shows a list of capture rows (image, poster id, memo or title) followed by one footer row with a
 * "more" link, and handles what a user can do with each row. A tap on the image opens MainActivity
 * with the row's share URL. A tap on the options area opens one of two menus, chosen by whether
 * Global.mins matches the row's mins. Those menus lead to sharing (after a share-rule request to
 * the server), copying, downloading, deleting, unfollowing or reporting. detailDialogViewPager
 * opens a pager dialog over a second list and removes rows from mDatas when the pager reports a
 * deletion. The fields mParams, the share-deny flags and mWhereActivity are shared across these
 * paths, and updateData only has an effect once the pager dialog has been opened.
 */
package com.syrodex.cobrabrowser.adapter;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.syrodex.cobrabrowser.R;
import com.syrodex.cobrabrowser.activity.CaptureShareActivity;
import com.syrodex.cobrabrowser.activity.MainActivity;
import com.syrodex.cobrabrowser.activity.SnsActivity;
import com.syrodex.cobrabrowser.common.Global;
import com.syrodex.cobrabrowser.control.CobraHttpManager;
import com.syrodex.cobrabrowser.control.DialogCallback;
import com.syrodex.cobrabrowser.control.HttpCallback;
import com.syrodex.cobrabrowser.control.ImageDownload;
import com.syrodex.cobrabrowser.model.CaptureData;
import com.syrodex.cobrabrowser.util.NoticeUtil;
import com.syrodex.cobrabrowser.util.Util;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Implements the permission-result callback itself, so it receives results only when the hosting
 * activity passes them on; the request in askPermission is sent through the activity.
 */
public class CaptureSnsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Must be an Activity for the download-permission, unfollow-restart and pager-dialog paths,
     * because those paths cast it to Activity; any other Context makes them throw
     * ClassCastException.
     */
    private Context mContext;
    /**
     * The caller's list, held by reference; deletes here remove entries from that same list
     * object. Row i shows mDatas.get(i), and the footer sits at index mDatas.size().
     */
    private ArrayList<CaptureData> mDatas;
    /**
     * Backs the pager dialog, not the list; a delete in the pager is mapped back to mDatas by
     * object equality, not by index.
     */
    private ArrayList<CaptureData> mDetailCaptureDatas;
    /**
     * One list reused by the share-record, report and delete requests; each of those clears it and
     * refills it right before sending.
     */
    private ArrayList<NameValuePair> mParams;
    /**
     * Written on each image tap with the bound row position; mCin gets that row's capture cin at
     * the same moment.
     */
    private int mClickNum;
    /**
     * Stays 0 until the first item row is bound, then holds Global.GLOBALSNSACTIVITY. It is sent
     * as the "where" extra and handed to the pager adapter, so a pager opened before any bind gets
     * 0.
     */
    private int mWhereActivity;
    /**
     * Owner id of the list being shown; comparing it with Global.id and with each row's capture id
     * decides the delete icon colour and which menu entries appear.
     */
    private String mId;
    private String mCin;
    private CobraHttpManager mCobraHttpManager;
    private NoticeUtil mNoticeUtil;
    /**
     * Null until detailDialogViewPager runs; each call to that method replaces it with a new
     * adapter.
     */
    private DetailCaptureAdapter mDetailCaptureAdapter;
    /**
     * All three callbacks use CaptureAdapter's interfaces, and each is optional: every call site
     * checks for null first.
     */
    private CaptureAdapter.OnItemClickListener mOnItemClickListener;
    private CaptureAdapter.OnFinishCheckListener mOnFinishCheckListener;
    private CaptureAdapter.OnFinishScrollListener mOnFinishScrollListener;
    private final int TYPE_HEADER = 0;  // 헤더뷰
    private final int TYPE_ITEM = 1;    // 아이템뷰
    /**
     * getItemViewType returns only TYPE_ITEM or TYPE_FOOTER, and onCreateViewHolder builds a
     * footer for TYPE_FOOTER and an item row for any other value.
     */
    private final int TYPE_FOOTER = 2;  // 푸터뷰
    private Util mUtil;

    /**
     * Notice texts filled by the share-rule response. The member, host and scheme notices fall
     * back to string resources, while the title notice falls back to an empty string.
     */
    private String mShareDenyMemberNotice;
    private String mShareDenyHostNotice;
    private String mShareDenySchemeNotice;
    private String mShareDenyTitleNotice;
    /**
     * The "rule" and "rule_table" strings from the same response, forwarded as the cpm_rule and
     * rule extras to CaptureShareActivity.
     */
    private String mCpmRuleContent;
    private String mRuleTable;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult;
     * askPermission only sends a request when given this code.
     */
    int IMAGE_PERMISSION = 4;

    /**
     * -1 means no share-rule response has been read yet. Each successful response overwrites all
     * four flags before they are tested, and the share screen opens only when none of them is -1.
     */
    private int mShareDenyMember = -1;
    private int mShareDenyHost = -1;
    private int mShareDenyScheme = -1;
    private int mShareDenyTitle = -1;
    /**
     * Read when the footer binds. hideMore refreshes the list at once, but showMore does not, so
     * its change appears at the footer's next bind.
     */
    private boolean mIsHideFooter = false;

    /**
     * Takes the owner id from Global.id at construction time, so mId.equals(Global.id) holds for
     * this list as long as Global.id keeps that value.
     */
    public CaptureSnsListAdapter(Context context, ArrayList<CaptureData> datas, ArrayList<CaptureData> detailCaptureDatas) {
        mContext = context;
        mCobraHttpManager = new CobraHttpManager(context);
        mParams = new ArrayList<>();
        mNoticeUtil = new NoticeUtil(context);
        mUtil = new Util(mContext);
        mDatas = datas;
        mDetailCaptureDatas = detailCaptureDatas;
        mId = Global.id;
    }

    /**
     * Takes the owner id from the caller. A null id makes the first item bind throw at mId.equals;
     * the outer catch absorbs that and leaves the row without its click listeners.
     */
    public CaptureSnsListAdapter(Context context, ArrayList<CaptureData> datas, ArrayList<CaptureData> detailCaptureDatas, String id) {
        mContext = context;
        mCobraHttpManager = new CobraHttpManager(context);
        mParams = new ArrayList<>();
        mNoticeUtil = new NoticeUtil(context);
        mUtil = new Util(mContext);
        mDatas = datas;
        mDetailCaptureDatas = detailCaptureDatas;
        mId = id;
    }

    public void setOnItemClickListener(CaptureAdapter.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * onFinishCheck is called from the pager dialog when its start page or a selected page is near
     * the end of mDatas.
     */
    public void setOnFinishCheckListener(CaptureAdapter.OnFinishCheckListener listener) {
        mOnFinishCheckListener = listener;
    }

    /**
     * onFinishScroll is called while binding, when the last item row above the footer is bound.
     */
    public void setOnFinishScrollListener(CaptureAdapter.OnFinishScrollListener listener) {
        mOnFinishScrollListener = listener;
    }

    /**
     * Refreshes only the pager dialog's adapter, not this list; call it after mDetailCaptureDatas
     * has changed while the dialog is open. Before the dialog has been opened it does nothing.
     */
    public void updateData() {
        if (mDetailCaptureAdapter != null) mDetailCaptureAdapter.notifyDataSetChanged();
    }

    /**
     * Sets the flag and rebinds every row, so the footer's "more" text is hidden at once.
     */
    public void hideMore() {
        mIsHideFooter = true;
        notifyDataSetChanged();
    }

    /**
     * Only clears the flag; the text reappears the next time the footer is bound, for example
     * after a notifyDataSetChanged from elsewhere.
     */
    public void showMore() {
        mIsHideFooter = false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        // 뷰 타입에 따른 뷰홀더를 초기화해준다.
        if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sns_footer, parent, false);
            viewHolder = new FooterViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.capture_sns_cell, parent, false);
            viewHolder = new CaptureViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        try {
            if (holder instanceof FooterViewHolder) {
                FooterViewHolder footerViewHolder = (FooterViewHolder) holder;

                // The footer's text and click handler are set only at index mDatas.size(); at any
                // other index the text is hidden.
                if (mDatas.size() == position) {
                    if (mIsHideFooter) {
                        footerViewHolder.moreTv.setVisibility(View.GONE);
                    } else {
                        footerViewHolder.moreTv.setVisibility(View.VISIBLE);
                    }

                    // The listener captures the bind-time position, so it is replaced on every
                    // bind. This keeps it in step after rows are added or removed and the list is
                    // refreshed.
                    footerViewHolder.moreTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The "more" click hands back the last real item, one before the
                            // footer. With an empty mDatas the footer is at 0, and no item (null)
                            // goes with position -1.
                            if (mOnItemClickListener != null)
                                mOnItemClickListener.onItemClick(v, position > 0 ? mDatas.get(position - 1) : null, (position - 1));
                        }
                    });
                } else {
                    footerViewHolder.moreTv.setVisibility(View.GONE);
                }
            } else if (holder instanceof CaptureViewHolder) {
                final CaptureViewHolder captureViewHolder = (CaptureViewHolder) holder;
                // Reads the row by adapter position; this matches mDatas because the footer is the
                // only extra row and it comes last.
                final CaptureData data = mDatas.get(position);

                // Every item bind writes this value, so the image tap and any pager opened later
                // carry the same "where" value.
                mWhereActivity = Global.GLOBALSNSACTIVITY;

                try {
                    // Image load errors are caught here so that the id, title and listeners below
                    // are still set.
                    Glide.with(mContext).load(data.getCapturePath()).dontAnimate().into(captureViewHolder.captureProfileIv);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                captureViewHolder.captureIdTv.setText(data.getCaptureId());

                // An empty memo means the page title is shown; for example, memo "" with title
                // "News" shows "News", while memo "note" shows "note".
                if (data.getMemo().equals("")) {
                    captureViewHolder.captureTitleTv.setText(data.getTitle());
                } else {
                    captureViewHolder.captureTitleTv.setText(data.getMemo());
                }

                // getItemCount() counts the footer, so the last item row is getItemCount() - 2.
                if ((position == getItemCount() - 2) && mOnFinishScrollListener != null)
                    mOnFinishScrollListener.onFinishScroll(position);

                captureViewHolder.imageLl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Records which row was tapped before leaving this screen.
                        mClickNum = position;
                        mCin = data.getCaptureCin();

                        // Opens MainActivity with the row's share URL as search_keyword, the
                        // bind-time where value, kind 1 and self_ad true.
                        Intent intent = new Intent(mContext, MainActivity.class);
                        intent.putExtra("search_keyword", data.getShareUrl());
                        intent.putExtra("where", mWhereActivity);
                        intent.putExtra("kind", 1);
                        intent.putExtra("self_ad", true);
                        mContext.startActivity(intent);
                    }
                });

                // The delete icon gets the app colour only when the list belongs to the logged-in
                // user (mId equals Global.id) and the row was posted by someone else. In every
                // other case it is grey. The three-argument constructor takes the user's own list.
                if (!mId.equals(data.getCaptureId()) && mId.equals(Global.id)) {
                    captureViewHolder.deleteCaptureSnsIb.setColorFilter(mContext.getResources().getColor(R.color.app_color), PorterDuff.Mode.SRC_IN);
                } else {
                    captureViewHolder.deleteCaptureSnsIb.setColorFilter(mContext.getResources().getColor(R.color.grey_60), PorterDuff.Mode.SRC_IN);
                }
                // Despite the "delete" id, this area opens an options menu. The menu's contents
                // depend on whether Global.mins equals the row's mins.
                captureViewHolder.deleteCaptureSnsLl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // First menu, used when the row's mins matches Global.mins. It offers four
                        // entries, and isReport is passed as false when mId equals Global.id.
                        if (Global.mins.equals(data.getMins())) {
                            // The array order fixes the switch cases below: 0 share, 1 copy, 2
                            // download original, 3 delete.
                            final String[] etcArr = {mUtil.getIdToString(R.string.share), mUtil.getIdToString(R.string.copy), mUtil.getIdToString(R.string.download_original_image), mUtil.getIdToString(R.string.capture_delete)};
                            boolean isReport = true;
                            if (mId.equals(Global.id))
                                isReport = false;
                            mNoticeUtil.customEtcListDialog(data.getCaptureId(), data.getCaptureProfileImg(), isReport, etcArr, new DialogCallback() {
                                @Override
                                public void callback(int buttonNum, int which) {
                                    // Only buttonNum 1, a pick from the list, is handled; any
                                    // other button does nothing in this menu.
                                    if (buttonNum == 1) {
                                        switch (which) {
                                            case 0:
                                                // When Global.androidUpdateCheck is 1, sharing is
                                                // replaced by an update prompt, but the share-record
                                                // request after this if/else is still sent.
                                                if (Global.androidUpdateCheck == 1) {
                                                    mNoticeUtil.customDialog(mUtil.getIdToString(R.string.update_new_version), mUtil.getIdToString(R.string.cancel), mUtil.getIdToString(R.string.update_move), new DialogCallback() {
                                                        @Override
                                                        public void callback(int buttonNum, int position) {
                                                            if (buttonNum != 0 && buttonNum == 1) {
                                                                // Button 1 is the third constructor argument,
                                                                // update_move; it opens the app's store listing
                                                                // through a market URI.
                                                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.syrodex.cobrabrowser"));
                                                                mContext.startActivity(intent);
                                                            }
                                                        }
                                                    });
                                                } else {
                                                    // Builds its own parameter list with sc set to the
                                                    // share URL, so this request does not touch the
                                                    // shared mParams.
                                                    ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                                                    params.add(new BasicNameValuePair("sc", data.getShareUrl()));
                                                    mCobraHttpManager.getCaptureShareRuleApp(params, new HttpCallback() {
                                                        @Override
                                                        public void callback(String response) {
                                                            try {
                                                                // Nothing is shown unless proc is 0. Each
                                                                // share_deny_* field holds a JSON object encoded as
                                                                // a string and is parsed a second time; a missing
                                                                // key throws into the catch and no dialog appears.
                                                                JSONObject object = new JSONObject(response);
                                                                if (object.getInt("proc") == 0) {
                                                                    // 회원 권한 차단된 상태면. 1 안됨.
                                                                    JSONObject member = new JSONObject(object.getString("share_deny_member"));
                                                                    // A flag value of 1 blocks sharing. The notice text
                                                                    // comes from the nested object, or from
                                                                    // block_share_member when it is JSON null.
                                                                    mShareDenyMember = member.getInt("share_deny_member");
                                                                    if (!member.isNull("share_deny_member_notice")) {
                                                                        mShareDenyMemberNotice = member.getString("share_deny_member_notice");
                                                                    } else {
                                                                        mShareDenyMemberNotice = mUtil.getIdToString(R.string.block_share_member);
                                                                    }

                                                                    // URL 차단된 상태면 . 1 안됨
                                                                    JSONObject host = new JSONObject(object.getString("share_deny_host"));
                                                                    mShareDenyHost = host.getInt("share_deny_host");
                                                                    if (!host.isNull("share_deny_host_notice")) {
                                                                        mShareDenyHostNotice = host.getString("share_deny_host_notice");
                                                                    } else {
                                                                        mShareDenyHostNotice = mUtil.getIdToString(R.string.block_share_url);
                                                                    }

                                                                    // 메모 query 차단된 상태면. 1 안됨
                                                                    JSONObject title = new JSONObject(object.getString("share_deny_title"));
                                                                    // The title flag never blocks on its own; it is only
                                                                    // required to be something other than -1 below.
                                                                    mShareDenyTitle = title.getInt("share_deny_title");
                                                                    if (!title.isNull("share_deny_title_notice")) {
                                                                        mShareDenyTitleNotice = title.getString("share_deny_title_notice");
                                                                    } else {
                                                                        mShareDenyTitleNotice = "";
                                                                    }

                                                                    // url scheme 차단된 상태면. 1 안됨
                                                                    JSONObject scheme = new JSONObject(object.getString("share_deny_scheme"));
                                                                    mShareDenyScheme = scheme.getInt("share_deny_scheme");
                                                                    if (!scheme.isNull("share_deny_scheme_notice")) {
                                                                        mShareDenySchemeNotice = scheme.getString("share_deny_scheme_notice");
                                                                    } else {
                                                                        mShareDenySchemeNotice = mUtil.getIdToString(R.string.block_share_scheme);
                                                                    }
                                                                    // The value is not kept, but getString throws if
                                                                    // rule_title is missing, which skips every dialog
                                                                    // and the share screen.
                                                                    object.getString("rule_title");
                                                                    mCpmRuleContent = object.getString("rule");
                                                                    mRuleTable = object.getString("rule_table");

                                                                    // Block reasons are tested in a fixed order: host,
                                                                    // then member, then scheme. For example host 0,
                                                                    // member 1 and scheme 1 shows only the member
                                                                    // notice.
                                                                    if (mShareDenyHost == 1) {
                                                                        mNoticeUtil.customDialog(mShareDenyHostNotice, "", mUtil.getIdToString(R.string.ok), new DialogCallback() {
                                                                            @Override
                                                                            public void callback(int buttonNum, int position) {
                                                                            }
                                                                        });
                                                                    } else if (mShareDenyMember == 1) {
                                                                        mNoticeUtil.customDialog(mShareDenyMemberNotice, "", mUtil.getIdToString(R.string.ok), new DialogCallback() {
                                                                            @Override
                                                                            public void callback(int buttonNum, int position) {

                                                                            }
                                                                        });
                                                                    } else if (mShareDenyScheme == 1) {
                                                                        mNoticeUtil.customDialog(mShareDenySchemeNotice, "", mUtil.getIdToString(R.string.ok), new DialogCallback() {
                                                                            @Override
                                                                            public void callback(int buttonNum, int position) {

                                                                            }
                                                                        });
                                                                    } else if (mShareDenyHost != -1 && mShareDenyMember != -1 && mShareDenyScheme != -1 && mShareDenyTitle != -1) {
                                                                        // Reached when none of the three block flags is 1.
                                                                        // Since all four flags were just read, the -1 test
                                                                        // fails only if the server itself sent -1. For
                                                                        // example, all four at 0 opens the share screen.
                                                                        Intent intent = new Intent(mContext, CaptureShareActivity.class);
                                                                        // The URL and image path come from the server
                                                                        // response, not from the row; the image is passed as
                                                                        // a path string under the "bitmap" key.
                                                                        intent.putExtra("share_url", object.getString("share_url"));
                                                                        intent.putExtra("bitmap", object.getString("capture_image_path"));
                                                                        intent.putExtra("kind", 1);
                                                                        intent.putExtra("rule", mRuleTable);
                                                                        intent.putExtra("cpm_rule", mCpmRuleContent);
                                                                        mContext.startActivity(intent);
                                                                    } else {
                                                                        // Shown when a flag came back as -1, using the
                                                                        // failed_infomation text.
                                                                        mNoticeUtil.customDialog(mUtil.getIdToString(R.string.failed_infomation), "", mUtil.getIdToString(R.string.ok), new DialogCallback() {
                                                                            @Override
                                                                            public void callback(int buttonNum, int position) {

                                                                            }
                                                                        });
                                                                    }
                                                                }
                                                            } catch (Exception e) {
                                                                // A parse or key error is only printed; the user
                                                                // sees no dialog in that case.
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    });
                                                }
                                                // Records the share with the row's cin. It is sent
                                                // as soon as share is picked, before the rule
                                                // response returns and even when the update prompt
                                                // was shown; its response is ignored.
                                                mParams.clear();
                                                mParams.add(new BasicNameValuePair("share", "share"));
                                                mParams.add(new BasicNameValuePair("cin", data.getCaptureCin()));
                                                mCobraHttpManager.captureShareApp(mParams, new HttpCallback() {
                                                    @Override
                                                    public void callback(String response) {
                                                    }
                                                });
                                                break;
                                            case 1:
                                                // Puts the row's share URL on the clipboard under
                                                // the label capture_url; no toast confirms it.
                                                ClipboardManager clipboard = (ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                                                ClipData clip = ClipData.newPlainText("capture_url", data.getShareUrl());
                                                clipboard.setPrimaryClip(clip);
                                                break;
                                            case 2:
                                                // Repeats the menu's own test; abuse runs here only
                                                // if Global.mins stopped matching the row's mins
                                                // after the menu opened.
                                                if (Global.mins.equals(data.getMins())) {
                                                    // If storage permission is not yet granted, this tap
                                                    // only asks for it, and the user must pick download
                                                    // again once it is granted.
                                                    downloadImage(data.getImageOrg());
                                                } else {
                                                    abuse(data.getCaptureCin());
                                                }
                                                break;
                                            case 3:
                                                // The row's current index is looked up now rather
                                                // than taken from the bind, since rows may have been
                                                // removed since then.
                                                deleteCapture(mDatas.indexOf(data), data.getCaptureCin());
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }
                            });
                        } else {
                            // Second menu, for rows whose mins differs from Global.mins. When mId
                            // equals Global.id it has four entries (share, copy, unfollow,
                            // report); otherwise it has three (share, copy, report). With three
                            // entries index 2 is report, which case 2 handles through its else
                            // branch.
                            final String[] etcArr = mId.equals(Global.id) ? new String[]{mUtil.getIdToString(R.string.share), mUtil.getIdToString(R.string.copy), mUtil.getIdToString(R.string.unfollow), mUtil.getIdToString(R.string.report)} : new String[]{mUtil.getIdToString(R.string.share), mUtil.getIdToString(R.string.copy), mUtil.getIdToString(R.string.report)};
                            // In this dialog buttonNum 1 is a list pick and buttonNum 2 is the
                            // profile tap handled at the end.
                            mNoticeUtil.customSnsEtcListDialog(data.getCaptureId(), data.getCaptureProfileImg(), etcArr, new DialogCallback() {
                                @Override
                                public void callback(int buttonNum, int which) {
                                    if (buttonNum == 1) {
                                        switch (which) {
                                            case 0:
                                                // Same share flow as in the first menu: update
                                                // check, share-rule request, then the share-record
                                                // request. Edit both copies together.
                                                if (Global.androidUpdateCheck == 1) {
                                                    mNoticeUtil.customDialog(mUtil.getIdToString(R.string.update_new_version), mUtil.getIdToString(R.string.cancel), mUtil.getIdToString(R.string.update_move), new DialogCallback() {
                                                        @Override
                                                        public void callback(int buttonNum, int position) {
                                                            if (buttonNum != 0 && buttonNum == 1) {
                                                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.syrodex.cobrabrowser"));
                                                                mContext.startActivity(intent);
                                                            }
                                                        }
                                                    });
                                                } else {
                                                    ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                                                    params.add(new BasicNameValuePair("sc", data.getShareUrl()));
                                                    // Same parsing and block order as the first menu's
                                                    // callback; see the notes there.
                                                    mCobraHttpManager.getCaptureShareRuleApp(params, new HttpCallback() {
                                                        @Override
                                                        public void callback(String response) {
                                                            try {
                                                                JSONObject object = new JSONObject(response);
                                                                if (object.getInt("proc") == 0) {
                                                                    // 회원 권한 차단된 상태면. 1 안됨.
                                                                    JSONObject member = new JSONObject(object.getString("share_deny_member"));
                                                                    mShareDenyMember = member.getInt("share_deny_member");
                                                                    if (!member.isNull("share_deny_member_notice")) {
                                                                        mShareDenyMemberNotice = member.getString("share_deny_member_notice");
                                                                    } else {
                                                                        mShareDenyMemberNotice = mUtil.getIdToString(R.string.block_share_member);
                                                                    }

                                                                    // URL 차단된 상태면 . 1 안됨
                                                                    JSONObject host = new JSONObject(object.getString("share_deny_host"));
                                                                    mShareDenyHost = host.getInt("share_deny_host");
                                                                    if (!host.isNull("share_deny_host_notice")) {
                                                                        mShareDenyHostNotice = host.getString("share_deny_host_notice");
                                                                    } else {
                                                                        mShareDenyHostNotice = mUtil.getIdToString(R.string.block_share_url);
                                                                    }

                                                                    // 메모 query 차단된 상태면. 1 안됨
                                                                    JSONObject title = new JSONObject(object.getString("share_deny_title"));
                                                                    mShareDenyTitle = title.getInt("share_deny_title");
                                                                    if (!title.isNull("share_deny_title_notice")) {
                                                                        mShareDenyTitleNotice = title.getString("share_deny_title_notice");
                                                                    } else {
                                                                        mShareDenyTitleNotice = "";
                                                                    }

                                                                    // url scheme 차단된 상태면. 1 안됨
                                                                    JSONObject scheme = new JSONObject(object.getString("share_deny_scheme"));
                                                                    mShareDenyScheme = scheme.getInt("share_deny_scheme");
                                                                    if (!scheme.isNull("share_deny_scheme_notice")) {
                                                                        mShareDenySchemeNotice = scheme.getString("share_deny_scheme_notice");
                                                                    } else {
                                                                        mShareDenySchemeNotice = mUtil.getIdToString(R.string.block_share_scheme);
                                                                    }
                                                                    object.getString("rule_title");
                                                                    mCpmRuleContent = object.getString("rule");
                                                                    mRuleTable = object.getString("rule_table");

                                                                    // Host block first, then member, then scheme, then
                                                                    // the all-parsed check before the share screen
                                                                    // opens.
                                                                    if (mShareDenyHost == 1) {
                                                                        mNoticeUtil.customDialog(mShareDenyHostNotice, "", mUtil.getIdToString(R.string.ok), new DialogCallback() {
                                                                            @Override
                                                                            public void callback(int buttonNum, int position) {
                                                                            }
                                                                        });
                                                                    } else if (mShareDenyMember == 1) {
                                                                        mNoticeUtil.customDialog(mShareDenyMemberNotice, "", mUtil.getIdToString(R.string.ok), new DialogCallback() {
                                                                            @Override
                                                                            public void callback(int buttonNum, int position) {

                                                                            }
                                                                        });
                                                                    } else if (mShareDenyScheme == 1) {
                                                                        mNoticeUtil.customDialog(mShareDenySchemeNotice, "", mUtil.getIdToString(R.string.ok), new DialogCallback() {
                                                                            @Override
                                                                            public void callback(int buttonNum, int position) {

                                                                            }
                                                                        });
                                                                    } else if (mShareDenyHost != -1 && mShareDenyMember != -1 && mShareDenyScheme != -1 && mShareDenyTitle != -1) {
                                                                        Intent intent = new Intent(mContext, CaptureShareActivity.class);
                                                                        intent.putExtra("share_url", object.getString("share_url"));
                                                                        intent.putExtra("bitmap", object.getString("capture_image_path"));
                                                                        intent.putExtra("kind", 1);
                                                                        intent.putExtra("rule", mRuleTable);
                                                                        intent.putExtra("cpm_rule", mCpmRuleContent);
                                                                        mContext.startActivity(intent);
                                                                    } else {
                                                                        mNoticeUtil.customDialog(mUtil.getIdToString(R.string.failed_infomation), "", mUtil.getIdToString(R.string.ok), new DialogCallback() {
                                                                            @Override
                                                                            public void callback(int buttonNum, int position) {

                                                                            }
                                                                        });
                                                                    }
                                                                }
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    });
                                                }
                                                // Sent for every share pick in this menu too,
                                                // regardless of the update check and before the rule
                                                // response.
                                                mParams.clear();
                                                mParams.add(new BasicNameValuePair("share", "share"));
                                                mParams.add(new BasicNameValuePair("cin", data.getCaptureCin()));
                                                mCobraHttpManager.captureShareApp(mParams, new HttpCallback() {
                                                    @Override
                                                    public void callback(String response) {
                                                    }
                                                });
                                                break;
                                            case 1:
                                                // Copies the row's share URL, as in the first menu.
                                                ClipboardManager clipboard = (ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                                                ClipData clip = ClipData.newPlainText("capture_url", data.getShareUrl());
                                                clipboard.setPrimaryClip(clip);
                                                break;
                                            case 2:
                                                // Index 2 means unfollow only in the four-entry
                                                // menu, that is when mId equals Global.id; otherwise
                                                // index 2 is report.
                                                if (mId.equals(Global.id)) {
                                                    final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                                                    params.add(new BasicNameValuePair("mins", data.getMins()));
                                                    // Sends the poster's mins. On proc 0 it shows the
                                                    // server's "act" text and restarts the current
                                                    // activity so that the list reloads.
                                                    mCobraHttpManager.followActApp(params, new HttpCallback() {
                                                        @Override
                                                        public void callback(String response) {
                                                            try {
                                                                JSONObject object = new JSONObject(response);
                                                                if (object.getInt("proc") == 0) {
                                                                    mNoticeUtil.showCustomToast(object.getString("act"), Toast.LENGTH_SHORT);
                                                                    ((Activity) mContext).finish();
                                                                    ((Activity) mContext).overridePendingTransition(0, 0);
                                                                    // Restarts the activity by finishing it and starting
                                                                    // its own intent again, with transitions turned off
                                                                    // on both sides so the reload is not animated.
                                                                    mContext.startActivity(((Activity) mContext).getIntent());
                                                                    ((Activity) mContext).overridePendingTransition(0, 0);
                                                                }
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    });
                                                } else {
                                                    abuse(data.getCaptureCin());
                                                }
                                                break;
                                            // Only reachable in the four-entry menu, where index 3
                                            // is report.
                                            case 3:
                                                abuse(data.getCaptureCin());
                                                break;
                                            default:
                                                break;
                                        }
                                    } else if (buttonNum == 2) {
                                        // 프로필 선택 시 해당 회원의 SNS 화면으로 이동
                                        Intent intent = new Intent(mContext, SnsActivity.class);
                                        // Opens the poster's SNS screen with their mins and id,
                                        // without an enter animation.
                                        intent.putExtra("mins", data.getMins());
                                        intent.putExtra("id", data.getCaptureId());
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                        mContext.startActivity(intent);
                                    }
                                }
                            });

                        }
                    }
                });
            }
        } catch (Exception e) {
            // Catches anything thrown while binding, including a null mId or a missing memo, so
            // one bad row does not stop the list.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot for the footer; an empty mDatas still gives 1, a lone footer at index 0.
        return mDatas.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // 제일 마지막 데이터 일 때 FooterView Type.
        if (position == mDatas.size()) {
            // For example, with 3 rows positions 0 to 2 are items and position 3 is the footer.
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    // 신고하기
    private void abuse(final String cin) {
        // Reasons come from R.array.abuse_array, and the dialog's selected position indexes this
        // array directly, so the dialog must list reasons in the same order.
        final String[] abuseArr = mContext.getResources().getStringArray(R.array.abuse_array);
        mNoticeUtil.abuseDialog(new DialogCallback() {
            @Override
            public void callback(int buttonNum, int position) {
                if (buttonNum == 1) {
                    // Reuses the shared mParams and sends the reason text itself as "why",
                    // together with the row's cin.
                    mParams.clear();
                    mParams.add(new BasicNameValuePair("why", abuseArr[position]));
                    mParams.add(new BasicNameValuePair("cin", cin));
                    mCobraHttpManager.abuseSaveApp(mParams, new HttpCallback() {
                        @Override
                        public void callback(String response) {
                            try {
                                JSONObject object = new JSONObject(response);
                                // On proc 0 it shows success_report and then calls
                                // Global.dialogFinish(); other results are silent.
                                if (object.getInt("proc") == 0) {
                                    Toast.makeText(mContext, mUtil.getIdToString(R.string.success_report), Toast.LENGTH_SHORT).show();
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

    /**
     * Downloads only when storage permission is already granted; otherwise the call returns after
     * asking for permission.
     */
    private void downloadImage(String url) {
        // askPermission returns true only when the permission is already granted, so on a first
        // tap the download does not start.
        if (askPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, IMAGE_PERMISSION)) {
            new ImageDownload(mContext).execute(url);
        }
    }

    /**
     * Returns whether the permission is granted. A request is sent only for WRITE_EXTERNAL_STORAGE
     * with code IMAGE_PERMISSION; for any other permission a denied check just returns false. For
     * example, a denied CAMERA check returns false and asks nothing.
     */
    public boolean askPermission(String permissionManifest, int permissionId) {
        int permissionCheck = ContextCompat.checkSelfPermission(mContext, permissionManifest);

        // 권한이 없을 시
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (permissionManifest.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // 다시 보지 않기 버튼을 만드려면 이 부분에 바로 요청을 하도록 구성하면 된다.
                // 처음 호출시엔 if()안의 부분은 false로 리턴 됨 -> else{..}의 요청으로 넘어감
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, permissionManifest)) {
                    // 이부분을 호출하면 휴대폰 설정의 '이 앱이 사용자의 ~권한을 사용하도록 하시겠습니까?' 에서 '다시 묻지 않기' 버튼과 함께 권한 요청이 생성됩니다.
                    if (permissionId == IMAGE_PERMISSION) {
                        ActivityCompat.requestPermissions((Activity) mContext, new String[]{permissionManifest}, permissionId);
                    }
                } else {
                    // 권한 요청
                    if (permissionId == IMAGE_PERMISSION) {
                        ActivityCompat.requestPermissions((Activity) mContext, new String[]{permissionManifest}, permissionId);
                    }
                }
            }
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Looks only at the first permission and first result, and only for the IMAGE_PERMISSION
        // code.
        if (requestCode == IMAGE_PERMISSION) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                }
            }
        }
    }

    /**
     * Opens a cancelable, untitled dialog holding a pager over mDetailCaptureDatas, starting at
     * the given index. Deletes in the pager remove rows from mDatas, and paging near the end of
     * mDatas asks the owner for more data.
     */
    public void detailDialogViewPager(final int position) {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Uses the activity's inflater, so mContext must be an Activity here.
        LayoutInflater vi = ((Activity) mContext).getLayoutInflater();

        View v = vi.inflate(R.layout.capture_dialog_viewpager, null);

        final ViewPager viewPager = v.findViewById(R.id.pager);
        LinearLayout close = v.findViewById(R.id.capture_dialog_cv);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        // A new adapter is made on every call and kept in mDetailCaptureAdapter, so updateData
        // refreshes the pager from the most recent call.
        mDetailCaptureAdapter = new DetailCaptureAdapter(mContext, mDetailCaptureDatas, mWhereActivity);
        viewPager.setAdapter(mDetailCaptureAdapter);

        // The jump is posted 10 ms later without animation, which gives the pager time to lay out
        // its first page before moving.
        viewPager.postDelayed(new Runnable() {
            public void run() {
                viewPager.setCurrentItem(position, false);
            }
        }, 10);

        // Removes by equality because the pager's index refers to mDetailCaptureDatas, not mDatas.
        // The list is refreshed even when no matching row was found.
        mDetailCaptureAdapter.setOnDeleteListener(new DetailCaptureAdapter.OnDeleteListener() {
            @Override
            public void deletePosition(int position, CaptureData data) {
                try {
                    if (mDatas.contains(data)) {
                        mDatas.remove(mDatas.indexOf(data));
                    }
                    notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The pager still shows page 0 because of the delay above, so the start position is
        // checked: opening the last item asks for more.
        if (position + 1 == mDatas.size()) {
            // For example, with 10 rows, opening at index 9 calls onFinishCheck(9) right away.
            if (mOnFinishCheckListener != null)
                mOnFinishCheckListener.onFinishCheck(position);
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Fires when the selected page is second to last by mDatas.size(); with 10 rows,
                // selecting page 8 calls onFinishCheck(8).
                if (mDatas.size() == position + 2) {
                    if (mOnFinishCheckListener != null) mOnFinishCheckListener.onFinishCheck(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Registers the dialog in Global.dialogList before showing it, so code holding that list
        // can reach it.
        Global.dialogList.add(dialog);
        dialog.setContentView(v);
        // A transparent window background lets the layout's own background and corners show.
        dialog.getWindow()
                .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Asks for confirmation, then deletes on the server by cin. On proc 0 it shows a toast and
     * removes index position from mDatas.
     */
    private void deleteCapture(final int position, final String cin) {
        mNoticeUtil.customDialog(mUtil.getIdToString(R.string.check_delete), mUtil.getIdToString(R.string.cancel), mUtil.getIdToString(R.string.ok), new DialogCallback() {
            @Override
            public void callback(int type, int which) {
                // Type 1 is the third constructor argument, the ok button; cancel and other values
                // do nothing.
                if (type != 0 && type == 1) {
                    mParams.clear();
                    mParams.add(new BasicNameValuePair("cin", cin));
                    mCobraHttpManager.captureDeleteApp(mParams, new HttpCallback() {
                        @Override
                        public void callback(String response) {
                            try {
                                JSONObject object = new JSONObject(response);
                                if (object.getInt("proc") == 0) {
                                    Toast.makeText(mContext, mUtil.getIdToString(R.string.success_delete), Toast.LENGTH_SHORT).show();
                                    // Uses the index found when the menu item was picked. If the
                                    // row was already gone, that index was -1, remove throws after
                                    // the toast, and the catch absorbs it. The full refresh
                                    // rebinds every row so the positions captured by the click
                                    // listeners move with the shifted list.
                                    mDatas.remove(position);
                                    notifyDataSetChanged();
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

    // Footer viewType Set
    class FooterViewHolder extends RecyclerView.ViewHolder {
        /**
         * The "more" text, shown or hidden by the footer branch of onBindViewHolder.
         */
        public TextView moreTv;

        FooterViewHolder(View itemView) {
            super(itemView);
            moreTv = itemView.findViewById(R.id.sns_more_tv);
        }
    }

    // Basic viewType Set
    public class CaptureViewHolder extends RecyclerView.ViewHolder {
        public ImageView captureProfileIv;
        public TextView captureTitleTv;
        public LinearLayout captureTitleLl;
        public View captureLineV;
        public TextView captureMeTv;
        public LinearLayout imageLl;
        public TextView captureIdTv;
        public TextView captureFirstIdTv;
        public LinearLayout deleteCaptureSnsLl;
        public ImageView deleteCaptureSnsIb;

        public CaptureViewHolder(View view) {
            super(view);
            captureProfileIv = view.findViewById(R.id.capture_profile_iv);
            captureTitleTv = view.findViewById(R.id.capture_title_tv);
            captureTitleLl = view.findViewById(R.id.capture_title_ll);
            captureLineV = view.findViewById(R.id.capture_line_v);
            captureMeTv = view.findViewById(R.id.capture_me_tv);
            imageLl = view.findViewById(R.id.image_ll);
            captureIdTv = view.findViewById(R.id.capture_id_tv);
            captureFirstIdTv = view.findViewById(R.id.capture_first_id_tv);
            deleteCaptureSnsLl = view.findViewById(R.id.delete_capture_sns_ll);
            deleteCaptureSnsIb = view.findViewById(R.id.delete_capture_sns_ib);
        }
    }

    /**
     * The fields and setters above take CaptureAdapter's interfaces of the same names, not these
     * nested ones.
     */
    public interface OnFinishScrollListener {
        void onFinishScroll(int position);
    }

    public interface OnFinishCheckListener {
        void onFinishCheck(int position);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, CaptureData data, int position);
    }
}
