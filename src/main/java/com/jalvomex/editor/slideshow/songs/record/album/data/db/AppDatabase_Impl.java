/*
 * Backs AppDatabase with a SQLite schema of eight tables and hands out one lazily built DAO per
 * table group. When a new file is created, the delegate in createOpenHelper runs the CREATE
 * statements and records an identity hash. On open, the delegate stores the database, starts the
 * invalidation tracker and then runs the registered callbacks. Validation compares each table's
 * expected columns and indexes with what SQLite reports. The invalidation tracker watches the same
 * eight table names, and clearAllTables empties them in one transaction. The DAO getters share
 * this instance's monitor for their one-time construction.
 */
package com.jalvomex.editor.slideshow.songs.record.album.data.db;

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
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Concrete AppDatabase whose open helper, invalidation tracker, converter map and DAO getters all
 * refer to the same eight table names. Renaming a table means changing the CREATE, DROP,
 * validation, tracker and DELETE strings together.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Each DAO field is volatile so the unlocked first check in its getter sees either null or a
  // fully constructed instance. A field stays null until its matching getter is first called.
  private volatile AiMusicDao _aiMusicDao;

  private volatile AiVideoDao _aiVideoDao;

  private volatile HistoryMusicDao _historyMusicDao;

  private volatile HistorySoundDao _historySoundDao;

  private volatile VideoAudioDao _videoAudioDao;

  private volatile ImportMusicDao _importMusicDao;

  private volatile DraftVideoDao _draftVideoDao;

  private volatile ExportVideoDao _exportVideoDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // Schema version 5 goes to the delegate. The two hash strings passed after it are checked by
    // RoomOpenHelper against the row stored in room_master_table, and the first must equal the
    // value that createAllTables inserts, or opening an existing file fails with an identity
    // mismatch.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(5) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Every column is NOT NULL, so each insert must supply a value for every field. id uses
        // AUTOINCREMENT, so SQLite never reuses an id even after rows are deleted, because the
        // highest id issued is kept in sqlite_sequence.
        db.execSQL("CREATE TABLE IF NOT EXISTS `ai_music` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ownId` TEXT NOT NULL, `generateType` INTEGER NOT NULL, `songStyle` TEXT NOT NULL, `lyricsStr` TEXT NOT NULL, `requestType` INTEGER NOT NULL, `mckId` TEXT NOT NULL, `netWorkStatus` INTEGER NOT NULL, `isClickSeeIt` INTEGER NOT NULL, `musicTitle` TEXT NOT NULL, `musicImage` TEXT NOT NULL, `musicUrl` TEXT NOT NULL, `musicUrlAlt` TEXT NOT NULL, `musicLocalPath` TEXT NOT NULL, `createTime` INTEGER NOT NULL)");
        // ai_video gets no index, so any number of rows may share an mckId or materialId value.
        db.execSQL("CREATE TABLE IF NOT EXISTS `ai_video` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `fxMaterialId` TEXT NOT NULL, `mckId` TEXT NOT NULL, `netWorkStatus` INTEGER NOT NULL, `resultDownloadUrl` TEXT NOT NULL, `resultVideoPath` TEXT NOT NULL, `uploadImagePath` TEXT NOT NULL, `uploadImagePaths` TEXT NOT NULL, `endFrameImgPath` TEXT NOT NULL, `videoWHRate` REAL NOT NULL, `styleStr` TEXT NOT NULL, `platformId` TEXT NOT NULL, `categoryId` TEXT NOT NULL, `materialId` TEXT NOT NULL, `materialType` TEXT NOT NULL, `function` TEXT NOT NULL, `prompt` TEXT NOT NULL, `aspectRatio` TEXT NOT NULL, `comeInTypeFlag` INTEGER NOT NULL, `textToVideoStyle` TEXT NOT NULL, `materialName` TEXT NOT NULL, `materialNameZh` TEXT NOT NULL, `hashStr` TEXT NOT NULL, `expendCount` INTEGER NOT NULL, `coverImagePath` TEXT NOT NULL, `isNew` INTEGER NOT NULL, `createTime` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `history_music` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `musicId` INTEGER NOT NULL, `name` TEXT NOT NULL, `filePath` TEXT NOT NULL, `duration` REAL NOT NULL, `coverUrl` TEXT NOT NULL, `createTime` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `history_sound` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `soundId` INTEGER NOT NULL, `name` TEXT NOT NULL, `filePath` TEXT NOT NULL, `duration` REAL NOT NULL, `coverUrl` TEXT NOT NULL, `createTime` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `video_audio` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `filePath` TEXT NOT NULL, `duration` REAL NOT NULL, `createTime` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `import_music` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `filePath` TEXT NOT NULL, `duration` REAL NOT NULL, `createTime` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `draft_video` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `assetUrl` TEXT NOT NULL, `clips` INTEGER NOT NULL, `draftPath` TEXT NOT NULL, `duration` REAL NOT NULL, `editMode` INTEGER NOT NULL, `isSetCover` INTEGER NOT NULL, `nameStr` TEXT NOT NULL, `saveTime` INTEGER NOT NULL)");
        // The unique index on draftPath makes a second row with the same path a constraint
        // violation. Its name, uniqueness and column must match the Index built in
        // onValidateSchema, or validation fails.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_draft_video_draftPath` ON `draft_video` (`draftPath`)");
        // export_video has no path or duration columns; uniqueness of its rows comes only from the
        // assetUrl index created next.
        db.execSQL("CREATE TABLE IF NOT EXISTS `export_video` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `assetUrl` TEXT NOT NULL, `editMode` INTEGER NOT NULL, `nameStr` TEXT NOT NULL, `recordRepair` INTEGER NOT NULL, `saveTime` INTEGER NOT NULL)");
        // Here assetUrl is unique, whereas the assetUrl column in draft_video is not indexed and
        // may repeat.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_export_video_assetUrl` ON `export_video` (`assetUrl`)");
        // room_master_table holds a single row whose identity_hash is compared on later opens.
        // INSERT OR REPLACE overwrites that row when this method runs again after dropAllTables,
        // which leaves this table in place.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e4674373961974114f288247baa8b550')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Drops only the eight entity tables and leaves room_master_table, so a following
        // createAllTables replaces its row instead of conflicting. The callbacks are told about
        // the destructive migration only after every drop has run.
        db.execSQL("DROP TABLE IF EXISTS `ai_music`");
        db.execSQL("DROP TABLE IF EXISTS `ai_video`");
        db.execSQL("DROP TABLE IF EXISTS `history_music`");
        db.execSQL("DROP TABLE IF EXISTS `history_sound`");
        db.execSQL("DROP TABLE IF EXISTS `video_audio`");
        db.execSQL("DROP TABLE IF EXISTS `import_music`");
        db.execSQL("DROP TABLE IF EXISTS `draft_video`");
        db.execSQL("DROP TABLE IF EXISTS `export_video`");
        // mCallbacks is read into a local once before the null check, so the loop works on a
        // single list. When no callbacks were registered it is null and nothing is notified.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        // Runs after the tables have been created for a new file, so callbacks here can rely on
        // the full schema existing.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // mDatabase must be set before internalInitInvalidationTracker, which sets up tracking on
        // this connection. Both steps happen before the onOpen callbacks, so those callbacks see a
        // database that is already tracked.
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
        // Removes any FTS content-sync triggers before migrations alter tables. None of the tables
        // created above is an FTS table.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      // Checks the eight tables in creation order and returns at the first mismatch, so a failure
      // message names only one table even if several differ. Each check builds the expected
      // TableInfo, reads the live one with TableInfo.read and compares them with equals. An extra,
      // missing or retyped column, a changed NOT NULL flag or a different index set all make them
      // unequal.
      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        // Capacity 15 equals the column count. Column arguments are name, SQLite type affinity,
        // not-null flag, primary key position, default value and origin. Only id has position 1;
        // every other column has 0, meaning it is not part of the key. The null default matches
        // the CREATE statement, which has no DEFAULT clauses.
        final HashMap<String, TableInfo.Column> _columnsAiMusic = new HashMap<String, TableInfo.Column>(15);
        _columnsAiMusic.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiMusic.put("ownId", new TableInfo.Column("ownId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiMusic.put("generateType", new TableInfo.Column("generateType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiMusic.put("songStyle", new TableInfo.Column("songStyle", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiMusic.put("lyricsStr", new TableInfo.Column("lyricsStr", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiMusic.put("requestType", new TableInfo.Column("requestType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiMusic.put("mckId", new TableInfo.Column("mckId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiMusic.put("netWorkStatus", new TableInfo.Column("netWorkStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiMusic.put("isClickSeeIt", new TableInfo.Column("isClickSeeIt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiMusic.put("musicTitle", new TableInfo.Column("musicTitle", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiMusic.put("musicImage", new TableInfo.Column("musicImage", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiMusic.put("musicUrl", new TableInfo.Column("musicUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiMusic.put("musicUrlAlt", new TableInfo.Column("musicUrlAlt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiMusic.put("musicLocalPath", new TableInfo.Column("musicLocalPath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiMusic.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Both sets are empty because ai_music declares no foreign keys or indexes, so an index
        // added to the file outside this schema would make validation fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysAiMusic = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAiMusic = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAiMusic = new TableInfo("ai_music", _columnsAiMusic, _foreignKeysAiMusic, _indicesAiMusic);
        // Reads the table definition as SQLite currently reports it. The failure message below
        // prints both descriptions, so a failed open shows exactly which column or index differs.
        final TableInfo _existingAiMusic = TableInfo.read(db, "ai_music");
        if (!_infoAiMusic.equals(_existingAiMusic)) {
          // A false result carries the table name, the entity class and both descriptions. The
          // open helper reports it as an error instead of opening against a mismatched table.
          return new RoomOpenHelper.ValidationResult(false, "ai_music(com.jalvomex.editor.slideshow.songs.record.album.data.db.AiMusicEntity).\n"
                  + " Expected:\n" + _infoAiMusic + "\n"
                  + " Found:\n" + _existingAiMusic);
        }
        // Capacity 27 matches ai_video's column count. videoWHRate is the only REAL column in this
        // table, so changing its entity field to an integer type would show up here as an affinity
        // mismatch.
        final HashMap<String, TableInfo.Column> _columnsAiVideo = new HashMap<String, TableInfo.Column>(27);
        _columnsAiVideo.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiVideo.put("fxMaterialId", new TableInfo.Column("fxMaterialId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiVideo.put("mckId", new TableInfo.Column("mckId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiVideo.put("netWorkStatus", new TableInfo.Column("netWorkStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiVideo.put("resultDownloadUrl", new TableInfo.Column("resultDownloadUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiVideo.put("resultVideoPath", new TableInfo.Column("resultVideoPath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiVideo.put("uploadImagePath", new TableInfo.Column("uploadImagePath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiVideo.put("uploadImagePaths", new TableInfo.Column("uploadImagePaths", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiVideo.put("endFrameImgPath", new TableInfo.Column("endFrameImgPath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiVideo.put("videoWHRate", new TableInfo.Column("videoWHRate", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiVideo.put("styleStr", new TableInfo.Column("styleStr", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiVideo.put("platformId", new TableInfo.Column("platformId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiVideo.put("categoryId", new TableInfo.Column("categoryId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiVideo.put("materialId", new TableInfo.Column("materialId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiVideo.put("materialType", new TableInfo.Column("materialType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiVideo.put("function", new TableInfo.Column("function", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiVideo.put("prompt", new TableInfo.Column("prompt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiVideo.put("aspectRatio", new TableInfo.Column("aspectRatio", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiVideo.put("comeInTypeFlag", new TableInfo.Column("comeInTypeFlag", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiVideo.put("textToVideoStyle", new TableInfo.Column("textToVideoStyle", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiVideo.put("materialName", new TableInfo.Column("materialName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiVideo.put("materialNameZh", new TableInfo.Column("materialNameZh", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiVideo.put("hashStr", new TableInfo.Column("hashStr", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiVideo.put("expendCount", new TableInfo.Column("expendCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiVideo.put("coverImagePath", new TableInfo.Column("coverImagePath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiVideo.put("isNew", new TableInfo.Column("isNew", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiVideo.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAiVideo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAiVideo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAiVideo = new TableInfo("ai_video", _columnsAiVideo, _foreignKeysAiVideo, _indicesAiVideo);
        final TableInfo _existingAiVideo = TableInfo.read(db, "ai_video");
        if (!_infoAiVideo.equals(_existingAiVideo)) {
          return new RoomOpenHelper.ValidationResult(false, "ai_video(com.jalvomex.editor.slideshow.songs.record.album.data.db.AiVideoEntity).\n"
                  + " Expected:\n" + _infoAiVideo + "\n"
                  + " Found:\n" + _existingAiVideo);
        }
        // history_music and the history_sound block below differ only in musicId versus soundId;
        // both store duration as REAL and createTime as INTEGER.
        final HashMap<String, TableInfo.Column> _columnsHistoryMusic = new HashMap<String, TableInfo.Column>(7);
        _columnsHistoryMusic.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryMusic.put("musicId", new TableInfo.Column("musicId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryMusic.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryMusic.put("filePath", new TableInfo.Column("filePath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryMusic.put("duration", new TableInfo.Column("duration", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryMusic.put("coverUrl", new TableInfo.Column("coverUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryMusic.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHistoryMusic = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHistoryMusic = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHistoryMusic = new TableInfo("history_music", _columnsHistoryMusic, _foreignKeysHistoryMusic, _indicesHistoryMusic);
        final TableInfo _existingHistoryMusic = TableInfo.read(db, "history_music");
        if (!_infoHistoryMusic.equals(_existingHistoryMusic)) {
          return new RoomOpenHelper.ValidationResult(false, "history_music(com.jalvomex.editor.slideshow.songs.record.album.data.db.HistoryMusicEntity).\n"
                  + " Expected:\n" + _infoHistoryMusic + "\n"
                  + " Found:\n" + _existingHistoryMusic);
        }
        final HashMap<String, TableInfo.Column> _columnsHistorySound = new HashMap<String, TableInfo.Column>(7);
        _columnsHistorySound.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistorySound.put("soundId", new TableInfo.Column("soundId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistorySound.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistorySound.put("filePath", new TableInfo.Column("filePath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistorySound.put("duration", new TableInfo.Column("duration", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistorySound.put("coverUrl", new TableInfo.Column("coverUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistorySound.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHistorySound = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHistorySound = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHistorySound = new TableInfo("history_sound", _columnsHistorySound, _foreignKeysHistorySound, _indicesHistorySound);
        final TableInfo _existingHistorySound = TableInfo.read(db, "history_sound");
        if (!_infoHistorySound.equals(_existingHistorySound)) {
          return new RoomOpenHelper.ValidationResult(false, "history_sound(com.jalvomex.editor.slideshow.songs.record.album.data.db.HistorySoundEntity).\n"
                  + " Expected:\n" + _infoHistorySound + "\n"
                  + " Found:\n" + _existingHistorySound);
        }
        // video_audio and import_music have the same five columns but are separate tables, each
        // created, validated and cleared on its own.
        final HashMap<String, TableInfo.Column> _columnsVideoAudio = new HashMap<String, TableInfo.Column>(5);
        _columnsVideoAudio.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoAudio.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoAudio.put("filePath", new TableInfo.Column("filePath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoAudio.put("duration", new TableInfo.Column("duration", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoAudio.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVideoAudio = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVideoAudio = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVideoAudio = new TableInfo("video_audio", _columnsVideoAudio, _foreignKeysVideoAudio, _indicesVideoAudio);
        final TableInfo _existingVideoAudio = TableInfo.read(db, "video_audio");
        if (!_infoVideoAudio.equals(_existingVideoAudio)) {
          return new RoomOpenHelper.ValidationResult(false, "video_audio(com.jalvomex.editor.slideshow.songs.record.album.data.db.VideoAudioEntity).\n"
                  + " Expected:\n" + _infoVideoAudio + "\n"
                  + " Found:\n" + _existingVideoAudio);
        }
        final HashMap<String, TableInfo.Column> _columnsImportMusic = new HashMap<String, TableInfo.Column>(5);
        _columnsImportMusic.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImportMusic.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImportMusic.put("filePath", new TableInfo.Column("filePath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImportMusic.put("duration", new TableInfo.Column("duration", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImportMusic.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysImportMusic = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesImportMusic = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoImportMusic = new TableInfo("import_music", _columnsImportMusic, _foreignKeysImportMusic, _indicesImportMusic);
        final TableInfo _existingImportMusic = TableInfo.read(db, "import_music");
        if (!_infoImportMusic.equals(_existingImportMusic)) {
          return new RoomOpenHelper.ValidationResult(false, "import_music(com.jalvomex.editor.slideshow.songs.record.album.data.db.ImportMusicEntity).\n"
                  + " Expected:\n" + _infoImportMusic + "\n"
                  + " Found:\n" + _existingImportMusic);
        }
        // Capacity 9 for draft_video's nine columns. Unlike the tables above, this one also
        // expects an index.
        final HashMap<String, TableInfo.Column> _columnsDraftVideo = new HashMap<String, TableInfo.Column>(9);
        _columnsDraftVideo.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDraftVideo.put("assetUrl", new TableInfo.Column("assetUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDraftVideo.put("clips", new TableInfo.Column("clips", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDraftVideo.put("draftPath", new TableInfo.Column("draftPath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDraftVideo.put("duration", new TableInfo.Column("duration", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDraftVideo.put("editMode", new TableInfo.Column("editMode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDraftVideo.put("isSetCover", new TableInfo.Column("isSetCover", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDraftVideo.put("nameStr", new TableInfo.Column("nameStr", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDraftVideo.put("saveTime", new TableInfo.Column("saveTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDraftVideo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDraftVideo = new HashSet<TableInfo.Index>(1);
        // Index arguments are name, unique flag, column list and sort orders. ASC matches the
        // default order of the CREATE UNIQUE INDEX statement, and a non-unique index with the same
        // name would still fail equals.
        _indicesDraftVideo.add(new TableInfo.Index("index_draft_video_draftPath", true, Arrays.asList("draftPath"), Arrays.asList("ASC")));
        final TableInfo _infoDraftVideo = new TableInfo("draft_video", _columnsDraftVideo, _foreignKeysDraftVideo, _indicesDraftVideo);
        final TableInfo _existingDraftVideo = TableInfo.read(db, "draft_video");
        if (!_infoDraftVideo.equals(_existingDraftVideo)) {
          return new RoomOpenHelper.ValidationResult(false, "draft_video(com.jalvomex.editor.slideshow.songs.record.album.data.db.DraftVideoEntity).\n"
                  + " Expected:\n" + _infoDraftVideo + "\n"
                  + " Found:\n" + _existingDraftVideo);
        }
        final HashMap<String, TableInfo.Column> _columnsExportVideo = new HashMap<String, TableInfo.Column>(6);
        _columnsExportVideo.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExportVideo.put("assetUrl", new TableInfo.Column("assetUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExportVideo.put("editMode", new TableInfo.Column("editMode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExportVideo.put("nameStr", new TableInfo.Column("nameStr", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExportVideo.put("recordRepair", new TableInfo.Column("recordRepair", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExportVideo.put("saveTime", new TableInfo.Column("saveTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysExportVideo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesExportVideo = new HashSet<TableInfo.Index>(1);
        // export_video's single unique index is on assetUrl rather than on a path column, as it is
        // in draft_video.
        _indicesExportVideo.add(new TableInfo.Index("index_export_video_assetUrl", true, Arrays.asList("assetUrl"), Arrays.asList("ASC")));
        final TableInfo _infoExportVideo = new TableInfo("export_video", _columnsExportVideo, _foreignKeysExportVideo, _indicesExportVideo);
        final TableInfo _existingExportVideo = TableInfo.read(db, "export_video");
        if (!_infoExportVideo.equals(_existingExportVideo)) {
          return new RoomOpenHelper.ValidationResult(false, "export_video(com.jalvomex.editor.slideshow.songs.record.album.data.db.ExportVideoEntity).\n"
                  + " Expected:\n" + _infoExportVideo + "\n"
                  + " Found:\n" + _existingExportVideo);
        }
        // Reached only when all eight comparisons have passed; the message is null because there
        // is nothing to report.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "e4674373961974114f288247baa8b550", "1d017f0fb5920866d624620014b6eb76");
    // The database file name comes from config, and SupportSQLiteOpenHelper treats a null name as
    // an in-memory database. The callback is the RoomOpenHelper above, so creation, upgrade and
    // open all pass through the delegate.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    // The factory in config chooses the SQLite implementation. This method only returns the
    // helper; the database file is opened when a readable or writable database is first requested
    // from it.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // No FTS shadow tables and no views, so both maps are empty and the tracker watches just the
    // eight names passed after them. A table left out of this list would not notify observers when
    // it changes.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ai_music","ai_video","history_music","history_sound","video_audio","import_music","draft_video","export_video");
  }

  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread, because the deletes, checkpoint and VACUUM below all
    // block on disk work.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // All eight DELETEs share one transaction, so either every table is emptied or, if one throws
    // before setTransactionSuccessful, endTransaction rolls them all back.
    try {
      super.beginTransaction();
      // DELETE leaves the sqlite_sequence entries of these AUTOINCREMENT tables in place. For
      // example, if ai_music last issued id 40, the first row inserted after clearing gets 41, not
      // 1. The order of the deletes does not matter because no foreign keys are declared.
      _db.execSQL("DELETE FROM `ai_music`");
      _db.execSQL("DELETE FROM `ai_video`");
      _db.execSQL("DELETE FROM `history_music`");
      _db.execSQL("DELETE FROM `history_sound`");
      _db.execSQL("DELETE FROM `video_audio`");
      _db.execSQL("DELETE FROM `import_music`");
      _db.execSQL("DELETE FROM `draft_video`");
      _db.execSQL("DELETE FROM `export_video`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction sits in finally so the transaction closes even when a DELETE throws. The
      // checkpoint and VACUUM then run after both success and failure.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        // SQLite cannot VACUUM inside a transaction, so this step is skipped when the caller still
        // holds an outer transaction. Otherwise it rebuilds the file to give back space freed by
        // the deletes.
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the converter classes its implementation reports. Room checks
    // these against the converters supplied when the database is built, so a missing converter is
    // reported when the database is built, not on first query.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(AiMusicDao.class, AiMusicDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(AiVideoDao.class, AiVideoDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(HistoryMusicDao.class, HistoryMusicDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(HistorySoundDao.class, HistorySoundDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(VideoAudioDao.class, VideoAudioDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ImportMusicDao.class, ImportMusicDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(DraftVideoDao.class, DraftVideoDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ExportVideoDao.class, ExportVideoDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // Returned empty because no auto-migration needs a spec class.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // The list is empty, so upgrading an older file to version 5 depends only on migrations or a
    // destructive fallback given to the builder. With neither, opening an older version fails.
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  // Double-checked locking. The common path returns the cached DAO without locking. First callers
  // synchronize on this database, recheck under the lock and construct AiMusicDao_Impl once, so
  // concurrent first calls all receive the same instance.
  @Override
  public AiMusicDao aiMusicDao() {
    if (_aiMusicDao != null) {
      return _aiMusicDao;
    } else {
      // The recheck inside the lock is needed because another thread may have built the DAO
      // between the unlocked check and acquiring the monitor.
      synchronized(this) {
        if(_aiMusicDao == null) {
          _aiMusicDao = new AiMusicDao_Impl(this);
        }
        return _aiMusicDao;
      }
    }
  }

  // Same pattern as aiMusicDao. The monitor is this database and is shared by all eight getters,
  // so first calls to different DAOs briefly run one after another.
  @Override
  public AiVideoDao aiVideoDao() {
    if (_aiVideoDao != null) {
      return _aiVideoDao;
    } else {
      synchronized(this) {
        if(_aiVideoDao == null) {
          _aiVideoDao = new AiVideoDao_Impl(this);
        }
        return _aiVideoDao;
      }
    }
  }

  // Constructs HistoryMusicDao_Impl with this database on the first call, and returns that same
  // instance on every later call.
  @Override
  public HistoryMusicDao historyMusicDao() {
    if (_historyMusicDao != null) {
      return _historyMusicDao;
    } else {
      synchronized(this) {
        if(_historyMusicDao == null) {
          _historyMusicDao = new HistoryMusicDao_Impl(this);
        }
        return _historyMusicDao;
      }
    }
  }

  // Constructs HistorySoundDao_Impl once under the shared monitor; later calls return it without
  // locking.
  @Override
  public HistorySoundDao historySoundDao() {
    if (_historySoundDao != null) {
      return _historySoundDao;
    } else {
      synchronized(this) {
        if(_historySoundDao == null) {
          _historySoundDao = new HistorySoundDao_Impl(this);
        }
        return _historySoundDao;
      }
    }
  }

  // Constructs VideoAudioDao_Impl with this database on the first call, and returns that same
  // instance on every later call.
  @Override
  public VideoAudioDao videoAudioDao() {
    if (_videoAudioDao != null) {
      return _videoAudioDao;
    } else {
      synchronized(this) {
        if(_videoAudioDao == null) {
          _videoAudioDao = new VideoAudioDao_Impl(this);
        }
        return _videoAudioDao;
      }
    }
  }

  // Constructs ImportMusicDao_Impl once under the shared monitor; later calls return it without
  // locking.
  @Override
  public ImportMusicDao importMusicDao() {
    if (_importMusicDao != null) {
      return _importMusicDao;
    } else {
      synchronized(this) {
        if(_importMusicDao == null) {
          _importMusicDao = new ImportMusicDao_Impl(this);
        }
        return _importMusicDao;
      }
    }
  }

  // Constructs DraftVideoDao_Impl with this database on the first call, and returns that same
  // instance on every later call.
  @Override
  public DraftVideoDao draftVideoDao() {
    if (_draftVideoDao != null) {
      return _draftVideoDao;
    } else {
      synchronized(this) {
        if(_draftVideoDao == null) {
          _draftVideoDao = new DraftVideoDao_Impl(this);
        }
        return _draftVideoDao;
      }
    }
  }

  // Constructs ExportVideoDao_Impl once under the shared monitor; later calls return it without
  // locking.
  @Override
  public ExportVideoDao exportVideoDao() {
    if (_exportVideoDao != null) {
      return _exportVideoDao;
    } else {
      synchronized(this) {
        if(_exportVideoDao == null) {
          _exportVideoDao = new ExportVideoDao_Impl(this);
        }
        return _exportVideoDao;
      }
    }
  }
}
