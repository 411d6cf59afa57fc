package com.quaranex.max

import android.app.Application
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import apiserver.ApiServer
import com.quaranex.max.data.local.AppDatabase
import com.quaranex.max.data.local.eneity.Credits
import com.quaranex.max.data.local.eneity.PlayerHistory
import com.quaranex.max.data.remote.NetState
import com.quaranex.max.entity.response.AnnouncementBean
import com.quaranex.max.manager.SyncWorkManager
import com.quaranex.max.ui.favorites.HistoryViewModel
import com.quaranex.max.util.MkvUtils
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The data layer's jobs: the three tables, deleting history and bookmarks, and the history sync. */
@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val db = Room.inMemoryDatabaseBuilder(app, AppDatabase::class.java).build()

    /** The app's own ApiService and DAO, as Hilt joins them for the worker. */
    private val entryPoint get() = EntryPointAccessors.fromApplication(app, SyncWorkManager.SyncEntryPoint::class.java)

    @After
    fun close() {
        db.close()
        ApiServer.stop()
    }

    @Test
    fun announcementsCountUnreadAndListPinnedFirst() = runBlocking {
        val dao = db.announcementDao()
        val id = dao.insertAnnouncement(AnnouncementBean(title = "旧", createdAt = 1)).toInt()
        dao.insertAnnouncement(AnnouncementBean(title = "新", createdAt = 2))
        dao.insertAnnouncement(AnnouncementBean(title = "置顶", isTop = 1))
        assertEquals(3, dao.getUnreadAnnouncement())
        assertEquals(listOf("置顶", "新", "旧"), dao.getAllAnnouncement().map { it.title })

        assertEquals(1, dao.updateReadState(id))
        assertEquals(2, dao.getUnreadAnnouncement())
        assertEquals(1, dao.updateAnnouncement(AnnouncementBean(id = id, title = "改", createdAt = 1, unread = 0)))
        dao.updateAllReadState()
        assertEquals(0, dao.getUnreadAnnouncement())
        assertEquals(2, dao.deleteAnnouncement(dao.getAllAnnouncement().filter { it.isTop == 0 }))
        assertEquals(listOf("置顶"), dao.getAllAnnouncement().map { it.title })
    }

    @Test
    fun creditsAreKeptPerVideo() = runBlocking {
        val dao = db.creditsDao()
        val id = dao.insert(Credits(vodId = 5, openingTime = 90, closingTime = 60, isOpen = true)).toInt()
        assertEquals(Credits(id, 5, 90, 60, true), dao.getCreditsBy(5))
        assertNull(dao.getCreditsBy(6))
        assertEquals(1, dao.update(Credits(id, 5, 30, 0, false)))
        assertEquals(Credits(id, 5, 30, 0, false), dao.getCreditsBy(5))
    }

    @Test
    fun historiesAreKeptOnePerVideo() = runBlocking {
        val dao = db.playerHistoryDao()
        dao.insertHistory(PlayerHistory(vodId = 1, name = "甲", flag = 0x01, updatedAt = 1))
        dao.insertHistory(PlayerHistory(vodId = 2, name = "乙", flag = 0x10, updatedAt = 2))
        // The flow sends the list again when the table changes.
        val third = async(Dispatchers.IO) { dao.getAllHistoriesFlow().first { it.size == 3 } }
        dao.insertHistory(PlayerHistory(vodId = 3, updatedAt = 3))
        assertEquals(listOf(3, 2, 1), withTimeout(5_000) { third.await() }.map { it.vodId })

        // A second insert for the same video replaces its row.
        dao.insertHistory(PlayerHistory(vodId = 1, name = "甲", playProgress = 5_000, updatedAt = 4))
        assertEquals(listOf(1, 3, 2), dao.getAllHistories().map { it.vodId })
        val history = dao.getHistoryByVodId(1)!!
        assertEquals(5_000L, history.playProgress)
        history.flag = 0x11
        assertEquals(1, dao.updateHistory(history))
        assertEquals(0x11, dao.getHistoryById(history.id)?.flag)
        assertEquals(1, dao.deleteHistoryByVodId(2))
        assertEquals(1, dao.deleteHistoryById(history.id))
        assertEquals(listOf(3), dao.getAllHistories().map { it.vodId })
    }

    @Test
    fun deleteHistoryClearsOneListAndDeletesTheLast() = runBlocking {
        ApiServer.start()
        val api = entryPoint.apiService()
        val dao = entryPoint.playerHistoryDao()
        MkvUtils.userInfo = api.login("demo", "123456").data
        // vodId to flag: 1 in both lists, 2 in history only, 3 and 4 selected on the bookmark page.
        mapOf(1 to 0x11, 2 to 0x01, 3 to 0x11, 4 to 0x10).forEach { (vodId, flag) ->
            dao.insertHistory(PlayerHistory(vodId = vodId, flag = flag))
            api.saveHistory(PlayerHistory(vodId = vodId, flag = flag))
        }
        Dispatchers.setMain(Dispatchers.Unconfined)
        try {
            val model = HistoryViewModel(api, dao)
            model.deleteHistory(vodId = 1).join()
            model.deleteHistory(vodId = 2).join()
            model.addSetListener(dao.getHistoryByVodId(3)!!.id, 2).join()
            model.addSetListener(dao.getHistoryByVodId(4)!!.id, 2).join()
            assertTrue(model.checklist.value)
            model.deleteHistory(flag = 1).join()
            assertEquals(NetState.Loading(false), model.netState.value)
            assertTrue(model.removeSet.isEmpty())
        } finally {
            Dispatchers.resetMain()
        }
        val kept = mapOf(1 to 0x10, 3 to 0x01)
        assertEquals(kept, dao.getAllHistories().associate { it.vodId to it.flag })
        assertEquals(kept, api.getHistoryList().data!!.associate { it.vodId to it.flag })
    }

    @Test
    fun syncCopiesTheServerHistoryOnceLoggedIn() = runBlocking {
        ApiServer.start()
        val api = entryPoint.apiService()
        val dao = entryPoint.playerHistoryDao()
        val worker = TestListenableWorkerBuilder<SyncWorkManager>(app).build()
        assertEquals(ListenableWorker.Result.success(), worker.doWork())
        assertTrue(dao.getAllHistories().isEmpty())

        MkvUtils.userInfo = api.login("demo", "123456").data
        api.saveHistory(PlayerHistory(vodId = 7, name = "丙", flag = 0x10, playProgress = 4_000))
        dao.insertHistory(PlayerHistory(vodId = 7, name = "丙", flag = 0x01))
        assertEquals(ListenableWorker.Result.success(), worker.doWork())
        val history = dao.getAllHistories().single()
        assertEquals(listOf<Any>(7, 0x10, 4_000L), listOf(history.vodId, history.flag, history.playProgress))
    }
}
