/*
 * Saves and looks up Credits rows, keyed by id and queried by vodId, through a Room database. The
 * constructor prepares an insert adapter and a full-row update adapter; insert and update run
 * through DBUtil.performSuspending as writable transactions, while getCreditsBy runs read-only,
 * and all three return their result through a Kotlin Continuation. The boolean isOpen is stored as
 * 1 or 0 and turned back into a boolean on read.
 */
package com.quaranex.max.data.local.dao;

import androidx.annotation.NonNull;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import com.quaranex.max.data.local.eneity.Credits;

import java.util.Collections;
import java.util.List;

import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CreditsDao_Impl implements CreditsDao {
  private final RoomDatabase __db;

  private final EntityInsertAdapter<Credits> __insertAdapterOfCredits;

  // Rewrites all columns of the row matching the entity's id.
  private final EntityDeleteOrUpdateAdapter<Credits> __updateAdapterOfCredits;

  public CreditsDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfCredits = new EntityInsertAdapter<Credits>() {
      @Override
      protected void bind(@NonNull final SQLiteStatement statement, @NonNull final Credits entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getVodId());
        statement.bindLong(3, entity.getOpeningTime());
        statement.bindLong(4, entity.getClosingTime());
        // SQLite has no boolean type, so true is bound as 1 and false as 0.
        final int _tmp = entity.isOpen() ? 1 : 0;
        statement.bindLong(5, _tmp);
      }

      @Override
      @NonNull
      protected String createQuery() {
        // An id of 0 becomes NULL through nullif, letting SQLite assign a key when id is an
        // integer primary key; an existing id makes the insert abort with an exception, and insert
        // returns the new row id.
        return "INSERT OR ABORT INTO `credits` (`id`,`vodId`,`openingTime`,`closingTime`,`isOpen`) VALUES (nullif(?, 0),?,?,?,?)";
      }
    };
    this.__updateAdapterOfCredits = new EntityDeleteOrUpdateAdapter<Credits>() {
      @Override
      protected void bind(@NonNull final SQLiteStatement statement, @NonNull final Credits entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getVodId());
        statement.bindLong(3, entity.getOpeningTime());
        statement.bindLong(4, entity.getClosingTime());
        final int _tmp = entity.isOpen() ? 1 : 0;
        statement.bindLong(5, _tmp);
        // The sixth parameter repeats the id for the WHERE clause; update returns 0 when no row
        // has that id.
        statement.bindLong(6, entity.getId());
      }

      @Override
      @NonNull
      protected String createQuery() {
        return "UPDATE OR ABORT `credits` SET `id` = ?,`vodId` = ?,`openingTime` = ?,`closingTime` = ?,`isOpen` = ? WHERE `id` = ?";
      }
    };
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Object insert(final Credits credits, final Continuation<? super Long> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      return __insertAdapterOfCredits.insertAndReturnId(_connection, credits);
    }, $completion);
  }

  @Override
  public Object update(final Credits credits, final Continuation<? super Integer> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      return __updateAdapterOfCredits.handle(_connection, credits);
    }, $completion);
  }

  @Override
  public Object getCreditsBy(final int vodId, final Continuation<? super Credits> $completion) {
    // vodId is not the key, so several rows may match; only the first row stepped is returned, in
    // whatever order SQLite yields them.
    final String _sql = "SELECT * FROM credits WHERE vodId = ?";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, vodId);
        // Column indexes are resolved by name because SELECT * fixes no order; a missing column
        // throws.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfVodId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vodId");
        final int _columnIndexOfOpeningTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "openingTime");
        final int _columnIndexOfClosingTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "closingTime");
        final int _columnIndexOfIsOpen = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isOpen");
        final Credits _result;
        // No matching row gives null rather than an exception.
        if (_stmt.step()) {
          final int _tmpId;
          _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
          final int _tmpVodId;
          _tmpVodId = (int) (_stmt.getLong(_columnIndexOfVodId));
          final long _tmpOpeningTime;
          _tmpOpeningTime = _stmt.getLong(_columnIndexOfOpeningTime);
          final long _tmpClosingTime;
          _tmpClosingTime = _stmt.getLong(_columnIndexOfClosingTime);
          final boolean _tmpIsOpen;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfIsOpen));
          // Any nonzero stored value reads as true, e.g. 1 or 2 gives true and 0 gives false.
          _tmpIsOpen = _tmp != 0;
          _result = new Credits(_tmpId,_tmpVodId,_tmpOpeningTime,_tmpClosingTime,_tmpIsOpen);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }
}
