// Stand-in for GSYVideoPlayer's player kernels (IPlayerManager): each prepared video plays in one MediaPlayer.
package com.shuyu.gsyvideoplayer.player;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.view.SurfaceHolder;

import com.shuyu.gsyvideoplayer.video.base.GSYVideoViewBridge;

public abstract class BasePlayerManager {
    private MediaPlayer mMediaPlayer;
    private boolean mPrepared;

    public void prepare(String url, GSYVideoViewBridge callback) {
        // Every player kernel in this stub plays through Android's MediaPlayer, including the IJK
        // kernel that PlayerFactory picks by default; in GSYVideoPlayer, the IJK kernel plays
        // through IjkMediaPlayer instead.
        MediaPlayer mediaPlayer = mMediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(mp -> {
            mPrepared = true;
            callback.onPrepared(mp);
        });
        mediaPlayer.setOnCompletionListener(callback);
        mediaPlayer.setOnErrorListener(callback);
        mediaPlayer.setOnInfoListener(callback);
        mediaPlayer.setOnSeekCompleteListener(callback);
        mediaPlayer.setOnVideoSizeChangedListener(callback);
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            callback.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    public void setDisplay(SurfaceHolder holder) {
        if (mMediaPlayer != null) mMediaPlayer.setDisplay(holder);
    }

    public void start() {
        if (mPrepared) mMediaPlayer.start();
    }

    public void pause() {
        if (mPrepared) mMediaPlayer.pause();
    }

    public void seekTo(long position) {
        if (mPrepared) mMediaPlayer.seekTo((int) position);
    }

    public void setSpeed(float speed) {
        if (!mPrepared) return;
        try {
            mMediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        } catch (RuntimeException e) {
            // The speed is unsupported here: playback goes on at the previous speed.
        }
    }

    public long getCurrentPosition() {
        return mPrepared ? mMediaPlayer.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return mPrepared ? mMediaPlayer.getDuration() : 0;
    }

    public boolean isPlaying() {
        return mPrepared && mMediaPlayer.isPlaying();
    }

    public boolean isPrepared() {
        return mPrepared;
    }

    public int getVideoWidth() {
        return mPrepared ? mMediaPlayer.getVideoWidth() : 0;
    }

    public int getVideoHeight() {
        return mPrepared ? mMediaPlayer.getVideoHeight() : 0;
    }

    public void release() {
        if (mMediaPlayer != null) mMediaPlayer.release();
        mMediaPlayer = null;
        mPrepared = false;
    }
}
