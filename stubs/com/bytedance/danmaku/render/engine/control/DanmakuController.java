// Stand-in for the ByteDance danmaku render engine's DanmakuController: draws the due comments, one a line, right to left.
package com.bytedance.danmaku.render.engine.control;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.View;

import com.bytedance.danmaku.render.engine.render.draw.text.TextData;

import java.util.ArrayList;
import java.util.List;

public class DanmakuController {
    public final DanmakuConfig config = new DanmakuConfig();

    private final View mView;
    private List<TextData> mData = new ArrayList<>();
    private long mPlayTime, mClockTime;
    private boolean mRunning, mShowing;

    public DanmakuController(View view) {
        mView = view;
    }

    public void setData(List<TextData> data) {
        mData = new ArrayList<>(data);
        mData.sort((a, b) -> Long.compare(a.showAtTime, b.showAtTime));
        mView.invalidate();
    }

    /** Plays from playTime, in milliseconds of video time. */
    public void start(long playTime) {
        mPlayTime = playTime;
        mClockTime = SystemClock.uptimeMillis();
        mRunning = true;
        mShowing = true;
        mView.invalidate();
    }

    public void pause() {
        getPlayTime();
        mRunning = false;
    }

    public void stop() {
        pause();
        clear();
    }

    /** Clears the screen until the next start. */
    public void clear() {
        mShowing = false;
        mView.invalidate();
    }

    /** The play time, advanced at the play speed while running. */
    public long getPlayTime() {
        long now = SystemClock.uptimeMillis();
        if (mRunning) mPlayTime += (now - mClockTime) * config.common.playSpeed / 100;
        mClockTime = now;
        return mPlayTime;
    }

    /** Draws the comments shown at the play time; true while the clock runs, so the view draws again. */
    public boolean draw(Canvas canvas, Paint paint, int width) {
        if (!mShowing) return false;
        long now = getPlayTime(), moveTime = config.scroll.moveTime;
        float size = config.text.size;
        paint.setTextSize(size);
        int line = 0;
        for (TextData data : mData) {
            if (line >= config.scroll.lineCount || data.showAtTime > now) break;
            long age = now - data.showAtTime;
            if (age >= moveTime) continue;
            float x = width - (width + paint.measureText(data.text)) * age / moveTime;
            paint.setColor(data.textColor);
            paint.setAlpha(config.common.alpha);
            canvas.drawText(data.text, x, ++line * (size + config.scroll.lineMargin), paint);
        }
        return mRunning;
    }

    public static class DanmakuConfig {
        public final ScrollConfig scroll = new ScrollConfig();
        public final CommonConfig common = new CommonConfig();
        public final TextConfig text = new TextConfig();
    }

    public static class ScrollConfig {
        float lineMargin;
        int lineCount = 4;
        long moveTime = 8000;

        public void setLineMargin(float lineMargin) {
            this.lineMargin = lineMargin;
        }

        public void setLineCount(int lineCount) {
            this.lineCount = lineCount;
        }

        /** How long a comment takes to cross the view, in milliseconds. */
        public void setMoveTime(long moveTime) {
            this.moveTime = moveTime;
        }
    }

    public static class CommonConfig {
        public int alpha = 255;
        int playSpeed = 100;

        /** In percent of the normal speed. */
        public void setPlaySpeed(int playSpeed) {
            this.playSpeed = playSpeed;
        }
    }

    public static class TextConfig {
        float size = 48f;

        public void setSize(float size) {
            this.size = size;
        }
    }
}
