/*
 * Stores and reads SubscriptionStatus rows in the subscriptionstatus table through Room. The
 * constructor compiles two reusable statements on the given database: an insertion adapter, whose
 * SQL column list and bind order must agree, and a shared DELETE. insert and insertAll run the
 * adapter inside a transaction. deleteAll borrows the shared statement and hands it back, and
 * getAll maps every row into a new SubscriptionStatus by column name. The calls share no state
 * beyond the database, so they may come in any order.
 */
package com.sysalor.googlepay.data.disk.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.sysalor.googlepay.data.SubscriptionStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room DAO implementation for the subscriptionstatus table. Every method blocks the calling thread.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SubscriptionStatusDao_Impl implements SubscriptionStatusDao {
  private final RoomDatabase __db;

  // Binds each entity's fields in the column order of createQuery on every insert call.
  private final EntityInsertionAdapter<SubscriptionStatus> __insertionAdapterOfSubscriptionStatus;

  // Holds one compiled DELETE that deleteAll borrows and must release, so it is reused rather than
  // recompiled.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public SubscriptionStatusDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSubscriptionStatus = new EntityInsertionAdapter<SubscriptionStatus>(__db) {
      @Override
      protected String createQuery() {
        // INSERT OR ABORT makes a clash on primaryKey, or on any other constraint, throw instead
        // of replacing the row. nullif sends a primaryKey of 0 as NULL, so a new entity left at 0
        // does not claim key 0.
        return "INSERT OR ABORT INTO `subscriptionstatus` (`primaryKey`,`responseCode`,`serverTime`,`productType`,`productId`,`expiresDate`,`orderId`,`purchaseTime`,`notificationType`,`purchaseToken`,`vipStatus`,`failCode`,`message`,`serverDate`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement,
          final SubscriptionStatus entity) {
        // Indexes start at 1 and follow createQuery's column list. Adding or moving a column means
        // changing both places, or values land in the wrong columns.
        statement.bindLong(1, entity.getPrimaryKey());
        statement.bindLong(2, entity.getResponseCode());
        statement.bindLong(3, entity.getServerTime());
        statement.bindLong(4, entity.getProductType());
        statement.bindString(5, entity.getProductId());
        statement.bindString(6, entity.getExpiresDate());
        statement.bindString(7, entity.getOrderId());
        statement.bindLong(8, entity.getPurchaseTime());
        statement.bindLong(9, entity.getNotificationType());
        statement.bindString(10, entity.getPurchaseToken());
        statement.bindLong(11, entity.getVipStatus());
        statement.bindLong(12, entity.getFailCode());
        statement.bindString(13, entity.getMessage());
        statement.bindString(14, entity.getServerDate());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM subscriptionstatus";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final List<SubscriptionStatus> subscriptions) {
    // Room throws here if this thread is inside a coroutine-based transaction, because this
    // blocking call could not join it.
    __db.assertNotSuspendingTransaction();
    // The whole list shares one transaction. If the third of three rows hits a duplicate key,
    // setTransactionSuccessful is skipped and endTransaction rolls back all three. An empty list
    // writes nothing.
    __db.beginTransaction();
    try {
      __insertionAdapterOfSubscriptionStatus.insert(subscriptions);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final SubscriptionStatus subscriptionStatus) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSubscriptionStatus.insert(subscriptionStatus);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The outer finally hands the statement back even when the delete throws, so the next
    // deleteAll can borrow it again.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<SubscriptionStatus> getAll() {
    final String _sql = "SELECT * FROM subscriptionstatus";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name, so their order in the table does not matter. A missing column
      // throws before any row is read.
      final int _cursorIndexOfPrimaryKey = CursorUtil.getColumnIndexOrThrow(_cursor, "primaryKey");
      final int _cursorIndexOfResponseCode = CursorUtil.getColumnIndexOrThrow(_cursor, "responseCode");
      final int _cursorIndexOfServerTime = CursorUtil.getColumnIndexOrThrow(_cursor, "serverTime");
      final int _cursorIndexOfProductType = CursorUtil.getColumnIndexOrThrow(_cursor, "productType");
      final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "productId");
      final int _cursorIndexOfExpiresDate = CursorUtil.getColumnIndexOrThrow(_cursor, "expiresDate");
      final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "orderId");
      final int _cursorIndexOfPurchaseTime = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseTime");
      final int _cursorIndexOfNotificationType = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationType");
      final int _cursorIndexOfPurchaseToken = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseToken");
      final int _cursorIndexOfVipStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "vipStatus");
      final int _cursorIndexOfFailCode = CursorUtil.getColumnIndexOrThrow(_cursor, "failCode");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
      final int _cursorIndexOfServerDate = CursorUtil.getColumnIndexOrThrow(_cursor, "serverDate");
      // The list is sized to the row count; an empty table yields an empty list, never null.
      final List<SubscriptionStatus> _result = new ArrayList<SubscriptionStatus>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final SubscriptionStatus _item;
        // Each row gets a fresh entity filled through setters, so every result is independent of
        // the others.
        _item = new SubscriptionStatus();
        _item.setPrimaryKey(_cursor.getInt(_cursorIndexOfPrimaryKey));
        _item.setResponseCode(_cursor.getInt(_cursorIndexOfResponseCode));
        _item.setServerTime(_cursor.getLong(_cursorIndexOfServerTime));
        _item.setProductType(_cursor.getInt(_cursorIndexOfProductType));
        _item.setProductId(_cursor.getString(_cursorIndexOfProductId));
        _item.setExpiresDate(_cursor.getString(_cursorIndexOfExpiresDate));
        _item.setOrderId(_cursor.getString(_cursorIndexOfOrderId));
        _item.setPurchaseTime(_cursor.getLong(_cursorIndexOfPurchaseTime));
        _item.setNotificationType(_cursor.getInt(_cursorIndexOfNotificationType));
        _item.setPurchaseToken(_cursor.getString(_cursorIndexOfPurchaseToken));
        _item.setVipStatus(_cursor.getInt(_cursorIndexOfVipStatus));
        _item.setFailCode(_cursor.getInt(_cursorIndexOfFailCode));
        _item.setMessage(_cursor.getString(_cursorIndexOfMessage));
        _item.setServerDate(_cursor.getString(_cursorIndexOfServerDate));
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closes the cursor and returns the query object to Room's pool, even when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Empty because every column maps straight to an int, long or String, so no type converter is
  // needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
