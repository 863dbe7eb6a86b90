/*
 * Room database implementation backing a single pending_messages table keyed by localId, with
 * retry, status and error bookkeeping columns. The open delegate creates the table and records the
 * schema identity on first open, checks on later opens that the live table still matches the
 * expected columns, and starts change tracking on every open. The invalidation tracker and
 * clearAllTables cover only that table. pendingMessageDao hands out one lazily built DAO shared by
 * all callers.
 */
package com.example.vibechat.queue;

import androidx.annotation.NonNull;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;
import java.lang.Class;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import kotlin.reflect.KClass;

@SuppressWarnings({"unchecked", "deprecation", "removal"})
public final class PendingMessagesDb_Impl extends PendingMessagesDb {
  // Read outside the lock in pendingMessageDao; volatile makes a DAO built by one thread visible
  // to the others.
  private volatile PendingMessageDao _pendingMessageDao;

  @Override
  @NonNull
  protected RoomOpenDelegate createOpenDelegate() {
    // Schema version 3. Both identity arguments are the same string, which is also written to
    // room_master_table below and must stay equal to it so a stored database is recognised as this
    // schema.
    final RoomOpenDelegate _openDelegate = new RoomOpenDelegate(3, "504a9b9b20487d6f7b77830a82c09fa4", "504a9b9b20487d6f7b77830a82c09fa4") {
      @Override
      public void createAllTables(@NonNull final SQLiteConnection connection) {
        // The columns declared NOT NULL here are exactly those marked notNull in onValidateSchema,
        // and localId is the sole primary key. The two descriptions must change together or
        // validation fails.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `pending_messages` (`localId` TEXT NOT NULL, `chatId` TEXT, `ownerId` TEXT, `type` TEXT, `text` TEXT, `localUri` TEXT, `voiceDuration` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `expiresAt` INTEGER NOT NULL, `retryCount` INTEGER NOT NULL, `status` TEXT, `lastError` TEXT, `errorCode` TEXT, `nextRetryAt` INTEGER NOT NULL, PRIMARY KEY(`localId`))");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row under the fixed id, so re-running creation
        // overwrites the stored identity rather than adding a second row.
        SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '504a9b9b20487d6f7b77830a82c09fa4')");
      }

      @Override
      public void dropAllTables(@NonNull final SQLiteConnection connection) {
        // Only the data table is dropped; room_master_table is left for createAllTables to
        // overwrite.
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `pending_messages`");
      }

      @Override
      public void onCreate(@NonNull final SQLiteConnection connection) {
      }

      @Override
      public void onOpen(@NonNull final SQLiteConnection connection) {
        // Runs on each open so change tracking for pending_messages is set up on the connection
        // just opened.
        internalInitInvalidationTracker(connection);
      }

      @Override
      public void onPreMigrate(@NonNull final SQLiteConnection connection) {
        DBUtil.dropFtsSyncTriggers(connection);
      }

      @Override
      public void onPostMigrate(@NonNull final SQLiteConnection connection) {
      }

      @Override
      @NonNull
      public RoomOpenDelegate.ValidationResult onValidateSchema(
          @NonNull final SQLiteConnection connection) {
        // Expected shape of the table, sized for its 14 columns. Each entry gives the name, SQL
        // type, not-null flag, primary-key position (1 only for localId, 0 elsewhere), no default,
        // and that the column comes from the entity.
        final Map<String, TableInfo.Column> _columnsPendingMessages = new HashMap<String, TableInfo.Column>(14);
        _columnsPendingMessages.put("localId", new TableInfo.Column("localId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingMessages.put("chatId", new TableInfo.Column("chatId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingMessages.put("ownerId", new TableInfo.Column("ownerId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingMessages.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingMessages.put("text", new TableInfo.Column("text", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingMessages.put("localUri", new TableInfo.Column("localUri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingMessages.put("voiceDuration", new TableInfo.Column("voiceDuration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingMessages.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingMessages.put("expiresAt", new TableInfo.Column("expiresAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingMessages.put("retryCount", new TableInfo.Column("retryCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingMessages.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingMessages.put("lastError", new TableInfo.Column("lastError", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingMessages.put("errorCode", new TableInfo.Column("errorCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingMessages.put("nextRetryAt", new TableInfo.Column("nextRetryAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysPendingMessages = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesPendingMessages = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPendingMessages = new TableInfo("pending_messages", _columnsPendingMessages, _foreignKeysPendingMessages, _indicesPendingMessages);
        // Reads what the database actually holds for pending_messages so it can be compared with
        // the expected description.
        final TableInfo _existingPendingMessages = TableInfo.read(connection, "pending_messages");
        if (!_infoPendingMessages.equals(_existingPendingMessages)) {
          // A mismatch returns a failed result whose message prints both descriptions, so a reader
          // can spot which column differs.
          return new RoomOpenDelegate.ValidationResult(false, "pending_messages(com.example.vibechat.queue.PendingMessageEntity).\n"
                  + " Expected:\n" + _infoPendingMessages + "\n"
                  + " Found:\n" + _existingPendingMessages);
        }
        return new RoomOpenDelegate.ValidationResult(true, null);
      }
    };
    return _openDelegate;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables and no views, so the tracker watches pending_messages alone.
    final Map<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final Map<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "pending_messages");
  }

  @Override
  public void clearAllTables() {
    // false tells Room the schema has no foreign keys, matching the empty foreign-key set in
    // onValidateSchema.
    super.performClear(false, "pending_messages");
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final Map<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Reports the converter classes the DAO declares it needs, keyed by the DAO class.
    _typeConvertersMap.put(PendingMessageDao.class, PendingMessageDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<KClass<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecClasses() {
    // No auto-migration specs or automatic migrations exist here, so this method and
    // createAutoMigrations return empty collections.
    final Set<KClass<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<KClass<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> createAutoMigrations(
      @NonNull final Map<KClass<? extends AutoMigrationSpec>, ? extends AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public PendingMessageDao pendingMessageDao() {
    // Double-checked locking. The first null check skips the lock once the DAO exists, and the
    // second check, under the lock, stops two threads that both saw null from building two DAOs.
    if (_pendingMessageDao != null) {
      return _pendingMessageDao;
    } else {
      synchronized(this) {
        if(_pendingMessageDao == null) {
          _pendingMessageDao = new PendingMessageDao_Impl(this);
        }
        return _pendingMessageDao;
      }
    }
  }
}
