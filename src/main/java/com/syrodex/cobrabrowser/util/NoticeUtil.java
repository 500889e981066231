/*
 * Builds and shows the app's modal dialogs and styled toasts. Each dialog method inflates a layout
 * or configures an AlertDialog builder, wires its controls to a caller-supplied callback, shows
 * it, and then resizes the window to a fraction of Global.deviceWidth. Results come back through
 * the callbacks, not return values. In most dialogs the first argument is 1 for the positive
 * choice, 0 for the negative one and 2 for a close or dismissal, and the second carries a rating,
 * a list index or an action code. The constructor's Context has to be an Activity, because every
 * custom layout is inflated through a cast to Activity. Two instance fields carry selection state
 * between a dialog's listeners, so one NoticeUtil keeps the last rating and report choice across
 * calls.
 */
package com.syrodex.cobrabrowser.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.syrodex.cobrabrowser.R;
import com.syrodex.cobrabrowser.common.Global;
import com.syrodex.cobrabrowser.control.DialogCallback;
import com.syrodex.cobrabrowser.control.DialogValueCallback;
import com.syrodex.cobrabrowser.control.LoginDialogCallback;

import de.hdodenhof.circleimageview.CircleImageView;

public class NoticeUtil {
    /**
     * Source of resources, the layout inflater (after the cast to Activity), Glide loads and
     * toasts; every dialog built here is attached to it.
     */
    private Context mContext;
    /**
     * Used here only to resolve string resources, such as the default title, the OK and cancel
     * labels, and the list labels that decide a row's colour.
     */
    private Util mUtil;
    /**
     * Rating picked in appraisalDialog, 1 to 5, and 0 until a star is first tapped. It is a field
     * so the anonymous listeners can write it, and it keeps its value on this instance after the
     * dialog closes.
     */
    private int mAppRating = 0;
    /**
     * Report reason chosen in abuseDialog's radio group, 0 to 2. Nothing resets it, so an OK with
     * no new pick reports the last value stored on this instance, which is 0 at first.
     */
    private int mSelectPosition;

    /**
     * The Util is created once with the same context and shared by every dialog method of this
     * instance.
     */
    public NoticeUtil(Context context) {
        mContext = context;
        mUtil = new Util(mContext);
    }

    /**
     * Uses the noti_title string as the title. content is the body, cancelMessage the cancel label
     * and okMessage the OK label, and both buttons use the highlight colour.
     */
    public void customDialog(String content, String cancelMessage, String okMessage, DialogCallback callback) {
        customDialog(mUtil.getIdToString(R.string.noti_title), content, cancelMessage, true, okMessage, true, callback);
    }

    /**
     * Same as the shortcut above, but with a caller-chosen title; both buttons are still
     * highlighted.
     */
    public void customDialog(String title, String content, String cancelMessage, String okMessage, DialogCallback callback) {
        customDialog(title, content, cancelMessage, true, okMessage, true, callback);
    }

    /**
     * General two-button dialog. An empty cancelMessage hides the cancel button and an empty
     * content hides the body; content, cancelMessage and callback must be non-null because equals
     * and callback are invoked on them. OK reports (1,0) and cancel reports (0,0). Because
     * cancel() also dismisses the dialog, the dismiss listener afterwards reports (2,0) as well,
     * so callers should act on 1 and 0 and treat 2 as "closed by any route".
     */
    public void customDialog(String title, String content, String cancelMessage, boolean cancelEffect, String okMessage, boolean okEffect, DialogCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // The cast throws ClassCastException when mContext is not an Activity, so an application
        // or service context cannot be used.
        LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
        // Inflated with a null parent, so the root's XML layout params are not applied; the window
        // width set after show() sizes the dialog instead.
        View view = inflater.inflate(R.layout.toast_to_dialog, null);

        LinearLayout dialogLl = view.findViewById(R.id.custom_dialog_ll);

        TextView contentTv = view.findViewById(R.id.custom_content_tv);
        // ScrollingMovementMethod lets the body scroll within its own bounds when the text is
        // longer than the view.
        contentTv.setMovementMethod(new ScrollingMovementMethod());

        Button okBtn = view.findViewById(R.id.custom_dialog_ok_btn);
        Button cancelBtn = view.findViewById(R.id.custom_dialog_cancel_btn);

        TextView titleTv = view.findViewById(R.id.custom_title_tv);
        titleTv.setText(title);

        // With the cancel button hidden, the dialog offers OK alone.
        if(cancelMessage.equals("")){
            cancelBtn.setVisibility(View.GONE);
        }else{
            cancelBtn.setText(cancelMessage);
        }

        // The effect flags only choose the text colour, app_color when true and grey_60 when
        // false; the buttons stay clickable either way.
        if(cancelEffect){
            cancelBtn.setTextColor(mContext.getResources().getColor(R.color.app_color));
        }else{
            cancelBtn.setTextColor(mContext.getResources().getColor(R.color.grey_60));
        }

        if(okEffect){
            okBtn.setTextColor(mContext.getResources().getColor(R.color.app_color));
        }else{
            okBtn.setTextColor(mContext.getResources().getColor(R.color.grey_60));
        }

        // VISIBLE is set explicitly so the body shows whenever content is non-empty, whatever the
        // layout's default.
        if(content.equals("")){
            contentTv.setVisibility(View.GONE);
        }else{
            contentTv.setVisibility(View.VISIBLE);
        }
        okBtn.setText(okMessage);
        contentTv.setText(content);

        builder.setView(view);
        final AlertDialog dialog = builder.create();

        // The empty listener makes the container clickable, so taps on it are consumed there and
        // trigger nothing.
        dialogLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is cancelled before the callback runs, so a callback that opens
                // another dialog does so after this one has been asked to close.
                dialog.cancel();
                callback.callback(1, 0);
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                callback.callback(0, 0);
            }
        });
        // Fires for every close, including back presses and outside touches. Those routes report
        // only (2,0).
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                callback.callback(2, 0);
            }
        });
        dialog.show();
        // The width is applied after show(), once the window exists. For example, a deviceWidth of
        // 1080 gives (int)(1080*0.8f) = 864.
        int width = (int)(Global.deviceWidth*0.8f);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());
        params.width = width;
        dialog.getWindow().setAttributes(params);
        // The transparent window background leaves the inflated layout as the only visible
        // background, instead of the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Variant built on a plain Dialog, with an extra close icon. It cannot be closed by back or an
     * outside tap, so it ends only through OK (1,0), cancel (0,0) or the close icon (2,0). Each is
     * reported once, because no dismiss listener is set. Unlike customDialog, it sets no width and
     * no scrolling body, and it has no colour flags.
     */
    public void customScoreDialog(String title, String content, String cancelMessage, String okMessage, DialogCallback callback) {
        final Dialog dialog = new Dialog(mContext);
        // The no-title feature must be requested before setContentView further down; Android
        // refuses window features once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
        View view = inflater.inflate(R.layout.score_dialog, null);
        LinearLayout dialogLl = view.findViewById(R.id.custom_dialog_ll);

        TextView contentTv = view.findViewById(R.id.custom_content_tv);

        Button okBtn = view.findViewById(R.id.custom_dialog_ok_btn);
        Button cancelBtn = view.findViewById(R.id.custom_dialog_cancel_btn);
        TextView titleTv = view.findViewById(R.id.custom_title_tv);
        ImageView closeIv = view.findViewById(R.id.dialog_close_iv);

        titleTv.setText(title);
        // An empty cancelMessage hides the cancel button, as in customDialog.
        if(cancelMessage.equals("")){
            cancelBtn.setVisibility(View.GONE);
        }else{
            cancelBtn.setText(cancelMessage);
        }

        if(content.equals("")){
            contentTv.setVisibility(View.GONE);
        }else{
            contentTv.setVisibility(View.VISIBLE);
        }
        okBtn.setText(okMessage);
        contentTv.setText(content);

        // The empty listener consumes taps on the container so they do nothing.
        dialogLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                callback.callback(1, 0);
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                callback.callback(0, 0);
            }
        });
        // The close icon is the only way to get result 2 here, since nothing else reports a
        // dismissal.
        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                callback.callback(2, 0);
            }
        });
        // Both flags are off, so back and outside taps are ignored; only the three listeners above
        // can close the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.show();
    }

    /**
     * Notice dialog without an OK button lookup. Tapping the content text reports (1,0) and the
     * cancel button reports (0,0). Every close, including those two, then also reports (2,0)
     * through the dismiss listener.
     */
    public void alertDialog(final DialogCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
        View view = inflater.inflate(R.layout.alert_dialog, null);

        LinearLayout dialogLl = view.findViewById(R.id.custom_dialog_ll);

        final TextView alertNoticeTv = view.findViewById(R.id.custom_content_tv);

        Button cancelBtn = view.findViewById(R.id.custom_dialog_cancel_btn);

        builder.setView(view);
        final AlertDialog dialog = builder.create();

        // The content TextView itself serves as the positive action.
        alertNoticeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                callback.callback(1, 0);
            }
        });

        // The empty listener makes the container consume its own taps.
        dialogLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                callback.callback(0, 0);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                callback.callback(2, 0);
            }
        });
        dialog.show();
        // Same sizing as customDialog: 80% of Global.deviceWidth, applied after show().
        int width = (int)(Global.deviceWidth*0.8f);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());
        params.width = width;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Five-star rating dialog. A star tap fills that star and all lower ones, stores the rating,
     * and closes after 500 ms, reporting (1, rating). OK reports (1, rating) at once. Cancel, the
     * close icon and the back key report (0, rating). mAppRating starts at 0 on each call, so a
     * dialog closed before any star tap reports 0.
     */
    public void appraisalDialog(final DialogCallback callback){
        mAppRating = 0;
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
        View view = inflater.inflate(R.layout.appraisal_dialog, null);
        ImageView closeIv = view.findViewById(R.id.close_iv);

        final Button star1 = view.findViewById(R.id.star1);
        final Button star2 = view.findViewById(R.id.star2);
        final Button star3 = view.findViewById(R.id.star3);
        final Button star4  = view.findViewById(R.id.star4);
        final Button star5  = view.findViewById(R.id.star5);

        Button cancelBt = view.findViewById(R.id.appraisal_cancel_bt);
        Button okBt = view.findViewById(R.id.appraisal_ok_bt);
        final TextView appRatingTv = view.findViewById(R.id.app_rating_tv);

        // Not cancelable, so back and outside taps do not close it by themselves; the key listener
        // below still lets back close it and report.
        builder.setCancelable(false);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes the back key. Other keys return false and get their
                // normal handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.cancel();
                    callback.callback(0, mAppRating);
                    return true;
                }
                return false;
            }
        });

        // Each star handler follows the same pattern: star_2 marks a filled star and star_1 an
        // empty one, and the label shows a fixed word for that rating. For star 1, only the first
        // star is filled.
        star1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAppRating = 1;
                appRatingTv.setText("최악");
                star1.setBackgroundResource(R.drawable.star_2);
                star2.setBackgroundResource(R.drawable.star_1);
                star3.setBackgroundResource(R.drawable.star_1);
                star4.setBackgroundResource(R.drawable.star_1);
                star5.setBackgroundResource(R.drawable.star_1);
                // new Handler() binds to the looper of the calling thread, here the UI thread
                // handling the click, so the delayed runnable runs there too. The 500 ms pause
                // keeps the filled stars visible before the dialog closes; a dialog that another
                // star, OK, cancel or back already closed has answered, so the runnable does nothing.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!dialog.isShowing()) return;
                        dialog.cancel();
                        callback.callback(1, mAppRating);
                        // Clears anything still queued on this per-click handler after the close
                        // has run.
                        handler.removeCallbacksAndMessages(null);
                    }
                }, 500);
            }
        });
        star2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rating 2 fills stars 1 and 2 and empties stars 3 to 5.
                mAppRating = 2;
                appRatingTv.setText("별로");
                star1.setBackgroundResource(R.drawable.star_2);
                star2.setBackgroundResource(R.drawable.star_2);
                star3.setBackgroundResource(R.drawable.star_1);
                star4.setBackgroundResource(R.drawable.star_1);
                star5.setBackgroundResource(R.drawable.star_1);
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!dialog.isShowing()) return;
                        dialog.cancel();
                        callback.callback(1, mAppRating);
                        handler.removeCallbacksAndMessages(null);
                    }
                }, 500);
            }
        });
        star3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, rating 3 sets stars 1 to 3 to star_2 and stars 4 and 5 to star_1,
                // then reports (1,3) after the delay.
                mAppRating = 3;
                appRatingTv.setText("보통");
                star1.setBackgroundResource(R.drawable.star_2);
                star2.setBackgroundResource(R.drawable.star_2);
                star3.setBackgroundResource(R.drawable.star_2);
                star4.setBackgroundResource(R.drawable.star_1);
                star5.setBackgroundResource(R.drawable.star_1);
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!dialog.isShowing()) return;
                        dialog.cancel();
                        callback.callback(1, mAppRating);
                        handler.removeCallbacksAndMessages(null);
                    }
                }, 500);
            }
        });
        star4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rating 4 leaves only star 5 empty.
                mAppRating = 4;
                appRatingTv.setText("좋음");
                star1.setBackgroundResource(R.drawable.star_2);
                star2.setBackgroundResource(R.drawable.star_2);
                star3.setBackgroundResource(R.drawable.star_2);
                star4.setBackgroundResource(R.drawable.star_2);
                star5.setBackgroundResource(R.drawable.star_1);
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!dialog.isShowing()) return;
                        dialog.cancel();
                        callback.callback(1, mAppRating);
                        handler.removeCallbacksAndMessages(null);
                    }
                }, 500);
            }
        });
        star5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rating 5 fills every star.
                mAppRating = 5;
                appRatingTv.setText("최고");
                star1.setBackgroundResource(R.drawable.star_2);
                star2.setBackgroundResource(R.drawable.star_2);
                star3.setBackgroundResource(R.drawable.star_2);
                star4.setBackgroundResource(R.drawable.star_2);
                star5.setBackgroundResource(R.drawable.star_2);
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!dialog.isShowing()) return;
                        dialog.cancel();
                        callback.callback(1, mAppRating);
                        handler.removeCallbacksAndMessages(null);
                    }
                }, 500);
            }
        });

        // Cancel and the close icon both report 0 along with whatever mAppRating currently holds.
        cancelBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                callback.callback(0, mAppRating);
            }
        });

        // OK reports immediately, without the star delay, using the current mAppRating.
        okBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                callback.callback(1, mAppRating);
            }
        });

        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                callback.callback(0, mAppRating);
            }
        });

        dialog.show();
        // This dialog uses 85% of the device width, so 1080 gives (int)(918.0) = 918.
        // CENTER_VERTICAL then centres it vertically.
        int width = (int)(Global.deviceWidth*0.85f);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());
        params.width = width;

        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Free-text comment dialog that reports through DialogValueCallback. OK passes the typed text
     * with 1, and cancel passes "" with 0; both pass the dialog object, which has already been
     * cancelled. The dialog stays cancelable and has no dismiss listener, so back or an outside
     * tap closes it without calling the callback.
     */
    public void appraisalCommentDialog(final DialogValueCallback callback){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
        View view = inflater.inflate(R.layout.appraisal_comment_dialog, null);
        final EditText appraisalCommentEt = view.findViewById(R.id.appraisal_comment_et);

        Button cancelBt = view.findViewById(R.id.appraisal_cancel_bt);
        Button okBt = view.findViewById(R.id.appraisal_ok_bt);
        final TextView appRatingTv = view.findViewById(R.id.app_rating_tv);

        builder.setView(view);
        final AlertDialog dialog = builder.create();

        cancelBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                callback.callback("", 0, dialog);
            }
        });

        okBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                // The text is read after cancel(); closing the window does not clear the EditText,
                // so the typed comment is still returned, possibly empty.
                callback.callback(appraisalCommentEt.getText().toString(), 1, dialog);
            }
        });

        dialog.show();
        // Sized to 85% of the device width, like appraisalDialog.
        int width = (int)(Global.deviceWidth*0.85f);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());
        params.width = width;

        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Three-action menu where the second argument is the action code. The title or site row
     * reports (1,0), share reports (1,1) and copy reports (1,2). There is no cancel control or
     * dismiss listener, so closing by back or an outside tap reports nothing. No width is set, so
     * the window keeps the default size.
     */
    public void siteShareDialog(String title, final DialogCallback callback){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
        View view = inflater.inflate(R.layout.site_share_dialog, null);
        final TextView siteTv = view.findViewById(R.id.site_dialog_tv);
        final TextView shareTv = view.findViewById(R.id.site_dialog_share_tv);
        final TextView titleTv = view.findViewById(R.id.site_title_dialog_tv);
        final TextView copyTv = view.findViewById(R.id.site_dialog_copy_tv);
        titleTv.setText(title);

        builder.setView(view);
        final AlertDialog dialog = builder.create();
        copyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                callback.callback(1, 2);
            }
        });
        // The title and site rows report the same code 0, so callers cannot tell which of the two
        // was tapped.
        titleTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                callback.callback(1, 0);
            }
        });
        siteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                callback.callback(1, 0);
            }
        });
        shareTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                callback.callback(1, 1);
            }
        });
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Builds one tappable row per entry of items, in array order, and reports (1, index) for the
     * tapped row. An empty array shows an empty list, while a null array or a null entry throws.
     * Closing without a tap reports nothing.
     */
    public void customListDialog(String[] items, final DialogCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
        View view = inflater.inflate(R.layout.custom_list_dialog, null);

        LinearLayout dialogLl = view.findViewById(R.id.custom_list_dialog_ll);

        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT //content params
        );

        contentParams.gravity = Gravity.CENTER;

        builder.setView(view);
        final AlertDialog dialog = builder.create();
        // Each label is compared with the localized delete, report, withdraw and out strings,
        // which are resolved again for every row. The branches differ only in text colour: delete
        // and withdraw rows are red (ARGB 0xffff0000), and all others, including report and out,
        // are black (0xff000000).
        for (int i = 0; i < items.length; i++) {
            if (items[i].equals(mUtil.getIdToString(R.string.delete))) {
                TextView item = new TextView(mContext);
                item.setGravity(Gravity.START);
                item.setTextColor(Color.RED);
                // 16 dip text with 15-unit padding converted by getDpToPx; at density 3.0 that is
                // (int)(15*3.0+0.5) = 45 px per side.
                item.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                item.setPadding(getDpToPx(15), getDpToPx(15), getDpToPx(15), getDpToPx(15));
                // The tag stores the boxed index i, so each listener reads back its own row's
                // position through v.getTag() instead of capturing the loop variable.
                item.setTag(i);
                item.setText(items[i]);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Every row closes the dialog and reports 1 plus its index; the index is
                        // the only thing that tells the rows apart.
                        dialog.cancel();
                        callback.callback(1, (int) v.getTag());
                    }
                });
                dialogLl.addView(item);
            } else if (items[i].equals(mUtil.getIdToString(R.string.report))) {
                TextView item = new TextView(mContext);
                item.setTextColor(Color.BLACK);
                item.setGravity(Gravity.START);
                item.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                item.setPadding(getDpToPx(15), getDpToPx(15), getDpToPx(15), getDpToPx(15));
                item.setTag(i);
                item.setText(items[i]);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                        callback.callback(1, (int) v.getTag());
                    }
                });
                dialogLl.addView(item);
            } else if (items[i].equals(mUtil.getIdToString(R.string.withdraw))) {
                TextView item = new TextView(mContext);
                item.setGravity(Gravity.START);
                item.setTextColor(Color.RED);
                item.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                item.setPadding(getDpToPx(15), getDpToPx(15), getDpToPx(15), getDpToPx(15));
                item.setTag(i);
                item.setText(items[i]);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                        callback.callback(1, (int) v.getTag());
                    }
                });
                dialogLl.addView(item);
            } else if (items[i].equals(mUtil.getIdToString(R.string.out))) {
                TextView item = new TextView(mContext);
                item.setTextColor(Color.BLACK);
                item.setGravity(Gravity.START);
                item.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                item.setPadding(getDpToPx(15), getDpToPx(15), getDpToPx(15), getDpToPx(15));
                item.setTag(i);
                item.setText(items[i]);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                        callback.callback(1, (int) v.getTag());
                    }
                });
                dialogLl.addView(item);
            } else {
                TextView item = new TextView(mContext);
                item.setTextColor(Color.BLACK);
                item.setGravity(Gravity.START);
                item.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                item.setPadding(getDpToPx(15), getDpToPx(15), getDpToPx(15), getDpToPx(15));
                item.setTag(i);
                item.setText(items[i]);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                        callback.callback(1, (int) v.getTag());
                    }
                });
                dialogLl.addView(item);
            }
        }
        dialog.show();
        // Sized to 80% of the device width after show(), as in customDialog.
        int width = (int) (Global.deviceWidth * 0.8f);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());
        params.width = width;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Same row list as customListDialog, built in the sns_etc_list_dialog layout with an optional
     * header. When setTitle is true, the header shows the title and a circular profile image
     * loaded by Glide from prUrl; when false, the header is hidden, although the image is still
     * loaded. Row taps report (1, index), and the header has no listener in this method.
     */
    public void customEtcListDialog(String title, String prUrl, boolean setTitle, String[] items, final DialogCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
        View view = inflater.inflate(R.layout.sns_etc_list_dialog, null);
        LinearLayout dialogLl = view.findViewById(R.id.custom_list_dialog_ll);

        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT //content params
        );

        contentParams.gravity = Gravity.CENTER;

        builder.setView(view);

        TextView titleTv = view.findViewById(R.id.title_dialog_tv);

        LinearLayout titleDialogLl = view.findViewById(R.id.title_dialog_ll);

        // Only the header's visibility depends on setTitle; the title text and image are set
        // either way.
        if(setTitle == true){
            titleDialogLl.setVisibility(View.VISIBLE);
        }else{
            titleDialogLl.setVisibility(View.GONE);
        }

        CircleImageView profileIv = view.findViewById(R.id.dialog_profile_iv);
        titleTv.setText(title);
        // Glide loads asynchronously, so the image can appear after the dialog is shown;
        // dontAnimate sets it without a transition.
        Glide.with(mContext).load(prUrl).dontAnimate().into(profileIv);

        final AlertDialog dialog = builder.create();
        // Row colours and callbacks follow the same rules as customListDialog: red for delete and
        // withdraw, black otherwise, and (1, index) on tap.
        for (int i = 0; i < items.length; i++) {
            if (items[i].equals(mUtil.getIdToString(R.string.delete))) {
                TextView item = new TextView(mContext);
                item.setGravity(Gravity.START);
                item.setTextColor(Color.RED);
                item.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                item.setPadding(getDpToPx(15), getDpToPx(15), getDpToPx(15), getDpToPx(15));
                item.setTag(i);
                item.setText(items[i]);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                        callback.callback(1, (int) v.getTag());
                    }
                });
                dialogLl.addView(item);
            } else if (items[i].equals(mUtil.getIdToString(R.string.report))) {
                TextView item = new TextView(mContext);
                item.setTextColor(Color.BLACK);
                item.setGravity(Gravity.START);
                item.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                item.setPadding(getDpToPx(15), getDpToPx(15), getDpToPx(15), getDpToPx(15));
                item.setTag(i);
                item.setText(items[i]);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                        callback.callback(1, (int) v.getTag());
                    }
                });
                dialogLl.addView(item);
            } else if (items[i].equals(mUtil.getIdToString(R.string.withdraw))) {
                TextView item = new TextView(mContext);
                item.setGravity(Gravity.START);
                item.setTextColor(Color.RED);
                item.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                item.setPadding(getDpToPx(15), getDpToPx(15), getDpToPx(15), getDpToPx(15));
                item.setTag(i);
                item.setText(items[i]);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                        callback.callback(1, (int) v.getTag());
                    }
                });
                dialogLl.addView(item);
            } else if (items[i].equals(mUtil.getIdToString(R.string.out))) {
                TextView item = new TextView(mContext);
                item.setTextColor(Color.BLACK);
                item.setGravity(Gravity.START);
                item.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                item.setPadding(getDpToPx(15), getDpToPx(15), getDpToPx(15), getDpToPx(15));
                item.setTag(i);
                item.setText(items[i]);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                        callback.callback(1, (int) v.getTag());
                    }
                });
                dialogLl.addView(item);
            } else {
                TextView item = new TextView(mContext);
                item.setTextColor(Color.BLACK);
                item.setGravity(Gravity.START);
                item.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                item.setPadding(getDpToPx(15), getDpToPx(15), getDpToPx(15), getDpToPx(15));
                item.setTag(i);
                item.setText(items[i]);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                        callback.callback(1, (int) v.getTag());
                    }
                });
                dialogLl.addView(item);
            }
        }
        dialog.show();
        // Sized to 80% of the device width after show().
        int width = (int) (Global.deviceWidth * 0.8f);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());
        params.width = width;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Like customEtcListDialog, but the header is always shown and is itself tappable. Tapping the
     * header reports (2,0) and rows report (1, index), so callers tell the two apart by the first
     * argument.
     */
    public void customSnsEtcListDialog(String title, String prUrl, String[] items, final DialogCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
        View view = inflater.inflate(R.layout.sns_etc_list_dialog, null);

        LinearLayout dialogLl = view.findViewById(R.id.custom_list_dialog_ll);

        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT //content params
        );
        contentParams.gravity = Gravity.CENTER;

        TextView titleTv = view.findViewById(R.id.title_dialog_tv);
        LinearLayout titleDialogLl = view.findViewById(R.id.title_dialog_ll);
        titleDialogLl.setVisibility(View.VISIBLE);
        CircleImageView profileIv = view.findViewById(R.id.dialog_profile_iv);
        titleTv.setText(title);
        Glide.with(mContext).load(prUrl).dontAnimate().into(profileIv);

        builder.setView(view);

        final AlertDialog dialog = builder.create();
        // The 2 here means "header tapped", not a dismissal as in customDialog.
        titleDialogLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                callback.callback(2, 0);
            }
        });

        // Same row construction and colour rules as customListDialog.
        for (int i = 0; i < items.length; i++) {
            if (items[i].equals(mUtil.getIdToString(R.string.delete))) {
                TextView item = new TextView(mContext);
                item.setGravity(Gravity.START);
                item.setTextColor(Color.RED);
                item.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                item.setPadding(getDpToPx(15), getDpToPx(15), getDpToPx(15), getDpToPx(15));
                item.setTag(i);
                item.setText(items[i]);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                        callback.callback(1, (int) v.getTag());
                    }
                });
                dialogLl.addView(item);
            } else if (items[i].equals(mUtil.getIdToString(R.string.report))) {
                TextView item = new TextView(mContext);
                item.setTextColor(Color.BLACK);
                item.setGravity(Gravity.START);
                item.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                item.setPadding(getDpToPx(15), getDpToPx(15), getDpToPx(15), getDpToPx(15));
                item.setTag(i);
                item.setText(items[i]);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                        callback.callback(1, (int) v.getTag());
                    }
                });
                dialogLl.addView(item);
            } else if (items[i].equals(mUtil.getIdToString(R.string.withdraw))) {
                TextView item = new TextView(mContext);
                item.setGravity(Gravity.START);
                item.setTextColor(Color.RED);
                item.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                item.setPadding(getDpToPx(15), getDpToPx(15), getDpToPx(15), getDpToPx(15));
                item.setTag(i);
                item.setText(items[i]);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                        callback.callback(1, (int) v.getTag());
                    }
                });
                dialogLl.addView(item);
            } else if (items[i].equals(mUtil.getIdToString(R.string.out))) {
                TextView item = new TextView(mContext);
                item.setTextColor(Color.BLACK);
                item.setGravity(Gravity.START);
                item.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                item.setPadding(getDpToPx(15), getDpToPx(15), getDpToPx(15), getDpToPx(15));
                item.setTag(i);
                item.setText(items[i]);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                        callback.callback(1, (int) v.getTag());
                    }
                });
                dialogLl.addView(item);
            } else {
                TextView item = new TextView(mContext);
                item.setTextColor(Color.BLACK);
                item.setGravity(Gravity.START);
                item.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                item.setPadding(getDpToPx(15), getDpToPx(15), getDpToPx(15), getDpToPx(15));
                item.setTag(i);
                item.setText(items[i]);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                        callback.callback(1, (int) v.getTag());
                    }
                });
                dialogLl.addView(item);
            }
        }
        dialog.show();
        int width = (int) (Global.deviceWidth * 0.8f);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());
        params.width = width;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Report dialog with a three-option radio group. OK reports (1, mSelectPosition) and cancel
     * reports (0,0). It stays cancelable with no dismiss listener, so back or an outside tap
     * reports nothing.
     */
    public void abuseDialog(final DialogCallback callback){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
        View view = inflater.inflate(R.layout.abuse_dialog, null);
        RadioGroup abuseRg = view.findViewById(R.id.abuse_dialog_radio);
        // The listener runs only when the checked radio changes, so the field holds the user's
        // latest pick, or its earlier value if no pick was made.
        abuseRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int id) {
                // The radio ids map to 0, 1 and 2; any other id leaves mSelectPosition unchanged.
                if(id == R.id.radio_1){
                    mSelectPosition = 0;
                }else if(id == R.id.radio_2){
                    mSelectPosition = 1;
                }else if(id == R.id.radio_3){
                    mSelectPosition = 2;
                }
            }
        });
        Button okBtn = view.findViewById(R.id.abuse_dialog_ok_btn);
        Button cancelBtn = view.findViewById(R.id.abuse_dialog_cancel_btn);

        builder.setView(view);

        final AlertDialog dialog = builder.create();
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                callback.callback(1, mSelectPosition);
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                callback.callback(0, 0);
            }
        });
        dialog.show();
        int width = (int)(Global.deviceWidth*0.8f);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());
        params.width = width;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Credentials dialog. OK reports (1, id text, password text), passing the text as typed even
     * when empty, and cancel reports (0, "", ""). It stays cancelable without a dismiss listener,
     * so closing by back or outside tap calls nothing.
     */
    public void loginDialog(String title, final LoginDialogCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
        View view = inflater.inflate(R.layout.login_dialog, null);

        TextView titleTv = view.findViewById(R.id.login_dialog_title_tv);
        final EditText loginEt = view.findViewById(R.id.login_dialog_id_et);
        final EditText pwEt = view.findViewById(R.id.login_dialog_pw_et);
        Button okBtn = view.findViewById(R.id.login_dialog_ok_btn);
        Button cancelBtn = view.findViewById(R.id.login_dialog_cancel_btn);

        builder.setView(view);
        titleTv.setText(title);
        final AlertDialog dialog = builder.create();

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                // Both fields are read after cancel(); the EditTexts keep their contents, so the
                // typed values are still returned.
                callback.callback(1, loginEt.getText().toString(), pwEt.getText().toString());
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                callback.callback(0, "", "");
            }
        });

        dialog.show();
        // Sized to 80% of the device width and centred vertically after show().
        int width = (int)(Global.deviceWidth*0.8f);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());
        params.width = width;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }

    /**
     * Invite-code dialog with back and outside taps disabled. OK with an empty field shows a short
     * toast and leaves the dialog open. OK with text reports (text, 1, dialog) without closing, so
     * the caller has to cancel the passed dialog itself, for example after checking the code. Skip
     * closes the dialog and reports ("", 0, dialog). The header, the info text and the question
     * icon each open recommenderInfoDialog with codeNoticeText.
     */
    public void recommenderDialog(final DialogValueCallback callback, final String infoText, final String codeNoticeText){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
        View view = inflater.inflate(R.layout.recommender_dialog, null);
        final EditText recommenderIdEt = view.findViewById(R.id.recommender_id_et);
        Button skipBt = view.findViewById(R.id.skip_bt);
        Button okBt = view.findViewById(R.id.recommender_ok_bt);
        final ImageView questionIv = view.findViewById(R.id.recommender_question_iv);
        final TextView infoTv = view.findViewById(R.id.recommender_info_tv);
        final LinearLayout titleLl = view.findViewById(R.id.recommender_title_ll);

        // Focus is moved to the code field and the keyboard hide request is made before the dialog
        // is built or shown.
        recommenderIdEt.requestFocus();
        // Html.fromHtml renders the caller's markup. If it throws, the info text keeps the
        // layout's default and the exception is only printed.
        try{
            infoTv.setText(Html.fromHtml(infoText));
        }catch (Exception e){
            e.printStackTrace();
        }
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(recommenderIdEt.getWindowToken(), 0);

        builder.setView(view);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();

        titleLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info dialog gets an empty cancel label, so only its OK button shows, and a
                // callback that ignores every result. It opens on top of this dialog, which stays
                // open underneath.
                recommenderInfoDialog("초대 코드란?", codeNoticeText, "", mUtil.getIdToString(R.string.ok), new DialogCallback() {
                    @Override
                    public void callback(int result, int value) {

                    }
                });
            }
        });

        infoTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recommenderInfoDialog("초대 코드란?", codeNoticeText, "", mUtil.getIdToString(R.string.ok), new DialogCallback() {
                    @Override
                    public void callback(int result, int value) {

                    }
                });
            }
        });

        questionIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recommenderInfoDialog("초대 코드란?", codeNoticeText, "", mUtil.getIdToString(R.string.ok), new DialogCallback() {
                    @Override
                    public void callback(int result, int value) {

                    }
                });
            }
        });

        okBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field is the only input checked here; the text is passed on as typed,
                // without trimming.
                if(recommenderIdEt.getText().toString().equals("")){
                    // Option 0 makes this a short toast at the default bottom position.
                    showCustomToast("초대코드를 입력해주세요.", Toast.LENGTH_SHORT);
                }else{
                    // This dialog is deliberately left open; the callback receives it so the
                    // caller decides when to close it.
                    callback.callback(recommenderIdEt.getText().toString(), 1, dialog);
                }
            }
        });

        skipBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                callback.callback("", 0, dialog);
            }
        });

        dialog.show();
        // Sized to 85% of the device width; 1080 gives 918.
        int width = (int)(Global.deviceWidth*0.85f);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());
        params.width = width;
        // Assigning rather than OR-ing replaces every flag copied from the window above with
        // FLAG_DIM_BEHIND alone. dimAmount 0.8 then darkens the content behind the dialog to 80%.
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.8f;
        dialog.getWindow().setAttributes(params);
        // Of all the dialogs in this class, only this one is added to Global.dialogList, after it
        // has been shown.
        Global.dialogList.add(dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Variant of customDialog whose body is parsed as HTML and whose window dims what lies behind
     * it. An empty cancelMessage hides cancel. The buttons report (1,0) or (0,0), and the dismiss
     * listener reports (2,0) after those and after any other close. Both buttons keep the layout's
     * colours, and the body does not get a scrolling movement method.
     */
    public void recommenderInfoDialog(String title, String infoText, String cancelMessage, String okMessage, final DialogCallback callback){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
        View view = inflater.inflate(R.layout.recommender_info_dialog, null);

        LinearLayout dialogLl = view.findViewById(R.id.custom_dialog_ll);

        TextView contentTv = view.findViewById(R.id.custom_content_tv);

        Button okBtn = view.findViewById(R.id.custom_dialog_ok_btn);
        Button cancelBtn = view.findViewById(R.id.custom_dialog_cancel_btn);

        TextView titleTv = view.findViewById(R.id.custom_title_tv);
        titleTv.setText(title);

        if(cancelMessage.equals("")){
            cancelBtn.setVisibility(View.GONE);
        }else{
            cancelBtn.setText(cancelMessage);
        }

        okBtn.setText(okMessage);
        builder.setView(view);
        // On a parse failure the body is set to an empty string rather than left with the layout's
        // text.
        try{
            contentTv.setText(Html.fromHtml(infoText));
        }catch (Exception e){
            contentTv.setText("");
            e.printStackTrace();
        }

        final AlertDialog dialog = builder.create();

        // The empty listener makes the container consume its own taps.
        dialogLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                callback.callback(1, 0);
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                callback.callback(0, 0);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                callback.callback(2, 0);
            }
        });
        dialog.show();
        int width = (int)(Global.deviceWidth*0.85f);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());
        params.width = width;
        // As in recommenderDialog, assignment replaces the copied window flags with dimming only,
        // at 0.8.
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.8f;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Platform-styled dialog with noticeStr as its message and the localized OK and cancel labels.
     * OK reports (1,1) and cancel reports (0,0). It is cancelable, so back or an outside tap
     * closes it without a callback.
     */
    public void defaultDialog(String noticeStr, final DialogCallback callback){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(noticeStr);
        builder.setCancelable(true);
        builder.setPositiveButton(mUtil.getIdToString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Here dialog is the DialogInterface passed to the listener; it is cancelled
                // before the caller is told the result.
                dialog.cancel();
                callback.callback(1, 1);
            }
        });
        builder.setNegativeButton(mUtil.getIdToString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                callback.callback(0, 0);
            }
        });

        builder.create().show();
    }

    /**
     * Multiplies value by the display density and adds 0.5 before truncating to int, which rounds
     * positive results to the nearest pixel. For example, 15 at density 1.5 gives 22.5 + 0.5 =
     * 23.0, returned as 23. Negative inputs truncate toward zero, so they are not rounded the same
     * way.
     */
    public int getDpToPx(double value) {
        return (int) (value * mContext.getResources().getDisplayMetrics().density + 0.5);
    }

    /**
     * Uses location 0, the bottom placement.
     */
    public void showCustomToast(String text, int option){
        showCustomToast(text, option, Global.BOTTOM);
    }

    /**
     * Option 1 selects LENGTH_LONG and any other value LENGTH_SHORT. Location 0 places the toast
     * at the bottom centre, raised 100 px; 1 centres it; 2 places it at the top centre, lowered 50
     * px. Any other location keeps the platform's default placement.
     */
    public void showCustomToast(String text, int option, int location){
        Toast toast = null;
        if(option == 1){
            toast = Toast.makeText(mContext, text, Toast.LENGTH_LONG);
        }else{
            toast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
        }
        // The styling relies on toast.getView() returning the default toast view, which contains
        // the message TextView with id android.R.id.message.
        View view = toast.getView();
        view.setBackgroundColor(mContext.getResources().getColor(R.color.black));

        TextView message = view.findViewById(android.R.id.message);
        message.setTextColor(Color.WHITE);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT //content params
        );
        // These margins are raw pixels, not passed through getDpToPx, so they look narrower on
        // denser screens.
        contentParams.setMargins(50, 0, 50, 0);
        message.setLayoutParams(contentParams);
        // There is no default case, so an unknown location only skips the setGravity call.
        switch (location){
            case Global.BOTTOM:
                toast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 100);
                break;
            case Global.CENTER:
                toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, 0, 0);
                break;
            case Global.TOP:
                toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 50);
                break;
        }
        toast.show();
    }
}
