/*
 * Creates, checks and opens the SQLite store behind the notification inbox through Room.
 * createOpenHelper wires a RoomOpenHelper delegate that builds the single inbox_notifications
 * table on first open, compares the table on disk with the expected columns when Room validates,
 * and on each open hands the database to Room and its invalidation tracker. That tracker watches
 * the one table, so observers re-query after writes. clearAllTables, the lazily built DAO and the
 * empty converter and migration lists answer what Room asks of the database class at runtime.
 */
package com.example.data.notification;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomMasterTable;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room implementation found by Room.databaseBuilder through the _Impl name. Schema version 1.
 */
public final class GswsNotificationDatabase_Impl extends GswsNotificationDatabase {
    // Kept in room_master_table; a different hash on open means the schema changed.
    private static final String IDENTITY_HASH = "7d435813daf0a958064958b2d88e69c1";
    /**
     * Passed to RoomOpenHelper with IDENTITY_HASH; Room accepts a stored hash that matches either
     * one, so a file stamped with this hash still opens.
     */
    private static final String LEGACY_HASH = "4976bfbfbb0b425d22bf3868e0149257";

    /**
     * Volatile so a DAO assigned under the lock in inboxNotificationDao is seen fully built by
     * threads that read it without the lock.
     */
    private volatile InboxNotificationDao _inboxNotificationDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // Version 1 is compared with the version stored in the file; a mismatch goes through
        // Room's migration handling.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // isRead is a Boolean kept as INTEGER and receivedAt a millisecond count; imageUrl
                // and deepLinkUrl are the only columns that may hold NULL.
                db.execSQL("CREATE TABLE IF NOT EXISTS `inbox_notifications` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `body` TEXT NOT NULL, `imageUrl` TEXT, `deepLinkUrl` TEXT, `receivedAt` INTEGER NOT NULL, `isRead` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                db.execSQL(RoomMasterTable.CREATE_QUERY);
                db.execSQL(RoomMasterTable.createInsertQuery(IDENTITY_HASH));
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // Used by fallbackToDestructiveMigration.
                db.execSQL("DROP TABLE IF EXISTS `inbox_notifications`");
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) { }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // Hands the open database to Room and its invalidation tracker (Flow queries).
                mDatabase = db;
                // Starts tracking on this connection, so writes to inbox_notifications reach Flow
                // observers.
                internalInitInvalidationTracker(db);
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) { }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Compares the table on disk with the entity's columns.
                final HashMap<String, TableInfo.Column> _columns = new HashMap<>(7);
                // The boolean is NOT NULL and the last argument is the column's place in the
                // primary key: 1 for id, 0 for every other column, mirroring createAllTables.
                column(_columns, "id", "TEXT", true, 1);
                column(_columns, "title", "TEXT", true, 0);
                column(_columns, "body", "TEXT", true, 0);
                column(_columns, "imageUrl", "TEXT", false, 0);
                column(_columns, "deepLinkUrl", "TEXT", false, 0);
                column(_columns, "receivedAt", "INTEGER", true, 0);
                column(_columns, "isRead", "INTEGER", true, 0);
                final TableInfo _info = new TableInfo("inbox_notifications", _columns,
                        new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                final TableInfo _existing = TableInfo.read(db, "inbox_notifications");
                if (!_info.equals(_existing)) {
                    // An invalid result makes Room refuse the open, with both table descriptions
                    // in the error message.
                    return new RoomOpenHelper.ValidationResult(false,
                            "inbox_notifications.\n Expected:\n" + _info + "\n Found:\n" + _existing);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, IDENTITY_HASH, LEGACY_HASH);
        return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name).callback(_openCallback).build());
    }

    private static void column(Map<String, TableInfo.Column> columns, String name, String type, boolean notNull, int pk) {
        columns.put(name, new TableInfo.Column(name, type, notNull, pk, null, TableInfo.CREATED_FROM_ENTITY));
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // No FTS shadow tables and no views; only inbox_notifications is observed.
        return new InvalidationTracker(this, new HashMap<String, String>(0),
                new HashMap<String, Set<String>>(0), "inbox_notifications");
    }

    @Override
    public void clearAllTables() {
        // Throws on the main thread unless the builder allowed main-thread queries, since the
        // delete, checkpoint and VACUUM below block on disk.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // If the delete throws, the transaction ends without being marked successful and rolls
            // back.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `inbox_notifications`");
            super.setTransactionSuccessful();
        } finally {
            // Runs whether or not the delete succeeded, so the checkpoint and VACUUM below also
            // run after a failure.
            super.endTransaction();
            // Checkpoint the WAL, then reclaim space unless a transaction is still open.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite rejects VACUUM inside a transaction, so it is skipped while an outer
            // transaction is open on this connection.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _map = new HashMap<>();
        _map.put(InboxNotificationDao.class, InboxNotificationDao_Impl.getRequiredConverters());
        return _map;
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return Collections.emptySet();
    }

    @Override
    public List<Migration> getAutoMigrations(final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        return Collections.emptyList();
    }

    // One DAO per database, created on first use.
    @Override
    public InboxNotificationDao inboxNotificationDao() {
        if (_inboxNotificationDao != null) {
            return _inboxNotificationDao;
        }
        // The second check under the lock stops two threads that both saw null from building two
        // DAOs; the unlocked check above skips locking once the field is set.
        synchronized (this) {
            if (_inboxNotificationDao == null) {
                _inboxNotificationDao = new InboxNotificationDao_Impl(this);
            }
            return _inboxNotificationDao;
        }
    }
}
