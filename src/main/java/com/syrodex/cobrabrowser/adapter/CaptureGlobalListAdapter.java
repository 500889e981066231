/*
 * Fills a RecyclerView with one header row for the signed-in member and then one row per
 * CaptureData, and sends taps on those rows to other screens, to score and follow requests, or to
 * a paged detail dialog. Adapter position 0 is always the header, and positions 1..n map to mDatas
 * index position-1, which is why getItemCount adds one. The look and click targets of each row
 * depend on whether the item has a capture cin, on its property string and on its attr string. The
 * detail dialog builds a DetailCaptureAdapter over mDetailCaptureDatas, and any deletions it
 * reports are removed from mDatas before a full refresh. Host listeners are told when row binding
 * or dialog paging gets near the end of the list.
 */
package com.syrodex.cobrabrowser.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.syrodex.cobrabrowser.R;
import com.syrodex.cobrabrowser.activity.EditProfileActivity;
import com.syrodex.cobrabrowser.activity.MainActivity;
import com.syrodex.cobrabrowser.activity.NewGlobalMemberActivity;
import com.syrodex.cobrabrowser.activity.NewGlobalSnsActivity;
import com.syrodex.cobrabrowser.activity.SnsActivity;
import com.syrodex.cobrabrowser.common.Global;
import com.syrodex.cobrabrowser.control.CobraHttpManager;
import com.syrodex.cobrabrowser.control.DialogCallback;
import com.syrodex.cobrabrowser.control.HttpCallback;
import com.syrodex.cobrabrowser.model.CaptureData;
import com.syrodex.cobrabrowser.util.NoticeUtil;
import com.syrodex.cobrabrowser.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class CaptureGlobalListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Rows shown below the header, indexed by adapter position minus one. The caller's list is
     * held by reference, so removals made through the detail dialog change the caller's list too.
     */
    private ArrayList<CaptureData> mDatas;
    /**
     * List the detail pager pages through. Two constructors point it at the same list as mDatas,
     * and the other two take a separate list. A row's page is found with indexOf on this list.
     */
    private ArrayList<CaptureData> mDetailCaptureDatas;
    /**
     * Data for the header row. Only the constructors that take a CaptureData set it.
     */
    private CaptureData mMyCaptureData;
    private Context mContext;
    private String mId;
    /**
     * Origin code handed to DetailCaptureAdapter. Each item bind sets it, so it is set before any
     * dialog can open.
     */
    private int mWhereActivity;
    /**
     * profile_pw value read once from the private "cobra" preferences, defaulting to 0. A value of
     * 0 selects the header variant that shows the set-profile prompt.
     */
    private int mProfilePw;
    private NoticeUtil mNoticeUtil;
    /**
     * getItemViewType returns only TYPE_HEADER for position 0 and TYPE_ITEM otherwise.
     * onCreateViewHolder inflates a row cell for any type other than TYPE_HEADER.
     */
    private final int TYPE_HEADER = 0;
    private final int TYPE_ITEM = 1;
    private final int TYPE_FOOTER = 2;
    private OnItemClickListener mOnItemClickListener;
    private OnFinishCheckListener mOnFinishCheckListener;
    private OnFinishScrollListener mOnFinishScrollListener;
    private ImageLoader mImageLoader;
    /**
     * Cin of the row whose tap last opened the detail dialog.
     */
    private String mCin;
    private CobraHttpManager mCobraHttpManager;
    private ArrayList<NameValuePair> mParams;
    /**
     * mDatas index of the row whose tap last opened the detail dialog.
     */
    private int mClickNum;
    /**
     * A nonzero value lets follow buttons show on rows where the author is also the first
     * capturer. Only the five-argument constructor sets it, so under every other constructor those
     * buttons stay hidden.
     */
    private int mFollowButtonView = 0;
    /**
     * Adapter of the most recently opened detail dialog, kept so that updateData can refresh it.
     * It is null until a dialog has been opened.
     */
    private DetailCaptureAdapter mDetailCaptureAdapter;
    private Util mUtil;

    /**
     * Leaves mMyCaptureData null, so the header bind's first call on it throws inside that block's
     * try and the header keeps its inflated look. Rows and the detail pager share the list datas.
     */
    public CaptureGlobalListAdapter(Context context, ArrayList<CaptureData> datas, String id) {
        mContext = context;
        // Each constructor builds its own HTTP manager, notice helper and Util for this context.
        mCobraHttpManager = new CobraHttpManager(context);
        mParams = new ArrayList<>();
        mNoticeUtil = new NoticeUtil(mContext);
        mUtil = new Util(mContext);
        mDatas = datas;
        mDetailCaptureDatas = datas;
        mId = id;

        // Read only here, so a later change to profile_pw is not seen until a new adapter is
        // built.
        SharedPreferences pref = mContext.getSharedPreferences("cobra", Activity.MODE_PRIVATE);
        mProfilePw = pref.getInt("profile_pw",0);
    }

    /**
     * captureData fills the header, and the rows and the detail pager share one list. Follow
     * buttons stay hidden because mFollowButtonView keeps its initial 0.
     */
    public CaptureGlobalListAdapter(Context context, ArrayList<CaptureData> datas, CaptureData captureData) {
        mContext = context;
        mCobraHttpManager = new CobraHttpManager(context);
        mParams = new ArrayList<>();
        mNoticeUtil = new NoticeUtil(mContext);
        mUtil = new Util(mContext);
        mDatas = datas;
        mDetailCaptureDatas = datas;
        mMyCaptureData = captureData;

        SharedPreferences pref = mContext.getSharedPreferences("cobra", Activity.MODE_PRIVATE);
        mProfilePw = pref.getInt("profile_pw",0);
    }

    /**
     * Lets the detail pager page over a different list from the one the rows show. The header data
     * is not set here.
     */
    public CaptureGlobalListAdapter(Context context, ArrayList<CaptureData> datas, ArrayList<CaptureData> detailCaptureDatas) {
        mContext = context;
        mCobraHttpManager = new CobraHttpManager(context);
        mParams = new ArrayList<>();
        mNoticeUtil = new NoticeUtil(mContext);
        mUtil = new Util(mContext);
        mDatas = datas;
        mDetailCaptureDatas = detailCaptureDatas;
        mImageLoader = ImageLoader.getInstance();

        SharedPreferences pref = mContext.getSharedPreferences("cobra", Activity.MODE_PRIVATE);
        mProfilePw = pref.getInt("profile_pw",0);
    }

    /**
     * The only constructor that sets both the header data and the follow-button flag, myShowHide.
     */
    public CaptureGlobalListAdapter(Context context, ArrayList<CaptureData> datas, ArrayList<CaptureData> detailCaptureDatas, CaptureData myData, int myShowHide) {
        mContext = context;
        mCobraHttpManager = new CobraHttpManager(context);
        mParams = new ArrayList<>();
        mNoticeUtil = new NoticeUtil(mContext);
        mUtil = new Util(mContext);
        mDatas = datas;
        mDetailCaptureDatas = detailCaptureDatas;
        mMyCaptureData = myData;
        mFollowButtonView = myShowHide;
        mImageLoader = ImageLoader.getInstance();

        SharedPreferences pref = mContext.getSharedPreferences("cobra", Activity.MODE_PRIVATE);
        mProfilePw = pref.getInt("profile_pw",0);
    }

    /**
     * Host listeners may stay null. Each place in this adapter that calls the finish listeners
     * checks for null first.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public void setOnFinishCheckListener(OnFinishCheckListener listener) {
        this.mOnFinishCheckListener = listener;
    }

    public void setOnFinishScrollListener(OnFinishScrollListener listener) {
        this.mOnFinishScrollListener = listener;
    }

    /**
     * Refreshes the pages of the last opened detail dialog, for example after the host changes the
     * list it pages. It does nothing before any dialog has been opened, and it does not refresh
     * the rows of this adapter.
     */
    public void updateData() {
        if (mDetailCaptureAdapter != null) {
            mDetailCaptureAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.global_capture_header, parent, false);
            vh = new HeaderViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.capture_global_cell, parent, false);
            vh = new CaptureViewHolder(view);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof HeaderViewHolder) {
            final HeaderViewHolder viewHolder = (HeaderViewHolder) holder;

            // Any exception here, such as one from a null mMyCaptureData, is printed, and the
            // header views and listeners that follow it stay unset.
            try {
                Glide
                        .with(mContext)
                        .load(mMyCaptureData.getCaptureProfileImg())
                        .dontAnimate()
                        .into(viewHolder.globalMyProfileIv);
                viewHolder.globalMyIdTv.setText(mMyCaptureData.getCaptureId());

                // With profile_pw 0 the title row is hidden and the profile line shows the
                // set-profile prompt. The later VISIBLE call wins over the GONE call, so the line
                // ends up visible.
                if (mProfilePw == 0) {
                    viewHolder.globalMyTitleLl.setVisibility(View.GONE);
                    viewHolder.globalMyProfileTv.setVisibility(View.GONE);

                    // setTextSize(float) takes sp. This branch uses 16 and 14, and the other
                    // branch uses 15 and 13.
                    viewHolder.globalMyIdTv.setTextSize(16);
                    viewHolder.globalMyProfileBt.setTextSize(14);

                    viewHolder.globalMyProfileTv.setVisibility(View.VISIBLE);
                    viewHolder.globalMyProfileTv.setText(mUtil.getIdToString(R.string.set_profile));
                } else {
                    viewHolder.globalMyIdTv.setTextSize(15);
                    viewHolder.globalMyProfileBt.setTextSize(13);

                    // Profile and memo each show only when not null. An empty string still shows
                    // an empty view.
                    if (mMyCaptureData.getProfile() != null) {
                        viewHolder.globalMyProfileTv.setText(mMyCaptureData.getProfile());
                        viewHolder.globalMyProfileTv.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.globalMyProfileTv.setVisibility(View.GONE);
                    }

                    if (mMyCaptureData.getMemo() != null) {
                        viewHolder.globalMyTitleTv.setText(mMyCaptureData.getMemo());
                        viewHolder.globalMyTitleLl.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.globalMyTitleLl.setVisibility(View.GONE);
                    }
                }



                // The avatar, the id and the whole header row open SnsActivity with no extras and
                // no animation. Only the button opens EditProfileActivity.
                viewHolder.globalMyProfileIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext, SnsActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        mContext.startActivity(intent);
                    }
                });
                viewHolder.globalMyIdTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext, SnsActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        mContext.startActivity(intent);
                    }
                });
                viewHolder.globalMyProfileBt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext, EditProfileActivity.class);
                        mContext.startActivity(intent);
                    }
                });
                viewHolder.globalHeaderLl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext, SnsActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        mContext.startActivity(intent);
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (holder instanceof CaptureViewHolder) {
            final CaptureViewHolder view = (CaptureViewHolder) holder;
            // position 0 is the header, so list items are offset by one
            final CaptureData data = mDatas.get(position - 1);

            // This is reset on every item bind. The detail pager created in detailDialogViewPager
            // always receives Global.GLOBALSNSACTIVITY.
            mWhereActivity = Global.GLOBALSNSACTIVITY;

            // Only cin-less url entries show their score bar, and a failing getBar falls back to
            // 0. Every other row is set to 0, which clears a value left behind in a recycled
            // holder.
            if ((data.getCaptureCin() == null || data.getCaptureCin().equals("")) && data.getProperty().equals("url")) {
                try {
                    view.capturePercentPb.setProgress(data.getBar());
                } catch (Exception e) {
                    e.printStackTrace();
                    view.capturePercentPb.setProgress(0);
                }
            } else {
                view.capturePercentPb.setProgress(0);
            }

            // For cin-less url entries the profile area routes by attr. A null or empty attr opens
            // the host's global feed by getUrlHost, "capture" opens the member list by
            // getUrlShort, and any other attr does nothing. All other entries open the author's
            // SnsActivity with mins and id.
            view.captureProfileLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if ((data.getCaptureCin() == null || data.getCaptureCin().equals("")) && data.getProperty().equals("url")) {
                            try {
                                if (data.getAttr() == null || data.getAttr().equals("")) {
                                    Intent intent = new Intent(mContext, NewGlobalSnsActivity.class);
                                    intent.putExtra("keyword", data.getUrlHost());
                                    mContext.startActivity(intent);
                                } else if (data.getAttr().equals("capture")) {
                                    Intent intent = new Intent(mContext, NewGlobalMemberActivity.class);
                                    intent.putExtra("url_host", data.getUrlShort());
                                    mContext.startActivity(intent);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Intent intent = new Intent(mContext, SnsActivity.class);
                            intent.putExtra("mins", data.getMins());
                            intent.putExtra("id", data.getCaptureId());

                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            mContext.startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Up-vote sends no and sc=1. When proc is 0 and a bar is returned, the bar is stored
            // in the item and shown. Any other proc toasts the server's result text.
            view.captureScoreY.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        ArrayList<NameValuePair> dataList = new ArrayList<>();
                        dataList.add(new BasicNameValuePair("no", data.getNo()));
                        dataList.add(new BasicNameValuePair("sc", String.valueOf(1)));
                        mCobraHttpManager.browserUrlHotScoreSave(dataList, new HttpCallback() {
                            @Override
                            public void callback(String response) {
                                try {
                                    JSONObject object = new JSONObject(response);

                                    if (object.getInt("proc") == 0) {
                                        Toast.makeText(mContext, mUtil.getIdToString(R.string.score_yes_result), Toast.LENGTH_SHORT).show();

                                        if (object.has("bar")) {
                                            // Looks the item up again at the index captured at
                                            // bind time and writes it back, so a later rebind
                                            // shows the new bar. It then updates the bar in the
                                            // holder this listener was attached to.
                                            CaptureData data = mDatas.get(position - 1);

                                            data.setBar(object.getInt("bar"));
                                            mDatas.set(position - 1, data);
                                            view.capturePercentPb.setProgress(object.getInt("bar"));
                                        }
                                    } else {
                                        Toast.makeText(mContext, object.getString("result"), Toast.LENGTH_SHORT).show();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Down-vote works like the up-vote handler, but sends sc=-1 and shows the
            // score_no_result message.
            view.captureScoreN.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        ArrayList<NameValuePair> dataList = new ArrayList<>();
                        dataList.add(new BasicNameValuePair("no", data.getNo()));
                        dataList.add(new BasicNameValuePair("sc", String.valueOf(-1)));
                        mCobraHttpManager.browserUrlHotScoreSave(dataList, new HttpCallback() {
                            @Override
                            public void callback(String response) {
                                try {
                                    JSONObject object = new JSONObject(response);
                                    if (object.getInt("proc") == 0) {
                                        Toast.makeText(mContext, mUtil.getIdToString(R.string.score_no_result), Toast.LENGTH_SHORT).show();

                                        if (object.has("bar")) {
                                            CaptureData data = mDatas.get(position - 1);

                                            data.setBar(object.getInt("bar"));
                                            mDatas.set(position - 1, data);
                                            view.capturePercentPb.setProgress(object.getInt("bar"));
                                        }
                                    } else {
                                        Toast.makeText(mContext, object.getString("result"), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Chooses one of three image views. A missing image (one that contains "default.jpg"
            // or is empty) shows the favicon slot for cin-less url entries, or a grey-tinted
            // placeholder avatar for other entries. A real image goes to the capture view for url
            // entries with attr "capture", to the favicon view for other cin-less url entries, and
            // to the round avatar for everything else.
            try {
                if (data.getCaptureProfileImg().contains("default.jpg") || data.getCaptureProfileImg().equals("")) {
                    if ((data.getCaptureCin() == null || data.getCaptureCin().equals("")) && data.getProperty().equals("url")) {
                        view.captureCaptureIv.setVisibility(View.GONE);
                        view.captureFaviconIv.setVisibility(View.VISIBLE);
                        view.captureProfileIv.setVisibility(View.GONE);
                        Glide
                                .with(mContext)
                                .load(data.getCaptureProfileImg())
                                .dontAnimate()
                                .into(view.captureFaviconIv);
                    } else {
                        view.captureCaptureIv.setVisibility(View.GONE);
                        view.captureFaviconIv.setVisibility(View.GONE);
                        view.captureProfileIv.setVisibility(View.VISIBLE);
                        view.captureProfileIv.setImageResource(R.drawable.placeholder);
                        view.captureProfileIv.setColorFilter(mContext.getResources().getColor(R.color.grey_5), PorterDuff.Mode.SRC_IN);
                    }
                } else {
                    // Clears the grey tint that a recycled holder may still carry from the
                    // placeholder branch.
                    view.captureProfileIv.setColorFilter(null);
                    if ((data.getCaptureCin() == null || data.getCaptureCin().equals("")) && data.getProperty().equals("url")) {
                        try {
                            if (data.getAttr() == null || data.getAttr().equals("")) {
                                view.captureCaptureIv.setVisibility(View.GONE);
                                view.captureFaviconIv.setVisibility(View.VISIBLE);
                                view.captureProfileIv.setVisibility(View.GONE);
                                Glide
                                        .with(mContext)
                                        .load(data.getCaptureProfileImg())
                                        .dontAnimate()
                                        .into(view.captureFaviconIv);
                            } else if (data.getAttr().equals("capture")) {
                                view.captureCaptureIv.setVisibility(View.VISIBLE);
                                view.captureFaviconIv.setVisibility(View.GONE);
                                view.captureProfileIv.setVisibility(View.GONE);
                                Glide
                                        .with(mContext)
                                        .load(data.getCaptureProfileImg())
                                        .dontAnimate()
                                        .into(view.captureCaptureIv);
                            } else {
                                view.captureCaptureIv.setVisibility(View.GONE);
                                view.captureFaviconIv.setVisibility(View.VISIBLE);
                                view.captureProfileIv.setVisibility(View.GONE);
                                Glide
                                        .with(mContext)
                                        .load(data.getCaptureProfileImg())
                                        .dontAnimate()
                                        .into(view.captureFaviconIv);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        view.captureCaptureIv.setVisibility(View.GONE);
                        view.captureFaviconIv.setVisibility(View.GONE);
                        view.captureProfileIv.setVisibility(View.VISIBLE);
                        Glide
                                .with(mContext)
                                .load(data.getCaptureProfileImg())
                                .dontAnimate()
                                .into(view.captureProfileIv);
                    }
                }

                // These three image click handlers are set on every bind, whichever of the views
                // is visible. The avatar always opens the author's SnsActivity.
                view.captureProfileIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext, SnsActivity.class);
                        intent.putExtra("mins", data.getMins());
                        intent.putExtra("id", data.getCaptureId());

                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        mContext.startActivity(intent);
                    }
                });

                // A favicon tap does nothing unless the entry is a cin-less url entry.
                view.captureFaviconIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if ((data.getCaptureCin() == null || data.getCaptureCin().equals("")) && data.getProperty().equals("url")) {
                            Intent intent = new Intent(mContext, NewGlobalSnsActivity.class);
                            intent.putExtra("keyword", data.getUrlHost());
                            mContext.startActivity(intent);
                        }
                    }
                });

                // A capture image tap always opens the member list keyed by getUrlShort.
                view.captureCaptureIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext, NewGlobalMemberActivity.class);
                        intent.putExtra("url_host", data.getUrlShort());
                        mContext.startActivity(intent);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The + "" turns a null id into the text "null" instead of passing null to setText.
            view.captureIdTv.setText(data.getCaptureId() + "");
            // Id tap: attr "capture" opens the member list by short url. A null, empty or any
            // other attr opens the author's SnsActivity with mins and id.
            view.captureIdTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (data.getAttr() == null || data.getAttr().equals("")) {
                            Intent intent = new Intent(mContext, SnsActivity.class);
                            intent.putExtra("mins", data.getMins());
                            intent.putExtra("id", data.getCaptureId());

                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            mContext.startActivity(intent);
                        } else if (data.getAttr().equals("capture")) {
                            Intent intent = new Intent(mContext, NewGlobalMemberActivity.class);
                            intent.putExtra("url_host", data.getUrlShort());
                            mContext.startActivity(intent);
                        } else {
                            Intent intent = new Intent(mContext, SnsActivity.class);
                            intent.putExtra("mins", data.getMins());
                            intent.putExtra("id", data.getCaptureId());

                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            mContext.startActivity(intent);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            // Shows either the first-capturer attribution or the follow button. If the first id
            // differs from the row's id, the follow button hides and a non-empty first id follows
            // a comma. If they match, the button shows only for entries with a cin, a nonzero
            // mFollowButtonView and an author other than Global.id. If either id is null, this
            // whole block is skipped and the recycled visibility stays.
            try {
                if (data.getCaptureFirstId() != null && data.getCaptureId() != null) {
                    if (!data.getCaptureFirstId().equals(data.getCaptureId())) {
                        view.globalFollowBt.setVisibility(View.GONE);
                        if (!data.getCaptureFirstId().equals("") && data.getCaptureFirstId() != null) {
                            view.captureCommaTv.setVisibility(View.VISIBLE);
                            view.captureFirstIdTv.setVisibility(View.VISIBLE);
                            view.captureFirstIdTv.setText(data.getCaptureFirstId());
                        } else {
                            view.captureCommaTv.setVisibility(View.GONE);
                            view.captureFirstIdTv.setVisibility(View.GONE);
                            view.captureFirstIdTv.setText(data.getCaptureFirstId());
                        }
                    } else {
                        if (data.getCaptureCin() != null && !data.getCaptureCin().equals("")) {
                            if (mFollowButtonView == 0) {
                                view.globalFollowBt.setVisibility(View.GONE);
                            } else {
                                if (data.getCaptureId().equals(Global.id)) {
                                    view.globalFollowBt.setVisibility(View.GONE);
                                } else {
                                    view.globalFollowBt.setVisibility(View.VISIBLE);
                                    // The label comes from the item, so a follow_stat_button_txt
                                    // stored after a toggle is shown again on rebind.
                                    view.globalFollowBt.setText(data.getFollowButton());

                                    String dialogText;
                                    try {
                                        // A label of exactly "Follow" uses the app colour and the
                                        // follow prompt, and any other label uses black and the
                                        // unfollow prompt. A null label throws, and the catch
                                        // builds a plain prompt from the id and the label.
                                        if (data.getFollowButton().equals("Follow")) {
                                            view.globalFollowBt.setTextColor(mContext.getResources().getColor(R.color.app_color));
                                            dialogText = data.getCaptureId() + mUtil.getIdToString(R.string.global_follow_content);
                                        } else {
                                            view.globalFollowBt.setTextColor(mContext.getResources().getColor(R.color.black));
                                            dialogText = data.getCaptureId() + mUtil.getIdToString(R.string.global_unfollow_content);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        dialogText = data.getCaptureId() + " " + data.getFollowButton() + "?";
                                        view.globalFollowBt.setTextColor(mContext.getResources().getColor(R.color.app_color));
                                    }

                                    final String finalDialogText = dialogText;
                                    view.globalFollowBt.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(final View view) {
                                            // Asks for confirmation before sending. Callback flag
                                            // 1 sends the request, and flag 0 does nothing.
                                            mNoticeUtil.customDialog(finalDialogText, mUtil.getIdToString(R.string.cancel), mUtil.getIdToString(R.string.ok), new DialogCallback() {
                                                @Override
                                                public void callback(int flag, int id) {
                                                    switch (flag) {
                                                        case 0:
                                                            break;
                                                        case 1:
                                                            // mParams is a field shared by every row. It is
                                                            // cleared on each confirm, so the request sends
                                                            // only this row's mins.
                                                            mParams.clear();
                                                            mParams.add(new BasicNameValuePair("mins", data.getMins()));
                                                            // Toggles follow on the server for the row's mins.
                                                            // The response carries the new state and the label
                                                            // text.
                                                            mCobraHttpManager.followActApp(mParams, new HttpCallback() {
                                                                @Override
                                                                public void callback(final String response) {
                                                                    try {
                                                                        final JSONObject jsonObject = new JSONObject(response);
                                                                        int proc = jsonObject.getInt("proc");

                                                                        // When proc is 0, follow_stat 1 turns the clicked
                                                                        // button black and 0 restores the app colour. The
                                                                        // new label is stored in the item so that
                                                                        // notifyItemChanged rebinds with the matching text
                                                                        // and prompt. proc -29 logs out through Global, and
                                                                        // other codes toast the raw response.
                                                                        if (proc == 0) {
                                                                            Toast.makeText(mContext, jsonObject.getString("act"), Toast.LENGTH_SHORT).show();

                                                                            // Here view is the onClick parameter, which is the
                                                                            // follow button that was clicked, so the cast holds.
                                                                            Button button = (Button) view;

                                                                            if (jsonObject.getInt("follow_stat") == 1) {
                                                                                button.setTextColor(Color.BLACK);
                                                                            } else if (jsonObject.getInt("follow_stat") == 0) {
                                                                                button.setTextColor(mContext.getResources().getColor(R.color.app_color));
                                                                            }

                                                                            button.setText(jsonObject.getString("follow_stat_button_txt"));
                                                                            data.setFollowButton(jsonObject.getString("follow_stat_button_txt"));
                                                                            notifyItemChanged(position);
                                                                        } else if (proc == -29) {
                                                                            Global.logout();
                                                                        } else {
                                                                            Toast.makeText(mContext, response, Toast.LENGTH_SHORT).show();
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
                                    });
                                }
                            }
                        } else {
                            view.globalFollowBt.setVisibility(View.GONE);
                        }

                        // Rows by the same author never show the first-capturer attribution.
                        view.captureCommaTv.setVisibility(View.GONE);
                        view.captureFirstIdTv.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Works like the id tap, but for non-"capture" attrs it opens the first capturer's
            // page using getCaptureFirstMins and getCaptureFirstId.
            view.captureFirstIdTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (data.getAttr() == null || data.getAttr().equals("")) {
                            Intent intent = new Intent(mContext, SnsActivity.class);
                            intent.putExtra("mins", data.getCaptureFirstMins());
                            intent.putExtra("id", data.getCaptureFirstId());

                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            mContext.startActivity(intent);
                        } else if (data.getAttr().equals("capture")) {
                            Intent intent = new Intent(mContext, NewGlobalMemberActivity.class);
                            intent.putExtra("url_host", data.getUrlShort());
                            mContext.startActivity(intent);
                        } else {
                            Intent intent = new Intent(mContext, SnsActivity.class);
                            intent.putExtra("mins", data.getCaptureFirstMins());
                            intent.putExtra("id", data.getCaptureFirstId());

                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            mContext.startActivity(intent);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Requires a non-null memo, because equals is called on it outside any try. A
            // non-empty memo replaces the title.
            if (data.getMemo().equals("")) {
                view.captureTitleTv.setText(data.getTitle());
            } else {
                view.captureTitleTv.setText(data.getMemo());
            }

            // Asks the host to load more when the row at index getItemCount()-5 binds. Example: 20
            // rows make getItemCount 21, so it fires when index 16 binds, with three rows below
            // it. It fires again on each rebind of that row, and lists under four rows never
            // trigger it.
            if (position - 1 == getItemCount() - 5) {
                if (mOnFinishScrollListener != null) {
                    mOnFinishScrollListener.onFinishScroll(position - 1);
                }
            }

            // Title tap routes by entry kind. Cin-less url entries open MainActivity for result
            // 5959, passing the url, the item no and the index. Cin-less member entries open the
            // author's page, and cin-less share entries open MainActivity with self_ad. Everything
            // else, including entries with a cin, opens the detail dialog.
            view.captureTitleTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if ((data.getCaptureCin() == null || data.getCaptureCin().equals("")) && data.getProperty().equals("url")) {
                        Intent intent = new Intent(mContext, MainActivity.class);
                        intent.putExtra("search_keyword", data.getCaptureUrl());
                        intent.putExtra("where", Global.GLOBALLISTACTIVITY);
                        intent.putExtra("kind", 1);
                        intent.putExtra("no", data.getNo());
                        intent.putExtra("select_position", position-1);
                        // REORDER_TO_FRONT brings an existing MainActivity forward. The cast
                        // requires mContext to be an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        ((Activity) mContext).startActivityForResult(intent, 5959);
                    } else {
                        if ((data.getCaptureCin() == null || data.getCaptureCin().equals("")) && data.getProperty().equals("member")) {
                            Intent intent = new Intent(mContext, SnsActivity.class);
                            intent.putExtra("mins", data.getMins());
                            intent.putExtra("id", data.getCaptureId());

                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            mContext.startActivity(intent);
                        } else if ((data.getCaptureCin() == null || data.getCaptureCin().equals("")) && data.getProperty().equals("share")) {
                            Intent intent = new Intent(mContext, MainActivity.class);
                            intent.putExtra("search_keyword", data.getCaptureUrl());
                            intent.putExtra("where", Global.GLOBALLISTACTIVITY);
                            intent.putExtra("kind", 1);
                            intent.putExtra("select_position", position - 1);
                            intent.putExtra("self_ad", true);
                            mContext.startActivity(intent);
                        } else {
                            mClickNum = position - 1;
                            // indexOf finds the first element equal to data. When the detail list
                            // is separate, that index can differ from the row's own index.
                            int detailPosition = mDetailCaptureDatas.indexOf(data);
                            mCin = data.getCaptureCin();

                            detailDialogViewPager(detailPosition);
                        }
                    }
                }
            });

            // Repeats the title routing, but checks share before member. Both checks need an empty
            // cin and different property values, so the order does not change the result.
            view.imageLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if ((data.getCaptureCin() == null || data.getCaptureCin().equals("")) && data.getProperty().equals("url")) {
                        Intent intent = new Intent(mContext, MainActivity.class);
                        intent.putExtra("search_keyword", data.getCaptureUrl());
                        intent.putExtra("where", Global.GLOBALLISTACTIVITY);
                        intent.putExtra("kind", 1);
                        intent.putExtra("no", data.getNo());
                        intent.putExtra("select_position", position-1);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        ((Activity) mContext).startActivityForResult(intent, 5959);
                    } else {
                        if ((data.getCaptureCin() == null || data.getCaptureCin().equals("")) && data.getProperty().equals("share")) {
                            Intent intent = new Intent(mContext, MainActivity.class);
                            intent.putExtra("search_keyword", data.getCaptureUrl());
                            intent.putExtra("where", Global.GLOBALLISTACTIVITY);
                            intent.putExtra("kind", 1);
                            intent.putExtra("select_position", position-1);
                            intent.putExtra("self_ad", true);
                            mContext.startActivity(intent);
                        } else if ((data.getCaptureCin() == null || data.getCaptureCin().equals("")) && data.getProperty().equals("member")) {
                            Intent intent = new Intent(mContext, SnsActivity.class);
                            intent.putExtra("mins", data.getMins());
                            intent.putExtra("id", data.getCaptureId());

                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            mContext.startActivity(intent);
                        } else {
                            mClickNum = position - 1;
                            int detailPosition = mDetailCaptureDatas.indexOf(data);
                            mCin = data.getCaptureCin();

                            detailDialogViewPager(detailPosition);
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // One extra position for the header, so an empty mDatas still shows the header on its own.
        return mDatas.size() + 1;
    }

    /**
     * Opens a cancelable, untitled dialog holding a ViewPager over mDetailCaptureDatas, starting
     * at position. Tapping the outer layout cancels it. The new DetailCaptureAdapter replaces any
     * earlier one in mDetailCaptureAdapter, and the dialog is added to the shared
     * Global.dialogList.
     */
    public void detailDialogViewPager(int position) {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The cast requires mContext to be an Activity so its inflater can be used.
        View layout = ((Activity) mContext).getLayoutInflater().inflate(R.layout.capture_dialog_viewpager, null);

        final ViewPager viewPager = layout.findViewById(R.id.pager);

        LinearLayout linearLayout = layout.findViewById(R.id.capture_dialog_cv);

        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        mDetailCaptureAdapter = new DetailCaptureAdapter(mContext, mDetailCaptureDatas, mWhereActivity);
        viewPager.setAdapter(mDetailCaptureAdapter);
        // The jump to position is posted 10 ms later, after the adapter is attached, and it does
        // not scroll smoothly.
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(position, false);
            }
        },10);

        // A delete in the pager removes the equal item from mDatas when it is present, then
        // rebinds every row.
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

        // Runs before the posted jump, so getCurrentItem reads the pager's item at this moment.
        // The check passes when that item plus one equals the size of mDatas.
        if (viewPager.getCurrentItem() + 1 == mDatas.size()) {
            if (mOnFinishCheckListener != null) {
                mOnFinishCheckListener.onFinishCheck(viewPager.getCurrentItem());
            }
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Fires when the selected page index plus two equals the size of mDatas. Example:
                // with 10 rows it fires when page 8 is selected.
                if (mDatas.size() == i + 2) {
                    if (mOnFinishCheckListener != null) {
                        mOnFinishCheckListener.onFinishCheck(i);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        Global.dialogList.add(dialog);
        dialog.setContentView(layout);
        // A transparent window background means only the inflated layout's own views are drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.show();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        }
        return TYPE_ITEM;
    }

    /**
     * Views of one row cell, found once per inflated holder and reused across binds. This reuse is
     * why onBindViewHolder resets each visibility and tint it depends on.
     */
    public class CaptureViewHolder extends RecyclerView.ViewHolder {
        private ImageView captureProfileIv;
        private ImageView captureFaviconIv;
        private TextView captureProfileTv;
        private TextView captureTitleTv;
        private LinearLayout captureTitleLl;
        private View captureLineV;
        private TextView captureMeTv;
        private LinearLayout imageLl;
        private TextView captureIdTv;
        private TextView captureFirstIdTv;
        private TextView captureCommaTv;
        private Button globalFollowBt;
        private ProgressBar capturePercentPb;
        private LinearLayout captureScoreLl;
        private TextView captureScoreY;
        private TextView captureScoreN;
        private LinearLayout captureProfileLl;
        private ImageView captureCaptureIv;

        public CaptureViewHolder(View itemView) {
            super(itemView);

            captureProfileIv = itemView.findViewById(R.id.capture_profile_iv);
            captureFaviconIv = itemView.findViewById(R.id.capture_favicon_iv);
            captureProfileTv = itemView.findViewById(R.id.capture_profile_tv);
            captureTitleTv = itemView.findViewById(R.id.capture_title_tv);
            captureTitleLl = itemView.findViewById(R.id.capture_title_ll);
            captureLineV = itemView.findViewById(R.id.capture_line_v);
            captureMeTv = itemView.findViewById(R.id.capture_me_tv);
            imageLl = itemView.findViewById(R.id.image_ll);
            captureIdTv = itemView.findViewById(R.id.capture_id_tv);
            captureFirstIdTv = itemView.findViewById(R.id.capture_first_id_tv);
            captureCommaTv = itemView.findViewById(R.id.capture_comma_tv);
            globalFollowBt = itemView.findViewById(R.id.global_follow_bt);
            capturePercentPb = itemView.findViewById(R.id.capture_percent_pb);
            captureScoreLl = itemView.findViewById(R.id.capture_score_ll);
            captureScoreY = itemView.findViewById(R.id.capture_score_y);
            captureScoreN = itemView.findViewById(R.id.capture_score_n);
            captureProfileLl = itemView.findViewById(R.id.capture_profile_ll);
            captureCaptureIv = itemView.findViewById(R.id.capture_capture_iv);
        }
    }


    /**
     * Views of the header row, found once per holder.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {

        public CircleImageView globalMyProfileIv;
        public TextView globalMyIdTv;
        public TextView globalMyTitleTv;
        public TextView globalMyProfileTv;
        public Button globalMyProfileBt;
        public LinearLayout globalHeaderLl;
        public LinearLayout globalMyTitleLl;

        HeaderViewHolder(View view) {
            super(view);

            globalMyProfileIv = view.findViewById(R.id.global_my_profile_iv);
            globalMyIdTv = view.findViewById(R.id.global_my_id_tv);
            globalMyTitleTv = view.findViewById(R.id.global_my_title_tv);
            globalMyProfileTv = view.findViewById(R.id.global_my_profile_tv);
            globalMyProfileBt = view.findViewById(R.id.global_my_dialog_bt);
            globalHeaderLl = view.findViewById(R.id.global_header_ll);
            globalMyTitleLl = view.findViewById(R.id.global_my_title_ll);
        }
    }

    /**
     * Callback type for row taps, stored through setOnItemClickListener.
     */
    public interface OnItemClickListener {
        void onItemClick(View v, CaptureData data, int position);
    }

    /**
     * Called from the detail pager's end-of-list checks with the current page index.
     */
    public interface OnFinishCheckListener {
        void onFinishCheck(int position);
    }

    /**
     * Called during row binding near the end of the list with the row's mDatas index.
     */
    public interface OnFinishScrollListener {
        void onFinishScroll(int position);
    }
}
