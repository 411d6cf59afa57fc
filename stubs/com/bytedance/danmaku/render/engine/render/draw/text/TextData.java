// Stand-in for the ByteDance danmaku render engine's TextData: one comment, shown at showAtTime (ms of video time).
package com.bytedance.danmaku.render.engine.render.draw.text;

import android.graphics.Color;

public class TextData {
    public String text;
    public int textColor = Color.WHITE;
    public long showAtTime;
}
