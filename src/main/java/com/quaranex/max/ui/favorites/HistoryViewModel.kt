/*
 * Keeps a multi-select of play-history ids and deletes or unflags those records, both through the
 * local DAO and through the API. The mutable removeSet holds the selection. Each change publishes
 * a fresh copy through checkFlow and sets checklist when the selected count reaches the total.
 * deleteHistory acts on one vodId or on the whole selection, reporting progress through _netState.
 */
package com.quaranex.max.ui.favorites

import com.quaranex.max.BaseViewModel
import com.quaranex.max.data.local.dao.PlayerHistoryDao
import com.quaranex.max.data.local.eneity.PlayerHistory
import com.quaranex.max.data.remote.ApiService
import com.quaranex.max.data.remote.NetState
import com.quaranex.max.ext.withContextIO
import com.quaranex.max.ext.withScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

@HiltViewModel
class HistoryViewModel @Inject constructor(private val apiService: ApiService, private val historyDao: PlayerHistoryDao) : BaseViewModel() {
    /**
     * True when every listed history is selected.
     */
    private val _checklist = MutableStateFlow(false)
    val checklist: StateFlow<Boolean> = _checklist.asStateFlow()
    private val _checkFlow = MutableStateFlow(emptySet<Int>())
    val checkFlow: StateFlow<Set<Int>> = _checkFlow.asStateFlow()
    /**
     * Holds PlayerHistory.id values, as added by addAllSet and read back by getHistoryById.
     */
    val removeSet = mutableSetOf<Int>()

    fun getAllHistories(): Flow<List<PlayerHistory>> = historyDao.getAllHistoriesFlow()

    /**
     * Selects every stored history; for example, 5 records give a set of size 5, so checklist
     * becomes true.
     */
    fun addAllSet() = withScope {
        val list = historyDao.getAllHistories()
        list.forEach { removeSet.add(it.id) }
        // toSet publishes a copy, so the StateFlow gets a new value rather than the same mutable
        // set.
        _checkFlow.emit(removeSet.toSet())
        _checklist.value = removeSet.size == list.size
    }

    /**
     * maxNum is the caller's total; with maxNum 3, adding the third distinct id sets checklist to
     * true.
     */
    fun addSetListener(id: Int, maxNum: Int) = withScope {
        removeSet.add(id)
        _checkFlow.emit(removeSet.toSet())
        _checklist.value = removeSet.size == maxNum
    }

    fun removeSetListener(id: Int, maxNum: Int) = withScope {
        removeSet.remove(id)
        _checkFlow.emit(removeSet.toSet())
        _checklist.value = removeSet.size == maxNum
    }

    fun clearAllSet() = withScope {
        removeSet.clear()
        _checkFlow.emit(removeSet.toSet())
        _checklist.value = false
    }

    /**
     * Failures are reported as NetState.Error through the first lambda.
     */
    fun deleteHistory(vodId: Int? = null, flag: Int = 0) = withScope({ _netState.value = NetState.Error(it) }) {
        _netState.value = NetState.Loading(true)
        withContextIO {
            // flag 0 clears bit 0x01 and any other value clears bit 0x10, so each call leaves the
            // other list's bit as it is.
            val bit = if (flag == 0) 0x01 else 0x10
            if (vodId != null) {
                // A missing record ends only the IO block, so the emits and Loading(false) below
                // still run.
                val history = historyDao.getHistoryByVodId(vodId) ?: return@withContextIO
                // For flag 0, a value of 0x11 becomes 0x10 and is kept, while 0x01 becomes 0 and
                // is deleted.
                history.flag = history.flag and bit.inv()
                // The record is kept while either flag bit (0x01 or 0x10) is still set
                if (history.flag and 0x11 != 0) {
                    historyDao.updateHistory(history)
                    apiService.saveHistory(history)
                    removeSet.remove(vodId)
                } else {
                    historyDao.deleteHistoryByVodId(vodId)
                    apiService.delHistory(history.vodId)
                    removeSet.remove(vodId)
                }
            } else {
                removeSet.forEach {
                    val history = historyDao.getHistoryById(it) ?: return@forEach
                    history.flag = history.flag and bit.inv()
                    if (history.flag and 0x11 == 0) {
                        historyDao.deleteHistoryById(it)
                        apiService.delHistory(history.vodId)
                    } else {
                        historyDao.updateHistory(history)
                        apiService.saveHistory(history)
                    }
                }
                // The set is cleared after the loop rather than during it, which would modify the
                // set while iterating.
                removeSet.clear()
            }
        }
        _checkFlow.emit(removeSet.toSet())
        // checklist is reset only when nothing is left selected.
        if (removeSet.isEmpty()) _checklist.value = false
        _netState.value = NetState.Loading(false)
    }
}
