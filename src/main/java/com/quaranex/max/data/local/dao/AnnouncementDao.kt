/*
 * Reads and writes announcement rows and their unread flag. As the queries use it, 1 means unread
 * and 0 means read.
 */
package com.quaranex.max.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.quaranex.max.entity.response.AnnouncementBean

/** 实现为 [AnnouncementDao_Impl] */
@Dao
interface AnnouncementDao {
    /**
     * Returns the row id of the new announcement.
     */
    @Insert
    suspend fun insertAnnouncement(announcementBean: AnnouncementBean): Long

    /**
     * Deletes the given rows by primary key and returns how many of them existed.
     */
    @Delete
    suspend fun deleteAnnouncement(list: List<AnnouncementBean>): Int

    @Update
    suspend fun updateAnnouncement(announcementBean: AnnouncementBean): Int

    /**
     * Returns the number of rows changed, so 0 means no announcement had that id.
     */
    @Query("UPDATE announcement SET unread = 0 WHERE id= :id")
    suspend fun updateReadState(id: Int): Int

    /** 未读公告数 */
    @Query("SELECT COUNT(*) FROM announcement WHERE unread = 1")
    suspend fun getUnreadAnnouncement(): Int?

    @Query("UPDATE announcement SET unread = 0")
    suspend fun updateAllReadState(): Int

    /** 置顶在前，新的在前 */
    @Query("SELECT * FROM announcement ORDER BY isTop DESC,createdAt DESC")
    suspend fun getAllAnnouncement(): List<AnnouncementBean>
}
