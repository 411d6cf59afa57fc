/*
 * Application entry point. It sets the global instance, prepares MMKV, runs Hilt's setup in
 * super.onCreate and then starts the download manager. It also hands WorkManager a default
 * configuration when WorkManager initializes on demand.
 */
package com.quaranex.max

import android.app.Application
import androidx.work.Configuration
import com.quaranex.max.manager.DownloadManager
import com.tencent.mmkv.MMKV
import dagger.hilt.android.HiltAndroidApp

/** Keeps [instance], and starts what the libraries' merged manifests would otherwise start. */
@HiltAndroidApp(Application::class)
class MainApplication : Hilt_MainApplication(), Configuration.Provider {

    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    override fun onCreate() {
        // Set before super.onCreate, so code run during Hilt's setup can already reach it.
        instance = this
        // MkvUtils takes its store on first use, so MMKV comes first.
        MMKV.initialize(this)
        super.onCreate()
        DownloadManager.initDownloadManager()
    }

    companion object {
        lateinit var instance: MainApplication
    }
}
