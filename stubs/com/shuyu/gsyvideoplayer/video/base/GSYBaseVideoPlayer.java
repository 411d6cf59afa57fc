// Stand-in for GSYVideoPlayer's player view chain (GSYTextureRenderView, GSYVideoView, GSYVideoControlView and
// GSYBaseVideoPlayer in one class): a FrameLayout that inflates the subclass's layout, plays through the shared
// GSYVideoViewBridge, and runs the play states, progress, touch gestures, lock and window full screen.
package com.shuyu.gsyvideoplayer.video.base;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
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

public abstract class GSYBaseVideoPlayer extends FrameLayout {
    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PLAYING_BUFFERING_START = 3;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    private static final int GESTURE_IGNORED = -1, GESTURE_NONE = 0, GESTURE_SEEK = 1, GESTURE_BRIGHTNESS = 2,
            GESTURE_VOLUME = 3;

    protected int mCurrentState;
    protected boolean mIfCurrentIsFullscreen;
    protected boolean mLockCurScreen;
    protected boolean mIsTouchWiget = true;
    protected boolean mNeedLockFull;
    protected float mSeekRatio = 1f;
    protected float mSpeed = 1f;
    protected String mUrl, mTitle;
    protected GestureDetector gestureDetector;
    protected GSYVideoProgressListener mGSYVideoProgressListener;
    protected GSYRenderView mTextureView;

    protected View mStartButton, mLoadingProgressBar, mThumbImageViewLayout;
    protected ImageView mFullscreenButton, mBackButton, mLockScreen;
    protected ViewGroup mTopContainer, mBottomContainer, mTextureViewContainer;
    protected TextView mTitleTextView, mCurrentTimeTextView, mTotalTimeTextView;
    protected SeekBar mProgressBar;
    protected ProgressBar mBottomProgressBar;

    private GSYBaseVideoPlayer mFullPlayer, mOrigin;
    private int mBufferPoint, mThreshold, mGesture, mDownVolume;
    private boolean mTouchingProgressBar;
    private float mDownX, mDownY, mDownBrightness;
    private long mDownPosition, mSeekTimePosition;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mProgressTask = new Runnable() {
        @Override
        public void run() {
            if (isCurrentMediaListener() && (mCurrentState == CURRENT_STATE_PLAYING
                    || mCurrentState == CURRENT_STATE_PLAYING_BUFFERING_START)) {
                setTextAndProgress(mBufferPoint);
                mHandler.postDelayed(this, 300);
            }
        }
    };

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
        mThumbImageViewLayout = findViewById(R.id.thumb);
        mThreshold = ViewConfiguration.get(context).getScaledTouchSlop();

        if (mStartButton != null) mStartButton.setOnClickListener(v -> clickStartIcon());
        OnClickListener fullscreenClick = v -> {
            if (!mIfCurrentIsFullscreen) {
                startWindowFullscreen(getContext(), true, true);
            } else if (mOrigin != null) {
                mOrigin.backFromWindowFull();
            }
        };
        if (mFullscreenButton != null) {
            mFullscreenButton.setOnClickListener(fullscreenClick);
            mFullscreenButton.setImageResource(mIfCurrentIsFullscreen ? getShrinkImageRes() : getEnlargeImageRes());
        }
        if (mBackButton != null && mIfCurrentIsFullscreen) mBackButton.setOnClickListener(fullscreenClick);
        if (mLockScreen != null) mLockScreen.setOnClickListener(v -> lockTouchLogic());
        if (mTextureViewContainer != null) mTextureViewContainer.setOnTouchListener(this::onSurfaceTouch);
        if (mProgressBar != null) mProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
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
        });
        gestureDetector = new GestureDetector(context.getApplicationContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                onClickUiToggle(e);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                touchLongPress(e);
            }
        });
        showUi(true, true, false, true);
    }

    public int getEnlargeImageRes() {
        return 0;
    }

    public int getShrinkImageRes() {
        return 0;
    }

    protected abstract void showProgressDialog(long seekTimePosition, long totalTimeDuration);

    protected abstract void showBrightnessDialog(float percent);

    protected abstract void showVolumeDialog(float deltaY, int volumePercent);

    public abstract void dismissProgressDialog();

    public abstract void dismissBrightnessDialog();

    public abstract void dismissVolumeDialog();

    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        mUrl = url;
        mTitle = title;
        if (mTitleTextView != null) mTitleTextView.setText(title);
        setStateAndUi(CURRENT_STATE_NORMAL);
        return true;
    }

    public void startPlayLogic() {
        prepareVideo();
    }

    /** Hands the shared kernel to this view: the view that played before is completed, and a new kernel prepares mUrl. */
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
        if (mTextureViewContainer == null) return;
        mTextureViewContainer.removeAllViews();
        mTextureView = new GSYRenderView(getContext());
        mTextureView.getHolder().addCallback(new SurfaceHolder.Callback() {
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
        });
        mTextureViewContainer.addView(mTextureView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    private void removeTextureView() {
        if (mTextureViewContainer != null) mTextureViewContainer.removeAllViews();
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

    public void setSeekRatio(float seekRatio) {
        mSeekRatio = seekRatio;
    }

    /** The speed is kept, and given to the kernel while it plays. */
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

    /** Stops the video this view plays and shows the normal state. */
    public void onVideoReset() {
        if (isCurrentMediaListener()) getGSYVideoManager().player.release();
        setStateAndUi(CURRENT_STATE_NORMAL);
    }

    /** Releases the kernel, if this view plays it. */
    public void release() {
        GSYVideoViewBridge bridge = getGSYVideoManager();
        if (bridge.listener != this) return;
        bridge.player.release();
        bridge.listener = null;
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

    public void onBufferingUpdate(int percent) {
        mBufferPoint = percent;
    }

    public void onSeekComplete() {
    }

    public void onVideoSizeChanged() {
        if (mTextureView != null) mTextureView.requestLayout();
    }

    protected void setStateAndUi(int state) {
        mCurrentState = state;
        mHandler.removeCallbacks(mProgressTask);
        switch (state) {
            case CURRENT_STATE_NORMAL:
                changeUiToNormal();
                break;
            case CURRENT_STATE_PREPAREING:
                changeUiToPreparingShow();
                break;
            case CURRENT_STATE_PLAYING:
                changeUiToPlayingShow();
                mHandler.post(mProgressTask);
                break;
            case CURRENT_STATE_PLAYING_BUFFERING_START:
                changeUiToPlayingBufferingShow();
                mHandler.post(mProgressTask);
                break;
            case CURRENT_STATE_PAUSE:
                changeUiToPauseShow();
                break;
            case CURRENT_STATE_AUTO_COMPLETE:
                changeUiToCompleteShow();
                break;
            case CURRENT_STATE_ERROR:
                changeUiToError();
                break;
        }
    }

    protected void setTextAndProgress(int secProgress) {
        setTextAndProgress(secProgress, false);
    }

    /** Tells the progress listener while playing, and shows the progress unless the user drags it (or forceChange). */
    protected void setTextAndProgress(int secProgress, boolean forceChange) {
        long position = getGSYVideoManager().getCurrentPosition();
        long duration = getDuration();
        int progress = duration > 0 ? (int) (position * 100 / duration) : 0;
        if (mGSYVideoProgressListener != null && mCurrentState == CURRENT_STATE_PLAYING) {
            mGSYVideoProgressListener.onProgress(progress, secProgress, position, duration);
        }
        if (mTouchingProgressBar && !forceChange) return;
        if (mProgressBar != null) {
            mProgressBar.setProgress(progress);
            mProgressBar.setSecondaryProgress(secProgress);
        }
        if (mBottomProgressBar != null) {
            mBottomProgressBar.setProgress(progress);
            mBottomProgressBar.setSecondaryProgress(secProgress);
        }
        if (mCurrentTimeTextView != null) mCurrentTimeTextView.setText(stringForTime(position));
        if (mTotalTimeTextView != null && duration > 0) mTotalTimeTextView.setText(stringForTime(duration));
    }

    protected static String stringForTime(long milliseconds) {
        long seconds = milliseconds / 1000;
        return seconds >= 3600
                ? String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
                : String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    protected void setViewShowState(View view, int visibility) {
        if (view != null) view.setVisibility(visibility);
    }

    /** While the screen is locked, the controls stay hidden and only the lock button shows. */
    private void showUi(boolean controls, boolean start, boolean loading, boolean thumb) {
        int controlsVisibility = controls && !mLockCurScreen ? VISIBLE : INVISIBLE;
        setViewShowState(mTopContainer, controlsVisibility);
        setViewShowState(mBottomContainer, controlsVisibility);
        setViewShowState(mStartButton, start && !mLockCurScreen ? VISIBLE : INVISIBLE);
        setViewShowState(mLoadingProgressBar, loading ? VISIBLE : INVISIBLE);
        setViewShowState(mThumbImageViewLayout, thumb ? VISIBLE : INVISIBLE);
        setViewShowState(mBottomProgressBar, controls ? INVISIBLE : VISIBLE);
        setViewShowState(mLockScreen,
                mIfCurrentIsFullscreen && mNeedLockFull && (controls || mLockCurScreen) ? VISIBLE : GONE);
    }

    /** The start image is the subclass's. */
    protected void updateStartImage() {
    }

    protected void changeUiToNormal() {
        showUi(true, true, false, true);
        updateStartImage();
    }

    protected void changeUiToPreparingShow() {
        showUi(true, false, true, false);
    }

    protected void changeUiToPlayingShow() {
        showUi(true, true, false, false);
        updateStartImage();
    }

    protected void changeUiToPauseShow() {
        showUi(true, true, false, false);
        updateStartImage();
    }

    protected void changeUiToPlayingBufferingShow() {
        showUi(true, false, true, false);
    }

    protected void changeUiToError() {
        showUi(true, true, false, false);
        updateStartImage();
    }

    protected void changeUiToCompleteShow() {
        showUi(true, true, false, true);
        updateStartImage();
    }

    protected void changeUiToCompleteClear() {
        showUi(false, true, false, true);
        updateStartImage();
    }

    protected void changeUiToPlayingClear() {
        showUi(false, false, false, false);
    }

    protected void changeUiToClear() {
        showUi(false, false, false, false);
        setViewShowState(mBottomProgressBar, INVISIBLE);
    }

    private void clickStartIcon() {
        switch (mCurrentState) {
            case CURRENT_STATE_PLAYING:
            case CURRENT_STATE_PLAYING_BUFFERING_START:
                onVideoPause();
                break;
            case CURRENT_STATE_PAUSE:
                onVideoResume();
                break;
            case CURRENT_STATE_PREPAREING:
                break;
            default:
                startPlayLogic();
        }
    }

    /** A single tap shows or hides the controls. */
    public void onClickUiToggle(MotionEvent e) {
        boolean shown = mBottomContainer != null && mBottomContainer.getVisibility() == VISIBLE;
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

    /** Ends a touch on the surface: a horizontal drag seeks, and the gesture dialogs close. */
    public void touchSurfaceUp() {
        if (mGesture == GESTURE_SEEK) getGSYVideoManager().seekTo(mSeekTimePosition);
        mGesture = GESTURE_NONE;
        dismissProgressDialog();
        dismissBrightnessDialog();
        dismissVolumeDialog();
    }

    protected void lockTouchLogic() {
        mLockCurScreen = !mLockCurScreen;
        int visibility = mLockCurScreen ? INVISIBLE : VISIBLE;
        setViewShowState(mTopContainer, visibility);
        setViewShowState(mBottomContainer, visibility);
        setViewShowState(mStartButton, visibility);
    }

    /** Horizontal drags seek (scaled down by mSeekRatio); vertical drags set brightness on the left half, volume on the right. */
    private boolean onSurfaceTouch(View v, MotionEvent e) {
        if (mLockCurScreen) return true;
        if (gestureDetector != null) gestureDetector.onTouchEvent(e);
        float dx = e.getX() - mDownX;
        float dy = e.getY() - mDownY;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = e.getX();
                mDownY = e.getY();
                mGesture = GESTURE_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mGesture == GESTURE_NONE && (mIsTouchWiget || mIfCurrentIsFullscreen)
                        && Math.max(Math.abs(dx), Math.abs(dy)) > mThreshold) {
                    if (Math.abs(dx) >= Math.abs(dy)) {
                        mGesture = isCurrentMediaListener() && getDuration() > 0 ? GESTURE_SEEK : GESTURE_IGNORED;
                        mDownPosition = getGSYVideoManager().getCurrentPosition();
                    } else if (mDownX < v.getWidth() / 2f) {
                        Activity activity = activityOf(getContext());
                        mGesture = activity != null ? GESTURE_BRIGHTNESS : GESTURE_IGNORED;
                        float brightness = activity != null ? activity.getWindow().getAttributes().screenBrightness : 0;
                        mDownBrightness = brightness < 0 ? 0.5f : brightness;
                    } else {
                        mGesture = GESTURE_VOLUME;
                        mDownVolume = getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC);
                    }
                }
                if (mGesture == GESTURE_SEEK) {
                    long duration = getDuration();
                    long seek = mDownPosition + (long) (dx * duration / v.getWidth() / mSeekRatio);
                    mSeekTimePosition = Math.max(0, Math.min(duration, seek));
                    showProgressDialog(mSeekTimePosition, duration);
                } else if (mGesture == GESTURE_BRIGHTNESS) {
                    Window window = activityOf(getContext()).getWindow();
                    WindowManager.LayoutParams lp = window.getAttributes();
                    lp.screenBrightness = Math.max(0.01f, Math.min(1f, mDownBrightness - dy / v.getHeight()));
                    window.setAttributes(lp);
                    showBrightnessDialog(lp.screenBrightness);
                } else if (mGesture == GESTURE_VOLUME) {
                    AudioManager audioManager = getAudioManager();
                    int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    int volume = Math.max(0, Math.min(max, mDownVolume - (int) (dy * 3 * max / v.getHeight())));
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                    showVolumeDialog(-dy, max > 0 ? volume * 100 / max : 0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchSurfaceUp();
                break;
        }
        return true;
    }

    private AudioManager getAudioManager() {
        return (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /**
     * Builds a full-screen copy of this view through its (Context, Boolean) constructor, lays it over the activity's
     * content and hands it the video. The window's bars are left as they are.
     */
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        Activity activity = activityOf(context);
        ViewGroup content = activity.findViewById(android.R.id.content);
        GSYBaseVideoPlayer full;
        try {
            full = getClass().getConstructor(Context.class, Boolean.class).newInstance(activity, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        full.setBackgroundColor(Color.BLACK);
        full.mOrigin = this;
        mFullPlayer = full;
        content.addView(full, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        cloneParams(this, full);
        GSYVideoViewBridge bridge = getGSYVideoManager();
        if (bridge.listener == this) bridge.listener = full;
        mHandler.removeCallbacks(mProgressTask);
        removeTextureView();
        full.addTextureView();
        full.setStateAndUi(full.mCurrentState);
        return full;
    }

    protected void cloneParams(GSYBaseVideoPlayer from, GSYBaseVideoPlayer to) {
        to.mUrl = from.mUrl;
        to.mTitle = from.mTitle;
        to.mSpeed = from.mSpeed;
        to.mCurrentState = from.mCurrentState;
        to.mBufferPoint = from.mBufferPoint;
        to.mIsTouchWiget = from.mIsTouchWiget;
        to.mNeedLockFull = from.mNeedLockFull;
        to.mSeekRatio = from.mSeekRatio;
        if (to.mTitleTextView != null) to.mTitleTextView.setText(from.mTitle);
    }

    /** Closes the full-screen copy of this view, if one shows; true if it did. */
    public boolean backFromWindowFull() {
        GSYBaseVideoPlayer full = mFullPlayer;
        if (full == null) return false;
        mFullPlayer = null;
        resolveNormalVideoShow(full, (ViewGroup) full.getParent(), (GSYVideoPlayer) full);
        return true;
    }

    /** Takes the video back from the full-screen view gsyVideoPlayer (oldF, inside vp) and removes it. */
    protected void resolveNormalVideoShow(View oldF, ViewGroup vp, GSYVideoPlayer gsyVideoPlayer) {
        if (vp != null) vp.removeView(oldF);
        GSYVideoViewBridge bridge = getGSYVideoManager();
        if (bridge.listener == gsyVideoPlayer) bridge.listener = this;
        mCurrentState = gsyVideoPlayer.mCurrentState;
        mSpeed = gsyVideoPlayer.mSpeed;
        addTextureView();
        setStateAndUi(mCurrentState);
    }
}
