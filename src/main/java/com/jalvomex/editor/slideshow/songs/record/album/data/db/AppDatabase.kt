/*
 * Defines the Room database that holds eight entity tables and hands out one shared instance per
 * process. getInstance builds it lazily under a lock and registers four hand-written migrations,
 * which Room chains in ascending order. For example, a version 2 file passes through 2→3, 3→4 and
 * 4→5 in turn. Each migration's SQL must mirror the matching entity, because Room checks the
 * resulting schema against the entities after migrating.
 */
package com.jalvomex.editor.slideshow.songs.record.album.data.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * App 主数据库。
 *
 * 表：
 *  - video_audio   : 视频音轨录音
 *  - import_music  : 导入音乐
 *  - ai_video      : AI 视频生成任务
 *  - draft_video   : 草稿视频
 *  - export_video  : 已导出视频
 */
@Database(
    entities = [
        VideoAudioEntity::class,
        ImportMusicEntity::class,
        AiVideoEntity::class,
        AiMusicEntity::class,
        DraftVideoEntity::class,
        ExportVideoEntity::class,
        HistoryMusicEntity::class,
        HistorySoundEntity::class,
    ],
    version = 6,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {

    /**
     * Room's generated subclass implements each abstract getter, and each returns a DAO bound to
     * this database instance.
     */
    abstract fun videoAudioDao(): VideoAudioDao
    abstract fun importMusicDao(): ImportMusicDao
    abstract fun aiVideoDao(): AiVideoDao
    abstract fun aiMusicDao(): AiMusicDao
    abstract fun draftVideoDao(): DraftVideoDao
    abstract fun exportVideoDao(): ExportVideoDao
    abstract fun historyMusicDao(): HistoryMusicDao
    abstract fun historySoundDao(): HistorySoundDao

    companion object {

        @Volatile private var INSTANCE: AppDatabase? = null

        /** v1 → v2：添加 ai_video 表 */
        private val MIGRATION_1_2 = object : Migration(1, 2) {
            // This runs when an existing version 1 file is opened, and IF NOT EXISTS keeps it from
            // failing if the table is already there.
            override fun migrate(database: SupportSQLiteDatabase) {
                // Column names, types and NOT NULL flags must match what Room derives from
                // AiVideoEntity, otherwise the post-migration schema check throws and the database
                // does not open.
                database.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS `ai_video` (
                        `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        `fxMaterialId` TEXT NOT NULL,
                        `mckId` TEXT NOT NULL,
                        `netWorkStatus` INTEGER NOT NULL,
                        `resultDownloadUrl` TEXT NOT NULL,
                        `resultVideoPath` TEXT NOT NULL,
                        `uploadImagePath` TEXT NOT NULL,
                        `uploadImagePaths` TEXT NOT NULL,
                        `endFrameImgPath` TEXT NOT NULL,
                        `videoWHRate` REAL NOT NULL,
                        `styleStr` TEXT NOT NULL,
                        `platformId` TEXT NOT NULL,
                        `categoryId` TEXT NOT NULL,
                        `materialId` TEXT NOT NULL,
                        `materialType` TEXT NOT NULL,
                        `function` TEXT NOT NULL,
                        `prompt` TEXT NOT NULL,
                        `aspectRatio` TEXT NOT NULL,
                        `comeInTypeFlag` INTEGER NOT NULL,
                        `textToVideoStyle` TEXT NOT NULL,
                        `materialName` TEXT NOT NULL,
                        `materialNameZh` TEXT NOT NULL,
                        `expendCount` INTEGER NOT NULL,
                        `coverImagePath` TEXT NOT NULL,
                        `isNew` INTEGER NOT NULL,
                        `createTime` INTEGER NOT NULL
                    )
                    """.trimIndent()
                )
            }
        }

        /** v2 → v3：添加 video_audio / import_music 表 */
        private val MIGRATION_2_3 = object : Migration(2, 3) {
            // Both tables share the same five-column layout and are created in one migration, so a
            // version 2 database gains both on its way to version 3.
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS `video_audio` (
                        `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        `name` TEXT NOT NULL,
                        `filePath` TEXT NOT NULL,
                        `duration` REAL NOT NULL,
                        `createTime` INTEGER NOT NULL
                    )
                    """.trimIndent()
                )
                database.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS `import_music` (
                        `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        `name` TEXT NOT NULL,
                        `filePath` TEXT NOT NULL,
                        `duration` REAL NOT NULL,
                        `createTime` INTEGER NOT NULL
                    )
                    """.trimIndent()
                )
            }
        }

        /** v3 → v4：ai_video 添加 hashStr 字段 */
        private val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // SQLite accepts ADD COLUMN with NOT NULL only when a non-null default is given,
                // so existing ai_video rows receive an empty hashStr.
                database.execSQL(
                    "ALTER TABLE `ai_video` ADD COLUMN `hashStr` TEXT NOT NULL DEFAULT ''"
                )
            }
        }

        /** v4 → v5：添加 draft_video / export_video 表 */
        private val MIGRATION_4_5 = object : Migration(4, 5) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS `draft_video` (
                        `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        `assetUrl` TEXT NOT NULL DEFAULT '',
                        `clips` INTEGER NOT NULL DEFAULT 0,
                        `draftPath` TEXT NOT NULL DEFAULT '',
                        `duration` REAL NOT NULL DEFAULT 0.0,
                        `editMode` INTEGER NOT NULL DEFAULT 0,
                        `isSetCover` INTEGER NOT NULL DEFAULT 0,
                        `nameStr` TEXT NOT NULL DEFAULT '',
                        `saveTime` INTEGER NOT NULL DEFAULT 0
                    )
                    """.trimIndent()
                )
                // The name follows Room's index_<table>_<column> pattern so that schema validation
                // matches the index declared on DraftVideoEntity, and the index rejects a second
                // row with the same draftPath.
                database.execSQL(
                    "CREATE UNIQUE INDEX IF NOT EXISTS `index_draft_video_draftPath` ON `draft_video` (`draftPath`)"
                )
                database.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS `export_video` (
                        `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        `assetUrl` TEXT NOT NULL DEFAULT '',
                        `editMode` INTEGER NOT NULL DEFAULT 0,
                        `nameStr` TEXT NOT NULL DEFAULT '',
                        `recordRepair` INTEGER NOT NULL DEFAULT 0,
                        `saveTime` INTEGER NOT NULL DEFAULT 0
                    )
                    """.trimIndent()
                )
                // Export_video gets the same treatment, so after this no two rows can share an
                // assetUrl and a plain insert of a duplicate fails with a constraint error.
                database.execSQL(
                    "CREATE UNIQUE INDEX IF NOT EXISTS `index_export_video_assetUrl` ON `export_video` (`assetUrl`)"
                )
            }
        }

        /**
         * The fast path returns the cached instance without locking, and the second null check
         * inside synchronized stops two racing first callers from each building a database.
         */
        fun getInstance(context: Context): AppDatabase =
            INSTANCE ?: synchronized(this) {
                // Using applicationContext keeps the singleton from holding an Activity.
                // fallbackToDestructiveMigration makes Room drop and recreate every table, losing
                // their rows, whenever no registered migration path leads from the stored version
                // to 6.
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "filmix_db"
                )
                    .addMigrations(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4, MIGRATION_4_5)
                    .fallbackToDestructiveMigration()
                    .build()
                    .also { INSTANCE = it }
            }
    }
}
