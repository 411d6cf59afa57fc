/*
 * Runs as a WorkManager job that copies the server's history and favorites into the local table
 * when a user is stored. WorkManager builds the worker with only a context and parameters. The API
 * and the DAO therefore come from the singleton component through an entry point instead of
 * constructor injection.
 */
package com.quaranex.max.manager

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.quaranex.max.data.local.dao.PlayerHistoryDao
import com.quaranex.max.data.remote.ApiService
import com.quaranex.max.util.MkvUtils
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent

/** 已登录时把服务端的播放历史与收藏写入本地; dependencies come from Hilt's [SyncEntryPoint]. */
class SyncWorkManager(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {

    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface SyncEntryPoint {
        fun apiService(): ApiService

        fun playerHistoryDao(): PlayerHistoryDao
    }

    private val entryPoint = EntryPointAccessors.fromApplication(context, SyncEntryPoint::class.java)
    val apiService: ApiService = entryPoint.apiService()
    private val historyDao: PlayerHistoryDao = entryPoint.playerHistoryDao()

    override suspend fun doWork(): Result {
        if (MkvUtils.userInfo != null) {
            // When data is null nothing is written; the job reports success whether or not a user
            // is stored.
            fetchHistoryList().data?.forEach { history ->
                // The local row of the same video keeps its id, so the server's copy replaces it.
                history.id = historyDao.getHistoryByVodId(history.vodId)?.id ?: 0
                historyDao.insertHistory(history)
            }
        }
        return Result.success()
    }
}
