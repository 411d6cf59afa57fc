/*
 * Wraps static setup of the TTVideoEngine player library: it starts the data loader, builds engine
 * instances with fixed options, applies process-wide settings, and switches logging. Two static
 * flags hold the only shared state, one guarding the data loader start and one guarding the global
 * settings, so later calls skip those steps.
 */
package com.bytedance.sdk.component.videoengine;

import android.content.Context;

import com.bykv.vk.component.ttvideo.TTVideoEngine;
import com.bykv.vk.component.ttvideo.log.VideoEventEngineUploader;
import com.bykv.vk.component.ttvideo.mediakit.medialoader.AVMDLLog;
import com.bykv.vk.component.ttvideo.utils.TTVideoEngineLog;
import com.bytedance.sdk.component.utils.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

public class VideoEngineHelper {

    /**
     * getAndSet flips false to true atomically, so across threads only the first caller sees false
     * and starts the loader.
     */
    private static final AtomicBoolean dataLoaderStarted = new AtomicBoolean(false);
    private static volatile boolean initialized = false;

    public static TTVideoEngine createEngine(Context context) {
        // The data loader is started only once per process
        if (!dataLoaderStarted.getAndSet(true)) {
            TTVideoEngine.startDataLoader(context);
        }
        // Every call builds a new engine with the same options, so the retry limit of 2 applies to
        // each instance separately.
        TTVideoEngine engine = new TTVideoEngine(context, 0);
        engine.setIntOption(160, 1);
        engine.setIntOption(11, 10);
        engine.setIntOption(12, 10);
        engine.setMaxRetryCount(2);
        engine.setScreenOnWhilePlaying(true);
        return engine;
    }

    // Applies the global engine configuration on the first call only
    public static void initEngineSettings(Context ctxApp, String cachePath, int licenseId,
            String[] dnsValues, long[] httpdnsExpires, VideoEventEngineUploader uploader) {
        if (!initialized) {
            try {
                TTVideoEngine.setCacheInfoLists(dnsValues, httpdnsExpires);
                TTVideoEngine.setStringValue(0, cachePath);
                TTVideoEngine.setIntValue(1, licenseId);
                TTVideoEngine.setIntValue(11, 5);
                TTVideoEngine.setIntValue(2, 10);
                TTVideoEngine.setIntValue(3, 10);
                TTVideoEngine.setIntValue(4, 3);
                TTVideoEngine.setVideoEventUploader(uploader);
            } catch (Exception e) {
                Logger.logException(e);
            }
            // Set even when a setter threw, so a failed configuration is not retried on later
            // calls.
            initialized = true;
        }
    }

    public static void setLogEnabled(boolean enabled) {
        // Both the engine log and the media loader log get the same second argument, 1 to enable
        // and 0 to disable.
        if (enabled) {
            TTVideoEngineLog.turnOn(1, 1);
            AVMDLLog.turnOn(1, 1);
        } else {
            TTVideoEngineLog.turnOn(1, 0);
            AVMDLLog.turnOn(1, 0);
        }
    }
}
