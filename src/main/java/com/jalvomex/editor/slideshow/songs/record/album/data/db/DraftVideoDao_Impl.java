/*
 * Stores video-editing drafts in the draft_video table through Room and hands each result back
 * through the given Continuation. The constructor builds one insert adapter and four reusable
 * write statements. Each write method acquires its statement, binds its arguments, runs it inside
 * a transaction and then releases it. Each read method builds a pooled query, runs it as a
 * cancellable non-transactional call, and maps cursor rows into DraftVideoEntity objects using the
 * same nine columns the insert writes. Every path-based method matches rows whose draftPath ends
 * with the argument, not rows equal to it.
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

@SuppressWarnings("unchecked")
public final class DraftVideoDao_Impl implements DraftVideoDao {
  /**
   * Database that every statement, query and transaction in this DAO runs against.
   */
  private final RoomDatabase db;

  /**
   * Writes a whole entity row; the same compiled statement is reused across insert calls.
   */
  private final EntityInsertionAdapter<DraftVideoEntity> __insertionAdapterOfDraftVideoEntity;

  /**
   * Each shared statement holds one compiled SQL statement. Callers must pair acquire with release
   * so later calls can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByDraftPath;

  private final SharedSQLiteStatement __preparedStmtOfUpdateNameStr;

  private final SharedSQLiteStatement __preparedStmtOfUpdateCover;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public DraftVideoDao_Impl(final RoomDatabase __db) {
    this.db = __db;
    // Column order in the SQL below must match the bind indexes 1 to 9 in bind, and the
    // constructor argument order used by the read methods.
    this.__insertionAdapterOfDraftVideoEntity = new EntityInsertionAdapter<DraftVideoEntity>(__db) {
      @Override
      protected String createQuery() {
        // nullif turns an id of 0 into NULL, so SQLite assigns a fresh rowid; for example, an
        // unsaved entity with id 0 may get id 7. OR REPLACE means a nonzero id that already exists
        // overwrites that row instead of failing.
        return "INSERT OR REPLACE INTO `draft_video` (`id`,`assetUrl`,`clips`,`draftPath`,`duration`,`editMode`,`isSetCover`,`nameStr`,`saveTime`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement,
          final DraftVideoEntity entity) {
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getAssetUrl());
        statement.bindLong(3, entity.getClips());
        statement.bindString(4, entity.getDraftPath());
        statement.bindDouble(5, entity.getDuration());
        statement.bindLong(6, entity.getEditMode());
        // SQLite has no boolean type, so the flag is stored as 1 or 0; the readers turn it back
        // with a nonzero test.
        final int _tmp = entity.isSetCover() ? 1 : 0;
        statement.bindLong(7, _tmp);
        statement.bindString(8, entity.getNameStr());
        statement.bindLong(9, entity.getSaveTime());
      }
    };
    this.__preparedStmtOfDeleteByDraftPath = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Concatenating '%' before the argument makes this a suffix match: an argument of
        // "a/b.json" matches both "x/a/b.json" and "a/b.json". Any % or _ inside the argument also
        // acts as a wildcard.
        final String _query = "DELETE FROM draft_video WHERE draftPath LIKE '%' || ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateNameStr = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // First placeholder is the new name and second is the path suffix, which is why
        // updateNameStr binds nameStr at index 1.
        final String _query = "UPDATE draft_video SET nameStr = ? WHERE draftPath LIKE '%' || ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateCover = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Setting a cover also forces isSetCover to 1, so the flag and assetUrl change together
        // for every row matching the suffix.
        final String _query = "UPDATE draft_video SET assetUrl = ?, isSetCover = 1 WHERE draftPath LIKE '%' || ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause: every draft row is removed.
        final String _query = "DELETE FROM draft_video";
        return _query;
      }
    };
  }

  /**
   * Returns the rowid that SQLite gave the row, or the existing id when a row was replaced.
   */
  @Override
  public Object insert(final DraftVideoEntity entity,
      final Continuation<? super Long> $completion) {
    // The true flag asks Room to run this as a transactional write on its transaction executor.
    return CoroutinesRoom.execute(db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        // The transaction is ended in finally; without setTransactionSuccessful first,
        // endTransaction rolls the insert back, so an exception leaves no partial row.
        db.beginTransaction();
        try {
          final long _result = __insertionAdapterOfDraftVideoEntity.insertAndReturnId(entity);
          db.setTransactionSuccessful();
          return _result;
        } finally {
          db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Removes every draft whose path ends with draftPath, so one call can delete several rows.
   */
  @Override
  public Object deleteByDraftPath(final String draftPath,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByDraftPath.acquire();
        int _argIndex = 1;
        // Binding happens before the transaction opens, but the outer finally still returns the
        // statement if anything later throws.
        _stmt.bindString(_argIndex, draftPath);
        try {
          db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            db.endTransaction();
          }
        } finally {
          // Release returns the shared statement; skipping it would stop later calls from reusing
          // the compiled statement.
          __preparedStmtOfDeleteByDraftPath.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Renames all drafts whose path ends with draftPath; nothing changes when none match.
   */
  @Override
  public Object updateNameStr(final String draftPath, final String nameStr,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateNameStr.acquire();
        int _argIndex = 1;
        // Index order follows the placeholders in the UPDATE: the name first, then the path
        // suffix.
        _stmt.bindString(_argIndex, nameStr);
        _argIndex = 2;
        _stmt.bindString(_argIndex, draftPath);
        try {
          db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateNameStr.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Sets a new cover asset on every matching draft and marks it as having a cover.
   */
  @Override
  public Object updateCover(final String draftPath, final String assetUrl,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateCover.acquire();
        int _argIndex = 1;
        // assetUrl fills the SET placeholder and draftPath fills the WHERE placeholder.
        _stmt.bindString(_argIndex, assetUrl);
        _argIndex = 2;
        _stmt.bindString(_argIndex, draftPath);
        try {
          db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateCover.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Clears the whole table in one transaction; the statement has no arguments to bind.
   */
  @Override
  public Object deleteAll(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        try {
          db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Lists every draft, largest saveTime first; an empty table gives an empty list, not null.
   */
  @Override
  public Object queryAll(final Continuation<? super List<DraftVideoEntity>> $completion) {
    final String _sql = "SELECT * FROM draft_video ORDER BY saveTime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The cancellation signal lets a cancelled coroutine stop the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false marks a plain read, so no transaction is opened around the query.
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<List<DraftVideoEntity>>() {
      @Override
      public List<DraftVideoEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          // Column indexes are looked up once by name before the loop, and a missing column throws
          // instead of reading a wrong slot.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfAssetUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "assetUrl");
          final int _cursorIndexOfClips = CursorUtil.getColumnIndexOrThrow(_cursor, "clips");
          final int _cursorIndexOfDraftPath = CursorUtil.getColumnIndexOrThrow(_cursor, "draftPath");
          final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfEditMode = CursorUtil.getColumnIndexOrThrow(_cursor, "editMode");
          final int _cursorIndexOfIsSetCover = CursorUtil.getColumnIndexOrThrow(_cursor, "isSetCover");
          final int _cursorIndexOfNameStr = CursorUtil.getColumnIndexOrThrow(_cursor, "nameStr");
          final int _cursorIndexOfSaveTime = CursorUtil.getColumnIndexOrThrow(_cursor, "saveTime");
          // Sized from the row count so the list does not grow while rows are added.
          final List<DraftVideoEntity> _result = new ArrayList<DraftVideoEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final DraftVideoEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpAssetUrl;
            _tmpAssetUrl = _cursor.getString(_cursorIndexOfAssetUrl);
            final int _tmpClips;
            _tmpClips = _cursor.getInt(_cursorIndexOfClips);
            final String _tmpDraftPath;
            _tmpDraftPath = _cursor.getString(_cursorIndexOfDraftPath);
            final float _tmpDuration;
            // duration is bound as a double on insert but read back as a float, so values beyond
            // float precision come back rounded.
            _tmpDuration = _cursor.getFloat(_cursorIndexOfDuration);
            final int _tmpEditMode;
            _tmpEditMode = _cursor.getInt(_cursorIndexOfEditMode);
            final boolean _tmpIsSetCover;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsSetCover);
            _tmpIsSetCover = _tmp != 0;
            final String _tmpNameStr;
            _tmpNameStr = _cursor.getString(_cursorIndexOfNameStr);
            final long _tmpSaveTime;
            _tmpSaveTime = _cursor.getLong(_cursorIndexOfSaveTime);
            _item = new DraftVideoEntity(_tmpId,_tmpAssetUrl,_tmpClips,_tmpDraftPath,_tmpDuration,_tmpEditMode,_tmpIsSetCover,_tmpNameStr,_tmpSaveTime);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // Returns the pooled query for reuse; it must not be touched after this point.
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Pages through drafts newest first. For example, limit 20 with offset 40 returns the 41st to
   * 60th rows, or fewer near the end.
   */
  @Override
  public Object queryWithLimit(final int limit, final int offset,
      final Continuation<? super List<DraftVideoEntity>> $completion) {
    final String _sql = "SELECT * FROM draft_video ORDER BY saveTime DESC LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // Both values are bound as SQL parameters in the order LIMIT then OFFSET. In SQLite a negative
    // LIMIT means no upper bound.
    _statement.bindLong(_argIndex, limit);
    _argIndex = 2;
    _statement.bindLong(_argIndex, offset);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<List<DraftVideoEntity>>() {
      @Override
      public List<DraftVideoEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfAssetUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "assetUrl");
          final int _cursorIndexOfClips = CursorUtil.getColumnIndexOrThrow(_cursor, "clips");
          final int _cursorIndexOfDraftPath = CursorUtil.getColumnIndexOrThrow(_cursor, "draftPath");
          final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfEditMode = CursorUtil.getColumnIndexOrThrow(_cursor, "editMode");
          final int _cursorIndexOfIsSetCover = CursorUtil.getColumnIndexOrThrow(_cursor, "isSetCover");
          final int _cursorIndexOfNameStr = CursorUtil.getColumnIndexOrThrow(_cursor, "nameStr");
          final int _cursorIndexOfSaveTime = CursorUtil.getColumnIndexOrThrow(_cursor, "saveTime");
          // Same row mapping as queryAll; only the query text and its two bound values differ.
          final List<DraftVideoEntity> _result = new ArrayList<DraftVideoEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final DraftVideoEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpAssetUrl;
            _tmpAssetUrl = _cursor.getString(_cursorIndexOfAssetUrl);
            final int _tmpClips;
            _tmpClips = _cursor.getInt(_cursorIndexOfClips);
            final String _tmpDraftPath;
            _tmpDraftPath = _cursor.getString(_cursorIndexOfDraftPath);
            final float _tmpDuration;
            _tmpDuration = _cursor.getFloat(_cursorIndexOfDuration);
            final int _tmpEditMode;
            _tmpEditMode = _cursor.getInt(_cursorIndexOfEditMode);
            final boolean _tmpIsSetCover;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsSetCover);
            _tmpIsSetCover = _tmp != 0;
            final String _tmpNameStr;
            _tmpNameStr = _cursor.getString(_cursorIndexOfNameStr);
            final long _tmpSaveTime;
            _tmpSaveTime = _cursor.getLong(_cursorIndexOfSaveTime);
            _item = new DraftVideoEntity(_tmpId,_tmpAssetUrl,_tmpClips,_tmpDraftPath,_tmpDuration,_tmpEditMode,_tmpIsSetCover,_tmpNameStr,_tmpSaveTime);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Finds one draft by path suffix. When several rows match, the one with the largest saveTime
   * wins.
   */
  @Override
  public Object findByDraftPath(final String draftPath,
      final Continuation<? super DraftVideoEntity> $completion) {
    final String _sql = "SELECT * FROM draft_video WHERE draftPath LIKE '%' || ? ORDER BY saveTime DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Bound at acquire time, before the callable runs, so the query object carries its argument
    // into the background call.
    _statement.bindString(_argIndex, draftPath);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<DraftVideoEntity>() {
      @Override
      public DraftVideoEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfAssetUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "assetUrl");
          final int _cursorIndexOfClips = CursorUtil.getColumnIndexOrThrow(_cursor, "clips");
          final int _cursorIndexOfDraftPath = CursorUtil.getColumnIndexOrThrow(_cursor, "draftPath");
          final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfEditMode = CursorUtil.getColumnIndexOrThrow(_cursor, "editMode");
          final int _cursorIndexOfIsSetCover = CursorUtil.getColumnIndexOrThrow(_cursor, "isSetCover");
          final int _cursorIndexOfNameStr = CursorUtil.getColumnIndexOrThrow(_cursor, "nameStr");
          final int _cursorIndexOfSaveTime = CursorUtil.getColumnIndexOrThrow(_cursor, "saveTime");
          final DraftVideoEntity _result;
          // Only the first row is read, since LIMIT 1 already keeps at most one.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpAssetUrl;
            _tmpAssetUrl = _cursor.getString(_cursorIndexOfAssetUrl);
            final int _tmpClips;
            _tmpClips = _cursor.getInt(_cursorIndexOfClips);
            final String _tmpDraftPath;
            _tmpDraftPath = _cursor.getString(_cursorIndexOfDraftPath);
            final float _tmpDuration;
            _tmpDuration = _cursor.getFloat(_cursorIndexOfDuration);
            final int _tmpEditMode;
            _tmpEditMode = _cursor.getInt(_cursorIndexOfEditMode);
            final boolean _tmpIsSetCover;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsSetCover);
            _tmpIsSetCover = _tmp != 0;
            final String _tmpNameStr;
            _tmpNameStr = _cursor.getString(_cursorIndexOfNameStr);
            final long _tmpSaveTime;
            _tmpSaveTime = _cursor.getLong(_cursorIndexOfSaveTime);
            _result = new DraftVideoEntity(_tmpId,_tmpAssetUrl,_tmpClips,_tmpDraftPath,_tmpDuration,_tmpEditMode,_tmpIsSetCover,_tmpNameStr,_tmpSaveTime);
          } else {
            // No matching row gives null, so callers must handle a missing draft.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Returns how many drafts end with draftPath, not a yes or no; 0 means none. Two matching drafts
   * give 2.
   */
  @Override
  public Object isExistDraftPath(final String draftPath,
      final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM draft_video WHERE draftPath LIKE '%' || ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, draftPath);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final Integer _result;
          if (_cursor.moveToFirst()) {
            final int _tmp;
            // COUNT(*) yields a single unnamed column, so it is read by position 0.
            _tmp = _cursor.getInt(0);
            _result = _tmp;
          } else {
            // Fallback for a cursor with no row; an aggregate COUNT normally yields exactly one
            // row.
            _result = 0;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Every column maps to a primitive or String, so no type converters are needed and the list is
   * empty.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
