// Stand-in for GSYVideoPlayer's player view chain, in one class: states, progress, gestures, lock and full screen.
package com.shuyu.gsyvideoplayer.video.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.R;
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;

import java.util.Locale;

public abstract class GSYBaseVideoPlayer extends FrameLayout
        implements SurfaceHolder.Callback, SeekBar.OnSeekBarChangeListener {
    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PLAYING_BUFFERING_START = 3;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    private static final int GESTURE_IGNORED = -1, GESTURE_NONE = 0, GESTURE_BRIGHTNESS = 1, GESTURE_VOLUME = 2;

    protected int mCurrentState;
    protected boolean mIfCurrentIsFullscreen, mLockCurScreen, mIsTouchWiget = true, mNeedLockFull;
    protected float mSpeed = 1f;
    protected String mUrl;
    /** Set by the subclass: single taps and long presses on the surface. */
    protected GestureDetector gestureDetector;
    protected GSYVideoProgressListener mGSYVideoProgressListener;
    protected GSYRenderView mTextureView;
    protected Dialog mBrightnessDialog, mVolumeDialog;

    protected View mStartButton, mLoadingProgressBar;
    protected ImageView mFullscreenButton, mBackButton, mLockScreen;
    protected ViewGroup mTopContainer, mBottomContainer, mTextureViewContainer;
    protected TextView mTitleTextView, mCurrentTimeTextView, mTotalTimeTextView;
    protected SeekBar mProgressBar;
    protected ProgressBar mBottomProgressBar;

    private GSYBaseVideoPlayer mFullPlayer, mOrigin;
    private int mGesture, mDownVolume;
    private boolean mTouchingProgressBar;
    private float mDownX, mDownY, mDownBrightness;
    private final Runnable mProgressTask = this::progressTick;

    public GSYBaseVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public GSYBaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GSYBaseVideoPlayer(Context context, Boolean fullFlag) {
        super(context);
        mIfCurrentIsFullscreen = Boolean.TRUE.equals(fullFlag);
        init(context);
    }

    public abstract int getLayoutId();

    public abstract int getEnlargeImageRes();

    public abstract int getShrinkImageRes();

    protected abstract int getBrightnessLayoutId();

    /** The subclass shows the level in this view of the brightness layout. */
    protected abstract int getBrightnessTextId();

    /** Its volume_progressbar shows the volume. */
    protected abstract int getVolumeLayoutId();

    protected abstract void updateStartImage();

    protected void init(Context context) {
        View.inflate(context, getLayoutId(), this);
        mStartButton = findViewById(R.id.start);
        mFullscreenButton = findViewById(R.id.fullscreen);
        mBackButton = findViewById(R.id.back);
        mTopContainer = findViewById(R.id.layout_top);
        mBottomContainer = findViewById(R.id.layout_bottom);
        mLoadingProgressBar = findViewById(R.id.loading);
        mLockScreen = findViewById(R.id.lock_screen);
        mTextureViewContainer = findViewById(R.id.surface_container);
        mTitleTextView = findViewById(R.id.title);
        mProgressBar = findViewById(R.id.progress);
        mCurrentTimeTextView = findViewById(R.id.current);
        mTotalTimeTextView = findViewById(R.id.total);
        mBottomProgressBar = findViewById(R.id.bottom_progressbar);

        mStartButton.setOnClickListener(v -> clickStartIcon());
        OnClickListener fullscreenClick = v -> {
            if (!mIfCurrentIsFullscreen) startWindowFullscreen(getContext(), true, true);
            else mOrigin.backFromWindowFull();
        };
        mFullscreenButton.setOnClickListener(fullscreenClick);
        mFullscreenButton.setImageResource(mIfCurrentIsFullscreen ? getShrinkImageRes() : getEnlargeImageRes());
        if (mIfCurrentIsFullscreen) mBackButton.setOnClickListener(fullscreenClick);
        mLockScreen.setOnClickListener(v -> lockTouchLogic());
        mTextureViewContainer.setOnTouchListener(this::onSurfaceTouch);
        mProgressBar.setOnSeekBarChangeListener(this);
        showUi(true, true, false);
    }

    /**
     * The cacheWithPlay argument is ignored here, whereas the library uses it to play the URL
     * through its caching proxy.
     */
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        mUrl = url;
        mTitleTextView.setText(title);
        setStateAndUi(CURRENT_STATE_NORMAL);
        return true;
    }

    public void startPlayLogic() {
        prepareVideo();
    }

    /** Hands the shared kernel to this view: the view that played before is completed. */
    protected void prepareVideo() {
        GSYVideoViewBridge bridge = getGSYVideoManager();
        if (bridge.listener != null && bridge.listener != this) bridge.listener.onCompletion();
        bridge.player.release();
        bridge.player = PlayerFactory.getPlayManager();
        bridge.listener = this;
        addTextureView();
        setStateAndUi(CURRENT_STATE_PREPAREING);
        bridge.player.prepare(mUrl, bridge);
    }

    protected void addTextureView() {
        mTextureViewContainer.removeAllViews();
        mTextureView = new GSYRenderView(getContext());
        mTextureView.getHolder().addCallback(this);
        mTextureViewContainer.addView(mTextureView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (isCurrentMediaListener()) getGSYVideoManager().player.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (isCurrentMediaListener()) getGSYVideoManager().player.setDisplay(null);
    }

    private void removeTextureView() {
        mTextureViewContainer.removeAllViews();
        mTextureView = null;
    }

    protected void changeTextureViewShowType() {
        if (mTextureView != null) mTextureView.requestLayout();
    }

    private boolean isCurrentMediaListener() {
        return getGSYVideoManager().listener == this;
    }

    public GSYVideoViewBridge getGSYVideoManager() {
        return GSYVideoViewBridge.INSTANCE;
    }

    public GSYBaseVideoPlayer getCurrentPlayer() {
        return mFullPlayer != null ? mFullPlayer : this;
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    public boolean isIfCurrentIsFullscreen() {
        return mIfCurrentIsFullscreen;
    }

    public View getStartButton() {
        return mStartButton;
    }

    public ImageView getFullscreenButton() {
        return mFullscreenButton;
    }

    public ImageView getBackButton() {
        return mBackButton;
    }

    public long getDuration() {
        return getGSYVideoManager().player.getDuration();
    }

    public int getCurrentVideoWidth() {
        return getGSYVideoManager().player.getVideoWidth();
    }

    public int getCurrentVideoHeight() {
        return getGSYVideoManager().player.getVideoHeight();
    }

    public void setIsTouchWiget(boolean isTouchWiget) {
        mIsTouchWiget = isTouchWiget;
    }

    public void setNeedLockFull(boolean needLockFull) {
        mNeedLockFull = needLockFull;
    }

    /** Kept for the next start, and given to the kernel while it plays. */
    public void setSpeed(float speed) {
        mSpeed = speed;
        if (isCurrentMediaListener() && mCurrentState == CURRENT_STATE_PLAYING) getGSYVideoManager().player.setSpeed(speed);
    }

    private void startMedia() {
        getGSYVideoManager().player.start();
        if (mSpeed != 1f) getGSYVideoManager().player.setSpeed(mSpeed);
    }

    public void onVideoPause() {
        if (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PLAYING_BUFFERING_START) {
            getGSYVideoManager().player.pause();
            setStateAndUi(CURRENT_STATE_PAUSE);
        }
    }

    /** A prepared video plays on; one that never finished preparing is prepared again. */
    public void onVideoResume() {
        if (mCurrentState != CURRENT_STATE_PAUSE) return;
        if (isCurrentMediaListener() && getGSYVideoManager().player.isPrepared()) {
            startMedia();
            setStateAndUi(CURRENT_STATE_PLAYING);
        } else {
            prepareVideo();
        }
    }

    public void onVideoReset() {
        if (isCurrentMediaListener()) getGSYVideoManager().player.release();
        setStateAndUi(CURRENT_STATE_NORMAL);
    }

    public void release() {
        if (!isCurrentMediaListener()) return;
        getGSYVideoManager().player.release();
        getGSYVideoManager().listener = null;
        onCompletion();
    }

    public void onPrepared() {
        if (mCurrentState != CURRENT_STATE_PREPAREING) return;
        startMedia();
        setStateAndUi(CURRENT_STATE_PLAYING);
    }

    /** Told when this view stops being the one that plays. */
    public void onCompletion() {
        setStateAndUi(CURRENT_STATE_NORMAL);
        removeTextureView();
    }

    public void onAutoCompletion() {
        setStateAndUi(CURRENT_STATE_AUTO_COMPLETE);
    }

    public void onError(int what, int extra) {
        getGSYVideoManager().player.release();
        setStateAndUi(CURRENT_STATE_ERROR);
    }

    public void onInfo(int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START && mCurrentState == CURRENT_STATE_PLAYING) {
            setStateAndUi(CURRENT_STATE_PLAYING_BUFFERING_START);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END && mCurrentState == CURRENT_STATE_PLAYING_BUFFERING_START) {
            setStateAndUi(CURRENT_STATE_PLAYING);
        }
    }

    public void onSeekComplete() {
    }

    public void onVideoSizeChanged() {
        changeTextureViewShowType();
    }

    protected void setStateAndUi(int state) {
        mCurrentState = state;
        removeCallbacks(mProgressTask);
        if (state == CURRENT_STATE_NORMAL) changeUiToNormal();
        else if (state == CURRENT_STATE_PREPAREING) changeUiToPreparingShow();
        else if (state == CURRENT_STATE_PAUSE) changeUiToPauseShow();
        else if (state == CURRENT_STATE_AUTO_COMPLETE) changeUiToCompleteShow();
        else if (state == CURRENT_STATE_ERROR) changeUiToError();
        else {
            if (state == CURRENT_STATE_PLAYING) changeUiToPlayingShow();
            else changeUiToPlayingBufferingShow();
            post(mProgressTask);
        }
    }

    private void progressTick() {
        if (isCurrentMediaListener() && (mCurrentState == CURRENT_STATE_PLAYING
                || mCurrentState == CURRENT_STATE_PLAYING_BUFFERING_START)) {
            // This always passes 0 as the buffer level, so the progress listener always gets a
            // secProgress of 0, and neither bar gets a secondary progress; the library passes the
            // buffered percent instead.
            setTextAndProgress(0);
            postDelayed(mProgressTask, 300);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mTouchingProgressBar = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mTouchingProgressBar = false;
        if (isCurrentMediaListener()) getGSYVideoManager().seekTo(seekBar.getProgress() * getDuration() / 100);
    }

    protected void setTextAndProgress(int secProgress) {
        setTextAndProgress(secProgress, false);
    }

    /** Shows the progress unless the user drags it (or forceChange). */
    protected void setTextAndProgress(int secProgress, boolean forceChange) {
        long position = getGSYVideoManager().getCurrentPosition();
        long duration = getDuration();
        int progress = duration > 0 ? (int) (position * 100 / duration) : 0;
        if (mGSYVideoProgressListener != null && mCurrentState == CURRENT_STATE_PLAYING) {
            mGSYVideoProgressListener.onProgress(progress, secProgress, position, duration);
        }
        if (mTouchingProgressBar && !forceChange) return;
        mProgressBar.setProgress(progress);
        mBottomProgressBar.setProgress(progress);
        mCurrentTimeTextView.setText(stringForTime(position));
        if (duration > 0) mTotalTimeTextView.setText(stringForTime(duration));
    }

    protected static String stringForTime(long milliseconds) {
        long seconds = milliseconds / 1000;
        return seconds >= 3600
                ? String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
                : String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    protected void setViewShowState(View view, int visibility) {
        view.setVisibility(visibility);
    }

    /** While the screen is locked, the controls stay hidden and only the lock button shows. */
    private void showUi(boolean controls, boolean start, boolean loading) {
        int controlsVisibility = controls && !mLockCurScreen ? VISIBLE : INVISIBLE;
        mTopContainer.setVisibility(controlsVisibility);
        mBottomContainer.setVisibility(controlsVisibility);
        mStartButton.setVisibility(start && !mLockCurScreen ? VISIBLE : INVISIBLE);
        mLoadingProgressBar.setVisibility(loading ? VISIBLE : INVISIBLE);
        mBottomProgressBar.setVisibility(controls ? INVISIBLE : VISIBLE);
        mLockScreen.setVisibility(mIfCurrentIsFullscreen && mNeedLockFull && (controls || mLockCurScreen) ? VISIBLE : GONE);
    }

    protected void changeUiToNormal() {
        showUi(true, true, false);
        updateStartImage();
    }

    protected void changeUiToPreparingShow() {
        showUi(true, false, true);
    }

    protected void changeUiToPlayingShow() {
        showUi(true, true, false);
        updateStartImage();
    }

    protected void changeUiToPauseShow() {
        showUi(true, true, false);
        updateStartImage();
    }

    protected void changeUiToPlayingBufferingShow() {
        showUi(true, false, true);
    }

    protected void changeUiToError() {
        showUi(true, true, false);
        updateStartImage();
    }

    protected void changeUiToCompleteShow() {
        showUi(true, true, false);
        updateStartImage();
    }

    protected void changeUiToCompleteClear() {
        showUi(false, true, false);
        updateStartImage();
    }

    protected void changeUiToPlayingClear() {
        showUi(false, false, false);
    }

    protected void changeUiToClear() {
        showUi(false, false, false);
        mBottomProgressBar.setVisibility(INVISIBLE);
    }

    private void clickStartIcon() {
        if (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PLAYING_BUFFERING_START) onVideoPause();
        else if (mCurrentState == CURRENT_STATE_PAUSE) onVideoResume();
        else if (mCurrentState != CURRENT_STATE_PREPAREING) startPlayLogic();
    }

    public void onClickUiToggle(MotionEvent e) {
        boolean shown = mBottomContainer.getVisibility() == VISIBLE;
        if (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PAUSE) {
            if (shown) changeUiToPlayingClear();
            else if (mCurrentState == CURRENT_STATE_PLAYING) changeUiToPlayingShow();
            else changeUiToPauseShow();
        } else if (mCurrentState == CURRENT_STATE_AUTO_COMPLETE) {
            if (shown) changeUiToCompleteClear();
            else changeUiToCompleteShow();
        }
    }

    public void touchLongPress(MotionEvent e) {
    }

    public void touchSurfaceUp() {
        mGesture = GESTURE_NONE;
        dismissBrightnessDialog();
        dismissVolumeDialog();
    }

    protected void lockTouchLogic() {
        // The lock button keeps the same image whether the screen is locked or not, unlike the
        // library, which swaps it between its lock and unlock icons.
        mLockCurScreen = !mLockCurScreen;
        int visibility = mLockCurScreen ? INVISIBLE : VISIBLE;
        mTopContainer.setVisibility(visibility);
        mBottomContainer.setVisibility(visibility);
        mStartButton.setVisibility(visibility);
    }

    /** Vertical drags set the brightness on the left half, the volume on the right. */
    private boolean onSurfaceTouch(View v, MotionEvent e) {
        if (mLockCurScreen) return true;
        if (gestureDetector != null) gestureDetector.onTouchEvent(e);
        float dx = e.getX() - mDownX;
        float dy = e.getY() - mDownY;
        Window window = ((Activity) getContext()).getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mDownX = e.getX();
            mDownY = e.getY();
            mGesture = GESTURE_NONE;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touchSurfaceUp();
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (mGesture == GESTURE_NONE && (mIsTouchWiget || mIfCurrentIsFullscreen)
                    && Math.max(Math.abs(dx), Math.abs(dy)) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                if (Math.abs(dx) >= Math.abs(dy)) {
                    // A horizontal drag is ignored for the rest of the touch, whereas the library
                    // seeks the video through a progress dialog.
                    mGesture = GESTURE_IGNORED;
                } else if (mDownX < v.getWidth() / 2f) {
                    mGesture = GESTURE_BRIGHTNESS;
                    mDownBrightness = attributes.screenBrightness < 0 ? 0.5f : attributes.screenBrightness;
                } else {
                    mGesture = GESTURE_VOLUME;
                    mDownVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                }
            }
            if (mGesture == GESTURE_BRIGHTNESS) {
                attributes.screenBrightness = Math.max(0.01f, Math.min(1f, mDownBrightness - dy / v.getHeight()));
                window.setAttributes(attributes);
                showBrightnessDialog(attributes.screenBrightness);
            } else if (mGesture == GESTURE_VOLUME) {
                int volume = Math.max(0, Math.min(maxVolume, mDownVolume - (int) (dy * 3 * maxVolume / v.getHeight())));
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                showVolumeDialog(-dy, maxVolume > 0 ? volume * 100 / maxVolume : 0);
            }
        }
        return true;
    }

    /** Shown over the player without taking its touches. */
    private Dialog createDialog(int layoutId) {
        Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutId);
        Window window = dialog.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    /**
     * The percent argument is ignored, so the text view from getBrightnessTextId is never filled
     * in, unlike the library, which shows the brightness there as a percentage.
     */
    protected void showBrightnessDialog(float percent) {
        if (mBrightnessDialog == null) mBrightnessDialog = createDialog(getBrightnessLayoutId());
        mBrightnessDialog.show();
    }

    protected void showVolumeDialog(float deltaY, int volumePercent) {
        if (mVolumeDialog == null) mVolumeDialog = createDialog(getVolumeLayoutId());
        ((ProgressBar) mVolumeDialog.findViewById(R.id.volume_progressbar)).setProgress(volumePercent);
        mVolumeDialog.show();
    }

    /** The stand-in seeks by the progress bar, with no seek dialog. */
    public void dismissProgressDialog() {
    }

    public void dismissBrightnessDialog() {
        if (mBrightnessDialog != null) mBrightnessDialog.dismiss();
    }

    public void dismissVolumeDialog() {
        if (mVolumeDialog != null) mVolumeDialog.dismiss();
    }

    /** Lays a copy of this view, made by its (Context, Boolean) constructor, over the activity's content. */
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        // The actionBar and statusBar flags are ignored here, so no bars are hidden, whereas the
        // library hides the action bar and status bar when these flags ask it to.
        Activity activity = (Activity) context;
        GSYBaseVideoPlayer full;
        try {
            full = getClass().getConstructor(Context.class, Boolean.class).newInstance(activity, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        full.setBackgroundColor(Color.BLACK);
        full.mOrigin = this;
        mFullPlayer = full;
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(full);
        cloneParams(this, full);
        if (isCurrentMediaListener()) getGSYVideoManager().listener = full;
        removeCallbacks(mProgressTask);
        removeTextureView();
        full.addTextureView();
        full.setStateAndUi(full.mCurrentState);
        return full;
    }

    protected void cloneParams(GSYBaseVideoPlayer from, GSYBaseVideoPlayer to) {
        to.mUrl = from.mUrl;
        to.mSpeed = from.mSpeed;
        to.mCurrentState = from.mCurrentState;
        to.mIsTouchWiget = from.mIsTouchWiget;
        to.mNeedLockFull = from.mNeedLockFull;
        to.mTitleTextView.setText(from.mTitleTextView.getText());
    }

    /** True if a full-screen copy of this view showed and is closed. */
    public boolean backFromWindowFull() {
        GSYBaseVideoPlayer full = mFullPlayer;
        if (full == null) return false;
        mFullPlayer = null;
        resolveNormalVideoShow(full, (ViewGroup) full.getParent(), (GSYVideoPlayer) full);
        return true;
    }

    protected void resolveNormalVideoShow(View oldF, ViewGroup vp, GSYVideoPlayer gsyVideoPlayer) {
        vp.removeView(oldF);
        if (getGSYVideoManager().listener == gsyVideoPlayer) getGSYVideoManager().listener = this;
        mCurrentState = gsyVideoPlayer.mCurrentState;
        mSpeed = gsyVideoPlayer.mSpeed;
        addTextureView();
        setStateAndUi(mCurrentState);
    }
}
