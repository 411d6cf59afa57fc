// Stand-in for GSYVideoPlayer's StandardGSYVideoPlayer: the gesture dialogs (seek position, brightness, volume),
// shown over the player without taking its touches. The layout and the dialog layouts are the subclass's.
package com.shuyu.gsyvideoplayer.video;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.R;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

public abstract class StandardGSYVideoPlayer extends GSYVideoPlayer {
    protected Dialog mProgressDialog;
    protected Dialog mBrightnessDialog;
    protected Dialog mVolumeDialog;
    private TextView mProgressDialogText;
    private TextView mBrightnessDialogText;
    private ProgressBar mVolumeDialogProgressBar;

    public StandardGSYVideoPlayer(Context context) {
        super(context);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StandardGSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    protected abstract int getBrightnessLayoutId();

    /** The view in the brightness layout that shows the percentage, if it is a TextView. */
    protected abstract int getBrightnessTextId();

    /** The volume layout shows the volume in its volume_progressbar, if that is a ProgressBar. */
    protected abstract int getVolumeLayoutId();

    private Dialog createDialog(View content) {
        Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        Window window = dialog.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override
    protected void showProgressDialog(long seekTimePosition, long totalTimeDuration) {
        if (mProgressDialog == null) {
            mProgressDialogText = new TextView(getContext());
            mProgressDialogText.setTextColor(Color.WHITE);
            mProgressDialogText.setBackgroundColor(0x99000000);
            mProgressDialogText.setPadding(32, 16, 32, 16);
            mProgressDialog = createDialog(mProgressDialogText);
        }
        mProgressDialogText.setText(stringForTime(seekTimePosition) + " / " + stringForTime(totalTimeDuration));
        if (!mProgressDialog.isShowing()) mProgressDialog.show();
    }

    @Override
    protected void showBrightnessDialog(float percent) {
        if (mBrightnessDialog == null) {
            View view = View.inflate(getContext(), getBrightnessLayoutId(), null);
            View text = view.findViewById(getBrightnessTextId());
            if (text instanceof TextView) mBrightnessDialogText = (TextView) text;
            mBrightnessDialog = createDialog(view);
        }
        if (mBrightnessDialogText != null) mBrightnessDialogText.setText((int) (percent * 100) + "%");
        if (!mBrightnessDialog.isShowing()) mBrightnessDialog.show();
    }

    @Override
    protected void showVolumeDialog(float deltaY, int volumePercent) {
        if (mVolumeDialog == null) {
            View view = View.inflate(getContext(), getVolumeLayoutId(), null);
            View progress = view.findViewById(R.id.volume_progressbar);
            if (progress instanceof ProgressBar) mVolumeDialogProgressBar = (ProgressBar) progress;
            mVolumeDialog = createDialog(view);
        }
        if (mVolumeDialogProgressBar != null) mVolumeDialogProgressBar.setProgress(volumePercent);
        if (!mVolumeDialog.isShowing()) mVolumeDialog.show();
    }

    @Override
    public void dismissProgressDialog() {
        if (mProgressDialog != null) mProgressDialog.dismiss();
    }

    @Override
    public void dismissBrightnessDialog() {
        if (mBrightnessDialog != null) mBrightnessDialog.dismiss();
    }

    @Override
    public void dismissVolumeDialog() {
        if (mVolumeDialog != null) mVolumeDialog.dismiss();
    }
}
