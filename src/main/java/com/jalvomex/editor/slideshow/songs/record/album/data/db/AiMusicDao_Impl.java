/*
 * Stores and reads AiMusicEntity rows in the ai_music table for coroutine callers. Every write
 * goes through CoroutinesRoom.execute with inTransaction set to true, opens its own transaction,
 * and gives any pooled SharedSQLiteStatement back in a finally block so the next call can reuse
 * it. Reads bind a RoomSQLiteQuery before dispatch and turn rows into entities through
 * __entityFromCursor, which finds columns by name, so the column order of SELECT * does not
 * matter. queryAllFlow re-runs whenever ai_music is invalidated, so writes made through this class
 * push fresh lists to its collectors. netWorkStatus is a plain integer: the SQL here shields rows
 * at 1 from the error updates and moves rows at 2 to 0.
 */
package com.jalvomex.editor.slideshow.songs.record.album.data.db;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Written by hand in the style of Room's generated code (AppDatabase_Impl instantiates it; the
 * project has no annotation processor). SQL and columns follow AiMusicDao and the ai_music table
 * that AppDatabase_Impl creates.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AiMusicDao_Impl implements AiMusicDao {
  // Database that every statement is compiled against; its transactions wrap each write below.
  private final RoomDatabase __db;

  // Builds and binds the full-row insert used by insert(); it compiles its statement once and
  // reuses it.
  private final EntityInsertionAdapter<AiMusicEntity> __insertionAdapterOfAiMusicEntity;

  // Deletes a row matched only by the entity's id; the other fields are ignored.
  private final EntityDeletionOrUpdateAdapter<AiMusicEntity> __deletionAdapterOfAiMusicEntity;

  // Rewrites every column of the row whose id equals the entity's id.
  private final EntityDeletionOrUpdateAdapter<AiMusicEntity> __updateAdapterOfAiMusicEntity;
  // Each SharedSQLiteStatement below is compiled once and lent out by acquire()/release(), so
  // calls reuse one compiled statement instead of preparing new SQL each time.
  private final SharedSQLiteStatement __preparedStmtOfUpdateStatus;
  private final SharedSQLiteStatement __preparedStmtOfUpdateStatusOnHttpError;
  private final SharedSQLiteStatement __preparedStmtOfUpdateStatusOnNonHttpError;
  private final SharedSQLiteStatement __preparedStmtOfUpdateTitle;
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;
  private final SharedSQLiteStatement __preparedStmtOfUpdateMckId;
  private final SharedSQLiteStatement __preparedStmtOfResetProcessingToFailed;
  private final SharedSQLiteStatement __preparedStmtOfMarkAsViewed;
  public AiMusicDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // The insert adapter's SQL and its bind order must list the same 15 columns in the same order,
    // or values land in the wrong columns.
    this.__insertionAdapterOfAiMusicEntity = new EntityInsertionAdapter<AiMusicEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR REPLACE means a row with the same id is overwritten, not rejected. nullif(?, 0) turns
        // an id of 0 into NULL, so SQLite picks a fresh rowid: an entity with id 0 gets a new id
        // such as 7, while an entity with id 5 replaces row 5.
        return "INSERT OR REPLACE INTO `ai_music` (`id`,`ownId`,`generateType`,`songStyle`,`lyricsStr`,`requestType`,`mckId`,`netWorkStatus`,`isClickSeeIt`,`musicTitle`,`musicImage`,`musicUrl`,`musicUrlAlt`,`musicLocalPath`,`createTime`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final AiMusicEntity entity) {
        // Parameter positions 1 to 15 follow the column list above. Strings go through bindString,
        // which rejects null on Android, so every string field must be non-null.
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getOwnId());
        statement.bindLong(3, entity.getGenerateType());
        statement.bindString(4, entity.getSongStyle());
        statement.bindString(5, entity.getLyricsStr());
        statement.bindLong(6, entity.getRequestType());
        statement.bindString(7, entity.getMckId());
        statement.bindLong(8, entity.getNetWorkStatus());
        // The boolean is stored as 1 or 0; __entityFromCursor reads any non-zero value back as
        // true.
        final int _tmp = entity.isClickSeeIt() ? 1 : 0;
        statement.bindLong(9, _tmp);
        statement.bindString(10, entity.getMusicTitle());
        statement.bindString(11, entity.getMusicImage());
        statement.bindString(12, entity.getMusicUrl());
        statement.bindString(13, entity.getMusicUrlAlt());
        statement.bindString(14, entity.getMusicLocalPath());
        statement.bindLong(15, entity.getCreateTime());
      }
    };
    this.__deletionAdapterOfAiMusicEntity = new EntityDeletionOrUpdateAdapter<AiMusicEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "DELETE FROM `ai_music` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final AiMusicEntity entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    // OR ABORT makes a constraint conflict fail the statement, and the caller's transaction then
    // rolls back.
    this.__updateAdapterOfAiMusicEntity = new EntityDeletionOrUpdateAdapter<AiMusicEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "UPDATE OR ABORT `ai_music` SET `id` = ?,`ownId` = ?,`generateType` = ?,`songStyle` = ?,`lyricsStr` = ?,`requestType` = ?,`mckId` = ?,`netWorkStatus` = ?,`isClickSeeIt` = ?,`musicTitle` = ?,`musicImage` = ?,`musicUrl` = ?,`musicUrlAlt` = ?,`musicLocalPath` = ?,`createTime` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final AiMusicEntity entity) {
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getOwnId());
        statement.bindLong(3, entity.getGenerateType());
        statement.bindString(4, entity.getSongStyle());
        statement.bindString(5, entity.getLyricsStr());
        statement.bindLong(6, entity.getRequestType());
        statement.bindString(7, entity.getMckId());
        statement.bindLong(8, entity.getNetWorkStatus());
        final int _tmp = entity.isClickSeeIt() ? 1 : 0;
        statement.bindLong(9, _tmp);
        statement.bindString(10, entity.getMusicTitle());
        statement.bindString(11, entity.getMusicImage());
        statement.bindString(12, entity.getMusicUrl());
        statement.bindString(13, entity.getMusicUrlAlt());
        statement.bindString(14, entity.getMusicLocalPath());
        statement.bindLong(15, entity.getCreateTime());
        // Parameter 16 is the WHERE key. It takes the same id as parameter 1, so the row is found
        // by its current id and its id stays the same.
        statement.bindLong(16, entity.getId());
      }
    };
    // Sets the status with no condition, including over a row that is already at 1.
    this.__preparedStmtOfUpdateStatus = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE ai_music SET netWorkStatus = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateStatusOnHttpError = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The guard netWorkStatus != 1 keeps a row at 1 unchanged: if row 4 is at 1, calling with
        // status 3 changes 0 rows, but if row 4 is at 2 it becomes 3.
        final String _query = "UPDATE ai_music SET netWorkStatus = ? WHERE id = ? AND netWorkStatus != 1";
        return _query;
      }
    };
    // Same SQL as the HTTP-error statement, kept as a separate pooled statement so the two methods
    // never share one bound instance.
    this.__preparedStmtOfUpdateStatusOnNonHttpError = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE ai_music SET netWorkStatus = ? WHERE id = ? AND netWorkStatus != 1";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateTitle = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE ai_music SET musicTitle = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM ai_music WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateMckId = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE ai_music SET mckId = ? WHERE id = ?";
        return _query;
      }
    };
    // Takes no parameters and moves every row at status 2 to status 0 in one statement.
    this.__preparedStmtOfResetProcessingToFailed = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE ai_music SET netWorkStatus = 0 WHERE netWorkStatus = 2";
        return _query;
      }
    };
    // Sets the flag that hasNewSuccessItems reads, so this row stops counting there.
    this.__preparedStmtOfMarkAsViewed = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE ai_music SET isClickSeeIt = 1 WHERE id = ?";
        return _query;
      }
    };
  }

  // Returns the row id that SQLite assigned or replaced. With inTransaction true, Room runs the
  // callable on its transaction executor, not on the caller's thread.
  @Override
  public Object insert(final AiMusicEntity entity, final Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        // If insertAndReturnId throws, setTransactionSuccessful is skipped and endTransaction
        // rolls the insert back before the exception reaches the coroutine.
        __db.beginTransaction();
        try {
          final Long _result = __insertionAdapterOfAiMusicEntity.insertAndReturnId(entity);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Deleting an entity whose id has no row changes nothing and raises no error, because the
  // affected-row count from handle is discarded.
  @Override
  public Object delete(final AiMusicEntity entity, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __deletionAdapterOfAiMusicEntity.handle(entity);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // An entity whose id has no row updates nothing. This never inserts, so new rows must go through
  // insert.
  @Override
  public Object update(final AiMusicEntity entity, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfAiMusicEntity.handle(entity);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Each single-statement write below follows one pattern: acquire the shared statement, bind it,
  // run it inside a transaction, then release it.
  @Override
  public Object updateStatus(final long id, final int status, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The statement is bound before the transaction opens. The outer finally releases it even
        // when executeUpdateDelete throws, so the pooled statement is never held.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStatus.acquire();
        _stmt.bindLong(1, status);
        _stmt.bindLong(2, id);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateStatus.release(_stmt);
        }
      }
    }, $completion);
  }

  // Stores the given code only on rows not already at status 1, so a late error report cannot
  // overwrite that state.
  @Override
  public Object updateStatusOnHttpError(final long id, final int statusHttpError, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStatusOnHttpError.acquire();
        _stmt.bindLong(1, statusHttpError);
        _stmt.bindLong(2, id);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateStatusOnHttpError.release(_stmt);
        }
      }
    }, $completion);
  }

  // Behaves exactly like updateStatusOnHttpError, because both statements run the same SQL; only
  // the caller's choice of status code differs.
  @Override
  public Object updateStatusOnNonHttpError(final long id, final int statusNonHttpFail, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStatusOnNonHttpError.acquire();
        _stmt.bindLong(1, statusNonHttpFail);
        _stmt.bindLong(2, id);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateStatusOnNonHttpError.release(_stmt);
        }
      }
    }, $completion);
  }

  // Renames one row by id. newTitle goes through bindString, so it must not be null.
  @Override
  public Object updateTitle(final long id, final String newTitle, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateTitle.acquire();
        _stmt.bindString(1, newTitle);
        _stmt.bindLong(2, id);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateTitle.release(_stmt);
        }
      }
    }, $completion);
  }

  // Deletes by key alone, so the caller does not need a loaded entity the way delete() does.
  @Override
  public Object deleteById(final long id, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
        _stmt.bindLong(1, id);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteById.release(_stmt);
        }
      }
    }, $completion);
  }

  // Replaces only the mckId column, leaving status and the other columns as they are.
  @Override
  public Object updateMckId(final long id, final String mckId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMckId.acquire();
        _stmt.bindString(1, mckId);
        _stmt.bindLong(2, id);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateMckId.release(_stmt);
        }
      }
    }, $completion);
  }

  // Nothing is bound here, because the SQL fixes both the old status (2) and the new one (0) and
  // covers every row in the table.
  @Override
  public Object resetProcessingToFailed(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfResetProcessingToFailed.acquire();

        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfResetProcessingToFailed.release(_stmt);
        }
      }
    }, $completion);
  }

  // Idempotent: calling it again on a row already marked writes the same 1 again.
  @Override
  public Object markAsViewed(final long id, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfMarkAsViewed.acquire();
        _stmt.bindLong(1, id);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfMarkAsViewed.release(_stmt);
        }
      }
    }, $completion);
  }

  // The SQL is built fresh on each call, because the number of placeholders depends on the list
  // size: ids [3, 8, 9] give DELETE FROM ai_music WHERE id IN (?,?,?), with 3, 8 and 9 bound to
  // positions 1 to 3.
  @Override
  public Object deleteByIds(final List<Long> ids, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM ai_music WHERE id IN (");
        StringUtil.appendPlaceholders(_stringBuilder, ids.size());
        _stringBuilder.append(")");
        // Compiled directly and not drawn from a shared statement pool, since its text changes
        // with the list length.
        final SupportSQLiteStatement _stmt = __db.compileStatement(_stringBuilder.toString());
        int _argIndex = 1;
        for (long _item : ids) {
          _stmt.bindLong(_argIndex, _item);
          _argIndex++;
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // The query is acquired and bound on the caller's side, then run off the transaction executor
  // (inTransaction false). The cancellation signal lets coroutine cancellation interrupt the
  // query.
  @Override
  public Object queryById(final long id, final Continuation<? super AiMusicEntity> $completion) {
    final String _sql = "SELECT * FROM ai_music WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, id);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<AiMusicEntity>() {
      @Override
      @Nullable
      public AiMusicEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Returns null when no row has this id; the cursor is never read past its first row.
          return _cursor.moveToFirst() ? __entityFromCursor(_cursor) : null;
        } finally {
          _cursor.close();
          // The cursor is closed first, and then the query object goes back to Room's pool, where
          // it must not be used again.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Unlike the one-shot reads, this acquires the query once and reuses it on every re-run of the
  // Flow, so it is not released after each call.
  @Override
  public Flow<List<AiMusicEntity>> queryAllFlow() {
    final String _sql = "SELECT * FROM ai_music ORDER BY createTime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Room watches the ai_music table and re-runs call() after every write to it, emitting a whole
    // new list ordered newest createTime first.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"ai_music"}, new Callable<List<AiMusicEntity>>() {
      @Override
      @NonNull
      public List<AiMusicEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return __listFromCursor(_cursor);
        } finally {
          _cursor.close();
        }
      }

      // The shared query is released only when the callable is finalized, because the Flow may run
      // it any number of times before then.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // One-shot form of queryAllFlow with the same ordering: newest createTime first, and an empty
  // list when the table is empty.
  @Override
  public Object queryAll(final Continuation<? super List<AiMusicEntity>> $completion) {
    final String _sql = "SELECT * FROM ai_music ORDER BY createTime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<AiMusicEntity>>() {
      @Override
      @NonNull
      public List<AiMusicEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return __listFromCursor(_cursor);
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Tests whether any row has netWorkStatus 1 while isClickSeeIt is still 0. markAsViewed clears a
  // row from this test, and the status updates can add one.
  @Override
  public Object hasNewSuccessItems(final Continuation<? super Boolean> $completion) {
    final String _sql = "SELECT EXISTS(SELECT 1 FROM ai_music WHERE netWorkStatus = 1 AND isClickSeeIt = 0)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Boolean>() {
      @Override
      @NonNull
      public Boolean call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // EXISTS always yields one row holding 0 or 1. The moveToFirst check still makes an
          // empty cursor count as false.
          return _cursor.moveToFirst() && _cursor.getInt(0) != 0;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Starts from the cursor's initial position before the first row, so moveToNext visits every row
  // once; an empty cursor returns an empty list sized 0.
  private static List<AiMusicEntity> __listFromCursor(@NonNull final Cursor _cursor) {
    final List<AiMusicEntity> _result = new ArrayList<AiMusicEntity>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      _result.add(__entityFromCursor(_cursor));
    }
    return _result;
  }

  // Column indexes are looked up by name on every row. A missing column makes
  // getColumnIndexOrThrow throw instead of reading the wrong value.
  private static AiMusicEntity __entityFromCursor(@NonNull final Cursor _cursor) {
    final long _tmpId = _cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "id"));
    final String _tmpOwnId = _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "ownId"));
    final int _tmpGenerateType = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "generateType"));
    final String _tmpSongStyle = _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "songStyle"));
    final String _tmpLyricsStr = _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "lyricsStr"));
    final int _tmpRequestType = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "requestType"));
    final String _tmpMckId = _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "mckId"));
    final int _tmpNetWorkStatus = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "netWorkStatus"));
    // Any non-zero stored value counts as true, mirroring the 1/0 written by the adapters.
    final boolean _tmpIsClickSeeIt = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "isClickSeeIt")) != 0;
    final String _tmpMusicTitle = _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "musicTitle"));
    final String _tmpMusicImage = _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "musicImage"));
    final String _tmpMusicUrl = _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "musicUrl"));
    final String _tmpMusicUrlAlt = _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "musicUrlAlt"));
    final String _tmpMusicLocalPath = _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "musicLocalPath"));
    final long _tmpCreateTime = _cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "createTime"));
    // Arguments must follow the entity constructor's parameter order, which matches the insert
    // column list.
    return new AiMusicEntity(_tmpId,_tmpOwnId,_tmpGenerateType,_tmpSongStyle,_tmpLyricsStr,_tmpRequestType,_tmpMckId,_tmpNetWorkStatus,_tmpIsClickSeeIt,_tmpMusicTitle,_tmpMusicImage,_tmpMusicUrl,_tmpMusicUrlAlt,_tmpMusicLocalPath,_tmpCreateTime);
  }

  // Empty because every column maps straight to a long, int, String or 0/1 boolean, so no type
  // converters are needed.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
