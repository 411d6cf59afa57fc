// Stand-in for GSYVideoPlayer's GSYRenderView: the SurfaceView the video shows on, sized by GSYVideoType's show type.
package com.shuyu.gsyvideoplayer.video.base;

import android.content.Context;
import android.view.SurfaceView;

import com.shuyu.gsyvideoplayer.player.BasePlayerManager;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;

public class GSYRenderView extends SurfaceView {

    public GSYRenderView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        BasePlayerManager player = GSYVideoViewBridge.INSTANCE.player;
        int videoWidth = player.getVideoWidth();
        int videoHeight = player.getVideoHeight();
        int type = GSYVideoType.getShowType();
        if (videoWidth > 0 && videoHeight > 0 && type != GSYVideoType.SCREEN_MATCH_FULL) {
            float scaleX = (float) width / videoWidth;
            float scaleY = (float) height / videoHeight;
            // Any show type other than these two, such as 16:9 or 4:3, just fits the video inside
            // the view here, whereas the library forces those aspect ratios.
            float scale = type == GSYVideoType.SCREEN_TYPE_FULL ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
            width = Math.round(videoWidth * scale);
            height = Math.round(videoHeight * scale);
        }
        setMeasuredDimension(width, height);
    }
}
