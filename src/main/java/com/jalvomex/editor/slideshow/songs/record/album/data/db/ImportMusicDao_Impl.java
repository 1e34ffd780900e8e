/*
 * Records imported music files in SQLite through Room. insert adds a new row and fails on a key
 * clash instead of replacing the old row. Rows can be removed by id or by file path, and queryAll
 * lists all rows, newest createTime first. Every write is a suspend call that runs its statement
 * inside an explicit transaction. The read is a cancellable query without a transaction. The
 * insert adapter and both delete statements are created once and shared by all calls on this DAO.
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
 * Room DAO implementation for the import_music table, newest first.
 */
@SuppressWarnings("unchecked")
public final class ImportMusicDao_Impl implements ImportMusicDao {
  private final RoomDatabase db;

  /**
   * Compiled once and reused; holds the insert SQL and binds the five entity fields.
   */
  private final EntityInsertionAdapter<ImportMusicEntity> __insertionAdapterOfImportMusicEntity;

  /**
   * Reusable DELETE keyed by id; each use is acquire, bind, run, then release.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  /**
   * Reusable DELETE keyed by file path, handled the same way as the id delete.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByFilePath;

  public ImportMusicDao_Impl(final RoomDatabase __db) {
    this.db = __db;
    this.__insertionAdapterOfImportMusicEntity = new EntityInsertionAdapter<ImportMusicEntity>(__db) {
      @Override
      protected String createQuery() {
        // OR ABORT makes a clash on a unique or primary key throw a constraint exception, and the
        // surrounding transaction then rolls back, so an existing row is never overwritten. nullif
        // turns an id of 0 into NULL when it is stored.
        return "INSERT OR ABORT INTO `import_music` (`id`,`name`,`filePath`,`duration`,`createTime`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement,
          final ImportMusicEntity entity) {
        // Positions 1 to 5 follow the column list in the SQL, and both must change together.
        statement.bindLong(1, entity.getId());
        // bindString refuses null, so name and filePath must be set before inserting.
        statement.bindString(2, entity.getName());
        statement.bindString(3, entity.getFilePath());
        // duration is bound as a double from a float field and read back with getFloat.
        statement.bindDouble(4, entity.getDuration());
        statement.bindLong(5, entity.getCreateTime());
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM import_music WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByFilePath = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM import_music WHERE filePath = ?";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final ImportMusicEntity entity,
      final Continuation<? super Long> $completion) {
    // Java sees this suspend function as returning Object, and the Long arrives through
    // $completion. The true flag runs the call as a write.
    return CoroutinesRoom.execute(db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        db.beginTransaction();
        try {
          // The result is the rowid of the inserted row. On a conflict the insert throws before
          // this line completes.
          final long _result = __insertionAdapterOfImportMusicEntity.insertAndReturnId(entity);
          // Skipped when the insert throws, so endTransaction in finally rolls back instead of
          // committing.
          db.setTransactionSuccessful();
          return _result;
        } finally {
          db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteById(final long id,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The id is bound after acquire, and the outer finally releases the statement even if the
        // transaction fails.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        try {
          db.beginTransaction();
          try {
            // The deleted-row count is discarded, so an id with no row is silently a no-op.
            _stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteById.release(_stmt);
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
        // Same acquire, bind, release pattern as deleteById, with the path bound as a string.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByFilePath.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, filePath);
        try {
          db.beginTransaction();
          try {
            // Removes every row whose filePath matches, so two imports of one file both disappear.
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
  public Object queryAll(final Continuation<? super List<ImportMusicEntity>> $completion) {
    final String _sql = "SELECT * FROM import_music ORDER BY createTime DESC";
    // The query has no arguments and is released in the callable's finally, once mapping is done.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Cancelling the awaiting coroutine fires this signal and can interrupt the query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false keeps this a plain read, without a transaction.
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<List<ImportMusicEntity>>() {
      @Override
      public List<ImportMusicEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          // Indexes are resolved once, and getColumnIndexOrThrow fails at once if a column is
          // missing.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
          final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
          // Capacity is the row count; an empty table returns an empty list, not null.
          final List<ImportMusicEntity> _result = new ArrayList<ImportMusicEntity>(_cursor.getCount());
          // Order is createTime descending: rows created at 10, 30 and 20 come back as 30, 20, 10.
          while (_cursor.moveToNext()) {
            final ImportMusicEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpFilePath;
            _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
            final float _tmpDuration;
            _tmpDuration = _cursor.getFloat(_cursorIndexOfDuration);
            final long _tmpCreateTime;
            _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
            _item = new ImportMusicEntity(_tmpId,_tmpName,_tmpFilePath,_tmpDuration,_tmpCreateTime);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing the cursor and releasing the query happen whether mapping succeeded or threw.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * No type converters are required, since all fields are long, float or String.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
