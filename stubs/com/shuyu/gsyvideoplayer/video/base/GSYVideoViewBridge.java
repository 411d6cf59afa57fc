// Stand-in for GSYVideoPlayer's GSYVideoViewBridge: the shared kernel, its callbacks passed on to the view that plays it.
package com.shuyu.gsyvideoplayer.video.base;

import android.media.MediaPlayer;

import com.shuyu.gsyvideoplayer.player.BasePlayerManager;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;

/**
 * This is a class with one shared instance here, whereas in the library GSYVideoViewBridge is an
 * interface that GSYVideoManager implements.
 */
public class GSYVideoViewBridge implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnVideoSizeChangedListener {
    static final GSYVideoViewBridge INSTANCE = new GSYVideoViewBridge();

    BasePlayerManager player = PlayerFactory.getPlayManager();
    GSYBaseVideoPlayer listener;

    public BasePlayerManager getPlayer() {
        return player;
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public void seekTo(long position) {
        player.seekTo(position);
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (listener != null) listener.onPrepared();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (listener != null) listener.onAutoCompletion();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (listener != null) listener.onError(what, extra);
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (listener != null) listener.onInfo(what, extra);
        return false;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (listener != null) listener.onSeekComplete();
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        if (listener != null) listener.onVideoSizeChanged();
    }
}
