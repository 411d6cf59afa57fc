/*
 * Carries out PlayerHistoryDao on Room's connection API. Reads map each row to PlayerHistory by
 * column name. Writes bind the entity's eleven fields in one fixed order that the insert and
 * update statements share. Every suspending call runs through DBUtil.performSuspending, and the
 * Flow query re-runs whenever Room reports a change to player_history. Statements are closed in
 * finally blocks, so an exception while stepping leaves none open.
 */
package com.quaranex.max.data.local.dao;

import androidx.annotation.NonNull;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.coroutines.FlowUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteConnectionUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import com.quaranex.max.data.local.eneity.PlayerHistory;

import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

/** Written by hand in the generated style (no room-compiler here). */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PlayerHistoryDao_Impl implements PlayerHistoryDao {
  private final RoomDatabase __db;

  private final EntityInsertAdapter<PlayerHistory> __insertAdapterOfPlayerHistory;

  private final EntityDeleteOrUpdateAdapter<PlayerHistory> __updateAdapterOfPlayerHistory;

  public PlayerHistoryDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // Binds in the shared column order. Position 1 is the id, which the SQL turns into NULL when
    // it is 0.
    this.__insertAdapterOfPlayerHistory = new EntityInsertAdapter<PlayerHistory>() {
      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final PlayerHistory entity) {
        bindColumns(statement, entity);
      }

      // nullif(?, 0) turns id 0 into NULL, so SQLite assigns a fresh id. For example, saving id 0
      // with vodId 7 while row 3 holds vodId 7 deletes row 3 and inserts a new row with a new id.
      @Override
      @NonNull
      protected String createQuery() {
        // "OR REPLACE" also drops the row of the same vodId (unique index): one row a video.
        return "INSERT OR REPLACE INTO `player_history` (`id`,`vodId`,`name`,`pic`,`sourceCode`,`episodeIndex`,`episodeName`,`playProgress`,`duration`,`flag`,`updatedAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }
    };
    this.__updateAdapterOfPlayerHistory = new EntityDeleteOrUpdateAdapter<PlayerHistory>() {
      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final PlayerHistory entity) {
        bindColumns(statement, entity);
        // The same id fills both the SET list and the WHERE clause, so an update never moves a row
        // to another id.
        statement.bindLong(12, entity.getId());
      }

      @Override
      @NonNull
      protected String createQuery() {
        // UPDATE OR ABORT fails the statement, instead of replacing anything, when the new vodId
        // collides with another row's.
        return "UPDATE OR ABORT `player_history` SET `id` = ?,`vodId` = ?,`name` = ?,`pic` = ?,`sourceCode` = ?,`episodeIndex` = ?,`episodeName` = ?,`playProgress` = ?,`duration` = ?,`flag` = ?,`updatedAt` = ? WHERE `id` = ?";
      }
    };
  }

  // Positions 1 to 11 have to follow the column lists of both queries. Moving one field here
  // shifts every later column in both the insert and the update.
  private static void bindColumns(@NonNull final SQLiteStatement statement,
      @NonNull final PlayerHistory entity) {
    statement.bindLong(1, entity.getId());
    statement.bindLong(2, entity.getVodId());
    statement.bindText(3, entity.getName());
    statement.bindText(4, entity.getPic());
    statement.bindText(5, entity.getSourceCode());
    statement.bindLong(6, entity.getEpisodeIndex());
    statement.bindText(7, entity.getEpisodeName());
    statement.bindLong(8, entity.getPlayProgress());
    statement.bindLong(9, entity.getDuration());
    statement.bindLong(10, entity.getFlag());
    statement.bindLong(11, entity.getUpdatedAt());
  }

  @NonNull
  private static PlayerHistory __entityStatementConverter_PlayerHistory(
      @NonNull final SQLiteStatement statement) {
    // Columns are found by name, so the column order of SELECT * does not matter, and a missing
    // column throws. Integer columns are read as long and narrowed to int where the entity holds
    // an int.
    final int _id = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "id");
    final int _vodId = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "vodId");
    final int _name = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "name");
    final int _pic = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "pic");
    final int _sourceCode = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "sourceCode");
    final int _episodeIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "episodeIndex");
    final int _episodeName = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "episodeName");
    final int _playProgress = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "playProgress");
    final int _duration = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "duration");
    final int _flag = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "flag");
    final int _updatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "updatedAt");
    return new PlayerHistory((int) statement.getLong(_id), (int) statement.getLong(_vodId),
        statement.getText(_name), statement.getText(_pic), statement.getText(_sourceCode),
        (int) statement.getLong(_episodeIndex), statement.getText(_episodeName),
        statement.getLong(_playProgress), statement.getLong(_duration),
        (int) statement.getLong(_flag), statement.getLong(_updatedAt));
  }

  @Override
  public Flow<List<PlayerHistory>> getAllHistoriesFlow() {
    final String _sql = "SELECT * FROM player_history ORDER BY updatedAt DESC";
    // Observes player_history and reruns queryList outside a transaction on each change, so every
    // emission is a fresh list.
    return FlowUtil.createFlow(__db, false, new String[] {"player_history"}, (_connection) -> {
      return queryList(_connection, _sql);
    });
  }

  @Override
  public Object getAllHistories(final Continuation<? super List<PlayerHistory>> $completion) {
    final String _sql = "SELECT * FROM player_history ORDER BY updatedAt DESC";
    // A read-only call outside a transaction. An empty table gives an empty list.
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      return queryList(_connection, _sql);
    }, $completion);
  }

  @NonNull
  private static List<PlayerHistory> queryList(@NonNull final SQLiteConnection _connection,
      @NonNull final String _sql) {
    final SQLiteStatement _stmt = _connection.prepare(_sql);
    try {
      final List<PlayerHistory> _result = new ArrayList<PlayerHistory>();
      // Each step moves to the next row. The loop ends when step returns false, so no rows gives
      // an empty list.
      while (_stmt.step()) {
        _result.add(__entityStatementConverter_PlayerHistory(_stmt));
      }
      return _result;
    } finally {
      _stmt.close();
    }
  }

  @Override
  public Object getHistoryByVodId(final int vodId,
      final Continuation<? super PlayerHistory> $completion) {
    return queryOne("SELECT * FROM player_history WHERE vodId = ?", vodId, $completion);
  }

  @Override
  public Object getHistoryById(final int id,
      final Continuation<? super PlayerHistory> $completion) {
    return queryOne("SELECT * FROM player_history WHERE id = ?", id, $completion);
  }

  // Shared by both single-row lookups. It binds the one int argument and converts only the first
  // row, or returns null when there is none.
  private Object queryOne(final String _sql, final int arg,
      final Continuation<? super PlayerHistory> $completion) {
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        _stmt.bindLong(1, arg);
        return _stmt.step() ? __entityStatementConverter_PlayerHistory(_stmt) : null;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object insertHistory(final PlayerHistory history,
      final Continuation<? super Long> $completion) {
    // A writable call run in a transaction. insertAndReturnId returns the id of the inserted or
    // replacing row.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      return __insertAdapterOfPlayerHistory.insertAndReturnId(_connection, history);
    }, $completion);
  }

  @Override
  public Object updateHistory(final PlayerHistory history,
      final Continuation<? super Integer> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // handle returns the number of rows the update changed, 0 when the id is gone.
      return __updateAdapterOfPlayerHistory.handle(_connection, history);
    }, $completion);
  }

  @Override
  public Object deleteHistoryByVodId(final int vodId,
      final Continuation<? super Integer> $completion) {
    return delete("DELETE FROM player_history WHERE vodId = ?", vodId, $completion);
  }

  @Override
  public Object deleteHistoryById(final int id, final Continuation<? super Integer> $completion) {
    return delete("DELETE FROM player_history WHERE id = ?", id, $completion);
  }

  // Shared by both deletes. It binds the one argument, steps once and reports the connection's
  // changed-row count as the number deleted.
  private Object delete(final String _sql, final int arg,
      final Continuation<? super Integer> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        _stmt.bindLong(1, arg);
        _stmt.step();
        return SQLiteConnectionUtil.getTotalChangedRows(_connection);
      } finally {
        _stmt.close();
      }
    }, $completion);
  }
}
