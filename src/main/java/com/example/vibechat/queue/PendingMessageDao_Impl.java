/*
 * Stores queued outgoing chat messages in the pending_messages table and reads them back as
 * PendingMessageEntity objects. Three statement adapters are built once in the constructor and map
 * all fourteen entity fields to SQL parameters for insert, delete and full-row update. The query
 * methods bind their own arguments and copy each result row, field by field, into a new entity.
 * Every call runs through DBUtil.performBlocking on the shared database: writes as read-write
 * transactions, reads as read-only work without a transaction. getPendingForSend and deleteExpired
 * split rows at the same instant, so a row sendable at time now is never one that
 * deleteExpired(now) would remove.
 */
package com.example.vibechat.queue;

import androidx.annotation.NonNull;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PendingMessageDao_Impl implements PendingMessageDao {
  /**
   * Database handle shared by every method; each operation borrows a connection through
   * DBUtil.performBlocking rather than keeping one open.
   */
  private final RoomDatabase __db;

  /**
   * Holds the INSERT OR REPLACE statement text and its binder; it is created once and reused by
   * every insert call.
   */
  private final EntityInsertAdapter<PendingMessageEntity> __insertAdapterOfPendingMessageEntity;

  /**
   * Deletes by localId only; the other fields of the passed entity are ignored.
   */
  private final EntityDeleteOrUpdateAdapter<PendingMessageEntity> __deleteAdapterOfPendingMessageEntity;

  /**
   * Rewrites all columns of the row whose localId matches the entity's localId.
   */
  private final EntityDeleteOrUpdateAdapter<PendingMessageEntity> __updateAdapterOfPendingMessageEntity;

  /**
   * Builds the three adapters eagerly; none of them touches the database until insert, delete or
   * update hands it a connection.
   */
  public PendingMessageDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfPendingMessageEntity = new EntityInsertAdapter<PendingMessageEntity>() {
      @Override
      protected String createQuery() {
        // With OR REPLACE, an insert that clashes with an existing row on a unique or primary-key
        // constraint removes the old row and stores the new one instead of failing. The fourteen
        // placeholders are positional, so this column order must match bind indexes 1 to 14 below;
        // adding a column means changing both.
        return "INSERT OR REPLACE INTO `pending_messages` (`localId`,`chatId`,`ownerId`,`type`,`text`,`localUri`,`voiceDuration`,`createdAt`,`expiresAt`,`retryCount`,`status`,`lastError`,`errorCode`,`nextRetryAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final PendingMessageEntity entity) {
        // Nullable text fields get an explicit bindNull because bindText needs a value; the stored
        // column then holds SQL NULL.
        if (entity.localId == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.localId);
        }
        if (entity.chatId == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.chatId);
        }
        if (entity.ownerId == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.ownerId);
        }
        if (entity.type == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.type);
        }
        if (entity.text == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.text);
        }
        if (entity.localUri == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.localUri);
        }
        // These numeric fields, like nextRetryAt at index 14, are bound without a null check, so
        // they are always stored as integers.
        statement.bindLong(7, entity.voiceDuration);
        statement.bindLong(8, entity.createdAt);
        statement.bindLong(9, entity.expiresAt);
        // retryCount is widened to a long for binding; the query methods narrow it back to int
        // when reading.
        statement.bindLong(10, entity.retryCount);
        if (entity.status == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.status);
        }
        if (entity.lastError == null) {
          statement.bindNull(12);
        } else {
          statement.bindText(12, entity.lastError);
        }
        if (entity.errorCode == null) {
          statement.bindNull(13);
        } else {
          statement.bindText(13, entity.errorCode);
        }
        statement.bindLong(14, entity.nextRetryAt);
      }
    };
    this.__deleteAdapterOfPendingMessageEntity = new EntityDeleteOrUpdateAdapter<PendingMessageEntity>() {
      @Override
      protected String createQuery() {
        // A null localId binds NULL, and localId = NULL is never true in SQL, so such a delete
        // removes no row and raises no error.
        return "DELETE FROM `pending_messages` WHERE `localId` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final PendingMessageEntity entity) {
        // Index 1 is the only parameter here, the WHERE key.
        if (entity.localId == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.localId);
        }
      }
    };
    this.__updateAdapterOfPendingMessageEntity = new EntityDeleteOrUpdateAdapter<PendingMessageEntity>() {
      @Override
      protected String createQuery() {
        // OR ABORT makes a constraint violation cancel this statement and throw, leaving the row
        // as it was. The key appears twice, in SET and as the fifteenth parameter in WHERE, and
        // both come from entity.localId. So update can never change a row's localId, and if no row
        // has that localId nothing changes and no error is raised.
        return "UPDATE OR ABORT `pending_messages` SET `localId` = ?,`chatId` = ?,`ownerId` = ?,`type` = ?,`text` = ?,`localUri` = ?,`voiceDuration` = ?,`createdAt` = ?,`expiresAt` = ?,`retryCount` = ?,`status` = ?,`lastError` = ?,`errorCode` = ?,`nextRetryAt` = ? WHERE `localId` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final PendingMessageEntity entity) {
        // Indexes 1 to 14 follow the SET list in the same order as the insert binder.
        if (entity.localId == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.localId);
        }
        if (entity.chatId == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.chatId);
        }
        if (entity.ownerId == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.ownerId);
        }
        if (entity.type == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.type);
        }
        if (entity.text == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.text);
        }
        if (entity.localUri == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.localUri);
        }
        statement.bindLong(7, entity.voiceDuration);
        statement.bindLong(8, entity.createdAt);
        statement.bindLong(9, entity.expiresAt);
        statement.bindLong(10, entity.retryCount);
        if (entity.status == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.status);
        }
        if (entity.lastError == null) {
          statement.bindNull(12);
        } else {
          statement.bindText(12, entity.lastError);
        }
        if (entity.errorCode == null) {
          statement.bindNull(13);
        } else {
          statement.bindText(13, entity.errorCode);
        }
        statement.bindLong(14, entity.nextRetryAt);
        // Binds the WHERE key from the same field as index 1; a null localId matches no row.
        if (entity.localId == null) {
          statement.bindNull(15);
        } else {
          statement.bindText(15, entity.localId);
        }
      }
    };
  }

  @Override
  public void insert(final PendingMessageEntity entity) {
    // Arguments false, true run the insert as a writable operation inside a transaction, so it
    // commits as a whole or not at all; the lambda returns null because there is no result.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertAdapterOfPendingMessageEntity.insert(_connection, entity);
      return null;
    });
  }

  @Override
  public void delete(final PendingMessageEntity entity) {
    // Same write mode as insert; the outcome of handle is not returned, so callers cannot tell
    // whether a row was actually deleted.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __deleteAdapterOfPendingMessageEntity.handle(_connection, entity);
      return null;
    });
  }

  @Override
  public void update(final PendingMessageEntity entity) {
    // Same write mode; this void method gives callers no sign of whether any row matched.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __updateAdapterOfPendingMessageEntity.handle(_connection, entity);
      return null;
    });
  }

  @Override
  public List<PendingMessageEntity> getPendingForSend(final long now) {
    // A row is sendable only when all three conditions hold: status is QUEUED or FAILED, it has
    // not expired, and its retry time has come. For now = 1000, a row with expiresAt 1000 is
    // excluded because 1000 > 1000 is false, while nextRetryAt 1000 qualifies because 1000 <=
    // 1000. A NULL status never satisfies IN, so such rows are never returned. The oldest
    // createdAt comes first.
    final String _sql = "SELECT * FROM pending_messages WHERE status IN ('QUEUED', 'FAILED') AND expiresAt > ? AND nextRetryAt <= ? ORDER BY createdAt ASC";
    // Arguments true, false run the query read-only and outside a transaction.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // The same now fills both placeholders, the expiry bound and the retry bound.
        _stmt.bindLong(_argIndex, now);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, now);
        // Column positions are looked up by name once, before stepping, because SELECT * returns
        // the table's own column order. A missing column throws here rather than while reading
        // rows.
        final int _columnIndexOfLocalId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "localId");
        final int _columnIndexOfChatId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "chatId");
        final int _columnIndexOfOwnerId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "ownerId");
        final int _columnIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _columnIndexOfText = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "text");
        final int _columnIndexOfLocalUri = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "localUri");
        final int _columnIndexOfVoiceDuration = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "voiceDuration");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfExpiresAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "expiresAt");
        final int _columnIndexOfRetryCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "retryCount");
        final int _columnIndexOfStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "status");
        final int _columnIndexOfLastError = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastError");
        final int _columnIndexOfErrorCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "errorCode");
        final int _columnIndexOfNextRetryAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "nextRetryAt");
        // Stays empty when no row qualifies, so callers get an empty list, not null.
        final List<PendingMessageEntity> _result = new ArrayList<PendingMessageEntity>();
        // step returns true for each row and false after the last one; each row becomes a fresh
        // entity, so no two list items share an object.
        while (_stmt.step()) {
          final PendingMessageEntity _item;
          _item = new PendingMessageEntity();
          if (_stmt.isNull(_columnIndexOfLocalId)) {
            _item.localId = null;
          } else {
            _item.localId = _stmt.getText(_columnIndexOfLocalId);
          }
          if (_stmt.isNull(_columnIndexOfChatId)) {
            _item.chatId = null;
          } else {
            _item.chatId = _stmt.getText(_columnIndexOfChatId);
          }
          if (_stmt.isNull(_columnIndexOfOwnerId)) {
            _item.ownerId = null;
          } else {
            _item.ownerId = _stmt.getText(_columnIndexOfOwnerId);
          }
          if (_stmt.isNull(_columnIndexOfType)) {
            _item.type = null;
          } else {
            _item.type = _stmt.getText(_columnIndexOfType);
          }
          if (_stmt.isNull(_columnIndexOfText)) {
            _item.text = null;
          } else {
            _item.text = _stmt.getText(_columnIndexOfText);
          }
          if (_stmt.isNull(_columnIndexOfLocalUri)) {
            _item.localUri = null;
          } else {
            _item.localUri = _stmt.getText(_columnIndexOfLocalUri);
          }
          _item.voiceDuration = _stmt.getLong(_columnIndexOfVoiceDuration);
          _item.createdAt = _stmt.getLong(_columnIndexOfCreatedAt);
          _item.expiresAt = _stmt.getLong(_columnIndexOfExpiresAt);
          // The stored integer is read as a long and cast to int; a value outside the int range
          // would keep only its low 32 bits.
          _item.retryCount = (int) (_stmt.getLong(_columnIndexOfRetryCount));
          if (_stmt.isNull(_columnIndexOfStatus)) {
            _item.status = null;
          } else {
            _item.status = _stmt.getText(_columnIndexOfStatus);
          }
          if (_stmt.isNull(_columnIndexOfLastError)) {
            _item.lastError = null;
          } else {
            _item.lastError = _stmt.getText(_columnIndexOfLastError);
          }
          if (_stmt.isNull(_columnIndexOfErrorCode)) {
            _item.errorCode = null;
          } else {
            _item.errorCode = _stmt.getText(_columnIndexOfErrorCode);
          }
          _item.nextRetryAt = _stmt.getLong(_columnIndexOfNextRetryAt);
          _result.add(_item);
        }
        return _result;
      } finally {
        // Closing in finally releases the prepared statement even when binding, column lookup or
        // reading throws.
        _stmt.close();
      }
    });
  }

  @Override
  public List<PendingMessageEntity> getPendingForChat(final String chatId) {
    // Returns every row of one chat regardless of status or expiry, oldest first; a null chatId
    // matches nothing and yields an empty list.
    final String _sql = "SELECT * FROM pending_messages WHERE chatId = ? ORDER BY createdAt ASC";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // Binds NULL rather than skipping the parameter, so the placeholder is always filled; the
        // comparison with NULL then matches no row.
        if (chatId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, chatId);
        }
        final int _columnIndexOfLocalId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "localId");
        final int _columnIndexOfChatId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "chatId");
        final int _columnIndexOfOwnerId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "ownerId");
        final int _columnIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _columnIndexOfText = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "text");
        final int _columnIndexOfLocalUri = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "localUri");
        final int _columnIndexOfVoiceDuration = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "voiceDuration");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfExpiresAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "expiresAt");
        final int _columnIndexOfRetryCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "retryCount");
        final int _columnIndexOfStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "status");
        final int _columnIndexOfLastError = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastError");
        final int _columnIndexOfErrorCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "errorCode");
        final int _columnIndexOfNextRetryAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "nextRetryAt");
        final List<PendingMessageEntity> _result = new ArrayList<PendingMessageEntity>();
        while (_stmt.step()) {
          final PendingMessageEntity _item;
          _item = new PendingMessageEntity();
          if (_stmt.isNull(_columnIndexOfLocalId)) {
            _item.localId = null;
          } else {
            _item.localId = _stmt.getText(_columnIndexOfLocalId);
          }
          if (_stmt.isNull(_columnIndexOfChatId)) {
            _item.chatId = null;
          } else {
            _item.chatId = _stmt.getText(_columnIndexOfChatId);
          }
          if (_stmt.isNull(_columnIndexOfOwnerId)) {
            _item.ownerId = null;
          } else {
            _item.ownerId = _stmt.getText(_columnIndexOfOwnerId);
          }
          if (_stmt.isNull(_columnIndexOfType)) {
            _item.type = null;
          } else {
            _item.type = _stmt.getText(_columnIndexOfType);
          }
          if (_stmt.isNull(_columnIndexOfText)) {
            _item.text = null;
          } else {
            _item.text = _stmt.getText(_columnIndexOfText);
          }
          if (_stmt.isNull(_columnIndexOfLocalUri)) {
            _item.localUri = null;
          } else {
            _item.localUri = _stmt.getText(_columnIndexOfLocalUri);
          }
          _item.voiceDuration = _stmt.getLong(_columnIndexOfVoiceDuration);
          _item.createdAt = _stmt.getLong(_columnIndexOfCreatedAt);
          _item.expiresAt = _stmt.getLong(_columnIndexOfExpiresAt);
          _item.retryCount = (int) (_stmt.getLong(_columnIndexOfRetryCount));
          if (_stmt.isNull(_columnIndexOfStatus)) {
            _item.status = null;
          } else {
            _item.status = _stmt.getText(_columnIndexOfStatus);
          }
          if (_stmt.isNull(_columnIndexOfLastError)) {
            _item.lastError = null;
          } else {
            _item.lastError = _stmt.getText(_columnIndexOfLastError);
          }
          if (_stmt.isNull(_columnIndexOfErrorCode)) {
            _item.errorCode = null;
          } else {
            _item.errorCode = _stmt.getText(_columnIndexOfErrorCode);
          }
          _item.nextRetryAt = _stmt.getLong(_columnIndexOfNextRetryAt);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public PendingMessageEntity getByLocalId(final String localId) {
    // LIMIT 1 stops after the first match, so at most one entity is built.
    final String _sql = "SELECT * FROM pending_messages WHERE localId = ? LIMIT 1";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (localId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, localId);
        }
        final int _columnIndexOfLocalId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "localId");
        final int _columnIndexOfChatId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "chatId");
        final int _columnIndexOfOwnerId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "ownerId");
        final int _columnIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _columnIndexOfText = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "text");
        final int _columnIndexOfLocalUri = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "localUri");
        final int _columnIndexOfVoiceDuration = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "voiceDuration");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfExpiresAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "expiresAt");
        final int _columnIndexOfRetryCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "retryCount");
        final int _columnIndexOfStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "status");
        final int _columnIndexOfLastError = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastError");
        final int _columnIndexOfErrorCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "errorCode");
        final int _columnIndexOfNextRetryAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "nextRetryAt");
        final PendingMessageEntity _result;
        // A single step decides the result: with a row, its columns fill a new entity; without
        // one, the method returns null.
        if (_stmt.step()) {
          _result = new PendingMessageEntity();
          if (_stmt.isNull(_columnIndexOfLocalId)) {
            _result.localId = null;
          } else {
            _result.localId = _stmt.getText(_columnIndexOfLocalId);
          }
          if (_stmt.isNull(_columnIndexOfChatId)) {
            _result.chatId = null;
          } else {
            _result.chatId = _stmt.getText(_columnIndexOfChatId);
          }
          if (_stmt.isNull(_columnIndexOfOwnerId)) {
            _result.ownerId = null;
          } else {
            _result.ownerId = _stmt.getText(_columnIndexOfOwnerId);
          }
          if (_stmt.isNull(_columnIndexOfType)) {
            _result.type = null;
          } else {
            _result.type = _stmt.getText(_columnIndexOfType);
          }
          if (_stmt.isNull(_columnIndexOfText)) {
            _result.text = null;
          } else {
            _result.text = _stmt.getText(_columnIndexOfText);
          }
          if (_stmt.isNull(_columnIndexOfLocalUri)) {
            _result.localUri = null;
          } else {
            _result.localUri = _stmt.getText(_columnIndexOfLocalUri);
          }
          _result.voiceDuration = _stmt.getLong(_columnIndexOfVoiceDuration);
          _result.createdAt = _stmt.getLong(_columnIndexOfCreatedAt);
          _result.expiresAt = _stmt.getLong(_columnIndexOfExpiresAt);
          _result.retryCount = (int) (_stmt.getLong(_columnIndexOfRetryCount));
          if (_stmt.isNull(_columnIndexOfStatus)) {
            _result.status = null;
          } else {
            _result.status = _stmt.getText(_columnIndexOfStatus);
          }
          if (_stmt.isNull(_columnIndexOfLastError)) {
            _result.lastError = null;
          } else {
            _result.lastError = _stmt.getText(_columnIndexOfLastError);
          }
          if (_stmt.isNull(_columnIndexOfErrorCode)) {
            _result.errorCode = null;
          } else {
            _result.errorCode = _stmt.getText(_columnIndexOfErrorCode);
          }
          _result.nextRetryAt = _stmt.getLong(_columnIndexOfNextRetryAt);
        } else {
          // Callers must handle null for an unknown or null localId.
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public void deleteExpired(final long now) {
    // Removes every row whose expiresAt is at or before now, whatever its status; this is the
    // exact complement of the expiry check in getPendingForSend.
    final String _sql = "DELETE FROM pending_messages WHERE expiresAt <= ?";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      // The statement is prepared on the connection borrowed for this lambda and is used only
      // within it.
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, now);
        // One step runs the DELETE; the number of removed rows is not reported.
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
  }

  @Override
  public void replaceMediaAndRequeue(final String localId, final String newLocalUri) {
    // Swaps the media path and puts the row back into the send queue with status QUEUED,
    // retryCount 0 and nextRetryAt 0. getPendingForSend(now) then picks it up for any non-negative
    // now while expiresAt is still greater than now. lastError and errorCode become empty text,
    // not NULL, so they read back as empty strings. chatId, text, createdAt and expiresAt are left
    // unchanged.
    final String _sql = "UPDATE pending_messages SET localUri = ?, status = 'QUEUED', retryCount = 0, lastError = '', errorCode = '', nextRetryAt = 0 WHERE localId = ?";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null newLocalUri stores NULL in localUri, and the row is still requeued.
        if (newLocalUri == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, newLocalUri);
        }
        _argIndex = 2;
        // A null localId matches no row, so nothing is updated.
        if (localId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, localId);
        }
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // An empty list means this DAO needs no type converters; every field maps directly to a text
    // or integer column.
    return Collections.emptyList();
  }
}
