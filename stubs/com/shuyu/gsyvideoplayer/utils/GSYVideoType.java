// Stand-in for GSYVideoPlayer's GSYVideoType: the global show type that the render view sizes itself by.
package com.shuyu.gsyvideoplayer.utils;

public class GSYVideoType {
    /** Fits inside the view, keeping the aspect ratio. */
    public static final int SCREEN_TYPE_DEFAULT = 0;
    /** Fills the view, keeping the aspect ratio (cropped). */
    public static final int SCREEN_TYPE_FULL = 4;
    /** Stretches to fill the view. */
    public static final int SCREEN_MATCH_FULL = -4;

    /**
     * The library also defines fixed-ratio types such as 16:9 and 4:3.
     */
    private static int sShowType = SCREEN_TYPE_DEFAULT;

    public static int getShowType() {
        return sShowType;
    }

    public static void setShowType(int type) {
        sShowType = type;
    }
}
