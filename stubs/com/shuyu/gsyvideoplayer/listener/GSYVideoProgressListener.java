// Stand-in for GSYVideoPlayer's GSYVideoProgressListener: told the progress on each tick while playing.
package com.shuyu.gsyvideoplayer.listener;

public interface GSYVideoProgressListener {
    void onProgress(long progress, long secProgress, long currentPosition, long duration);
}
