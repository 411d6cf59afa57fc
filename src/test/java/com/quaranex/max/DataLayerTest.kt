/*
 * Checks Room DAOs against an in-memory database, and the history delete and sync paths against
 * the app's own DAO and the API server. The first test works only on its private database. The
 * other two go through entryPoint, so ApiService, PlayerHistoryDao, HistoryViewModel and the sync
 * worker all see the same rows. Each test wraps its body in runBlocking so suspend DAO and API
 * calls can be made directly.
 */
package com.quaranex.max

import androidx.room.Room
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import com.quaranex.max.data.local.AppDatabase
import com.quaranex.max.data.local.eneity.PlayerHistory
import com.quaranex.max.data.remote.NetState
import com.quaranex.max.entity.response.AnnouncementBean
import com.quaranex.max.manager.SyncWorkManager
import com.quaranex.max.ui.favorites.HistoryViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The data layer's jobs: the tables (credits through PlayerTest), deleting history and bookmarks, the history sync. */
class DataLayerTest : AppTest() {
    /**
     * A fresh database per test instance, closed after each test and separate from the app's
     * database behind entryPoint.
     */
    private val db = Room.inMemoryDatabaseBuilder(app, AppDatabase::class.java).build()

    @After
    fun close() = db.close()

    @Test
    fun announcementsListPinnedFirstAndHistoriesOnePerVideo() = runBlocking {
        val notices = db.announcementDao()
        val id = notices.insertAnnouncement(AnnouncementBean(title = "旧", createdAt = 1)).toInt()
        notices.insertAnnouncement(AnnouncementBean(title = "新", createdAt = 2))
        notices.insertAnnouncement(AnnouncementBean(title = "置顶", isTop = 1))
        // The pinned row leads even with no createdAt; the others follow newest createdAt first.
        assertEquals(listOf("置顶", "新", "旧"), notices.getAllAnnouncement().map { it.title })
        // One row changed, so 旧 is read and 新 and 置顶 stay unread, giving the count of 2 below.
        assertEquals(1, notices.updateReadState(id))
        assertEquals(2, notices.getUnreadAnnouncement())

        val dao = db.playerHistoryDao()
        (1..3).forEach { dao.insertHistory(PlayerHistory(vodId = it, updatedAt = it.toLong())) }
        assertEquals(listOf(3, 2, 1), dao.getAllHistories().map { it.vodId })
        // A second insert for the same video replaces its row; the list is newest first.
        dao.insertHistory(PlayerHistory(vodId = 1, playProgress = 5_000, updatedAt = 4))
        assertEquals(listOf(1, 3, 2), dao.getAllHistories().map { it.vodId })
        // The stored row carries the progress of the insert that replaced it.
        assertEquals(5_000L, dao.getHistoryByVodId(1)!!.playProgress)
    }

    @Test
    fun deleteHistoryClearsOneListAndDeletesTheLast() = runBlocking {
        val api = entryPoint.apiService()
        val dao = entryPoint.playerHistoryDao()
        logIn()
        // vodId to flag: 1 in both lists, 2 in history only, 3 and 4 selected on the bookmark page.
        mapOf(1 to 0x11, 2 to 0x01, 3 to 0x11, 4 to 0x10).forEach { (vodId, flag) ->
            dao.insertHistory(PlayerHistory(vodId = vodId, flag = flag))
            // Each row is written locally and on the server, so the end checks can compare both
            // sides.
            api.saveHistory(PlayerHistory(vodId = vodId, flag = flag))
        }
        // Main is swapped for Unconfined so coroutines the model starts on Main run at once on
        // this thread; the finally puts Main back even when an assertion throws.
        Dispatchers.setMain(Dispatchers.Unconfined)
        try {
            val model = HistoryViewModel(api, dao)
            // Worked flags: deleting history for vodId 1 clears 0x01 from 0x11 and leaves 0x10;
            // vodId 2 held only 0x01, so its row is expected to go entirely.
            model.deleteHistory(vodId = 1).join()
            model.deleteHistory(vodId = 2).join()
            // Selection is by row id, not vodId, which is why the ids are looked up from the DAO
            // first.
            model.addSetListener(dao.getHistoryByVodId(3)!!.id, 2).join()
            model.addSetListener(dao.getHistoryByVodId(4)!!.id, 2).join()
            assertTrue(model.checklist.value)
            // With 3 and 4 selected, flag 1 strips their bookmark bit: 3 goes from 0x11 to 0x01,
            // and 4 from 0x10 to no row. The selection set is expected to be empty afterwards.
            model.deleteHistory(flag = 1).join()
            assertEquals(NetState.Loading(false), model.netState.value)
            assertTrue(model.removeSet.isEmpty())
        } finally {
            Dispatchers.resetMain()
        }
        // The local table and the server's list must both end with exactly these vodId-to-flag
        // pairs.
        val kept = mapOf(1 to 0x10, 3 to 0x01)
        assertEquals(kept, dao.getAllHistories().associate { it.vodId to it.flag })
        assertEquals(kept, api.getHistoryList().data!!.associate { it.vodId to it.flag })
    }

    @Test
    fun syncCopiesTheServerHistoryOnceLoggedIn() = runBlocking {
        val dao = entryPoint.playerHistoryDao()
        val worker = TestListenableWorkerBuilder<SyncWorkManager>(app).build()
        // Without a logged-in user the worker still reports success and copies nothing.
        assertEquals(ListenableWorker.Result.success(), worker.doWork())
        assertTrue(dao.getAllHistories().isEmpty())

        logIn()
        entryPoint.apiService().saveHistory(PlayerHistory(vodId = 7, flag = 0x10, playProgress = 4_000))
        // The local row disagrees with the server's; after the sync the single row holds the
        // server's flag and progress, so the server side wins.
        dao.insertHistory(PlayerHistory(vodId = 7, flag = 0x01))
        assertEquals(ListenableWorker.Result.success(), worker.doWork())
        val history = dao.getAllHistories().single()
        assertEquals(listOf<Any>(7, 0x10, 4_000L), listOf(history.vodId, history.flag, history.playProgress))
    }
}
