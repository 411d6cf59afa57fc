// Stand-in for GSYVideoPlayer's PlayerFactory: the kernel class that each newly prepared video is played by.
package com.shuyu.gsyvideoplayer.player;

public class PlayerFactory {
    private static Class<? extends BasePlayerManager> sPlayManager = IjkPlayerManager.class;

    public static void setPlayManager(Class<? extends BasePlayerManager> playManager) {
        sPlayManager = playManager;
    }

    public static BasePlayerManager getPlayManager() {
        try {
            return sPlayManager.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
