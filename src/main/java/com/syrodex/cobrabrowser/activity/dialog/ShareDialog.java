/*
 * Dialog that lists share targets and, when one is tapped, passes either plain text or a
 * CaptureData object to SharedUtil for that app. Each constructor sets the text source, whether to
 * report to the server, the cin value and the profile id, then calls init to build the list. The
 * list has three rows: kakao, twitter and facebook. After sharing, if mIsServer is set, the tapped
 * row's display name and mCin are sent to captureShareApp.
 */
package com.syrodex.cobrabrowser.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.syrodex.cobrabrowser.R;
import com.syrodex.cobrabrowser.control.CobraHttpManager;
import com.syrodex.cobrabrowser.control.HttpCallback;
import com.syrodex.cobrabrowser.model.CaptureData;
import com.syrodex.cobrabrowser.util.SharedUtil;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ShareDialog extends Dialog implements AdapterView.OnItemClickListener {

    private Context mContext;
    private CaptureData mCaptureData;
    private String mShareText;
    private ArrayList<ShareItem> shareData;
    private Button mShareDialogCancelBt;

    /**
     * Decides whether onItemClick reports the chosen target to the server.
     */
    private boolean mIsServer = false;
    /**
     * Sent as "cin" in the report; it is non-empty only when set by the CaptureData-only
     * constructor.
     */
    private String mCin;
    private CobraHttpManager mCobraHttpManager;

    private ArrayList<NameValuePair> mParams;

    /**
     * Passed to kakaoTalk; the text-only constructor leaves it null, and both CaptureData
     * constructors set ".".
     */
    private String mProfileId;

    /**
     * Text share that is always reported to the server.
     */
    public ShareDialog(Context context, String text){
        super(context);
        mContext = context;
        mShareText = text;
        mCin = "";
        mIsServer = true;
        init();
    }

    public ShareDialog(Context context, String text, String profileId, boolean isServer){
        super(context);
        mContext = context;
        mShareText = text;
        mCin = "";
        mIsServer = isServer;
        mProfileId = profileId;
        init();
    }


    /**
     * Capture share that is always reported, with cin taken from the capture.
     */
    public ShareDialog(Context context, CaptureData captureData){
        super(context);
        mContext = context;
        mCaptureData = captureData;
        mShareText = mCaptureData.getShareUrl();
        mIsServer = true;
        mCin = mCaptureData.getCaptureCin();

        mProfileId = ".";
        init();
    }

    /**
     * Capture share in which isInfinity decides reporting and cin stays empty.
     */
    public ShareDialog(Context context, CaptureData captureData, boolean isInfinity){
        super(context);
        mContext = context;
        mCaptureData = captureData;
        mShareText = mCaptureData.getShareUrl();
        mCin = "";
        mIsServer = isInfinity;
        mProfileId = ".";
        init();
    }

    private void init() {
        // Android requires requestWindowFeature before setContentView; called afterwards, it
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.share_dialog);

        mCobraHttpManager = new CobraHttpManager(mContext);

        mParams = new ArrayList<NameValuePair>();

        ListView listView = findViewById(R.id.shareListView);
        mShareDialogCancelBt = findViewById(R.id.share_dialog_cancel_bt);
        mShareDialogCancelBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        shareData = new ArrayList<ShareItem>();
        ShareItem item1 = new ShareItem(R.drawable.kakaolink,
                mContext.getResources().getString(R.string.kakao));
        ShareItem item2 = new ShareItem(R.drawable.twitter,
                mContext.getResources().getString(R.string.twitter));
        ShareItem item3 = new ShareItem(R.drawable.facebook,
                mContext.getResources().getString(R.string.facebook));

        shareData.add(item1);
        shareData.add(item2);
        shareData.add(item3);

        ShareListAdapter shareListAdapter = new ShareListAdapter(getContext(), listView,
                shareData);

        listView.setAdapter(shareListAdapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

        SharedUtil sharedUtil;

        // When a CaptureData is present it takes precedence over mShareText.
        if(mCaptureData == null){
            sharedUtil = new SharedUtil(mContext, mShareText); //공유할 텍스트 내용을 받아온다
        }else{
            sharedUtil = new SharedUtil(mContext, mCaptureData); //공유할 텍스트 내용을 받아온다
        }

        // The row is matched by its displayed name, compared with the localized string resources,
        // so the names in init and here must come from the same resources.
        if(shareData.get(position).getName().equals(mContext.getResources().getString(R.string.kakao))){

            //카카오링크
            sharedUtil.kakaoTalk(mProfileId, "");

            dismiss();
        }else if(shareData.get(position).getName().equals(mContext.getResources().getString(R.string.band))){
            // otherApp gets the package name of the target app.
            sharedUtil.otherApp("com.nhn.android.band");
            dismiss();
        }else if(shareData.get(position).getName().equals(mContext.getResources().getString(R.string.line))){
            sharedUtil.otherApp("jp.naver.line.android");
            dismiss();
        }else if(shareData.get(position).getName().equals(mContext.getResources().getString(R.string.twitter))){
            sharedUtil.otherApp("com.twitter.android");
            dismiss();
        }else if(shareData.get(position).getName().equals(mContext.getResources().getString(R.string.facebook))){
            sharedUtil.otherApp("com.facebook.katana");
            dismiss();
        }

        // The report runs after the share whichever branch matched, and it sends the row's display
        // name as the "share" value.
        if (mIsServer){
            captureShareSave(shareData.get(position).getName());
        }
    }

    private void captureShareSave(String shareName){
        mParams.add(new BasicNameValuePair("share", shareName));
        mParams.add(new BasicNameValuePair("cin", mCin));
        // The response is ignored, so the share does not depend on whether the report succeeds.
        mCobraHttpManager.captureShareApp(mParams, new HttpCallback() {
            @Override
            public void callback(String string) {}
        });
    }

}
