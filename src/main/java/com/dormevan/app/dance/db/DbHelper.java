/*
 * Owns the app's single SQLite database: a lazily built singleton SQLiteOpenHelper whose onCreate
 * lays down all six tables at the version-7 layout and whose onUpgrade applies numbered steps in
 * order for older files. Favorites, history, downloads and playlists are keyed by (owner, id); the
 * v5 step rebuilds them inside one transaction so existing rows get a single owner, and later
 * steps add columns only when hasColumn reports them absent. The CREATE strings come from helpers
 * taking a table name, so one layout serves both the real tables and the temporary copies used
 * while rebuilding.
 */
package com.dormevan.app.dance.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dormevan.app.dance.identity.DataOwner;

public class DbHelper extends SQLiteOpenHelper {

    private static final String TAG = "DbHelper";
    private static final String DB_NAME = "square_dance.db";
    // 7: downloads 新增 quality_tier。
    //    6: dance_playlists 新增 cover_url / cover_video_id / description。
    //    5: 业务表新增 owner 维度；≤4 升级须把存量行归属到当前归属者，见 upgradeToV5。
    private static final int DB_VERSION = 7;
    /**
     * Suffix for the temporary table each v5 rebuild copies into before replacing the original; a
     * leftover table with this name is dropped before reuse.
     */
    private static final String TMP_SUFFIX = "_v5_migrating";

    public static final String TABLE_FAVORITES = "favorites";
    public static final String TABLE_PLAY_HISTORY = "play_history";
    public static final String TABLE_DOWNLOADS = "downloads";
    public static final String TABLE_ANALYTICS_OUTBOX = "analytics_outbox";
    public static final String TABLE_PLAYLISTS = "dance_playlists";
    public static final String TABLE_PLAYLIST_ITEMS = "dance_playlist_items";

    // 通用：复合主键字段
    public static final String COL_OWNER = "owner";

    // favorites
    public static final String COL_FAV_ID = "id";
    public static final String COL_FAV_VIDEO_JSON = "video_json";
    public static final String COL_FAV_CREATED_AT = "created_at";

    // play_history
    public static final String COL_HIST_ID = "id";
    public static final String COL_HIST_VIDEO_JSON = "video_json";
    public static final String COL_HIST_LAST_POSITION = "last_position";
    public static final String COL_HIST_TOTAL_DURATION = "total_duration";
    public static final String COL_HIST_IS_COMPLETED = "is_completed";
    public static final String COL_HIST_LAST_PLAY_TIME = "last_play_time";

    // downloads
    public static final String COL_DL_ID = "id";
    public static final String COL_DL_VIDEO_JSON = "video_json";
    public static final String COL_DL_LOCAL_PATH = "local_path";
    public static final String COL_DL_STATUS = "status";
    public static final String COL_DL_PROGRESS = "progress";
    public static final String COL_DL_FILE_SIZE = "file_size";
    public static final String COL_DL_DOWNLOADED_SIZE = "downloaded_size";
    public static final String COL_DL_CREATED_AT = "created_at";
    /**
     * Added in v7; the empty-string default marks downloads whose tier was not recorded, including
     * every row that existed before the upgrade.
     */
    public static final String COL_DL_QUALITY_TIER = "quality_tier";

    // analytics_outbox
    public static final String COL_AO_ID = "id";
    public static final String COL_AO_EVENT_ID = "event_id";
    public static final String COL_AO_EVENT_NAME = "event_name";
    public static final String COL_AO_PARAMS_JSON = "params_json";
    public static final String COL_AO_CLIENT_TS = "client_ts";
    public static final String COL_AO_CREATED_AT = "created_at";

    // dance_playlists
    public static final String COL_PL_ID = "id";
    public static final String COL_PL_NAME = "name";
    public static final String COL_PL_SOURCE = "source";
    public static final String COL_PL_REMOTE_ID = "remote_id";
    public static final String COL_PL_CREATED_AT = "created_at";
    public static final String COL_PL_UPDATED_AT = "updated_at";
    // v6 新增：封面与说明文元数据
    public static final String COL_PL_COVER_URL = "cover_url";
    public static final String COL_PL_COVER_VIDEO_ID = "cover_video_id";
    public static final String COL_PL_DESCRIPTION = "description";

    // dance_playlist_items
    public static final String COL_PLI_ROW_ID = "row_id";
    public static final String COL_PLI_PLAYLIST_ID = "playlist_id";
    public static final String COL_PLI_VIDEO_ID = "video_id";
    public static final String COL_PLI_VIDEO_JSON = "video_json";
    public static final String COL_PLI_SORT_ORDER = "sort_order";
    public static final String COL_PLI_CREATED_AT = "created_at";

    /**
     * These use the real table names; upgradeToV5 calls the same builders with temporary names, so
     * rebuilt tables end up with exactly the fresh-install layout.
     */
    private static final String SQL_CREATE_FAVORITES = sqlCreateFavorites(TABLE_FAVORITES);
    private static final String SQL_CREATE_PLAY_HISTORY = sqlCreatePlayHistory(TABLE_PLAY_HISTORY);
    private static final String SQL_CREATE_DOWNLOADS = sqlCreateDownloads(TABLE_DOWNLOADS);
    /**
     * The outbox has no owner column and is never rebuilt; event_id is UNIQUE, so inserting a
     * duplicate event id fails rather than adding a second row.
     */
    private static final String SQL_CREATE_ANALYTICS_OUTBOX = "CREATE TABLE IF NOT EXISTS " + TABLE_ANALYTICS_OUTBOX + " (" +
            COL_AO_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            COL_AO_EVENT_ID + " TEXT NOT NULL UNIQUE, " +
            COL_AO_EVENT_NAME + " TEXT NOT NULL, " +
            COL_AO_PARAMS_JSON + " TEXT NOT NULL DEFAULT '{}', " +
            COL_AO_CLIENT_TS + " INTEGER NOT NULL, " +
            COL_AO_CREATED_AT + " INTEGER NOT NULL" +
            ")";
    private static final String SQL_CREATE_PLAYLISTS = sqlCreatePlaylists(TABLE_PLAYLISTS);
    /**
     * Unlike the other owned tables, items use an autoincrement row_id as key, hold owner as a
     * plain column defaulting to the empty string, and are unique per (playlist_id, video_id)
     * regardless of owner.
     */
    private static final String SQL_CREATE_PLAYLIST_ITEMS =
            "CREATE TABLE IF NOT EXISTS " + TABLE_PLAYLIST_ITEMS + " (" +
                    COL_PLI_ROW_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COL_OWNER + " TEXT NOT NULL DEFAULT '', " +
                    COL_PLI_PLAYLIST_ID + " TEXT NOT NULL, " +
                    COL_PLI_VIDEO_ID + " TEXT NOT NULL, " +
                    COL_PLI_VIDEO_JSON + " TEXT NOT NULL, " +
                    COL_PLI_SORT_ORDER + " INTEGER NOT NULL DEFAULT 0, " +
                    COL_PLI_CREATED_AT + " INTEGER NOT NULL, " +
                    "UNIQUE(" + COL_PLI_PLAYLIST_ID + ", " + COL_PLI_VIDEO_ID + ")" +
                    ")";
    /**
     * Composite index matching lookups that filter by playlist_id and order by sort_order.
     */
    private static final String SQL_CREATE_PLAYLIST_ITEMS_INDEX =
            "CREATE INDEX IF NOT EXISTS idx_playlist_items_pid_sort ON " +
                    TABLE_PLAYLIST_ITEMS + " (" + COL_PLI_PLAYLIST_ID + ", " + COL_PLI_SORT_ORDER + ")";

    /**
     * With the key on (owner, id), the same video id can be stored once per owner; history,
     * downloads and playlists follow the same pattern.
     */
    private static String sqlCreateFavorites(String table) {
        return "CREATE TABLE IF NOT EXISTS " + table + " (" +
                COL_OWNER + " TEXT NOT NULL, " +
                COL_FAV_ID + " TEXT, " +
                COL_FAV_VIDEO_JSON + " TEXT NOT NULL, " +
                COL_FAV_CREATED_AT + " INTEGER NOT NULL, " +
                "PRIMARY KEY (" + COL_OWNER + ", " + COL_FAV_ID + ")" +
                ")";
    }

    private static String sqlCreatePlayHistory(String table) {
        return "CREATE TABLE IF NOT EXISTS " + table + " (" +
                COL_OWNER + " TEXT NOT NULL, " +
                COL_HIST_ID + " TEXT, " +
                COL_HIST_VIDEO_JSON + " TEXT NOT NULL, " +
                COL_HIST_LAST_POSITION + " INTEGER NOT NULL DEFAULT 0, " +
                COL_HIST_TOTAL_DURATION + " INTEGER NOT NULL DEFAULT 0, " +
                COL_HIST_IS_COMPLETED + " INTEGER NOT NULL DEFAULT 0, " +
                COL_HIST_LAST_PLAY_TIME + " INTEGER NOT NULL DEFAULT 0, " +
                "PRIMARY KEY (" + COL_OWNER + ", " + COL_HIST_ID + ")" +
                ")";
    }

    /**
     * Includes quality_tier, so any downloads table built by this helper already has the v7 column
     * and upgradeToV7 skips its ALTER.
     */
    private static String sqlCreateDownloads(String table) {
        return "CREATE TABLE IF NOT EXISTS " + table + " (" +
                COL_OWNER + " TEXT NOT NULL, " +
                COL_DL_ID + " TEXT, " +
                COL_DL_VIDEO_JSON + " TEXT NOT NULL, " +
                COL_DL_LOCAL_PATH + " TEXT, " +
                COL_DL_STATUS + " INTEGER DEFAULT 0, " +
                COL_DL_PROGRESS + " INTEGER DEFAULT 0, " +
                COL_DL_FILE_SIZE + " INTEGER DEFAULT 0, " +
                COL_DL_DOWNLOADED_SIZE + " INTEGER DEFAULT 0, " +
                COL_DL_QUALITY_TIER + " TEXT NOT NULL DEFAULT '', " +
                COL_DL_CREATED_AT + " INTEGER NOT NULL, " +
                "PRIMARY KEY (" + COL_OWNER + ", " + COL_DL_ID + ")" +
                ")";
    }

    /**
     * Includes the v6 cover and description columns, so a playlists table rebuilt by upgradeToV5
     * already has cover_url and upgradeToV6 returns without altering it.
     */
    private static String sqlCreatePlaylists(String table) {
        return "CREATE TABLE IF NOT EXISTS " + table + " (" +
                COL_OWNER + " TEXT NOT NULL, " +
                COL_PL_ID + " TEXT, " +
                COL_PL_NAME + " TEXT NOT NULL, " +
                COL_PL_SOURCE + " TEXT NOT NULL DEFAULT 'local', " +
                COL_PL_REMOTE_ID + " TEXT NOT NULL DEFAULT '', " +
                COL_PL_CREATED_AT + " INTEGER NOT NULL, " +
                COL_PL_UPDATED_AT + " INTEGER NOT NULL, " +
                COL_PL_COVER_URL + " TEXT NOT NULL DEFAULT '', " +
                COL_PL_COVER_VIDEO_ID + " TEXT NOT NULL DEFAULT '', " +
                COL_PL_DESCRIPTION + " TEXT NOT NULL DEFAULT '', " +
                "PRIMARY KEY (" + COL_OWNER + ", " + COL_PL_ID + ")" +
                ")";
    }

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed helper
     * to other threads.
     */
    private static volatile DbHelper sInstance;

    /**
     * Only the first caller's context is used, and only its application context is kept; later
     * calls with other contexts get the same helper.
     */
    public static DbHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (DbHelper.class) {
                if (sInstance == null) {
                    sInstance = new DbHelper(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    /**
     * Clears the reference without closing the existing helper; the next getInstance call opens a
     * new one.
     */
    public static void resetForTest() {
        synchronized (DbHelper.class) {
            sInstance = null;
        }
    }

    private final Context appContext;

    private DbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        // Kept so upgradeToV5 can resolve the data owner while the database is being opened.
        this.appContext = context;
    }

    public Context getContext() {
        return appContext;
    }

    /**
     * Runs only when no database file exists and creates the version-7 layout directly, so a fresh
     * install goes through no upgrade step.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "Creating database tables...");
        db.execSQL(SQL_CREATE_FAVORITES);
        db.execSQL(SQL_CREATE_PLAY_HISTORY);
        db.execSQL(SQL_CREATE_DOWNLOADS);
        db.execSQL(SQL_CREATE_ANALYTICS_OUTBOX);
        db.execSQL(SQL_CREATE_PLAYLISTS);
        db.execSQL(SQL_CREATE_PLAYLIST_ITEMS);
        db.execSQL(SQL_CREATE_PLAYLIST_ITEMS_INDEX);
        Log.d(TAG, "Database tables created successfully.");
    }

    /**
     * Steps are independent ifs, not else-ifs, so an old file runs every later step in order: from
     * v3, steps 4, 5, 6 and 7 all run, and v5 rebuilds the playlists table that step 4 just
     * created.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion);
        // The early steps run IF NOT EXISTS statements with the current layout, so a table that
        // already exists is left untouched.
        if (oldVersion < 2 && newVersion >= 2) {
            db.execSQL(SQL_CREATE_DOWNLOADS);
            Log.d(TAG, "onUpgrade: created downloads table (v1 -> v2).");
        }
        if (oldVersion < 3 && newVersion >= 3) {
            db.execSQL(SQL_CREATE_ANALYTICS_OUTBOX);
            Log.d(TAG, "onUpgrade: created analytics_outbox table (v2 -> v3).");
        }
        if (oldVersion < 4 && newVersion >= 4) {
            db.execSQL(SQL_CREATE_PLAYLISTS);
            db.execSQL(SQL_CREATE_PLAYLIST_ITEMS);
            db.execSQL(SQL_CREATE_PLAYLIST_ITEMS_INDEX);
            Log.d(TAG, "onUpgrade: created dance playlist tables (v3 -> v4).");
        }
        if (oldVersion < 5 && newVersion >= 5) {
            upgradeToV5(db);
        }
        if (oldVersion < 6 && newVersion >= 6) {
            upgradeToV6(db);
        }
        if (oldVersion < 7 && newVersion >= 7) {
            upgradeToV7(db);
        }
    }

    private static boolean hasColumn(SQLiteDatabase db, String table, String column) {
        try {
            try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
                if (c == null) return false;
                int idx = c.getColumnIndex("name");
                while (c.moveToNext()) {
                    if (column.equalsIgnoreCase(c.getString(idx))) return true;
                }
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    // 返回表行数；无结果时返回 -1。
    private int countRows(SQLiteDatabase db, String table) {
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + table, null);
        try {
            // COUNT(*) yields one row, so -1 only appears if the cursor cannot move to it;
            // rebuildWithOwner compares the result like any other count.
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        } finally {
            cursor.close();
        }
    }

    /*
     * 以带 owner 列的新结构重建表：建临时表、整表复制（owner 统一填入 owner 参数）、
     * 校验行数一致后删除旧表并把临时表改名为原表名。行数不符时抛异常，由外层事务回滚。
     */
    private void rebuildWithOwner(SQLiteDatabase db, String table, String createTmpSql, String columns, String owner) {
        String tmpTable = table + TMP_SUFFIX;
        // Dropping a stale temporary table first makes the following CREATE TABLE IF NOT EXISTS
        // build the new layout rather than keep an old one.
        db.execSQL("DROP TABLE IF EXISTS " + tmpTable);
        db.execSQL(createTmpSql);
        int oldCount = countRows(db, table);
        // The owner is bound as a parameter and columns are copied by name, so every name in
        // columns must exist in both tables; new-layout columns not listed take their defaults.
        db.execSQL("INSERT INTO " + tmpTable + " (" + COL_OWNER + ", " + columns + ") SELECT ?, " + columns
                + " FROM " + table, new Object[]{owner});
        int newCount = countRows(db, tmpTable);
        // Example: 120 old rows against 118 copied rows throws here, which skips
        // setTransactionSuccessful in upgradeToV5 so endTransaction rolls back every table rebuilt
        // so far.
        if (oldCount != newCount) {
            throw new IllegalStateException("v4->v5 迁移行数不符 table=" + table + " 旧表=" + oldCount
                    + " 新表=" + newCount + "，已整体回滚");
        }
        // The original is dropped only after the counts match, and the rename gives the copy the
        // original name.
        db.execSQL("DROP TABLE " + table);
        db.execSQL("ALTER TABLE " + tmpTable + " RENAME TO " + table);
        Log.i(TAG, "onUpgrade v4->v5: " + table + " 重建完成，搬运 " + newCount + " 行");
    }

    /**
     * v5：在同一事务内把 favorites / play_history / downloads / dance_playlists 逐表带 owner 列重建，
     * 存量行归属到当前归属者；舞单条目表缺 owner 列时原地补列，并统一赋为当前归属者。
     */
    private void upgradeToV5(SQLiteDatabase db) {
        // Every existing row in every owned table receives this one value; the log records only
        // whether it equals unclaimed_identity, not the value itself.
        String claimant = DataOwner.forWrite(appContext);
        Log.i(TAG, "onUpgrade v4->v5: 存量业务数据归属者已解析（是否待认领: "
                + "unclaimed_identity".equals(claimant) + "）");
        // The four rebuilds and the item update share one transaction, so the upgrade either
        // finishes for every table or changes none.
        db.beginTransaction();
        try {
            rebuildWithOwner(db, TABLE_FAVORITES, sqlCreateFavorites(TABLE_FAVORITES + TMP_SUFFIX),
                    "id, video_json, created_at", claimant);
            rebuildWithOwner(db, TABLE_PLAY_HISTORY, sqlCreatePlayHistory(TABLE_PLAY_HISTORY + TMP_SUFFIX),
                    "id, video_json, last_position, total_duration, is_completed, last_play_time", claimant);
            // The downloads column list omits quality_tier, so copied rows take its empty-string
            // default.
            rebuildWithOwner(db, TABLE_DOWNLOADS, sqlCreateDownloads(TABLE_DOWNLOADS + TMP_SUFFIX),
                    "id, video_json, local_path, status, progress, file_size, downloaded_size, created_at", claimant);
            // The playlist column list omits the v6 columns, which are filled with their
            // empty-string defaults.
            rebuildWithOwner(db, TABLE_PLAYLISTS, sqlCreatePlaylists(TABLE_PLAYLISTS + TMP_SUFFIX),
                    "id, name, source, remote_id, created_at, updated_at", claimant);
            // The v4 step already creates the items table with owner, so this ALTER runs only when
            // the table lacks that column.
            if (!hasColumn(db, TABLE_PLAYLIST_ITEMS, COL_OWNER)) {
                db.execSQL("ALTER TABLE " + TABLE_PLAYLIST_ITEMS +
                        " ADD COLUMN " + COL_OWNER + " TEXT NOT NULL DEFAULT ''");
            }
            // The UPDATE has no WHERE clause, so every item row is reassigned to the claimant,
            // overwriting any owner already present.
            db.execSQL("UPDATE " + TABLE_PLAYLIST_ITEMS + " SET " + COL_OWNER + " = ?", new Object[]{claimant});
            db.setTransactionSuccessful();
            Log.i(TAG, "onUpgrade v4->v5 完成");
        } finally {
            db.endTransaction();
        }
    }

    /*
     * v6：舞单表新增封面/说明文元数据列。幂等——已含列即跳过。
     */
    private void upgradeToV6(SQLiteDatabase db) {
        // Only cover_url is checked; the three columns are added together in one transaction, so
        // its presence stands for all of them.
        if (hasColumn(db, TABLE_PLAYLISTS, COL_PL_COVER_URL)) {
            Log.i(TAG, "onUpgrade v5->v6: 舞单表已含 cover_url，跳过重复加列");
            return;
        }
        // The transaction makes the three ALTERs land together or not at all, which keeps the
        // single-column check in step with the schema.
        db.beginTransaction();
        try {
            db.execSQL("ALTER TABLE " + TABLE_PLAYLISTS +
                    " ADD COLUMN " + COL_PL_COVER_URL + " TEXT NOT NULL DEFAULT ''");
            db.execSQL("ALTER TABLE " + TABLE_PLAYLISTS +
                    " ADD COLUMN " + COL_PL_COVER_VIDEO_ID + " TEXT NOT NULL DEFAULT ''");
            db.execSQL("ALTER TABLE " + TABLE_PLAYLISTS +
                    " ADD COLUMN " + COL_PL_DESCRIPTION + " TEXT NOT NULL DEFAULT ''");
            db.setTransactionSuccessful();
            Log.i(TAG, "onUpgrade v5->v6 完成: 舞单表已支持 cover_url, cover_video_id, description");
        } finally {
            db.endTransaction();
        }
    }

    /*
     * v7：downloads 新增 quality_tier 列（记录下载档位），旧行为空串（未记录档位）。
     * 幂等——已含列即跳过。
     */
    private void upgradeToV7(SQLiteDatabase db) {
        // Example: a file upgraded from v4 has downloads rebuilt by upgradeToV5 with
        // sqlCreateDownloads, which already includes quality_tier, so this step returns here.
        if (hasColumn(db, TABLE_DOWNLOADS, COL_DL_QUALITY_TIER)) {
            Log.i(TAG, "onUpgrade v6->v7: downloads 已含 quality_tier，跳过重复加列");
            return;
        }
        db.beginTransaction();
        try {
            db.execSQL("ALTER TABLE " + TABLE_DOWNLOADS +
                    " ADD COLUMN " + COL_DL_QUALITY_TIER + " TEXT NOT NULL DEFAULT ''");
            db.setTransactionSuccessful();
            Log.i(TAG, "onUpgrade v6->v7 完成: downloads 已支持 quality_tier（存量行记为未记录档位）");
        } finally {
            db.endTransaction();
        }
    }
}
