/*
 * Implements the subscription database for Room. On a fresh install the open helper creates the
 * table; on every open it checks the table's columns, and a mismatch is reported as a failed
 * validation. The invalidation tracker watches that one table, clearAllTables empties it, and the
 * DAO is created once on first request. The identity hash written into room_master_table must
 * equal the one handed to RoomOpenHelper, or opening the database fails.
 */
package com.sysalor.googlepay.data.disk.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room database "subscriptions-db" at schema version 4 with the single subscriptionstatus table.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SubscriptionDatabase_Impl extends SubscriptionDatabase {
  // Volatile, so the unlocked first read in subscriptionStatusDao sees a fully built instance.
  private volatile SubscriptionStatusDao _subscriptionStatusDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // A stored database at a different version goes through the configured migrations, or through
    // dropAllTables and createAllTables when destructive migration is allowed. The two hash
    // strings passed at the end are the identity hash and a legacy hash.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Every column is NOT NULL, so each field of an inserted row needs a value, and
        // AUTOINCREMENT keeps primaryKey values from being reused after deletes.
        db.execSQL("CREATE TABLE IF NOT EXISTS `subscriptionstatus` (`primaryKey` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `responseCode` INTEGER NOT NULL, `serverTime` INTEGER NOT NULL, `productType` INTEGER NOT NULL, `productId` TEXT NOT NULL, `expiresDate` TEXT NOT NULL, `orderId` TEXT NOT NULL, `purchaseTime` INTEGER NOT NULL, `notificationType` INTEGER NOT NULL, `purchaseToken` TEXT NOT NULL, `vipStatus` INTEGER NOT NULL, `failCode` INTEGER NOT NULL, `message` TEXT NOT NULL, `serverDate` TEXT NOT NULL)");
        // Room's bookkeeping table, which keeps the schema identity for later opens.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This row stores the identity hash, which must match the first hash passed to
        // RoomOpenHelper.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '9cf152f4ac0430024ac9e645fc126a46')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `subscriptionstatus`");
        // Registered callbacks learn of the destructive migration only after the table is gone.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // The open database is stored before the invalidation tracker is set up and before
        // callbacks run, so both can use it.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        // Removes full-text-search sync triggers before migrations run.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        // Sets out the expected schema: each column's type, its NOT NULL flag and its primary-key
        // position, which is 1 only for primaryKey.
        final HashMap<String, TableInfo.Column> _columnsSubscriptionstatus = new HashMap<String, TableInfo.Column>(14);
        _columnsSubscriptionstatus.put("primaryKey", new TableInfo.Column("primaryKey", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSubscriptionstatus.put("responseCode", new TableInfo.Column("responseCode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSubscriptionstatus.put("serverTime", new TableInfo.Column("serverTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSubscriptionstatus.put("productType", new TableInfo.Column("productType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSubscriptionstatus.put("productId", new TableInfo.Column("productId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSubscriptionstatus.put("expiresDate", new TableInfo.Column("expiresDate", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSubscriptionstatus.put("orderId", new TableInfo.Column("orderId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSubscriptionstatus.put("purchaseTime", new TableInfo.Column("purchaseTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSubscriptionstatus.put("notificationType", new TableInfo.Column("notificationType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSubscriptionstatus.put("purchaseToken", new TableInfo.Column("purchaseToken", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSubscriptionstatus.put("vipStatus", new TableInfo.Column("vipStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSubscriptionstatus.put("failCode", new TableInfo.Column("failCode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSubscriptionstatus.put("message", new TableInfo.Column("message", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSubscriptionstatus.put("serverDate", new TableInfo.Column("serverDate", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSubscriptionstatus = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSubscriptionstatus = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSubscriptionstatus = new TableInfo("subscriptionstatus", _columnsSubscriptionstatus, _foreignKeysSubscriptionstatus, _indicesSubscriptionstatus);
        // Reads the actual table as found on disk; no foreign keys or indices are expected.
        final TableInfo _existingSubscriptionstatus = TableInfo.read(db, "subscriptionstatus");
        // Any difference, even one column's type or nullability, fails validation, and the message
        // holds both schemas.
        if (!_infoSubscriptionstatus.equals(_existingSubscriptionstatus)) {
          return new RoomOpenHelper.ValidationResult(false, "subscriptionstatus(com.sysalor.googlepay.data.SubscriptionStatus).\n"
                  + " Expected:\n" + _infoSubscriptionstatus + "\n"
                  + " Found:\n" + _existingSubscriptionstatus);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "9cf152f4ac0430024ac9e645fc126a46", "ad888099019fd085d3ed3357307eca0d");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    // The factory from the configuration builds the helper, so it opens with the name and callback
    // set above.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only subscriptionstatus is observed; no shadow or view tables map onto it.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "subscriptionstatus");
  }

  @Override
  public void clearAllTables() {
    // Refuses the main thread unless main-thread queries are allowed.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Deletes the rows but keeps the table, so the AUTOINCREMENT counter is not reset.
      _db.execSQL("DELETE FROM `subscriptionstatus`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Once the transaction ends, a full WAL checkpoint writes the changes back into the main
      // database file.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so the file is compacted only when no outer
      // transaction is open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // The converters this DAO's implementation lists must be registered before the database is
    // built.
    _typeConvertersMap.put(SubscriptionStatusDao.class, SubscriptionStatusDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // With no auto-migration specs and no auto-migrations, version changes rely on the migrations
    // given at build time or on destructive migration.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public SubscriptionStatusDao subscriptionStatusDao() {
    // Double-checked locking: the unlocked check keeps later calls cheap, and the locked recheck
    // makes sure only one DAO is ever created.
    if (_subscriptionStatusDao != null) {
      return _subscriptionStatusDao;
    } else {
      synchronized(this) {
        if(_subscriptionStatusDao == null) {
          _subscriptionStatusDao = new SubscriptionStatusDao_Impl(this);
        }
        return _subscriptionStatusDao;
      }
    }
  }
}
