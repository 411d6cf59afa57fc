// Stand-in for GSYVideoPlayer's Exo2PlayerManager (the ExoPlayer kernel): plays as BasePlayerManager does.
package tv.danmaku.ijk.media.exo2;

import com.shuyu.gsyvideoplayer.player.BasePlayerManager;

/**
 * Empty body, unlike GSYVideoPlayer's Exo2PlayerManager, which creates an ExoPlayer-backed media
 * player.
 */
public class Exo2PlayerManager extends BasePlayerManager {
}
