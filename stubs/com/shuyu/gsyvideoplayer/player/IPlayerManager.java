// Stand-in for GSYVideoPlayer's IPlayerManager: the playback kernel a player view drives.
package com.shuyu.gsyvideoplayer.player;

import android.view.SurfaceHolder;

import com.shuyu.gsyvideoplayer.video.base.GSYVideoViewBridge;

public interface IPlayerManager {
    void prepare(String url, GSYVideoViewBridge callback);

    void setDisplay(SurfaceHolder holder);

    void start();

    void pause();

    void seekTo(long position);

    void setSpeed(float speed);

    long getCurrentPosition();

    long getDuration();

    boolean isPlaying();

    boolean isPrepared();

    int getVideoWidth();

    int getVideoHeight();

    void release();
}
