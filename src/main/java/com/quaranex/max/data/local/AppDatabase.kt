/*
 * Declares the Room database over announcements, credits and play history at schema version 1,
 * with no schema export. Room builds it through AppDatabase_Impl, whose table definitions have to
 * match these entities.
 */
package com.quaranex.max.data.local

import androidx.room.Database
import androidx.room.RoomDatabase
import com.quaranex.max.data.local.dao.AnnouncementDao
import com.quaranex.max.data.local.dao.CreditsDao
import com.quaranex.max.data.local.dao.PlayerHistoryDao
import com.quaranex.max.data.local.eneity.Credits
import com.quaranex.max.data.local.eneity.PlayerHistory
import com.quaranex.max.entity.response.AnnouncementBean

/** 本地数据库，实现为 [AppDatabase_Impl] */
@Database(entities = [AnnouncementBean::class, Credits::class, PlayerHistory::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun announcementDao(): AnnouncementDao

    abstract fun creditsDao(): CreditsDao

    abstract fun playerHistoryDao(): PlayerHistoryDao
}
