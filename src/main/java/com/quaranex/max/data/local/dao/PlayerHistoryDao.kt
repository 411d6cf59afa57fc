/*
 * Declares the play-history queries, newest update first. The Flow variant re-emits the list after
 * any write to player_history, and PlayerHistoryDao_Impl carries the queries out.
 */
package com.quaranex.max.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.quaranex.max.data.local.eneity.PlayerHistory
import kotlinx.coroutines.flow.Flow

/** 播放历史与收藏，实现为 [PlayerHistoryDao_Impl] */
@Dao
interface PlayerHistoryDao {
    @Query("SELECT * FROM player_history ORDER BY updatedAt DESC")
    fun getAllHistoriesFlow(): Flow<List<PlayerHistory>>

    @Query("SELECT * FROM player_history ORDER BY updatedAt DESC")
    suspend fun getAllHistories(): List<PlayerHistory>

    /**
     * vodId is unique in the table, so this returns at most one row, or null.
     */
    @Query("SELECT * FROM player_history WHERE vodId = :vodId")
    suspend fun getHistoryByVodId(vodId: Int): PlayerHistory?

    @Query("SELECT * FROM player_history WHERE id = :id")
    suspend fun getHistoryById(id: Int): PlayerHistory?

    /** 替换同 id 或同 vodId 的记录 */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertHistory(history: PlayerHistory): Long

    /**
     * Matches on id only, and returns 0 when that row no longer exists.
     */
    @Update
    suspend fun updateHistory(history: PlayerHistory): Int

    /**
     * Both deletes return the number of rows removed, 0 when nothing matched.
     */
    @Query("DELETE FROM player_history WHERE vodId = :vodId")
    suspend fun deleteHistoryByVodId(vodId: Int): Int

    @Query("DELETE FROM player_history WHERE id = :id")
    suspend fun deleteHistoryById(id: Int): Int
}
