package com.quaranex.max.data.local;

import androidx.annotation.NonNull;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import com.quaranex.max.data.local.dao.AnnouncementDao;
import com.quaranex.max.data.local.dao.AnnouncementDao_Impl;
import com.quaranex.max.data.local.dao.CreditsDao;
import com.quaranex.max.data.local.dao.CreditsDao_Impl;
import com.quaranex.max.data.local.dao.PlayerHistoryDao;
import com.quaranex.max.data.local.dao.PlayerHistoryDao_Impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;

/**
 * Written by hand in the generated style (there is no room-compiler in this build). Room finds it
 * by reflection as AppDatabase + "_Impl".
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  private volatile AnnouncementDao _announcementDao;

  private volatile CreditsDao _creditsDao;

  private volatile PlayerHistoryDao _playerHistoryDao;

  private static final String IDENTITY_HASH = "5b0d6a1e3c9f4e2a8d7b6c5a4f3e2d1c";

  @Override
  @NonNull
  protected RoomOpenDelegate createOpenDelegate() {
    final RoomOpenDelegate _openDelegate = new RoomOpenDelegate(1, IDENTITY_HASH, IDENTITY_HASH) {
      @Override
      public void createAllTables(@NonNull final SQLiteConnection connection) {
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `announcement` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `authorId` INTEGER NOT NULL, `commentCount` INTEGER NOT NULL, `content` TEXT, `createdAt` INTEGER NOT NULL, `likeCount` INTEGER NOT NULL, `isTop` INTEGER NOT NULL, `sort` INTEGER NOT NULL, `state` INTEGER NOT NULL, `title` TEXT, `updatedAt` INTEGER NOT NULL, `viewCount` INTEGER NOT NULL, `unread` INTEGER NOT NULL)");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `credits` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `vodId` INTEGER NOT NULL, `openingTime` INTEGER NOT NULL, `closingTime` INTEGER NOT NULL, `isOpen` INTEGER NOT NULL)");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `player_history` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `vodId` INTEGER NOT NULL, `name` TEXT NOT NULL, `pic` TEXT NOT NULL, `sourceCode` TEXT NOT NULL, `episodeIndex` INTEGER NOT NULL, `episodeName` TEXT NOT NULL, `playProgress` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `flag` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL)");
        SQLite.execSQL(connection, "CREATE UNIQUE INDEX IF NOT EXISTS `index_player_history_vodId` ON `player_history` (`vodId`)");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
      }

      @Override
      public void dropAllTables(@NonNull final SQLiteConnection connection) {
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `announcement`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `credits`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `player_history`");
      }

      @Override
      public void onCreate(@NonNull final SQLiteConnection connection) {
      }

      @Override
      public void onOpen(@NonNull final SQLiteConnection connection) {
        internalInitInvalidationTracker(connection);
      }

      @Override
      public void onPreMigrate(@NonNull final SQLiteConnection connection) {
        DBUtil.dropFtsSyncTriggers(connection);
      }

      @Override
      public void onPostMigrate(@NonNull final SQLiteConnection connection) {
      }

      @Override
      @NonNull
      public RoomOpenDelegate.ValidationResult onValidateSchema(@NonNull final SQLiteConnection connection) {
        final Map<String, TableInfo.Column> _columnsAnnouncement = new HashMap<String, TableInfo.Column>(13);
        _columnsAnnouncement.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        for (String _name : new String[] {"authorId", "commentCount", "createdAt", "likeCount", "isTop", "sort", "state", "updatedAt", "viewCount", "unread"}) {
          _columnsAnnouncement.put(_name, new TableInfo.Column(_name, "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        }
        _columnsAnnouncement.put("content", new TableInfo.Column("content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnnouncement.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final RoomOpenDelegate.ValidationResult _announcement = validate(connection, "announcement", _columnsAnnouncement, new HashSet<TableInfo.Index>(0));
        if (!_announcement.isValid) {
          return _announcement;
        }
        final Map<String, TableInfo.Column> _columnsCredits = new HashMap<String, TableInfo.Column>(5);
        _columnsCredits.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        for (String _name : new String[] {"vodId", "openingTime", "closingTime", "isOpen"}) {
          _columnsCredits.put(_name, new TableInfo.Column(_name, "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        }
        final RoomOpenDelegate.ValidationResult _credits = validate(connection, "credits", _columnsCredits, new HashSet<TableInfo.Index>(0));
        if (!_credits.isValid) {
          return _credits;
        }
        final Map<String, TableInfo.Column> _columnsPlayerHistory = new HashMap<String, TableInfo.Column>(11);
        _columnsPlayerHistory.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        for (String _name : new String[] {"vodId", "episodeIndex", "playProgress", "duration", "flag", "updatedAt"}) {
          _columnsPlayerHistory.put(_name, new TableInfo.Column(_name, "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        }
        for (String _name : new String[] {"name", "pic", "sourceCode", "episodeName"}) {
          _columnsPlayerHistory.put(_name, new TableInfo.Column(_name, "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        }
        final Set<TableInfo.Index> _indicesPlayerHistory = new HashSet<TableInfo.Index>(1);
        _indicesPlayerHistory.add(new TableInfo.Index("index_player_history_vodId", true, Arrays.asList("vodId"), Arrays.asList("ASC")));
        return validate(connection, "player_history", _columnsPlayerHistory, _indicesPlayerHistory);
      }
    };
    return _openDelegate;
  }

  /** Compares one table on disk with the entity's expected columns and indices. */
  @NonNull
  private static RoomOpenDelegate.ValidationResult validate(@NonNull final SQLiteConnection connection,
      @NonNull final String table, @NonNull final Map<String, TableInfo.Column> columns,
      @NonNull final Set<TableInfo.Index> indices) {
    final TableInfo _info = new TableInfo(table, columns, new HashSet<TableInfo.ForeignKey>(0), indices);
    final TableInfo _existing = TableInfo.read(connection, table);
    if (!_info.equals(_existing)) {
      return new RoomOpenDelegate.ValidationResult(false, table + ".\n Expected:\n" + _info + "\n Found:\n" + _existing);
    }
    return new RoomOpenDelegate.ValidationResult(true, null);
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final Map<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final Map<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "announcement", "credits", "player_history");
  }

  @Override
  public void clearAllTables() {
    super.performClear(true, "announcement", "credits", "player_history");
  }

  @Override
  @NonNull
  protected Map<KClass<?>, List<KClass<?>>> getRequiredTypeConverterClasses() {
    final Map<KClass<?>, List<KClass<?>>> _typeConvertersMap = new HashMap<KClass<?>, List<KClass<?>>>();
    _typeConvertersMap.put(JvmClassMappingKt.getKotlinClass(AnnouncementDao.class), Collections.<KClass<?>>emptyList());
    _typeConvertersMap.put(JvmClassMappingKt.getKotlinClass(CreditsDao.class), Collections.<KClass<?>>emptyList());
    _typeConvertersMap.put(JvmClassMappingKt.getKotlinClass(PlayerHistoryDao.class), Collections.<KClass<?>>emptyList());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<KClass<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecClasses() {
    return new HashSet<KClass<? extends AutoMigrationSpec>>();
  }

  @Override
  @NonNull
  public List<Migration> createAutoMigrations(@NonNull final Map<KClass<? extends AutoMigrationSpec>, ? extends AutoMigrationSpec> autoMigrationSpecs) {
    return new ArrayList<Migration>();
  }

  @Override
  public AnnouncementDao announcementDao() {
    if (_announcementDao != null) {
      return _announcementDao;
    } else {
      synchronized (this) {
        if (_announcementDao == null) {
          _announcementDao = new AnnouncementDao_Impl(this);
        }
        return _announcementDao;
      }
    }
  }

  @Override
  public CreditsDao creditsDao() {
    if (_creditsDao != null) {
      return _creditsDao;
    } else {
      synchronized (this) {
        if (_creditsDao == null) {
          _creditsDao = new CreditsDao_Impl(this);
        }
        return _creditsDao;
      }
    }
  }

  @Override
  public PlayerHistoryDao playerHistoryDao() {
    if (_playerHistoryDao != null) {
      return _playerHistoryDao;
    } else {
      synchronized (this) {
        if (_playerHistoryDao == null) {
          _playerHistoryDao = new PlayerHistoryDao_Impl(this);
        }
        return _playerHistoryDao;
      }
    }
  }
}
