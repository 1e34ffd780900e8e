/*
 * Keeps the music history list in SQLite through Room and exposes it as suspend calls. insert adds
 * a row or replaces a clashing one, deleteByFilePath removes every row with a given path, and
 * queryAll reads the whole table with the newest createTime first. Each write runs inside an
 * explicit transaction. The read runs without a transaction and can be cancelled. The insertion
 * adapter and the delete statement are built once in the constructor and reused by every call;
 * each call acquires them and releases them around its own work.
 */
package com.jalvomex.editor.slideshow.songs.record.album.data.db;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room DAO implementation for the history_music table, newest first.
 */
@SuppressWarnings("unchecked")
public final class HistoryMusicDao_Impl implements HistoryMusicDao {
  private final RoomDatabase db;

  /**
   * Holds the insert SQL and the mapping from entity fields to parameters, and is reused for every
   * insert.
   */
  private final EntityInsertionAdapter<HistoryMusicEntity> __insertionAdapterOfHistoryMusicEntity;

  /**
   * Shared DELETE statement: acquire hands out one compiled statement and release must follow so
   * the next caller can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByFilePath;

  public HistoryMusicDao_Impl(final RoomDatabase __db) {
    this.db = __db;
    this.__insertionAdapterOfHistoryMusicEntity = new EntityInsertionAdapter<HistoryMusicEntity>(__db) {
      @Override
      protected String createQuery() {
        // INSERT OR REPLACE deletes any existing row that clashes on a unique or primary key
        // before writing this one, so inserting an entity with id 7 while row 7 exists overwrites
        // that row. nullif turns a bound id of 0 into NULL, so an entity whose id is 0 is written
        // with a NULL id rather than 0.
        return "INSERT OR REPLACE INTO `history_music` (`id`,`musicId`,`name`,`filePath`,`duration`,`coverUrl`,`createTime`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement,
          final HistoryMusicEntity entity) {
        // Parameter positions 1 to 7 follow the column order in the SQL above; reordering one side
        // without the other stores values in the wrong columns.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getMusicId());
        // bindString does not accept null, so name, filePath and coverUrl must be non-null when
        // inserting.
        statement.bindString(3, entity.getName());
        statement.bindString(4, entity.getFilePath());
        // The float duration is widened to double for binding and is read back with getFloat in
        // queryAll.
        statement.bindDouble(5, entity.getDuration());
        statement.bindString(6, entity.getCoverUrl());
        statement.bindLong(7, entity.getCreateTime());
      }
    };
    this.__preparedStmtOfDeleteByFilePath = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM history_music WHERE filePath = ?";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final HistoryMusicEntity entity,
      final Continuation<? super Long> $completion) {
    // The method returns Object because it is the Java form of a suspend function, and the Long
    // result arrives through $completion. The true flag tells Room this is a write.
    return CoroutinesRoom.execute(db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        db.beginTransaction();
        try {
          // Returns the SQLite rowid of the row written, which callers can keep as the row's id.
          final long _result = __insertionAdapterOfHistoryMusicEntity.insertAndReturnId(entity);
          // This is reached only if the insert did not throw, so endTransaction commits here and
          // rolls back on any failure.
          db.setTransactionSuccessful();
          return _result;
        } finally {
          db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteByFilePath(final String filePath,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The statement is acquired before binding, and the outer finally releases it even when
        // the delete or the transaction throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByFilePath.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, filePath);
        try {
          db.beginTransaction();
          try {
            // The affected-row count is discarded. A path with no rows is a no-op, and every row
            // sharing the path is removed.
            _stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteByFilePath.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object queryAll(final Continuation<? super List<HistoryMusicEntity>> $completion) {
    final String _sql = "SELECT * FROM history_music ORDER BY createTime DESC";
    // The query takes zero arguments. It is released in the callable's finally, after the cursor
    // has been read.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Cancelling the calling coroutine fires this signal, which can stop a query that is still
    // running.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<List<HistoryMusicEntity>>() {
      @Override
      public List<HistoryMusicEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          // Column positions are resolved once before the loop, and a missing column throws
          // instead of reading wrong data.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfMusicId = CursorUtil.getColumnIndexOrThrow(_cursor, "musicId");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
          final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfCoverUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "coverUrl");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
          // Sized to the row count; an empty table yields an empty list, never null.
          final List<HistoryMusicEntity> _result = new ArrayList<HistoryMusicEntity>(_cursor.getCount());
          // Rows arrive in createTime order, largest first: values 100, 300 and 200 come back as
          // 300, 200, 100.
          while (_cursor.moveToNext()) {
            final HistoryMusicEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final int _tmpMusicId;
            // musicId is written with bindLong but read back as an int.
            _tmpMusicId = _cursor.getInt(_cursorIndexOfMusicId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpFilePath;
            _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
            final float _tmpDuration;
            _tmpDuration = _cursor.getFloat(_cursorIndexOfDuration);
            final String _tmpCoverUrl;
            _tmpCoverUrl = _cursor.getString(_cursorIndexOfCoverUrl);
            final long _tmpCreateTime;
            _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
            _item = new HistoryMusicEntity(_tmpId,_tmpMusicId,_tmpName,_tmpFilePath,_tmpDuration,_tmpCoverUrl,_tmpCreateTime);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed before the statement is released, on success and on failure
          // alike.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * No type converters are needed, because every column maps to a long, int, float or String.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
