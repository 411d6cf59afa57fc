/*
 * Inserts, updates and looks up credits rows by video id. getCreditsBy returns null when the video
 * has no row.
 */
package com.quaranex.max.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.quaranex.max.data.local.eneity.Credits

/** 实现为 [CreditsDao_Impl] */
@Dao
interface CreditsDao {
    @Insert
    suspend fun insert(credits: Credits): Long

    @Update
    suspend fun update(credits: Credits): Int

    @Query("SELECT * FROM credits WHERE vodId = :vodId")
    suspend fun getCreditsBy(vodId: Int): Credits?
}
