/*
 * Shows capture images in a RecyclerView grid. Tapping a cell opens a dialog whose ViewPager pages
 * through the same captures. onBindViewHolder loads each image with Glide and chooses cell height,
 * overlay text and profile picture by the local class name of the hosting Activity. That choice
 * also sets mWhereActivity, which is later handed to DetailCaptureAdapter. Loading further items
 * is left to listeners: OnFinishScrollListener fires when the third-to-last cell binds,
 * OnFinishCheckListener fires when the dialog reaches the end of the list, and OnItemClickListener
 * receives taps on the "more" cell. The grid and the dialog share one list, and a deletion
 * reported by the dialog triggers a refresh of the grid.
 */
package com.syrodex.cobrabrowser.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.syrodex.cobrabrowser.R;
import com.syrodex.cobrabrowser.common.Global;
import com.syrodex.cobrabrowser.control.CobraHttpManager;
import com.syrodex.cobrabrowser.model.CaptureData;
import com.syrodex.cobrabrowser.model.MemberData;
import com.syrodex.cobrabrowser.model.SameMemberViewData;
import com.syrodex.cobrabrowser.util.NoticeUtil;
import com.syrodex.cobrabrowser.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class CaptureAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The constructors fill these two lists with one empty placeholder per item present at
     * construction. Items added to the list later get no placeholder.
     */
    private SameMemberViewData mSameMemberViewData;
    private ArrayList<SameMemberViewData> mSameMemberDatas;
    private ArrayList<MemberData> mDetailCaptureMemberDatas;

    private ArrayList<MemberData> mMemberDatas;
    /**
     * Both fields refer to the list passed to the constructor, so the grid and the dialog pages
     * read the same data.
     */
    private ArrayList<CaptureData> mAllFiles, mDetailCaptureDatas;
    private Context mContext;
    private ImageLoader mImageLoader;
    private OnItemClickListener mOnItemClickListener;
    private CobraHttpManager mCobraHttpManager;
    private SameMemberAdapter mSameMemberAdapter;
    private OnFinishCheckListener mOnFinishCheckListener;
    private OnFinishScrollListener mOnFinishScrollListener;
    private NoticeUtil mNoticeUtil;
    private Util mUtil;
    /**
     * Stays null until the first dialog opens. Each opening replaces it with a new adapter.
     */
    private DetailCaptureAdapter mDetailCaptureAdapter;
    boolean mLockGridView;
    private ArrayList<NameValuePair> mParams;
    private int mNextPg;
    /**
     * Overwritten on every bind, so it holds the branch chosen for the cell bound last.
     */
    private int mWhereActivity;
    /**
     * mClickNum and mCin are set from the tapped cell just before the dialog opens.
     */
    private int mClickNum;
    private String mCin;
    /**
     * Capture id whose cell shows the white-bordered check mark. The two-argument constructor sets
     * "0".
     */
    private String mId;

    public interface OnItemClickListener {
        void onItemClick(View view, CaptureData obj, int position);
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public interface OnFinishCheckListener {
        void onFinishCheck(int position);
    }

    public void setOnFinishCheckListener(final OnFinishCheckListener mOnFinishCheckListener) {
        this.mOnFinishCheckListener = mOnFinishCheckListener;
    }

    public interface OnFinishScrollListener {
        void onFinishScroll(int position);
    }

    public void setOnFinishScrollListener(final OnFinishScrollListener mOnFinishScrollListener) {
        this.mOnFinishScrollListener = mOnFinishScrollListener;
    }

    /**
     * Refreshes the dialog's pages if a dialog has been opened. Otherwise it does nothing. The
     * grid itself is not notified.
     */
    public void updateData() {
        if (mDetailCaptureAdapter != null)
            mDetailCaptureAdapter.notifyDataSetChanged();
    }

    /**
     * Looks up the views of item_grid_image once per holder, so binds do not search the layout
     * each time.
     */
    public class OriginalViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout imageLl;
        public ImageView image;
        public TextView moreItemTv, pictureFollowCountTv;
        public CircleImageView pictureProfileIv, pictureCheckIv;
        public View lyt_parent;

        public OriginalViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.image);
            imageLl = v.findViewById(R.id.image_ll);
            moreItemTv = v.findViewById(R.id.more_item_tv);
            pictureFollowCountTv = v.findViewById(R.id.picture_follow_count_tv);
            pictureProfileIv = v.findViewById(R.id.picture_profile_iv);
            pictureCheckIv = v.findViewById(R.id.picture_check_iv);
        }
    }

    /**
     * mId defaults to "0"; otherwise this matches the three-argument constructor.
     */
    public CaptureAdapter(Context context, ArrayList<CaptureData> items) {
        mAllFiles = items;
        mContext = context;
        mImageLoader =  ImageLoader.getInstance();
        mCobraHttpManager = new CobraHttpManager(context);
        mParams = new ArrayList<NameValuePair>();
        mMemberDatas = new ArrayList<MemberData>();
        mNoticeUtil = new NoticeUtil(mContext);
        mUtil = new Util(mContext);
        mId = "0";

        mSameMemberDatas = new ArrayList<SameMemberViewData>();
        mDetailCaptureMemberDatas = new ArrayList<MemberData>();

        mDetailCaptureDatas = items;

        for(int i = 0; i < items.size(); i++) {
            mSameMemberDatas.add(new SameMemberViewData());
            mDetailCaptureMemberDatas.add(new MemberData());
        }
    }

    public CaptureAdapter(Context context, ArrayList<CaptureData> items, String id) {
        mAllFiles = items;
        mContext = context;
        mImageLoader =  ImageLoader.getInstance();
        mCobraHttpManager = new CobraHttpManager(context);
        mParams = new ArrayList<NameValuePair>();
        mMemberDatas = new ArrayList<MemberData>();
        mNoticeUtil = new NoticeUtil(mContext);
        mUtil = new Util(mContext);
        mId = id;

        mSameMemberDatas = new ArrayList<SameMemberViewData>();
        mDetailCaptureMemberDatas = new ArrayList<MemberData>();

        mDetailCaptureDatas = items;

        for(int i = 0; i < items.size(); i++) {
            mSameMemberDatas.add(new SameMemberViewData());
            mDetailCaptureMemberDatas.add(new MemberData());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated against the parent for correct layout params but not attached,
        // because RecyclerView attaches it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_image, parent, false);
        return new OriginalViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof OriginalViewHolder) {
            final OriginalViewHolder view = (OriginalViewHolder) holder;

            final CaptureData p = mAllFiles.get(position);
            int size = Global.deviceWidth / 3;

            // Animation is turned off so recycled cells swap images without a transition.
            Glide.with(mContext)
                    .load(mAllFiles.get(position).getCapturePath()).dontAnimate()
                    .into(view.image);


            LinearLayout.LayoutParams layoutParams = null;

            // Casts the Context to Activity, so the adapter must be built with an Activity.
            // getLocalClassName gives the class name relative to the app package.
            if(((Activity)mContext).getLocalClassName().equals("activity.NewGlobalSnsActivity")) {
                view.moreItemTv.setVisibility(View.VISIBLE);
                view.moreItemTv.setBackgroundColor(mContext.getResources().getColor(R.color.overlay_dark_30));

                // The memo is shown when it is non-empty; otherwise the title is shown.
                if(!p.getMemo().equals(""))
                    view.moreItemTv.setText(""+p.getMemo());
                else
                    view.moreItemTv.setText(""+p.getTitle());

                view.moreItemTv.setGravity(Gravity.BOTTOM | Gravity.CENTER);
                // Cell height is 1.3 times a third of the device width, e.g. 468 px on a 1080 px
                // wide screen.
                layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (size * 1.3));
                mWhereActivity = Global.GLOBALSNSACTIVITY;

                view.pictureFollowCountTv.setVisibility(View.GONE);
                view.pictureProfileIv.setVisibility(View.GONE);
            } else if(((Activity)mContext).getLocalClassName().equals("activity.NewFriendSnsActivity")) {
                view.moreItemTv.setVisibility(View.VISIBLE);
                view.moreItemTv.setBackgroundColor(mContext.getResources().getColor(R.color.overlay_dark_30));
                view.moreItemTv.setGravity(Gravity.BOTTOM | Gravity.CENTER);

                if(!p.getMemo().equals(""))
                    view.moreItemTv.setText(""+p.getMemo());
                else
                    view.moreItemTv.setText(""+p.getTitle());

                layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (size * 1.3));
                mWhereActivity = Global.FRIENDSNSACTIVITY;

                view.pictureFollowCountTv.setVisibility(View.GONE);
                view.pictureProfileIv.setVisibility(View.VISIBLE);
                mImageLoader.displayImage(p.getCaptureProfileImg(), view.pictureProfileIv);
                view.pictureProfileIv.setBorderWidth(4);
                view.pictureProfileIv.setBorderColor(Color.WHITE);
            } else if(((Activity)mContext).getLocalClassName().equals("activity.CobraNewTabActivity")) {
                view.moreItemTv.setVisibility(View.GONE);
                layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (size * 1.3));
                mWhereActivity = Global.COBRANEWTABACTIVITY;

                view.pictureFollowCountTv.setVisibility(View.GONE);
                view.pictureProfileIv.setVisibility(View.GONE);
            } else {
                // Any other Activity uses a height of 1.2 times size, e.g. 432 px for a size of
                // 360.
                layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (size * 1.2));
                mWhereActivity = Global.COBRASNSACTIVITY;

                view.pictureFollowCountTv.setVisibility(View.GONE);
                view.pictureProfileIv.setVisibility(View.GONE);

                // The last cell becomes a "more" tile only when the item count is a multiple of 9.
                // For example, with 18 items position 17 shows it; with 17 items no cell does. Its
                // overlay tap goes to OnItemClickListener, not to the dialog.
                if (mAllFiles.size() - 1 == position && mAllFiles.size() % 9 == 0) {
                    view.pictureCheckIv.setVisibility(View.GONE);
                    view.moreItemTv.setVisibility(View.VISIBLE);
                    view.moreItemTv.setGravity(Gravity.CENTER);
                    view.moreItemTv.setText(R.string.more);
                    view.moreItemTv.setBackgroundColor(mContext.getResources().getColor(R.color.overlay_dark_90));
                    view.moreItemTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mOnItemClickListener != null) {
                                mOnItemClickListener.onItemClick(v, mAllFiles.get(position), position);
                            }
                        }
                    });
                } else {
                    // The check mark appears only on the capture whose id equals mId.
                    if(mId.equals(p.getCaptureId())) {
                        view.pictureCheckIv.setBorderWidth(6);
                        view.pictureCheckIv.setBorderColor(Color.WHITE);
                        view.pictureCheckIv.setVisibility(View.VISIBLE);
                    } else {
                        view.pictureCheckIv.setVisibility(View.GONE);
                    }

                    view.moreItemTv.setGravity(Gravity.BOTTOM | Gravity.CENTER);
                    view.moreItemTv.setVisibility(View.VISIBLE);
                    view.moreItemTv.setBackgroundColor(mContext.getResources().getColor(R.color.overlay_dark_30));

                    if (!p.getMemo().equals(""))
                        view.moreItemTv.setText("" + p.getMemo());
                    else
                        view.moreItemTv.setText("" + p.getTitle());

                    // Tapping the overlay opens the dialog, the same as tapping the image.
                    view.moreItemTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mClickNum = position;
                            mCin = p.getCaptureCin();
                            detailDialogViewPager(mClickNum);
                        }
                    });
                }
            }

            // Fires while the third-to-last cell binds, e.g. at position 6 of 9. Rebinding that
            // cell fires it again.
            if(position == getItemCount() - 3) {
                if(mOnFinishScrollListener!=null) {
                    mOnFinishScrollListener.onFinishScroll(position);
                }
            }

            // Each activity branch above assigns layoutParams, so it is set before use here.
            view.imageLl.setLayoutParams(layoutParams);
            view.imageLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mClickNum = position;
                    mCin = p.getCaptureCin();
                    detailDialogViewPager(mClickNum);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mAllFiles.size();
    }

    /**
     * Builds a title-less dialog holding a ViewPager over the shared captures and starts it at
     * position. Tapping captureDialogCv or pressing back cancels it.
     */
    public void detailDialogViewPager(final int position) {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
        View view = inflater.inflate(R.layout.capture_dialog_viewpager, null);
        final ViewPager viewPager = view.findViewById(R.id.pager);
        LinearLayout captureDialogCv = view.findViewById(R.id.capture_dialog_cv);

        captureDialogCv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        // A new DetailCaptureAdapter is built on each opening with the latest mWhereActivity.
        mDetailCaptureAdapter = new DetailCaptureAdapter(mContext, mDetailCaptureDatas, mWhereActivity);
        viewPager.setAdapter(mDetailCaptureAdapter);

        // The jump is posted with a 10 ms delay instead of being made at once. Until it runs, the
        // pager shows page 0. Passing false skips the scroll animation.
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(position, false);
            }
        }, 10);

        // A deletion in the dialog only refreshes the grid here. The index and capture passed in
        // are not used.
        mDetailCaptureAdapter.setOnDeleteListener(new DetailCaptureAdapter.OnDeleteListener() {
            @Override
            public void deletePosition(int i, CaptureData c) {
                notifyDataSetChanged();
            }
        });

        // This runs before the delayed jump, so getCurrentItem is still 0 and the start position
        // is checked instead: opening the last item asks for more.
        if(position+1 == mAllFiles.size()) {
            if(mOnFinishCheckListener!=null) {
                mOnFinishCheckListener.onFinishCheck(position);
            }
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) { }

            @Override
            public void onPageSelected(int i) {
                // Fires when the second-to-last page is selected, e.g. page 7 of 9 items. Together
                // with the start check above, nearing the end asks for more.
                if(mAllFiles.size() == i+2) {
                    if(mOnFinishCheckListener!=null) {
                        mOnFinishCheckListener.onFinishCheck(i);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) { }
        });

        // The dialog is also registered in Global.dialogList before it is shown.
        Global.dialogList.add(dialog);
        dialog.setContentView(view);
        // A transparent window background leaves only the inflated layout visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.show();
    }
}
