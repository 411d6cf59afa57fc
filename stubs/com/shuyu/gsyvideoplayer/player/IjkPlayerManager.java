// Stand-in for GSYVideoPlayer's IjkPlayerManager (the default kernel): plays as BasePlayerManager does.
package com.shuyu.gsyvideoplayer.player;

/**
 * Plays through Android's MediaPlayer, not the ijkplayer that the library's IjkPlayerManager
 * wraps.
 */
public class IjkPlayerManager extends BasePlayerManager {
}
