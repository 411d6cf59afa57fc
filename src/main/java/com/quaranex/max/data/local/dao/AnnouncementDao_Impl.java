/*
 * Stores announcement rows in a Room database and reads them back as AnnouncementBean objects. The
 * constructor builds three statement adapters (insert, delete by id, full-row update), and each
 * public method runs its work through DBUtil.performSuspending on the shared RoomDatabase, handing
 * the result back through a Kotlin Continuation. Writes run on a writable connection inside a
 * transaction, while the unread count and the full list run read-only outside one. The unread
 * column links several methods: inserts store whatever unread value the bean holds, two methods
 * set it to 0, and the count query counts rows where it is exactly 1.
 */
package com.quaranex.max.data.local.dao;

import androidx.annotation.NonNull;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteConnectionUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import com.quaranex.max.entity.response.AnnouncementBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AnnouncementDao_Impl implements AnnouncementDao {
  // Database every method runs against; passed to each performSuspending call.
  private final RoomDatabase __db;

  // Binds all 13 bean fields for insertAnnouncement; the bind indexes must follow the column list
  // in its SQL one for one.
  private final EntityInsertAdapter<AnnouncementBean> __insertAdapterOfAnnouncementBean;

  // Deletes by primary key only, so every other bean field is ignored.
  private final EntityDeleteOrUpdateAdapter<AnnouncementBean> __deleteAdapterOfAnnouncementBean;

  // Rewrites every column of the row whose id matches the bean's id.
  private final EntityDeleteOrUpdateAdapter<AnnouncementBean> __updateAdapterOfAnnouncementBean;

  public AnnouncementDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfAnnouncementBean = new EntityInsertAdapter<AnnouncementBean>() {
      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final AnnouncementBean entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getAuthorId());
        statement.bindLong(3, entity.getCommentCount());
        // Content and title are the only nullable columns here, so they get bindNull when the
        // getter returns null; the numeric getters are bound directly.
        if (entity.getContent() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getContent());
        }
        statement.bindLong(5, entity.getCreatedAt());
        statement.bindLong(6, entity.getLikeCount());
        // isTop is stored as the number the bean holds and is read back as an int in
        // getAllAnnouncement.
        statement.bindLong(7, entity.isTop());
        statement.bindLong(8, entity.getSort());
        statement.bindLong(9, entity.getState());
        if (entity.getTitle() == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.getTitle());
        }
        statement.bindLong(11, entity.getUpdatedAt());
        statement.bindLong(12, entity.getViewCount());
        statement.bindLong(13, entity.getUnread());
      }

      @Override
      @NonNull
      protected String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so an unsaved bean lets SQLite pick the key
        // when id is an integer primary key; any other id is inserted as given, and OR ABORT makes
        // a clash with an existing id fail with an exception.
        return "INSERT OR ABORT INTO `announcement` (`id`,`authorId`,`commentCount`,`content`,`createdAt`,`likeCount`,`isTop`,`sort`,`state`,`title`,`updatedAt`,`viewCount`,`unread`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
      }
    };
    this.__deleteAdapterOfAnnouncementBean = new EntityDeleteOrUpdateAdapter<AnnouncementBean>() {
      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final AnnouncementBean entity) {
        // Only the id is bound, matching the single placeholder in the DELETE.
        statement.bindLong(1, entity.getId());
      }

      @Override
      @NonNull
      protected String createQuery() {
        return "DELETE FROM `announcement` WHERE `id` = ?";
      }
    };
    this.__updateAdapterOfAnnouncementBean = new EntityDeleteOrUpdateAdapter<AnnouncementBean>() {
      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final AnnouncementBean entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getAuthorId());
        statement.bindLong(3, entity.getCommentCount());
        if (entity.getContent() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getContent());
        }
        statement.bindLong(5, entity.getCreatedAt());
        statement.bindLong(6, entity.getLikeCount());
        statement.bindLong(7, entity.isTop());
        statement.bindLong(8, entity.getSort());
        statement.bindLong(9, entity.getState());
        if (entity.getTitle() == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.getTitle());
        }
        statement.bindLong(11, entity.getUpdatedAt());
        statement.bindLong(12, entity.getViewCount());
        statement.bindLong(13, entity.getUnread());
        // Parameter 14 is the WHERE id and repeats parameter 1, so the update never moves a row to
        // another key; with no row at that id nothing changes and 0 rows are reported.
        statement.bindLong(14, entity.getId());
      }

      @Override
      @NonNull
      protected String createQuery() {
        return "UPDATE OR ABORT `announcement` SET `id` = ?,`authorId` = ?,`commentCount` = ?,`content` = ?,`createdAt` = ?,`likeCount` = ?,`isTop` = ?,`sort` = ?,`state` = ?,`title` = ?,`updatedAt` = ?,`viewCount` = ?,`unread` = ? WHERE `id` = ?";
      }
    };
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // No type converters are needed because every column maps to a long, int or String.
    return Collections.emptyList();
  }

  @Override
  public Object insertAnnouncement(final AnnouncementBean announcementBean,
      final Continuation<? super Long> $completion) {
    // The flags ask for a writable connection inside a transaction; insertAndReturnId hands back
    // the new row id.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      return __insertAdapterOfAnnouncementBean.insertAndReturnId(_connection, announcementBean);
    }, $completion);
  }

  @Override
  public Object deleteAnnouncement(final List<AnnouncementBean> list,
      final Continuation<? super Integer> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // handleMultiple runs the DELETE for each bean within the one transaction and sums the
      // affected rows, so ids not in the table add 0 and an empty list returns 0.
      return __deleteAdapterOfAnnouncementBean.handleMultiple(_connection, list);
    }, $completion);
  }

  @Override
  public Object updateAnnouncement(final AnnouncementBean announcementBean,
      final Continuation<? super Integer> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // Returns the number of rows updated, 0 when the bean's id is absent.
      return __updateAdapterOfAnnouncementBean.handle(_connection, announcementBean);
    }, $completion);
  }

  @Override
  public Object updateReadState(final int id, final Continuation<? super Integer> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // Clears the unread flag for one announcement; the result is 0 when no row has this id.
      final String _sql = "UPDATE announcement SET unread = 0 WHERE id= ?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        _stmt.step();
        // Read after step so it reports how many rows the preceding UPDATE changed on this
        // connection.
        return SQLiteConnectionUtil.getTotalChangedRows(_connection);
      } finally {
        // Closing in finally releases the prepared statement even when binding or stepping throws.
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object getUnreadAnnouncement(final Continuation<? super Integer> $completion) {
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      // COUNT(*) yields one non-null row, so the result is the unread total, 0 when nothing is
      // unread; rows whose unread holds any value other than 1 are not counted.
      final String _sql = "SELECT COUNT(*) FROM announcement WHERE unread = 1";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final Integer _result;
        if (_stmt.step()) {
          if (_stmt.isNull(0)) {
            _result = null;
          } else {
            _result = (int) (_stmt.getLong(0));
          }
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object updateAllReadState(final Continuation<? super Integer> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // Marks every row read in one statement and returns how many rows it touched, including rows
      // already at 0.
      final String _sql = "UPDATE announcement SET unread = 0";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        _stmt.step();
        return SQLiteConnectionUtil.getTotalChangedRows(_connection);
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object getAllAnnouncement(
      final Continuation<? super List<AnnouncementBean>> $completion) {
    // Rows with higher isTop come first, each group newest first; e.g. rows (isTop 1, createdAt
    // 100), (0, 300), (1, 50) come back as (1,100), (1,50), (0,300).
    final String _sql = "SELECT * FROM announcement ORDER BY isTop DESC,createdAt DESC";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Columns are looked up by name once before the loop because SELECT * fixes no column
        // order; a missing column throws instead of reading the wrong one.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfAuthorId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "authorId");
        final int _columnIndexOfCommentCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "commentCount");
        final int _columnIndexOfContent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfLikeCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "likeCount");
        final int _columnIndexOfIsTop = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isTop");
        final int _columnIndexOfSort = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sort");
        final int _columnIndexOfState = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "state");
        final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
        final int _columnIndexOfUpdatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updatedAt");
        final int _columnIndexOfViewCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "viewCount");
        final int _columnIndexOfUnread = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "unread");
        final List<AnnouncementBean> _result = new ArrayList<AnnouncementBean>();
        // Each step yields one row; an empty table returns an empty list, not null.
        while (_stmt.step()) {
          final AnnouncementBean _item;
          final int _tmpId;
          // Integer columns are read as long and narrowed with an int cast, which keeps only the
          // low 32 bits of larger values; createdAt and updatedAt stay long.
          _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
          final int _tmpAuthorId;
          _tmpAuthorId = (int) (_stmt.getLong(_columnIndexOfAuthorId));
          final int _tmpCommentCount;
          _tmpCommentCount = (int) (_stmt.getLong(_columnIndexOfCommentCount));
          final String _tmpContent;
          if (_stmt.isNull(_columnIndexOfContent)) {
            _tmpContent = null;
          } else {
            _tmpContent = _stmt.getText(_columnIndexOfContent);
          }
          final long _tmpCreatedAt;
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
          final int _tmpLikeCount;
          _tmpLikeCount = (int) (_stmt.getLong(_columnIndexOfLikeCount));
          final int _tmpIsTop;
          _tmpIsTop = (int) (_stmt.getLong(_columnIndexOfIsTop));
          final int _tmpSort;
          _tmpSort = (int) (_stmt.getLong(_columnIndexOfSort));
          final int _tmpState;
          _tmpState = (int) (_stmt.getLong(_columnIndexOfState));
          final String _tmpTitle;
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null;
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle);
          }
          final long _tmpUpdatedAt;
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt);
          final int _tmpViewCount;
          _tmpViewCount = (int) (_stmt.getLong(_columnIndexOfViewCount));
          final int _tmpUnread;
          _tmpUnread = (int) (_stmt.getLong(_columnIndexOfUnread));
          // Argument order must match the AnnouncementBean constructor, the same order as the
          // insert columns.
          _item = new AnnouncementBean(_tmpId,_tmpAuthorId,_tmpCommentCount,_tmpContent,_tmpCreatedAt,_tmpLikeCount,_tmpIsTop,_tmpSort,_tmpState,_tmpTitle,_tmpUpdatedAt,_tmpViewCount,_tmpUnread);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }
}
