/*
 * Supplies Room with the schema and the DAO instances for AppDatabase. The open delegate creates
 * the three tables plus Room's master table, drops the three tables on a destructive reset and
 * starts invalidation tracking on open. The invalidation tracker watches the same three table
 * names, which lets Flow queries such as getAllHistoriesFlow re-run after writes. Each DAO getter
 * creates its implementation once and hands that same instance to every caller.
 */
package com.quaranex.max.data.local;

import androidx.annotation.NonNull;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.util.DBUtil;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import com.quaranex.max.data.local.dao.AnnouncementDao;
import com.quaranex.max.data.local.dao.AnnouncementDao_Impl;
import com.quaranex.max.data.local.dao.CreditsDao;
import com.quaranex.max.data.local.dao.CreditsDao_Impl;
import com.quaranex.max.data.local.dao.PlayerHistoryDao;
import com.quaranex.max.data.local.dao.PlayerHistoryDao_Impl;

/** Written by hand in the generated style (no room-compiler here); Room finds it as AppDatabase + "_Impl". */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  private AnnouncementDao _announcementDao;

  private CreditsDao _creditsDao;

  private PlayerHistoryDao _playerHistoryDao;

  // Written into room_master_table on create. When opening an existing database, Room compares the
  // stored copy with this value and fails on a mismatch, so it has to change together with the
  // tables and the version.
  private static final String IDENTITY_HASH = "5b0d6a1e3c9f4e2a8d7b6c5a4f3e2d1c";

  @Override
  @NonNull
  protected RoomOpenDelegate createOpenDelegate() {
    // Version 1, with the same hash passed as both the identity hash and the legacy hash.
    final RoomOpenDelegate _openDelegate = new RoomOpenDelegate(1, IDENTITY_HASH, IDENTITY_HASH) {
      @Override
      public void createAllTables(@NonNull final SQLiteConnection connection) {
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `announcement` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `authorId` INTEGER NOT NULL, `commentCount` INTEGER NOT NULL, `content` TEXT, `createdAt` INTEGER NOT NULL, `likeCount` INTEGER NOT NULL, `isTop` INTEGER NOT NULL, `sort` INTEGER NOT NULL, `state` INTEGER NOT NULL, `title` TEXT, `updatedAt` INTEGER NOT NULL, `viewCount` INTEGER NOT NULL, `unread` INTEGER NOT NULL)");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `credits` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `vodId` INTEGER NOT NULL, `openingTime` INTEGER NOT NULL, `closingTime` INTEGER NOT NULL, `isOpen` INTEGER NOT NULL)");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `player_history` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `vodId` INTEGER NOT NULL, `name` TEXT NOT NULL, `pic` TEXT NOT NULL, `sourceCode` TEXT NOT NULL, `episodeIndex` INTEGER NOT NULL, `episodeName` TEXT NOT NULL, `playProgress` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `flag` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL)");
        // The unique vodId index allows only one history row per video. PlayerHistoryDao_Impl's
        // INSERT OR REPLACE relies on it to overwrite that row instead of adding another.
        SQLite.execSQL(connection, "CREATE UNIQUE INDEX IF NOT EXISTS `index_player_history_vodId` ON `player_history` (`vodId`)");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
      }

      @Override
      public void dropAllTables(@NonNull final SQLiteConnection connection) {
        // Runs on a destructive reset. room_master_table is not dropped here; createAllTables
        // rewrites it afterwards.
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `announcement`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `credits`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `player_history`");
      }

      @Override
      public void onCreate(@NonNull final SQLiteConnection connection) {
      }

      @Override
      public void onOpen(@NonNull final SQLiteConnection connection) {
        // Has to run on every open, so the invalidation tracker can observe writes to the three
        // tables.
        internalInitInvalidationTracker(connection);
      }

      @Override
      public void onPreMigrate(@NonNull final SQLiteConnection connection) {
        // Removes Room's FTS sync triggers before a migration runs.
        DBUtil.dropFtsSyncTriggers(connection);
      }

      @Override
      public void onPostMigrate(@NonNull final SQLiteConnection connection) {
      }

      @Override
      @NonNull
      public RoomOpenDelegate.ValidationResult onValidateSchema(@NonNull final SQLiteConnection connection) {
        // Room validates only after a migration or on a pre-packaged database, and there are none.
        return new RoomOpenDelegate.ValidationResult(true, null);
      }
    };
    return _openDelegate;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // These names have to match the table names in the SQL above. A table missing here would leave
    // its Flow queries without updates.
    return new InvalidationTracker(this, "announcement", "credits", "player_history");
  }

  @Override
  public void clearAllTables() {
    // Empties all three tables in one pass and keeps the schema.
    super.performClear(true, "announcement", "credits", "player_history");
  }

  @Override
  public synchronized AnnouncementDao announcementDao() {
    if (_announcementDao == null) {
      _announcementDao = new AnnouncementDao_Impl(this);
    }
    return _announcementDao;
  }

  @Override
  public synchronized CreditsDao creditsDao() {
    if (_creditsDao == null) {
      _creditsDao = new CreditsDao_Impl(this);
    }
    return _creditsDao;
  }

  @Override
  public synchronized PlayerHistoryDao playerHistoryDao() {
    if (_playerHistoryDao == null) {
      _playerHistoryDao = new PlayerHistoryDao_Impl(this);
    }
    return _playerHistoryDao;
  }
}
