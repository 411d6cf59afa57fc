// Stand-in for GSYVideoPlayer's IjkPlayerManager (the default kernel): plays through BasePlayerManager's MediaPlayer.
package com.shuyu.gsyvideoplayer.player;

public class IjkPlayerManager extends BasePlayerManager {
}
