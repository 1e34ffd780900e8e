/*
 * Stores and reads ExportVideoEntity rows in the export_video table. Rows are keyed by id but
 * mostly looked up by assetUrl. Writes run through CoroutinesRoom.execute inside a transaction,
 * using statements compiled once and released in finally blocks. Reads bind their query before
 * dispatch, resolve column indexes once per cursor, and map rows in place. Paging uses
 * LIMIT/OFFSET over saveTime order. No method here returns a Flow, so callers see changes only by
 * querying again.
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
 * Room DAO implementation for the export_video table, newest saveTime first.
 */
@SuppressWarnings("unchecked")
public final class ExportVideoDao_Impl implements ExportVideoDao {
  /**
   * Database behind every statement and transaction in this class.
   */
  private final RoomDatabase db;

  /**
   * Insert adapter; its statement is compiled once and reused by every insert call.
   */
  private final EntityInsertionAdapter<ExportVideoEntity> __insertionAdapterOfExportVideoEntity;

  /**
   * Shared rename statement; it matches rows by assetUrl, not by id.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateNameStr;

  /**
   * Shared delete statement that removes every row carrying a given assetUrl.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByAssetUrl;

  /**
   * Shared statement that clears the whole table.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public ExportVideoDao_Impl(final RoomDatabase __db) {
    this.db = __db;
    // OR ABORT makes an insert that reuses an existing id fail with a constraint exception rather
    // than replace the row. As in the other insert, nullif(?, 0) lets an id of 0 take a new rowid.
    this.__insertionAdapterOfExportVideoEntity = new EntityInsertionAdapter<ExportVideoEntity>(__db) {
      @Override
      protected String createQuery() {
        return "INSERT OR ABORT INTO `export_video` (`id`,`assetUrl`,`editMode`,`nameStr`,`recordRepair`,`saveTime`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement,
          final ExportVideoEntity entity) {
        // Bind positions 1 to 6 must follow the column list in createQuery. The two strings go
        // through bindString, which rejects null.
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getAssetUrl());
        statement.bindLong(3, entity.getEditMode());
        statement.bindString(4, entity.getNameStr());
        // recordRepair is stored as an integer, and queryIsRecord filters on it with 1 or 0.
        statement.bindLong(5, entity.getRecordRepair());
        statement.bindLong(6, entity.getSaveTime());
      }
    };
    this.__preparedStmtOfUpdateNameStr = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE export_video SET nameStr = ? WHERE assetUrl = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByAssetUrl = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM export_video WHERE assetUrl = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM export_video";
        return _query;
      }
    };
  }

  /**
   * Resolves to the new row's id. A constraint failure propagates through the coroutine after the
   * transaction is rolled back.
   */
  @Override
  public Object insert(final ExportVideoEntity entity,
      final Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        db.beginTransaction();
        try {
          // The primitive id is boxed to Long on return, so the Callable's type matches.
          final long _result = __insertionAdapterOfExportVideoEntity.insertAndReturnId(entity);
          db.setTransactionSuccessful();
          return _result;
        } finally {
          db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Renames every row whose assetUrl matches, not only the first one; with no match, nothing
   * changes.
   */
  @Override
  public Object updateNameStr(final String assetUrl, final String nameStr,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateNameStr.acquire();
        int _argIndex = 1;
        // nameStr binds to the first placeholder (SET), and assetUrl to the second (WHERE), the
        // reverse of the method's parameter order.
        _stmt.bindString(_argIndex, nameStr);
        _argIndex = 2;
        _stmt.bindString(_argIndex, assetUrl);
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
   * Removes every row with this assetUrl; an unknown URL deletes nothing and raises no error.
   */
  @Override
  public Object deleteByAssetUrl(final String assetUrl,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByAssetUrl.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, assetUrl);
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
          __preparedStmtOfDeleteByAssetUrl.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Nothing is bound: the statement clears every row of export_video in one transaction.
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
   * Resolves to a row count, not a boolean: two rows sharing one URL give 2, and no match gives 0,
   * so callers should test for a value greater than 0.
   */
  @Override
  public Object isExistAssetUrl(final String assetUrl,
      final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM export_video WHERE assetUrl = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, assetUrl);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final Integer _result;
          // COUNT(*) always returns exactly one row, so the else branch returning 0 is only a
          // fallback.
          if (_cursor.moveToFirst()) {
            final int _tmp;
            _tmp = _cursor.getInt(0);
            _result = _tmp;
          } else {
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
   * LIMIT 1 with no ORDER BY means that when several rows share the URL, SQLite decides which one
   * comes back.
   */
  @Override
  public Object findByAssetUrl(final String assetUrl,
      final Continuation<? super ExportVideoEntity> $completion) {
    final String _sql = "SELECT * FROM export_video WHERE assetUrl = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, assetUrl);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<ExportVideoEntity>() {
      @Override
      public ExportVideoEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          // Column indexes are resolved once here, before any row is read.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfAssetUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "assetUrl");
          final int _cursorIndexOfEditMode = CursorUtil.getColumnIndexOrThrow(_cursor, "editMode");
          final int _cursorIndexOfNameStr = CursorUtil.getColumnIndexOrThrow(_cursor, "nameStr");
          final int _cursorIndexOfRecordRepair = CursorUtil.getColumnIndexOrThrow(_cursor, "recordRepair");
          final int _cursorIndexOfSaveTime = CursorUtil.getColumnIndexOrThrow(_cursor, "saveTime");
          final ExportVideoEntity _result;
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpAssetUrl;
            _tmpAssetUrl = _cursor.getString(_cursorIndexOfAssetUrl);
            final int _tmpEditMode;
            _tmpEditMode = _cursor.getInt(_cursorIndexOfEditMode);
            final String _tmpNameStr;
            _tmpNameStr = _cursor.getString(_cursorIndexOfNameStr);
            final int _tmpRecordRepair;
            _tmpRecordRepair = _cursor.getInt(_cursorIndexOfRecordRepair);
            final long _tmpSaveTime;
            _tmpSaveTime = _cursor.getLong(_cursorIndexOfSaveTime);
            _result = new ExportVideoEntity(_tmpId,_tmpAssetUrl,_tmpEditMode,_tmpNameStr,_tmpRecordRepair,_tmpSaveTime);
          } else {
            // Resolves to null when no row has this assetUrl.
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
   * Returns one page of rows whose recordRepair matches the flag, newest saveTime first. With
   * limit 20 and offset 40, for example, it returns rows 41 to 60 of that filtered order.
   */
  @Override
  public Object queryIsRecord(final boolean isRecord, final int limit, final int offset,
      final Continuation<? super List<ExportVideoEntity>> $completion) {
    final String _sql = "SELECT * FROM export_video WHERE recordRepair = ? ORDER BY saveTime DESC LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // true binds as 1 and false as 0, so a row whose recordRepair holds any other value matches
    // neither call.
    final int _tmp = isRecord ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    _statement.bindLong(_argIndex, limit);
    _argIndex = 3;
    _statement.bindLong(_argIndex, offset);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<List<ExportVideoEntity>>() {
      @Override
      public List<ExportVideoEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfAssetUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "assetUrl");
          final int _cursorIndexOfEditMode = CursorUtil.getColumnIndexOrThrow(_cursor, "editMode");
          final int _cursorIndexOfNameStr = CursorUtil.getColumnIndexOrThrow(_cursor, "nameStr");
          final int _cursorIndexOfRecordRepair = CursorUtil.getColumnIndexOrThrow(_cursor, "recordRepair");
          final int _cursorIndexOfSaveTime = CursorUtil.getColumnIndexOrThrow(_cursor, "saveTime");
          final List<ExportVideoEntity> _result = new ArrayList<ExportVideoEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ExportVideoEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpAssetUrl;
            _tmpAssetUrl = _cursor.getString(_cursorIndexOfAssetUrl);
            final int _tmpEditMode;
            _tmpEditMode = _cursor.getInt(_cursorIndexOfEditMode);
            final String _tmpNameStr;
            _tmpNameStr = _cursor.getString(_cursorIndexOfNameStr);
            final int _tmpRecordRepair;
            _tmpRecordRepair = _cursor.getInt(_cursorIndexOfRecordRepair);
            final long _tmpSaveTime;
            _tmpSaveTime = _cursor.getLong(_cursorIndexOfSaveTime);
            _item = new ExportVideoEntity(_tmpId,_tmpAssetUrl,_tmpEditMode,_tmpNameStr,_tmpRecordRepair,_tmpSaveTime);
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
   * Pages over all rows with no filter. offset counts the rows skipped, so page n of size limit
   * uses offset n × limit, counting pages from 0.
   */
  @Override
  public Object queryWithLimit(final int limit, final int offset,
      final Continuation<? super List<ExportVideoEntity>> $completion) {
    final String _sql = "SELECT * FROM export_video ORDER BY saveTime DESC LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, limit);
    _argIndex = 2;
    _statement.bindLong(_argIndex, offset);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<List<ExportVideoEntity>>() {
      @Override
      public List<ExportVideoEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfAssetUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "assetUrl");
          final int _cursorIndexOfEditMode = CursorUtil.getColumnIndexOrThrow(_cursor, "editMode");
          final int _cursorIndexOfNameStr = CursorUtil.getColumnIndexOrThrow(_cursor, "nameStr");
          final int _cursorIndexOfRecordRepair = CursorUtil.getColumnIndexOrThrow(_cursor, "recordRepair");
          final int _cursorIndexOfSaveTime = CursorUtil.getColumnIndexOrThrow(_cursor, "saveTime");
          final List<ExportVideoEntity> _result = new ArrayList<ExportVideoEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ExportVideoEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpAssetUrl;
            _tmpAssetUrl = _cursor.getString(_cursorIndexOfAssetUrl);
            final int _tmpEditMode;
            _tmpEditMode = _cursor.getInt(_cursorIndexOfEditMode);
            final String _tmpNameStr;
            _tmpNameStr = _cursor.getString(_cursorIndexOfNameStr);
            final int _tmpRecordRepair;
            _tmpRecordRepair = _cursor.getInt(_cursorIndexOfRecordRepair);
            final long _tmpSaveTime;
            _tmpSaveTime = _cursor.getLong(_cursorIndexOfSaveTime);
            _item = new ExportVideoEntity(_tmpId,_tmpAssetUrl,_tmpEditMode,_tmpNameStr,_tmpRecordRepair,_tmpSaveTime);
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
   * Unpaged read of the whole table, newest saveTime first; an empty table yields an empty list.
   */
  @Override
  public Object queryAll(
      final Continuation<? super List<ExportVideoEntity>> $completion) {
    final String _sql = "SELECT * FROM export_video ORDER BY saveTime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<List<ExportVideoEntity>>() {
      @Override
      public List<ExportVideoEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfAssetUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "assetUrl");
          final int _cursorIndexOfEditMode = CursorUtil.getColumnIndexOrThrow(_cursor, "editMode");
          final int _cursorIndexOfNameStr = CursorUtil.getColumnIndexOrThrow(_cursor, "nameStr");
          final int _cursorIndexOfRecordRepair = CursorUtil.getColumnIndexOrThrow(_cursor, "recordRepair");
          final int _cursorIndexOfSaveTime = CursorUtil.getColumnIndexOrThrow(_cursor, "saveTime");
          final List<ExportVideoEntity> _result = new ArrayList<ExportVideoEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ExportVideoEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpAssetUrl;
            _tmpAssetUrl = _cursor.getString(_cursorIndexOfAssetUrl);
            final int _tmpEditMode;
            _tmpEditMode = _cursor.getInt(_cursorIndexOfEditMode);
            final String _tmpNameStr;
            _tmpNameStr = _cursor.getString(_cursorIndexOfNameStr);
            final int _tmpRecordRepair;
            _tmpRecordRepair = _cursor.getInt(_cursorIndexOfRecordRepair);
            final long _tmpSaveTime;
            _tmpSaveTime = _cursor.getLong(_cursorIndexOfSaveTime);
            _item = new ExportVideoEntity(_tmpId,_tmpAssetUrl,_tmpEditMode,_tmpNameStr,_tmpRecordRepair,_tmpSaveTime);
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
   * Empty, since every column maps directly to a long, int or String.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
