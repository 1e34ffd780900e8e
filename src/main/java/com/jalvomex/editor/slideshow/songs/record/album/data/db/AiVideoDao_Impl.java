/*
 * Stores, changes and reads rows of the ai_video table through a Room database, mapping each row
 * to an AiVideoEntity of 27 columns. Write methods run through CoroutinesRoom inside a
 * transaction. They use either entity adapters that bind every column, or shared UPDATE and DELETE
 * statements that touch a few columns of the row keyed by id. Read methods either resume a
 * suspended caller with one result or return a Flow that re-runs its query whenever Room reports a
 * change to ai_video. Adapters and fixed-text statements are built once in the constructor and
 * reused by every call, while queries and the variable-length delete build their SQL on each call.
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
 * Unchecked and deprecation warnings are suppressed for the whole class. Each suspend method of
 * the interface appears here as a method that takes a Continuation and returns Object. Each one
 * hands its work to CoroutinesRoom, so the caller's coroutine suspends until the database work
 * finishes and then resumes with the result.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AiVideoDao_Impl implements AiVideoDao {
  // Every adapter, shared statement and query in this class runs against this one database. It
  // also supplies the transactions used by the write methods and the change tracking that the Flow
  // queries depend on.
  private final RoomDatabase __db;

  // Binds all 27 columns of an entity for an insert-or-replace, and is used only by insert.
  private final EntityInsertionAdapter<AiVideoEntity> __insertionAdapterOfAiVideoEntity;

  // Deletes one row matched on the entity's id alone, and is used only by delete.
  private final EntityDeletionOrUpdateAdapter<AiVideoEntity> __deletionAdapterOfAiVideoEntity;

  // Rewrites every column of the row whose id equals the entity's id, and is used only by update.
  private final EntityDeletionOrUpdateAdapter<AiVideoEntity> __updateAdapterOfAiVideoEntity;

  // Each shared statement below wraps one fixed SQL text that is handed out by acquire and must be
  // given back with release. Every method that uses one pairs acquire with release in a finally
  // block, so the statement is returned even when execution throws.
  private final SharedSQLiteStatement __preparedStmtOfUpdateMckId;

  private final SharedSQLiteStatement __preparedStmtOfUpdateResult;

  private final SharedSQLiteStatement __preparedStmtOfUpdateStatus;

  // Differs from the plain status update by also blanking mckId in the same statement, so both
  // columns change in one step.
  private final SharedSQLiteStatement __preparedStmtOfUpdateStatusAndClearMckId;

  // Blanks both mckId and resultDownloadUrl together with the status, all in one statement.
  private final SharedSQLiteStatement __preparedStmtOfUpdateStatusClearMckIdAndUrl;

  // This statement only clears isNew. No statement in this class sets isNew back to 1, so a row
  // regains isNew = 1 only through insert or update with an entity whose isNew is true.
  private final SharedSQLiteStatement __preparedStmtOfMarkAsViewed;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  // Creates every adapter and shared statement against the given database. Each anonymous subclass
  // only supplies its SQL text through createQuery and, for the entity adapters, its bind step. No
  // SQL runs during construction.
  public AiVideoDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // insertAndReturnId calls bind with the entity and then executes this text, so the SQL and the
    // bind positions below must stay in step.
    this.__insertionAdapterOfAiVideoEntity = new EntityInsertionAdapter<AiVideoEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif(?, 0) stores an id of 0 as NULL, and for an integer primary key that makes SQLite
        // assign a fresh rowid. Any other id is written as given, and OR REPLACE first removes an
        // existing row that conflicts on it. Example: id 0 inserts a new row; id 7 while row 7
        // exists replaces that row's contents entirely.
        return "INSERT OR REPLACE INTO `ai_video` (`id`,`fxMaterialId`,`mckId`,`netWorkStatus`,`resultDownloadUrl`,`resultVideoPath`,`uploadImagePath`,`uploadImagePaths`,`endFrameImgPath`,`videoWHRate`,`styleStr`,`platformId`,`categoryId`,`materialId`,`materialType`,`function`,`prompt`,`aspectRatio`,`comeInTypeFlag`,`textToVideoStyle`,`materialName`,`materialNameZh`,`hashStr`,`expendCount`,`coverImagePath`,`isNew`,`createTime`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final AiVideoEntity entity) {
        // Bind positions follow the column list of the INSERT text one for one. Adding, removing
        // or reordering a column means changing the SQL, these binds, the update adapter and the
        // cursor mapping in the readers together.
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getFxMaterialId());
        statement.bindString(3, entity.getMckId());
        statement.bindLong(4, entity.getNetWorkStatus());
        statement.bindString(5, entity.getResultDownloadUrl());
        statement.bindString(6, entity.getResultVideoPath());
        statement.bindString(7, entity.getUploadImagePath());
        statement.bindString(8, entity.getUploadImagePaths());
        statement.bindString(9, entity.getEndFrameImgPath());
        // videoWHRate is a float widened to double for binding. The readers use getFloat, so the
        // value is stored and read back at float precision.
        statement.bindDouble(10, entity.getVideoWHRate());
        statement.bindString(11, entity.getStyleStr());
        statement.bindString(12, entity.getPlatformId());
        statement.bindString(13, entity.getCategoryId());
        statement.bindString(14, entity.getMaterialId());
        statement.bindString(15, entity.getMaterialType());
        statement.bindString(16, entity.getFunction());
        statement.bindString(17, entity.getPrompt());
        statement.bindString(18, entity.getAspectRatio());
        statement.bindLong(19, entity.getComeInTypeFlag());
        statement.bindString(20, entity.getTextToVideoStyle());
        statement.bindString(21, entity.getMaterialName());
        statement.bindString(22, entity.getMaterialNameZh());
        statement.bindString(23, entity.getHashStr());
        statement.bindLong(24, entity.getExpendCount());
        statement.bindString(25, entity.getCoverImagePath());
        // SQLite has no boolean type, so isNew is stored as 1 or 0. The readers turn any nonzero
        // value back into true.
        final int _tmp = entity.isNew() ? 1 : 0;
        statement.bindLong(26, _tmp);
        statement.bindLong(27, entity.getCreateTime());
      }
    };
    this.__deletionAdapterOfAiVideoEntity = new EntityDeletionOrUpdateAdapter<AiVideoEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Only the id is bound, so no other field of the entity passed to delete has any effect on
        // which row is removed.
        return "DELETE FROM `ai_video` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final AiVideoEntity entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    this.__updateAdapterOfAiVideoEntity = new EntityDeletionOrUpdateAdapter<AiVideoEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // With OR ABORT, a constraint failure makes this statement throw, and because update never
        // reaches setTransactionSuccessful, the change is rolled back. Argument 1 sets id to the
        // same value that argument 28 matches on, so the row keeps its key.
        return "UPDATE OR ABORT `ai_video` SET `id` = ?,`fxMaterialId` = ?,`mckId` = ?,`netWorkStatus` = ?,`resultDownloadUrl` = ?,`resultVideoPath` = ?,`uploadImagePath` = ?,`uploadImagePaths` = ?,`endFrameImgPath` = ?,`videoWHRate` = ?,`styleStr` = ?,`platformId` = ?,`categoryId` = ?,`materialId` = ?,`materialType` = ?,`function` = ?,`prompt` = ?,`aspectRatio` = ?,`comeInTypeFlag` = ?,`textToVideoStyle` = ?,`materialName` = ?,`materialNameZh` = ?,`hashStr` = ?,`expendCount` = ?,`coverImagePath` = ?,`isNew` = ?,`createTime` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final AiVideoEntity entity) {
        // Positions 1 to 27 mirror the insert binding exactly; position 28 is the only extra one.
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getFxMaterialId());
        statement.bindString(3, entity.getMckId());
        statement.bindLong(4, entity.getNetWorkStatus());
        statement.bindString(5, entity.getResultDownloadUrl());
        statement.bindString(6, entity.getResultVideoPath());
        statement.bindString(7, entity.getUploadImagePath());
        statement.bindString(8, entity.getUploadImagePaths());
        statement.bindString(9, entity.getEndFrameImgPath());
        statement.bindDouble(10, entity.getVideoWHRate());
        statement.bindString(11, entity.getStyleStr());
        statement.bindString(12, entity.getPlatformId());
        statement.bindString(13, entity.getCategoryId());
        statement.bindString(14, entity.getMaterialId());
        statement.bindString(15, entity.getMaterialType());
        statement.bindString(16, entity.getFunction());
        statement.bindString(17, entity.getPrompt());
        statement.bindString(18, entity.getAspectRatio());
        statement.bindLong(19, entity.getComeInTypeFlag());
        statement.bindString(20, entity.getTextToVideoStyle());
        statement.bindString(21, entity.getMaterialName());
        statement.bindString(22, entity.getMaterialNameZh());
        statement.bindString(23, entity.getHashStr());
        statement.bindLong(24, entity.getExpendCount());
        statement.bindString(25, entity.getCoverImagePath());
        final int _tmp = entity.isNew() ? 1 : 0;
        statement.bindLong(26, _tmp);
        statement.bindLong(27, entity.getCreateTime());
        // Position 28 fills the WHERE clause. An id that matches no row updates nothing and raises
        // no error.
        statement.bindLong(28, entity.getId());
      }
    };
    this.__preparedStmtOfUpdateMckId = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE ai_video SET mckId = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateResult = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Writing all three columns in one statement means a reader sees either the old status,
        // path and ratio or all three new values, never a mix.
        final String _query = "UPDATE ai_video SET netWorkStatus = ?, resultVideoPath = ?, videoWHRate = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateStatus = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE ai_video SET netWorkStatus = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateStatusAndClearMckId = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The empty value for mckId is written into the SQL text itself, so callers bind only
        // status and id.
        final String _query = "UPDATE ai_video SET netWorkStatus = ?, mckId = '' WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateStatusClearMckIdAndUrl = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE ai_video SET netWorkStatus = ?, mckId = '', resultDownloadUrl = '' WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfMarkAsViewed = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Matching no row is not an error; the statement simply changes nothing.
        final String _query = "UPDATE ai_video SET isNew = 0 WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Has the same effect as the delete adapter but takes a bare id, so the caller needs no
        // entity instance.
        final String _query = "DELETE FROM ai_video WHERE id = ?";
        return _query;
      }
    };
  }

  // Runs the insert in its own transaction and resumes the caller with the id that
  // insertAndReturnId reports for the written row. If the insert throws, setTransactionSuccessful
  // is skipped and endTransaction rolls the change back before the exception reaches the caller.
  @Override
  public Object insert(final AiVideoEntity entity, final Continuation<? super Long> $completion) {
    // The true argument tells CoroutinesRoom that this work writes and belongs in a transaction.
    // The explicit begin and end pair inside the callable still brackets the single statement.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // The row id is boxed into Long to satisfy the Callable type and then reaches the caller
          // through the continuation.
          final Long _result = __insertionAdapterOfAiVideoEntity.insertAndReturnId(entity);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Removes the row whose id equals the entity's id. A missing row leaves the table unchanged, and
  // the method still completes with Unit.
  @Override
  public Object delete(final AiVideoEntity entity,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __deletionAdapterOfAiVideoEntity.handle(entity);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Overwrites every column of an existing row and never inserts one. An entity whose id has no
  // row changes nothing.
  @Override
  public Object update(final AiVideoEntity entity, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfAiVideoEntity.handle(entity);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Binds both arguments before opening the transaction and then runs the update. The outer
  // finally returns the statement to its owner even if binding or execution throws, so a failure
  // never leaves it checked out.
  @Override
  public Object updateMckId(final long id, final String mckId,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMckId.acquire();
        // Parameter order follows the SQL text: mckId fills the SET placeholder at position 1 and
        // id fills the WHERE placeholder at position 2.
        int _argIndex = 1;
        _stmt.bindString(_argIndex, mckId);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, id);
        try {
          // The transaction opens only after binding succeeds, so a binding failure leaves no
          // transaction open, while the outer finally still releases the statement.
          __db.beginTransaction();
          try {
            // The count of affected rows returned here is discarded, so callers cannot tell from
            // this method whether the id existed.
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

  // Sets status, result path and ratio on one row. Example: updateResult(4, 1, path, 0.5625f)
  // binds 1, path, 0.5625 and 4 at positions 1 to 4 and changes only row 4.
  @Override
  public Object updateResult(final long id, final int status, final String videoPath,
      final float videoWHRate, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateResult.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, status);
        _argIndex = 2;
        _stmt.bindString(_argIndex, videoPath);
        _argIndex = 3;
        // The float argument is widened to double here. Widening from float to double is exact, so
        // the write loses no precision.
        _stmt.bindDouble(_argIndex, videoWHRate);
        _argIndex = 4;
        _stmt.bindLong(_argIndex, id);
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
          __preparedStmtOfUpdateResult.release(_stmt);
        }
      }
    }, $completion);
  }

  // Changes only netWorkStatus and leaves mckId and resultDownloadUrl as they were. The clearing
  // variants below reset those columns in the same step when that is needed.
  @Override
  public Object updateStatus(final long id, final int status,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStatus.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, status);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, id);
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

  // Follows the same steps as updateStatus, but its SQL also empties mckId. Only two arguments are
  // bound because the empty value is part of the SQL text.
  @Override
  public Object updateStatusAndClearMckId(final long id, final int status,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStatusAndClearMckId.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, status);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, id);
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
          __preparedStmtOfUpdateStatusAndClearMckId.release(_stmt);
        }
      }
    }, $completion);
  }

  // Works like updateStatusAndClearMckId and also empties resultDownloadUrl, all within one
  // statement and one transaction.
  @Override
  public Object updateStatusClearMckIdAndUrl(final long id, final int status,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStatusClearMckIdAndUrl.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, status);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, id);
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
          __preparedStmtOfUpdateStatusClearMckIdAndUrl.release(_stmt);
        }
      }
    }, $completion);
  }

  // Sets isNew to 0 for one row, after which that row no longer counts toward hasNewSuccessItems,
  // since that check requires isNew = 1.
  @Override
  public Object markAsViewed(final long id, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfMarkAsViewed.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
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

  // Removes at most one row, because the WHERE clause matches on id. An unknown id deletes nothing
  // and still completes normally.
  @Override
  public Object deleteById(final long id,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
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

  // Returns a Flow that runs the query when collected and runs it again each time Room reports a
  // change to ai_video. Each run emits a freshly built list ordered newest createTime first.
  @Override
  public Flow<List<AiVideoEntity>> queryAllFlow() {
    final String _sql = "SELECT * FROM ai_video ORDER BY createTime DESC";
    // The query object is acquired once for the life of the Flow rather than once per run, because
    // the callable may execute many times. For that reason it is released only in finalize below,
    // not after each run.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The false argument means the read is not wrapped in a transaction. The table-name array is
    // what Room watches to decide when to re-run, so a query that also read another table would
    // need that table listed here too.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"ai_video"}, new Callable<List<AiVideoEntity>>() {
      @Override
      @NonNull
      public List<AiVideoEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once per run rather than once per row. A
          // missing column throws, so a table lacking any of these names fails on the first read
          // instead of producing wrong values.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfFxMaterialId = CursorUtil.getColumnIndexOrThrow(_cursor, "fxMaterialId");
          final int _cursorIndexOfMckId = CursorUtil.getColumnIndexOrThrow(_cursor, "mckId");
          final int _cursorIndexOfNetWorkStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "netWorkStatus");
          final int _cursorIndexOfResultDownloadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "resultDownloadUrl");
          final int _cursorIndexOfResultVideoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "resultVideoPath");
          final int _cursorIndexOfUploadImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadImagePath");
          final int _cursorIndexOfUploadImagePaths = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadImagePaths");
          final int _cursorIndexOfEndFrameImgPath = CursorUtil.getColumnIndexOrThrow(_cursor, "endFrameImgPath");
          final int _cursorIndexOfVideoWHRate = CursorUtil.getColumnIndexOrThrow(_cursor, "videoWHRate");
          final int _cursorIndexOfStyleStr = CursorUtil.getColumnIndexOrThrow(_cursor, "styleStr");
          final int _cursorIndexOfPlatformId = CursorUtil.getColumnIndexOrThrow(_cursor, "platformId");
          final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryId");
          final int _cursorIndexOfMaterialId = CursorUtil.getColumnIndexOrThrow(_cursor, "materialId");
          final int _cursorIndexOfMaterialType = CursorUtil.getColumnIndexOrThrow(_cursor, "materialType");
          final int _cursorIndexOfFunction = CursorUtil.getColumnIndexOrThrow(_cursor, "function");
          final int _cursorIndexOfPrompt = CursorUtil.getColumnIndexOrThrow(_cursor, "prompt");
          final int _cursorIndexOfAspectRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "aspectRatio");
          final int _cursorIndexOfComeInTypeFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "comeInTypeFlag");
          final int _cursorIndexOfTextToVideoStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "textToVideoStyle");
          final int _cursorIndexOfMaterialName = CursorUtil.getColumnIndexOrThrow(_cursor, "materialName");
          final int _cursorIndexOfMaterialNameZh = CursorUtil.getColumnIndexOrThrow(_cursor, "materialNameZh");
          final int _cursorIndexOfHashStr = CursorUtil.getColumnIndexOrThrow(_cursor, "hashStr");
          final int _cursorIndexOfExpendCount = CursorUtil.getColumnIndexOrThrow(_cursor, "expendCount");
          final int _cursorIndexOfCoverImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "coverImagePath");
          final int _cursorIndexOfIsNew = CursorUtil.getColumnIndexOrThrow(_cursor, "isNew");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
          // The list is sized to the row count, so it does not grow while filling. An empty table
          // yields an empty list, never null.
          final List<AiVideoEntity> _result = new ArrayList<AiVideoEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final AiVideoEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpFxMaterialId;
            _tmpFxMaterialId = _cursor.getString(_cursorIndexOfFxMaterialId);
            final String _tmpMckId;
            _tmpMckId = _cursor.getString(_cursorIndexOfMckId);
            final int _tmpNetWorkStatus;
            _tmpNetWorkStatus = _cursor.getInt(_cursorIndexOfNetWorkStatus);
            final String _tmpResultDownloadUrl;
            _tmpResultDownloadUrl = _cursor.getString(_cursorIndexOfResultDownloadUrl);
            final String _tmpResultVideoPath;
            _tmpResultVideoPath = _cursor.getString(_cursorIndexOfResultVideoPath);
            final String _tmpUploadImagePath;
            _tmpUploadImagePath = _cursor.getString(_cursorIndexOfUploadImagePath);
            final String _tmpUploadImagePaths;
            _tmpUploadImagePaths = _cursor.getString(_cursorIndexOfUploadImagePaths);
            final String _tmpEndFrameImgPath;
            _tmpEndFrameImgPath = _cursor.getString(_cursorIndexOfEndFrameImgPath);
            final float _tmpVideoWHRate;
            _tmpVideoWHRate = _cursor.getFloat(_cursorIndexOfVideoWHRate);
            final String _tmpStyleStr;
            _tmpStyleStr = _cursor.getString(_cursorIndexOfStyleStr);
            final String _tmpPlatformId;
            _tmpPlatformId = _cursor.getString(_cursorIndexOfPlatformId);
            final String _tmpCategoryId;
            _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
            final String _tmpMaterialId;
            _tmpMaterialId = _cursor.getString(_cursorIndexOfMaterialId);
            final String _tmpMaterialType;
            _tmpMaterialType = _cursor.getString(_cursorIndexOfMaterialType);
            final String _tmpFunction;
            _tmpFunction = _cursor.getString(_cursorIndexOfFunction);
            final String _tmpPrompt;
            _tmpPrompt = _cursor.getString(_cursorIndexOfPrompt);
            final String _tmpAspectRatio;
            _tmpAspectRatio = _cursor.getString(_cursorIndexOfAspectRatio);
            final int _tmpComeInTypeFlag;
            _tmpComeInTypeFlag = _cursor.getInt(_cursorIndexOfComeInTypeFlag);
            final String _tmpTextToVideoStyle;
            _tmpTextToVideoStyle = _cursor.getString(_cursorIndexOfTextToVideoStyle);
            final String _tmpMaterialName;
            _tmpMaterialName = _cursor.getString(_cursorIndexOfMaterialName);
            final String _tmpMaterialNameZh;
            _tmpMaterialNameZh = _cursor.getString(_cursorIndexOfMaterialNameZh);
            final String _tmpHashStr;
            _tmpHashStr = _cursor.getString(_cursorIndexOfHashStr);
            final int _tmpExpendCount;
            _tmpExpendCount = _cursor.getInt(_cursorIndexOfExpendCount);
            final String _tmpCoverImagePath;
            _tmpCoverImagePath = _cursor.getString(_cursorIndexOfCoverImagePath);
            final boolean _tmpIsNew;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsNew);
            // Any nonzero integer reads as true, matching the 1 or 0 that the writers store.
            _tmpIsNew = _tmp != 0;
            final long _tmpCreateTime;
            _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
            // The constructor arguments follow the same 27-column order used by the insert and
            // update bindings.
            _item = new AiVideoEntity(_tmpId,_tmpFxMaterialId,_tmpMckId,_tmpNetWorkStatus,_tmpResultDownloadUrl,_tmpResultVideoPath,_tmpUploadImagePath,_tmpUploadImagePaths,_tmpEndFrameImgPath,_tmpVideoWHRate,_tmpStyleStr,_tmpPlatformId,_tmpCategoryId,_tmpMaterialId,_tmpMaterialType,_tmpFunction,_tmpPrompt,_tmpAspectRatio,_tmpComeInTypeFlag,_tmpTextToVideoStyle,_tmpMaterialName,_tmpMaterialNameZh,_tmpHashStr,_tmpExpendCount,_tmpCoverImagePath,_tmpIsNew,_tmpCreateTime);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing in finally frees the cursor even when a column read throws. The query object
          // itself stays acquired for the next run.
          _cursor.close();
        }
      }

      // Releases the query object only once the callable is garbage collected, since the Flow may
      // re-run the callable any number of times before then.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Emits rows whose function column equals any string in the list, newest createTime first, and
  // emits again on every change to ai_video. The list is read once, when the Flow is created, so
  // later changes to the caller's list do not alter the query.
  @Override
  public Flow<List<AiVideoEntity>> queryByFunctionsFlow(final List<String> functions) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM ai_video WHERE function IN (");
    final int _inputSize = functions.size();
    // Appends one question mark per element, separated by commas. Example: a list of "a", "b" and
    // "c" gives "IN (?,?,?)" and binds a, b and c at positions 1 to 3. An empty list appends no
    // placeholders.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") ORDER BY createTime DESC");
    final String _sql = _stringBuilder.toString();
    // The argument count equals the list size because the query has no other placeholders.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // A duplicated string is bound twice but matches the same rows, so it does not duplicate
    // entries in the result.
    for (String _item : functions) {
      _statement.bindString(_argIndex, _item);
      _argIndex++;
    }
    return CoroutinesRoom.createFlow(__db, false, new String[] {"ai_video"}, new Callable<List<AiVideoEntity>>() {
      @Override
      @NonNull
      public List<AiVideoEntity> call() throws Exception {
        // Row mapping is the same as in queryAllFlow; only the WHERE clause and its bound
        // arguments differ.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfFxMaterialId = CursorUtil.getColumnIndexOrThrow(_cursor, "fxMaterialId");
          final int _cursorIndexOfMckId = CursorUtil.getColumnIndexOrThrow(_cursor, "mckId");
          final int _cursorIndexOfNetWorkStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "netWorkStatus");
          final int _cursorIndexOfResultDownloadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "resultDownloadUrl");
          final int _cursorIndexOfResultVideoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "resultVideoPath");
          final int _cursorIndexOfUploadImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadImagePath");
          final int _cursorIndexOfUploadImagePaths = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadImagePaths");
          final int _cursorIndexOfEndFrameImgPath = CursorUtil.getColumnIndexOrThrow(_cursor, "endFrameImgPath");
          final int _cursorIndexOfVideoWHRate = CursorUtil.getColumnIndexOrThrow(_cursor, "videoWHRate");
          final int _cursorIndexOfStyleStr = CursorUtil.getColumnIndexOrThrow(_cursor, "styleStr");
          final int _cursorIndexOfPlatformId = CursorUtil.getColumnIndexOrThrow(_cursor, "platformId");
          final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryId");
          final int _cursorIndexOfMaterialId = CursorUtil.getColumnIndexOrThrow(_cursor, "materialId");
          final int _cursorIndexOfMaterialType = CursorUtil.getColumnIndexOrThrow(_cursor, "materialType");
          final int _cursorIndexOfFunction = CursorUtil.getColumnIndexOrThrow(_cursor, "function");
          final int _cursorIndexOfPrompt = CursorUtil.getColumnIndexOrThrow(_cursor, "prompt");
          final int _cursorIndexOfAspectRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "aspectRatio");
          final int _cursorIndexOfComeInTypeFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "comeInTypeFlag");
          final int _cursorIndexOfTextToVideoStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "textToVideoStyle");
          final int _cursorIndexOfMaterialName = CursorUtil.getColumnIndexOrThrow(_cursor, "materialName");
          final int _cursorIndexOfMaterialNameZh = CursorUtil.getColumnIndexOrThrow(_cursor, "materialNameZh");
          final int _cursorIndexOfHashStr = CursorUtil.getColumnIndexOrThrow(_cursor, "hashStr");
          final int _cursorIndexOfExpendCount = CursorUtil.getColumnIndexOrThrow(_cursor, "expendCount");
          final int _cursorIndexOfCoverImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "coverImagePath");
          final int _cursorIndexOfIsNew = CursorUtil.getColumnIndexOrThrow(_cursor, "isNew");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
          final List<AiVideoEntity> _result = new ArrayList<AiVideoEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final AiVideoEntity _item_1;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpFxMaterialId;
            _tmpFxMaterialId = _cursor.getString(_cursorIndexOfFxMaterialId);
            final String _tmpMckId;
            _tmpMckId = _cursor.getString(_cursorIndexOfMckId);
            final int _tmpNetWorkStatus;
            _tmpNetWorkStatus = _cursor.getInt(_cursorIndexOfNetWorkStatus);
            final String _tmpResultDownloadUrl;
            _tmpResultDownloadUrl = _cursor.getString(_cursorIndexOfResultDownloadUrl);
            final String _tmpResultVideoPath;
            _tmpResultVideoPath = _cursor.getString(_cursorIndexOfResultVideoPath);
            final String _tmpUploadImagePath;
            _tmpUploadImagePath = _cursor.getString(_cursorIndexOfUploadImagePath);
            final String _tmpUploadImagePaths;
            _tmpUploadImagePaths = _cursor.getString(_cursorIndexOfUploadImagePaths);
            final String _tmpEndFrameImgPath;
            _tmpEndFrameImgPath = _cursor.getString(_cursorIndexOfEndFrameImgPath);
            final float _tmpVideoWHRate;
            _tmpVideoWHRate = _cursor.getFloat(_cursorIndexOfVideoWHRate);
            final String _tmpStyleStr;
            _tmpStyleStr = _cursor.getString(_cursorIndexOfStyleStr);
            final String _tmpPlatformId;
            _tmpPlatformId = _cursor.getString(_cursorIndexOfPlatformId);
            final String _tmpCategoryId;
            _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
            final String _tmpMaterialId;
            _tmpMaterialId = _cursor.getString(_cursorIndexOfMaterialId);
            final String _tmpMaterialType;
            _tmpMaterialType = _cursor.getString(_cursorIndexOfMaterialType);
            final String _tmpFunction;
            _tmpFunction = _cursor.getString(_cursorIndexOfFunction);
            final String _tmpPrompt;
            _tmpPrompt = _cursor.getString(_cursorIndexOfPrompt);
            final String _tmpAspectRatio;
            _tmpAspectRatio = _cursor.getString(_cursorIndexOfAspectRatio);
            final int _tmpComeInTypeFlag;
            _tmpComeInTypeFlag = _cursor.getInt(_cursorIndexOfComeInTypeFlag);
            final String _tmpTextToVideoStyle;
            _tmpTextToVideoStyle = _cursor.getString(_cursorIndexOfTextToVideoStyle);
            final String _tmpMaterialName;
            _tmpMaterialName = _cursor.getString(_cursorIndexOfMaterialName);
            final String _tmpMaterialNameZh;
            _tmpMaterialNameZh = _cursor.getString(_cursorIndexOfMaterialNameZh);
            final String _tmpHashStr;
            _tmpHashStr = _cursor.getString(_cursorIndexOfHashStr);
            final int _tmpExpendCount;
            _tmpExpendCount = _cursor.getInt(_cursorIndexOfExpendCount);
            final String _tmpCoverImagePath;
            _tmpCoverImagePath = _cursor.getString(_cursorIndexOfCoverImagePath);
            final boolean _tmpIsNew;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsNew);
            _tmpIsNew = _tmp != 0;
            final long _tmpCreateTime;
            _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
            _item_1 = new AiVideoEntity(_tmpId,_tmpFxMaterialId,_tmpMckId,_tmpNetWorkStatus,_tmpResultDownloadUrl,_tmpResultVideoPath,_tmpUploadImagePath,_tmpUploadImagePaths,_tmpEndFrameImgPath,_tmpVideoWHRate,_tmpStyleStr,_tmpPlatformId,_tmpCategoryId,_tmpMaterialId,_tmpMaterialType,_tmpFunction,_tmpPrompt,_tmpAspectRatio,_tmpComeInTypeFlag,_tmpTextToVideoStyle,_tmpMaterialName,_tmpMaterialNameZh,_tmpHashStr,_tmpExpendCount,_tmpCoverImagePath,_tmpIsNew,_tmpCreateTime);
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // As in queryAllFlow, the bound query object is released only when the callable is
      // collected, because every re-run reuses it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Performs a one-shot read of every row, newest createTime first. Unlike queryAllFlow, it
  // resumes the caller with a single list and does not watch for later changes.
  @Override
  public Object queryAll(final Continuation<? super List<AiVideoEntity>> $completion) {
    final String _sql = "SELECT * FROM ai_video ORDER BY createTime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The signal lets CoroutinesRoom cancel the running work when the caller's coroutine is
    // cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<AiVideoEntity>>() {
      @Override
      @NonNull
      public List<AiVideoEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfFxMaterialId = CursorUtil.getColumnIndexOrThrow(_cursor, "fxMaterialId");
          final int _cursorIndexOfMckId = CursorUtil.getColumnIndexOrThrow(_cursor, "mckId");
          final int _cursorIndexOfNetWorkStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "netWorkStatus");
          final int _cursorIndexOfResultDownloadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "resultDownloadUrl");
          final int _cursorIndexOfResultVideoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "resultVideoPath");
          final int _cursorIndexOfUploadImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadImagePath");
          final int _cursorIndexOfUploadImagePaths = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadImagePaths");
          final int _cursorIndexOfEndFrameImgPath = CursorUtil.getColumnIndexOrThrow(_cursor, "endFrameImgPath");
          final int _cursorIndexOfVideoWHRate = CursorUtil.getColumnIndexOrThrow(_cursor, "videoWHRate");
          final int _cursorIndexOfStyleStr = CursorUtil.getColumnIndexOrThrow(_cursor, "styleStr");
          final int _cursorIndexOfPlatformId = CursorUtil.getColumnIndexOrThrow(_cursor, "platformId");
          final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryId");
          final int _cursorIndexOfMaterialId = CursorUtil.getColumnIndexOrThrow(_cursor, "materialId");
          final int _cursorIndexOfMaterialType = CursorUtil.getColumnIndexOrThrow(_cursor, "materialType");
          final int _cursorIndexOfFunction = CursorUtil.getColumnIndexOrThrow(_cursor, "function");
          final int _cursorIndexOfPrompt = CursorUtil.getColumnIndexOrThrow(_cursor, "prompt");
          final int _cursorIndexOfAspectRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "aspectRatio");
          final int _cursorIndexOfComeInTypeFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "comeInTypeFlag");
          final int _cursorIndexOfTextToVideoStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "textToVideoStyle");
          final int _cursorIndexOfMaterialName = CursorUtil.getColumnIndexOrThrow(_cursor, "materialName");
          final int _cursorIndexOfMaterialNameZh = CursorUtil.getColumnIndexOrThrow(_cursor, "materialNameZh");
          final int _cursorIndexOfHashStr = CursorUtil.getColumnIndexOrThrow(_cursor, "hashStr");
          final int _cursorIndexOfExpendCount = CursorUtil.getColumnIndexOrThrow(_cursor, "expendCount");
          final int _cursorIndexOfCoverImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "coverImagePath");
          final int _cursorIndexOfIsNew = CursorUtil.getColumnIndexOrThrow(_cursor, "isNew");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
          final List<AiVideoEntity> _result = new ArrayList<AiVideoEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final AiVideoEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpFxMaterialId;
            _tmpFxMaterialId = _cursor.getString(_cursorIndexOfFxMaterialId);
            final String _tmpMckId;
            _tmpMckId = _cursor.getString(_cursorIndexOfMckId);
            final int _tmpNetWorkStatus;
            _tmpNetWorkStatus = _cursor.getInt(_cursorIndexOfNetWorkStatus);
            final String _tmpResultDownloadUrl;
            _tmpResultDownloadUrl = _cursor.getString(_cursorIndexOfResultDownloadUrl);
            final String _tmpResultVideoPath;
            _tmpResultVideoPath = _cursor.getString(_cursorIndexOfResultVideoPath);
            final String _tmpUploadImagePath;
            _tmpUploadImagePath = _cursor.getString(_cursorIndexOfUploadImagePath);
            final String _tmpUploadImagePaths;
            _tmpUploadImagePaths = _cursor.getString(_cursorIndexOfUploadImagePaths);
            final String _tmpEndFrameImgPath;
            _tmpEndFrameImgPath = _cursor.getString(_cursorIndexOfEndFrameImgPath);
            final float _tmpVideoWHRate;
            _tmpVideoWHRate = _cursor.getFloat(_cursorIndexOfVideoWHRate);
            final String _tmpStyleStr;
            _tmpStyleStr = _cursor.getString(_cursorIndexOfStyleStr);
            final String _tmpPlatformId;
            _tmpPlatformId = _cursor.getString(_cursorIndexOfPlatformId);
            final String _tmpCategoryId;
            _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
            final String _tmpMaterialId;
            _tmpMaterialId = _cursor.getString(_cursorIndexOfMaterialId);
            final String _tmpMaterialType;
            _tmpMaterialType = _cursor.getString(_cursorIndexOfMaterialType);
            final String _tmpFunction;
            _tmpFunction = _cursor.getString(_cursorIndexOfFunction);
            final String _tmpPrompt;
            _tmpPrompt = _cursor.getString(_cursorIndexOfPrompt);
            final String _tmpAspectRatio;
            _tmpAspectRatio = _cursor.getString(_cursorIndexOfAspectRatio);
            final int _tmpComeInTypeFlag;
            _tmpComeInTypeFlag = _cursor.getInt(_cursorIndexOfComeInTypeFlag);
            final String _tmpTextToVideoStyle;
            _tmpTextToVideoStyle = _cursor.getString(_cursorIndexOfTextToVideoStyle);
            final String _tmpMaterialName;
            _tmpMaterialName = _cursor.getString(_cursorIndexOfMaterialName);
            final String _tmpMaterialNameZh;
            _tmpMaterialNameZh = _cursor.getString(_cursorIndexOfMaterialNameZh);
            final String _tmpHashStr;
            _tmpHashStr = _cursor.getString(_cursorIndexOfHashStr);
            final int _tmpExpendCount;
            _tmpExpendCount = _cursor.getInt(_cursorIndexOfExpendCount);
            final String _tmpCoverImagePath;
            _tmpCoverImagePath = _cursor.getString(_cursorIndexOfCoverImagePath);
            final boolean _tmpIsNew;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsNew);
            _tmpIsNew = _tmp != 0;
            final long _tmpCreateTime;
            _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
            _item = new AiVideoEntity(_tmpId,_tmpFxMaterialId,_tmpMckId,_tmpNetWorkStatus,_tmpResultDownloadUrl,_tmpResultVideoPath,_tmpUploadImagePath,_tmpUploadImagePaths,_tmpEndFrameImgPath,_tmpVideoWHRate,_tmpStyleStr,_tmpPlatformId,_tmpCategoryId,_tmpMaterialId,_tmpMaterialType,_tmpFunction,_tmpPrompt,_tmpAspectRatio,_tmpComeInTypeFlag,_tmpTextToVideoStyle,_tmpMaterialName,_tmpMaterialNameZh,_tmpHashStr,_tmpExpendCount,_tmpCoverImagePath,_tmpIsNew,_tmpCreateTime);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // Released right after the single run, because this query object serves exactly one
          // execution, unlike the Flow versions.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Resolves to the entity with the given id, or to null when there is none. LIMIT 1 stops the
  // read after the first match.
  @Override
  public Object queryById(final long id, final Continuation<? super AiVideoEntity> $completion) {
    final String _sql = "SELECT * FROM ai_video WHERE id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<AiVideoEntity>() {
      @Override
      @Nullable
      public AiVideoEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfFxMaterialId = CursorUtil.getColumnIndexOrThrow(_cursor, "fxMaterialId");
          final int _cursorIndexOfMckId = CursorUtil.getColumnIndexOrThrow(_cursor, "mckId");
          final int _cursorIndexOfNetWorkStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "netWorkStatus");
          final int _cursorIndexOfResultDownloadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "resultDownloadUrl");
          final int _cursorIndexOfResultVideoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "resultVideoPath");
          final int _cursorIndexOfUploadImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadImagePath");
          final int _cursorIndexOfUploadImagePaths = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadImagePaths");
          final int _cursorIndexOfEndFrameImgPath = CursorUtil.getColumnIndexOrThrow(_cursor, "endFrameImgPath");
          final int _cursorIndexOfVideoWHRate = CursorUtil.getColumnIndexOrThrow(_cursor, "videoWHRate");
          final int _cursorIndexOfStyleStr = CursorUtil.getColumnIndexOrThrow(_cursor, "styleStr");
          final int _cursorIndexOfPlatformId = CursorUtil.getColumnIndexOrThrow(_cursor, "platformId");
          final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryId");
          final int _cursorIndexOfMaterialId = CursorUtil.getColumnIndexOrThrow(_cursor, "materialId");
          final int _cursorIndexOfMaterialType = CursorUtil.getColumnIndexOrThrow(_cursor, "materialType");
          final int _cursorIndexOfFunction = CursorUtil.getColumnIndexOrThrow(_cursor, "function");
          final int _cursorIndexOfPrompt = CursorUtil.getColumnIndexOrThrow(_cursor, "prompt");
          final int _cursorIndexOfAspectRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "aspectRatio");
          final int _cursorIndexOfComeInTypeFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "comeInTypeFlag");
          final int _cursorIndexOfTextToVideoStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "textToVideoStyle");
          final int _cursorIndexOfMaterialName = CursorUtil.getColumnIndexOrThrow(_cursor, "materialName");
          final int _cursorIndexOfMaterialNameZh = CursorUtil.getColumnIndexOrThrow(_cursor, "materialNameZh");
          final int _cursorIndexOfHashStr = CursorUtil.getColumnIndexOrThrow(_cursor, "hashStr");
          final int _cursorIndexOfExpendCount = CursorUtil.getColumnIndexOrThrow(_cursor, "expendCount");
          final int _cursorIndexOfCoverImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "coverImagePath");
          final int _cursorIndexOfIsNew = CursorUtil.getColumnIndexOrThrow(_cursor, "isNew");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
          final AiVideoEntity _result;
          // moveToFirst returns false on an empty result, which is the only route to a null
          // return.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpFxMaterialId;
            _tmpFxMaterialId = _cursor.getString(_cursorIndexOfFxMaterialId);
            final String _tmpMckId;
            _tmpMckId = _cursor.getString(_cursorIndexOfMckId);
            final int _tmpNetWorkStatus;
            _tmpNetWorkStatus = _cursor.getInt(_cursorIndexOfNetWorkStatus);
            final String _tmpResultDownloadUrl;
            _tmpResultDownloadUrl = _cursor.getString(_cursorIndexOfResultDownloadUrl);
            final String _tmpResultVideoPath;
            _tmpResultVideoPath = _cursor.getString(_cursorIndexOfResultVideoPath);
            final String _tmpUploadImagePath;
            _tmpUploadImagePath = _cursor.getString(_cursorIndexOfUploadImagePath);
            final String _tmpUploadImagePaths;
            _tmpUploadImagePaths = _cursor.getString(_cursorIndexOfUploadImagePaths);
            final String _tmpEndFrameImgPath;
            _tmpEndFrameImgPath = _cursor.getString(_cursorIndexOfEndFrameImgPath);
            final float _tmpVideoWHRate;
            _tmpVideoWHRate = _cursor.getFloat(_cursorIndexOfVideoWHRate);
            final String _tmpStyleStr;
            _tmpStyleStr = _cursor.getString(_cursorIndexOfStyleStr);
            final String _tmpPlatformId;
            _tmpPlatformId = _cursor.getString(_cursorIndexOfPlatformId);
            final String _tmpCategoryId;
            _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
            final String _tmpMaterialId;
            _tmpMaterialId = _cursor.getString(_cursorIndexOfMaterialId);
            final String _tmpMaterialType;
            _tmpMaterialType = _cursor.getString(_cursorIndexOfMaterialType);
            final String _tmpFunction;
            _tmpFunction = _cursor.getString(_cursorIndexOfFunction);
            final String _tmpPrompt;
            _tmpPrompt = _cursor.getString(_cursorIndexOfPrompt);
            final String _tmpAspectRatio;
            _tmpAspectRatio = _cursor.getString(_cursorIndexOfAspectRatio);
            final int _tmpComeInTypeFlag;
            _tmpComeInTypeFlag = _cursor.getInt(_cursorIndexOfComeInTypeFlag);
            final String _tmpTextToVideoStyle;
            _tmpTextToVideoStyle = _cursor.getString(_cursorIndexOfTextToVideoStyle);
            final String _tmpMaterialName;
            _tmpMaterialName = _cursor.getString(_cursorIndexOfMaterialName);
            final String _tmpMaterialNameZh;
            _tmpMaterialNameZh = _cursor.getString(_cursorIndexOfMaterialNameZh);
            final String _tmpHashStr;
            _tmpHashStr = _cursor.getString(_cursorIndexOfHashStr);
            final int _tmpExpendCount;
            _tmpExpendCount = _cursor.getInt(_cursorIndexOfExpendCount);
            final String _tmpCoverImagePath;
            _tmpCoverImagePath = _cursor.getString(_cursorIndexOfCoverImagePath);
            final boolean _tmpIsNew;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsNew);
            _tmpIsNew = _tmp != 0;
            final long _tmpCreateTime;
            _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
            _result = new AiVideoEntity(_tmpId,_tmpFxMaterialId,_tmpMckId,_tmpNetWorkStatus,_tmpResultDownloadUrl,_tmpResultVideoPath,_tmpUploadImagePath,_tmpUploadImagePaths,_tmpEndFrameImgPath,_tmpVideoWHRate,_tmpStyleStr,_tmpPlatformId,_tmpCategoryId,_tmpMaterialId,_tmpMaterialType,_tmpFunction,_tmpPrompt,_tmpAspectRatio,_tmpComeInTypeFlag,_tmpTextToVideoStyle,_tmpMaterialName,_tmpMaterialNameZh,_tmpHashStr,_tmpExpendCount,_tmpCoverImagePath,_tmpIsNew,_tmpCreateTime);
          } else {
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

  // Resolves to a list, possibly empty, of the rows whose netWorkStatus equals 2. The value is
  // fixed in the SQL, so matching a different status means changing this text.
  @Override
  public Object queryProcessing(final Continuation<? super List<AiVideoEntity>> $completion) {
    // There is no ORDER BY, so the rows come back in no stated order, unlike queryAll.
    final String _sql = "SELECT * FROM ai_video WHERE netWorkStatus = 2";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<AiVideoEntity>>() {
      @Override
      @NonNull
      public List<AiVideoEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfFxMaterialId = CursorUtil.getColumnIndexOrThrow(_cursor, "fxMaterialId");
          final int _cursorIndexOfMckId = CursorUtil.getColumnIndexOrThrow(_cursor, "mckId");
          final int _cursorIndexOfNetWorkStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "netWorkStatus");
          final int _cursorIndexOfResultDownloadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "resultDownloadUrl");
          final int _cursorIndexOfResultVideoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "resultVideoPath");
          final int _cursorIndexOfUploadImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadImagePath");
          final int _cursorIndexOfUploadImagePaths = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadImagePaths");
          final int _cursorIndexOfEndFrameImgPath = CursorUtil.getColumnIndexOrThrow(_cursor, "endFrameImgPath");
          final int _cursorIndexOfVideoWHRate = CursorUtil.getColumnIndexOrThrow(_cursor, "videoWHRate");
          final int _cursorIndexOfStyleStr = CursorUtil.getColumnIndexOrThrow(_cursor, "styleStr");
          final int _cursorIndexOfPlatformId = CursorUtil.getColumnIndexOrThrow(_cursor, "platformId");
          final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryId");
          final int _cursorIndexOfMaterialId = CursorUtil.getColumnIndexOrThrow(_cursor, "materialId");
          final int _cursorIndexOfMaterialType = CursorUtil.getColumnIndexOrThrow(_cursor, "materialType");
          final int _cursorIndexOfFunction = CursorUtil.getColumnIndexOrThrow(_cursor, "function");
          final int _cursorIndexOfPrompt = CursorUtil.getColumnIndexOrThrow(_cursor, "prompt");
          final int _cursorIndexOfAspectRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "aspectRatio");
          final int _cursorIndexOfComeInTypeFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "comeInTypeFlag");
          final int _cursorIndexOfTextToVideoStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "textToVideoStyle");
          final int _cursorIndexOfMaterialName = CursorUtil.getColumnIndexOrThrow(_cursor, "materialName");
          final int _cursorIndexOfMaterialNameZh = CursorUtil.getColumnIndexOrThrow(_cursor, "materialNameZh");
          final int _cursorIndexOfHashStr = CursorUtil.getColumnIndexOrThrow(_cursor, "hashStr");
          final int _cursorIndexOfExpendCount = CursorUtil.getColumnIndexOrThrow(_cursor, "expendCount");
          final int _cursorIndexOfCoverImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "coverImagePath");
          final int _cursorIndexOfIsNew = CursorUtil.getColumnIndexOrThrow(_cursor, "isNew");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
          final List<AiVideoEntity> _result = new ArrayList<AiVideoEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final AiVideoEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpFxMaterialId;
            _tmpFxMaterialId = _cursor.getString(_cursorIndexOfFxMaterialId);
            final String _tmpMckId;
            _tmpMckId = _cursor.getString(_cursorIndexOfMckId);
            final int _tmpNetWorkStatus;
            _tmpNetWorkStatus = _cursor.getInt(_cursorIndexOfNetWorkStatus);
            final String _tmpResultDownloadUrl;
            _tmpResultDownloadUrl = _cursor.getString(_cursorIndexOfResultDownloadUrl);
            final String _tmpResultVideoPath;
            _tmpResultVideoPath = _cursor.getString(_cursorIndexOfResultVideoPath);
            final String _tmpUploadImagePath;
            _tmpUploadImagePath = _cursor.getString(_cursorIndexOfUploadImagePath);
            final String _tmpUploadImagePaths;
            _tmpUploadImagePaths = _cursor.getString(_cursorIndexOfUploadImagePaths);
            final String _tmpEndFrameImgPath;
            _tmpEndFrameImgPath = _cursor.getString(_cursorIndexOfEndFrameImgPath);
            final float _tmpVideoWHRate;
            _tmpVideoWHRate = _cursor.getFloat(_cursorIndexOfVideoWHRate);
            final String _tmpStyleStr;
            _tmpStyleStr = _cursor.getString(_cursorIndexOfStyleStr);
            final String _tmpPlatformId;
            _tmpPlatformId = _cursor.getString(_cursorIndexOfPlatformId);
            final String _tmpCategoryId;
            _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
            final String _tmpMaterialId;
            _tmpMaterialId = _cursor.getString(_cursorIndexOfMaterialId);
            final String _tmpMaterialType;
            _tmpMaterialType = _cursor.getString(_cursorIndexOfMaterialType);
            final String _tmpFunction;
            _tmpFunction = _cursor.getString(_cursorIndexOfFunction);
            final String _tmpPrompt;
            _tmpPrompt = _cursor.getString(_cursorIndexOfPrompt);
            final String _tmpAspectRatio;
            _tmpAspectRatio = _cursor.getString(_cursorIndexOfAspectRatio);
            final int _tmpComeInTypeFlag;
            _tmpComeInTypeFlag = _cursor.getInt(_cursorIndexOfComeInTypeFlag);
            final String _tmpTextToVideoStyle;
            _tmpTextToVideoStyle = _cursor.getString(_cursorIndexOfTextToVideoStyle);
            final String _tmpMaterialName;
            _tmpMaterialName = _cursor.getString(_cursorIndexOfMaterialName);
            final String _tmpMaterialNameZh;
            _tmpMaterialNameZh = _cursor.getString(_cursorIndexOfMaterialNameZh);
            final String _tmpHashStr;
            _tmpHashStr = _cursor.getString(_cursorIndexOfHashStr);
            final int _tmpExpendCount;
            _tmpExpendCount = _cursor.getInt(_cursorIndexOfExpendCount);
            final String _tmpCoverImagePath;
            _tmpCoverImagePath = _cursor.getString(_cursorIndexOfCoverImagePath);
            final boolean _tmpIsNew;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsNew);
            _tmpIsNew = _tmp != 0;
            final long _tmpCreateTime;
            _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
            _item = new AiVideoEntity(_tmpId,_tmpFxMaterialId,_tmpMckId,_tmpNetWorkStatus,_tmpResultDownloadUrl,_tmpResultVideoPath,_tmpUploadImagePath,_tmpUploadImagePaths,_tmpEndFrameImgPath,_tmpVideoWHRate,_tmpStyleStr,_tmpPlatformId,_tmpCategoryId,_tmpMaterialId,_tmpMaterialType,_tmpFunction,_tmpPrompt,_tmpAspectRatio,_tmpComeInTypeFlag,_tmpTextToVideoStyle,_tmpMaterialName,_tmpMaterialNameZh,_tmpHashStr,_tmpExpendCount,_tmpCoverImagePath,_tmpIsNew,_tmpCreateTime);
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

  // Resolves to true when at least one row has both netWorkStatus 1 and isNew 1. EXISTS always
  // yields exactly one row holding 0 or 1, so the cursor normally carries a single integer at
  // column 0.
  @Override
  public Object hasNewSuccessItems(final Continuation<? super Boolean> $completion) {
    // LIMIT 1 inside EXISTS lets SQLite stop at the first matching row instead of scanning the
    // rest of the table.
    final String _sql = "SELECT EXISTS(SELECT 1 FROM ai_video WHERE netWorkStatus = 1 AND isNew = 1 LIMIT 1)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Boolean>() {
      @Override
      @NonNull
      public Boolean call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Boolean _result;
          if (_cursor.moveToFirst()) {
            final int _tmp;
            // The value is read by position 0 because the single result column has no name that
            // the code looks up.
            _tmp = _cursor.getInt(0);
            _result = _tmp != 0;
          } else {
            // Covers an empty cursor by reporting false instead of leaving the result unset.
            _result = false;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Deletes every row whose id appears in the list, using one statement inside one transaction.
  // The SQL is rebuilt and compiled on every call because the number of placeholders depends on
  // the list size, so no shared statement can hold it.
  @Override
  public Object deleteByIds(final List<Long> ids, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM ai_video WHERE id IN (");
        // Example: ids 3 and 8 produce "DELETE FROM ai_video WHERE id IN (?,?)" with 3 and 8 bound
        // at positions 1 and 2. Ids that match no row are skipped.
        StringUtil.appendPlaceholders(_stringBuilder, ids.size());
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        // Each Long is unboxed into long here, so a null element throws NullPointerException
        // during binding, before the transaction opens or any row is deleted.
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

  // Lists no type converters, since every column maps directly to a long, int, float, boolean or
  // String, and the boolean is converted inline to and from an integer.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
