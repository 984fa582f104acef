/*
 * Stores and reads inbox notifications in the `inbox_notifications` table through Room. The
 * constructor builds one insertion adapter and four reusable update/delete statements, all tied to
 * the same database. Each suspend write method runs through `CoroutinesRoom.execute` inside its
 * own transaction and returns `Unit` when it finishes. The two observe methods return Flows that
 * re-run their SELECT when Room reports a change to `inbox_notifications`, mapping rows either to
 * `InboxNotification` objects or to an unread count. `isRead` is stored as 1 or 0, and the two URL
 * columns may hold SQL NULL.
 */
package com.example.data.notification;

import android.database.Cursor;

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

import kotlinx.coroutines.flow.Flow;

public final class InboxNotificationDao_Impl implements InboxNotificationDao {
    /**
     * Every statement, transaction and query below runs against this one database.
     */
    private final RoomDatabase __db;
    /**
     * Turns an `InboxNotification` into one INSERT OR REPLACE row, using the `bind` mapping
     * defined in the constructor.
     */
    private final EntityInsertionAdapter<InboxNotification> __insertionAdapterOfInboxNotification;
    /**
     * These four cached statements are shared across calls, so each method acquires its statement,
     * uses it, and releases it in a finally block.
     */
    private final SharedSQLiteStatement __preparedStmtOfDelete;
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;
    private final SharedSQLiteStatement __preparedStmtOfMarkAllRead;
    private final SharedSQLiteStatement __preparedStmtOfMarkRead;

    public InboxNotificationDao_Impl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfInboxNotification = new EntityInsertionAdapter<InboxNotification>(__db) {
            @Override // androidx.room.EntityInsertionAdapter
            protected String createQuery() {
                // OR REPLACE makes a row that breaks a uniqueness constraint on the table replace
                // the existing row instead of failing the insert.
                return "INSERT OR REPLACE INTO `inbox_notifications` (`id`,`title`,`body`,`imageUrl`,`deepLinkUrl`,`receivedAt`,`isRead`) VALUES (?,?,?,?,?,?,?)";
            }

            @Override // androidx.room.EntityInsertionAdapter
            protected void bind(SupportSQLiteStatement stmt, InboxNotification value) {
                // Placeholder indexes start at 1 and follow the column order in the INSERT. `id`,
                // `title` and `body` are bound with no null check.
                stmt.bindString(1, value.getId());
                stmt.bindString(2, value.getTitle());
                stmt.bindString(3, value.getBody());
                // A null `imageUrl` becomes SQL NULL, which `observeAll` reads back as null. The
                // same holds for `deepLinkUrl` below.
                if (value.getImageUrl() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getImageUrl());
                }
                if (value.getDeepLinkUrl() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getDeepLinkUrl());
                }
                stmt.bindLong(6, value.getReceivedAt());
                // SQLite has no boolean type, so `true` is written as 1 and `false` as 0.
                // `observeAll` treats any nonzero value as read.
                stmt.bindLong(7, value.isRead() ? 1L : 0L);
            }
        };
        this.__preparedStmtOfMarkRead = new SharedSQLiteStatement(__db) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                // If no row has the given id, the update changes zero rows and no error is raised.
                return "UPDATE inbox_notifications SET isRead = 1 WHERE id = ?";
            }
        };
        this.__preparedStmtOfMarkAllRead = new SharedSQLiteStatement(__db) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                return "UPDATE inbox_notifications SET isRead = 1";
            }
        };
        this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                return "DELETE FROM inbox_notifications WHERE id = ?";
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                return "DELETE FROM inbox_notifications";
            }
        };
    }

    @Override // com.example.data.notification.InboxNotificationDao
    public Object insert(final InboxNotification item, Continuation<? super Unit> $completion) {
        // The `true` flag tells Room this work runs in a transaction. If the insert throws,
        // `setTransactionSuccessful` is skipped, so `endTransaction` rolls the write back.
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override // java.util.concurrent.Callable
            public Unit call() throws Exception {
                InboxNotificationDao_Impl.this.__db.beginTransaction();
                try {
                    InboxNotificationDao_Impl.this.__insertionAdapterOfInboxNotification.insert(item);
                    InboxNotificationDao_Impl.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    InboxNotificationDao_Impl.this.__db.endTransaction();
                }
            }
        }, $completion);
    }

    @Override // com.example.data.notification.InboxNotificationDao
    public Object markRead(final String id, Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override // java.util.concurrent.Callable
            public Unit call() throws Exception {
                // The id is bound right after acquiring the statement, because index 1 is the
                // single `?` in the UPDATE.
                SupportSQLiteStatement _stmt = InboxNotificationDao_Impl.this.__preparedStmtOfMarkRead.acquire();
                int _argIndex = 1;
                _stmt.bindString(_argIndex, id);
                // The outer finally releases the shared statement even when the transaction
                // throws, so later calls can reuse it.
                try {
                    InboxNotificationDao_Impl.this.__db.beginTransaction();
                    try {
                        // The affected-row count is discarded, so marking an unknown id still
                        // completes normally.
                        _stmt.executeUpdateDelete();
                        InboxNotificationDao_Impl.this.__db.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        InboxNotificationDao_Impl.this.__db.endTransaction();
                    }
                } finally {
                    InboxNotificationDao_Impl.this.__preparedStmtOfMarkRead.release(_stmt);
                }
            }
        }, $completion);
    }

    @Override // com.example.data.notification.InboxNotificationDao
    public Object markAllRead(Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override // java.util.concurrent.Callable
            public Unit call() throws Exception {
                // Nothing is bound, because this UPDATE has no placeholders and touches every row.
                SupportSQLiteStatement _stmt = InboxNotificationDao_Impl.this.__preparedStmtOfMarkAllRead.acquire();
                try {
                    InboxNotificationDao_Impl.this.__db.beginTransaction();
                    try {
                        _stmt.executeUpdateDelete();
                        InboxNotificationDao_Impl.this.__db.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        InboxNotificationDao_Impl.this.__db.endTransaction();
                    }
                } finally {
                    InboxNotificationDao_Impl.this.__preparedStmtOfMarkAllRead.release(_stmt);
                }
            }
        }, $completion);
    }

    @Override // com.example.data.notification.InboxNotificationDao
    public Object delete(final String id, Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override // java.util.concurrent.Callable
            public Unit call() throws Exception {
                // Same acquire, bind, transaction and release order as `markRead`, but this
                // statement removes the matching row.
                SupportSQLiteStatement _stmt = InboxNotificationDao_Impl.this.__preparedStmtOfDelete.acquire();
                int _argIndex = 1;
                _stmt.bindString(_argIndex, id);
                try {
                    InboxNotificationDao_Impl.this.__db.beginTransaction();
                    try {
                        _stmt.executeUpdateDelete();
                        InboxNotificationDao_Impl.this.__db.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        InboxNotificationDao_Impl.this.__db.endTransaction();
                    }
                } finally {
                    InboxNotificationDao_Impl.this.__preparedStmtOfDelete.release(_stmt);
                }
            }
        }, $completion);
    }

    @Override // com.example.data.notification.InboxNotificationDao
    public Object deleteAll(Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override // java.util.concurrent.Callable
            public Unit call() throws Exception {
                // This statement has no placeholders and empties the table. On an empty table it
                // affects zero rows and still returns `Unit`.
                SupportSQLiteStatement _stmt = InboxNotificationDao_Impl.this.__preparedStmtOfDeleteAll.acquire();
                try {
                    InboxNotificationDao_Impl.this.__db.beginTransaction();
                    try {
                        _stmt.executeUpdateDelete();
                        InboxNotificationDao_Impl.this.__db.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        InboxNotificationDao_Impl.this.__db.endTransaction();
                    }
                } finally {
                    InboxNotificationDao_Impl.this.__preparedStmtOfDeleteAll.release(_stmt);
                }
            }
        }, $completion);
    }

    @Override // com.example.data.notification.InboxNotificationDao
    public Flow<List<InboxNotification>> observeAll() {
        // The query is acquired once, when the Flow is created, and reused on every re-run. It is
        // released only from the callable's `finalize`, not when collection stops.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM inbox_notifications ORDER BY receivedAt DESC", 0);
        // `false` means the read is not wrapped in a transaction. The table name list is what Room
        // watches to decide when to run the query again and emit.
        return CoroutinesRoom.createFlow(this.__db, false, new String[]{"inbox_notifications"}, new Callable<List<InboxNotification>>() {
            @Override // java.util.concurrent.Callable
            public List<InboxNotification> call() throws Exception {
                Cursor _cursor = DBUtil.query(InboxNotificationDao_Impl.this.__db, _statement, false, null);
                try {
                    // Column positions are looked up by name on each run. A missing column throws,
                    // so `SELECT *` must keep returning all seven.
                    int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "body");
                    int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
                    int _cursorIndexOfDeepLinkUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "deepLinkUrl");
                    int _cursorIndexOfReceivedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "receivedAt");
                    int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
                    // The list is sized to the row count. An empty table yields an empty list,
                    // never null.
                    List<InboxNotification> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        String _tmpId = _cursor.getString(_cursorIndexOfId);
                        String _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        String _tmpBody = _cursor.getString(_cursorIndexOfBody);
                        // `isNull` is checked first so SQL NULL maps to a Java null instead of
                        // going through `getString`.
                        String _tmpImageUrl = _cursor.isNull(_cursorIndexOfImageUrl) ? null : _cursor.getString(_cursorIndexOfImageUrl);
                        String _tmpDeepLinkUrl = _cursor.isNull(_cursorIndexOfDeepLinkUrl) ? null : _cursor.getString(_cursorIndexOfDeepLinkUrl);
                        long _tmpReceivedAt = _cursor.getLong(_cursorIndexOfReceivedAt);
                        // Any nonzero stored value counts as read. For example, 1 gives `true` and
                        // 0 gives `false`.
                        boolean _tmpIsRead = _cursor.getInt(_cursorIndexOfIsRead) != 0;
                        InboxNotification _item = new InboxNotification(_tmpId, _tmpTitle, _tmpBody, _tmpImageUrl, _tmpDeepLinkUrl, _tmpReceivedAt, _tmpIsRead);
                        _result.add(_item);
                    }
                    // Rows come out newest first because the query orders by `receivedAt`
                    // descending.
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // Returns the acquired query when the callable is garbage collected, since the Flow
            // may run the query many times.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override // com.example.data.notification.InboxNotificationDao
    public Flow<Integer> observeUnreadCount() {
        // `COUNT(*)` without GROUP BY always yields exactly one row. For example, five rows of
        // which two have `isRead = 1` give 3.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM inbox_notifications WHERE isRead = 0", 0);
        return CoroutinesRoom.createFlow(this.__db, false, new String[]{"inbox_notifications"}, new Callable<Integer>() {
            @Override // java.util.concurrent.Callable
            public Integer call() throws Exception {
                Cursor _cursor = DBUtil.query(InboxNotificationDao_Impl.this.__db, _statement, false, null);
                try {
                    Integer _result = 0;
                    // If the cursor has no first row, the count falls back to 0 rather than
                    // reading from an empty cursor.
                    if (_cursor.moveToFirst()) {
                        _result = Integer.valueOf(_cursor.getInt(0));
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // Same late release as in `observeAll`: the query lives as long as this callable does.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Returns an empty list because every column maps directly to a string, long or integer, so no
     * type converters are used.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
