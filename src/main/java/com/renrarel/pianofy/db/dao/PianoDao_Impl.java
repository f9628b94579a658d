/*
 * Implements the piano DAO on top of the shared RoomDatabase. Writes bind a PianoEntity's seven
 * fields in column order, with the boolean as 1/0 and the date passed through MyTypeConverters as
 * epoch milliseconds, and run inside a transaction on __db. Reads run SELECT statements and map
 * each cursor row back to a PianoEntity with the inverse conversions; getAllPiano wraps that
 * mapping in LiveData tied to the `piano` table's invalidation. Pooled statements are acquired per
 * call and released in finally blocks, except the LiveData query, which keeps its statement until
 * the callable is finalized.
 */
package com.renrarel.pianofy.db.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.renrarel.pianofy.db.MyTypeConverters;
import com.renrarel.pianofy.db.entity.PianoEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class PianoDao_Impl implements PianoDao {
  /**
   * Every transaction and query below goes through this one database instance.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<PianoEntity> __insertionAdapterOfPianoEntity;

  private final EntityDeletionOrUpdateAdapter<PianoEntity> __updateAdapterOfPianoEntity;

  private final SharedSQLiteStatement __preparedStmtOfRemovePiano;

  public PianoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPianoEntity = new EntityInsertionAdapter<PianoEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a pianoId of 0 into NULL so AUTOINCREMENT assigns a new id: an entity
        // with id 0 is inserted as a new row, while one with id 5 replaces any existing row 5
        // because of OR REPLACE.
        return "INSERT OR REPLACE INTO `piano` (`pianoId`,`pianoName`,`fileLocation`,`isHighQuality`,`createdAt`,`middleNote`,`notePlayCount`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PianoEntity value) {
        // Bind positions 1 to 7 follow the column list in createQuery; reordering either side
        // without the other stores values in the wrong columns.
        stmt.bindLong(1, value.getPianoId());
        if (value.getPianoName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPianoName());
        }
        if (value.getFileLocation() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFileLocation());
        }
        final int _tmp;
        // The NOT NULL INTEGER column holds the boolean as 1 or 0.
        _tmp = value.isHighQuality() ? 1 : 0;
        stmt.bindLong(4, _tmp);
        final Long _tmp_1;
        // A null createdAt becomes NULL in the column, otherwise its epoch-millisecond value.
        _tmp_1 = MyTypeConverters.dateToTimestamp(value.getCreatedAt());
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp_1);
        }
        stmt.bindLong(6, value.getMiddleNote());
        stmt.bindLong(7, value.getNotePlayCount());
      }
    };
    this.__updateAdapterOfPianoEntity = new EntityDeletionOrUpdateAdapter<PianoEntity>(__db) {
      @Override
      public String createQuery() {
        // Matches rows by primary key; OR ABORT makes a constraint violation abort this statement,
        // and an entity whose id is not in the table updates nothing.
        return "UPDATE OR ABORT `piano` SET `pianoId` = ?,`pianoName` = ?,`fileLocation` = ?,`isHighQuality` = ?,`createdAt` = ?,`middleNote` = ?,`notePlayCount` = ? WHERE `pianoId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PianoEntity value) {
        stmt.bindLong(1, value.getPianoId());
        if (value.getPianoName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPianoName());
        }
        if (value.getFileLocation() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFileLocation());
        }
        final int _tmp;
        _tmp = value.isHighQuality() ? 1 : 0;
        stmt.bindLong(4, _tmp);
        final Long _tmp_1;
        _tmp_1 = MyTypeConverters.dateToTimestamp(value.getCreatedAt());
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp_1);
        }
        stmt.bindLong(6, value.getMiddleNote());
        stmt.bindLong(7, value.getNotePlayCount());
        // Position 8 is the WHERE key; the same id is also written to position 1, so the SET
        // leaves pianoId unchanged.
        stmt.bindLong(8, value.getPianoId());
      }
    };
    // One compiled DELETE is shared across calls; each acquire must be paired with a release, as
    // removePiano does in its finally block.
    this.__preparedStmtOfRemovePiano = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM piano where pianoId = ?";
        return _query;
      }
    };
  }

  @Override
  public long insertPiano(PianoEntity piano) {
    // Guards against being called while a suspending transaction is active; the same check
    // precedes each blocking call below.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id of the inserted row, e.g. the newly assigned pianoId when the entity's
      // id was 0.
      final long _result = __insertionAdapterOfPianoEntity.insertAndReturnId(piano);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updatePiano(PianoEntity piano) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The count of updated rows returned by handle is discarded, so callers cannot tell whether
      // the id existed.
      __updateAdapterOfPianoEntity.handle(piano);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void removePiano(int pianoId) {
    __db.assertNotSuspendingTransaction();
    // The statement is bound before the transaction starts and released in finally, so it returns
    // to the shared slot even if the delete throws. An id with no row deletes nothing.
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemovePiano.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, pianoId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfRemovePiano.release(_stmt);
    }
  }

  @Override
  public LiveData<List<PianoEntity>> getAllPiano() {
    final String _sql = "SELECT * FROM piano";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The callable re-runs each time the LiveData is active and the `piano` table changes; false
    // means the query is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"piano"}, false, new Callable<List<PianoEntity>>() {
      @Override
      public List<PianoEntity> call() throws Exception {
        // false skips copying the cursor into memory, and null means no cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up once by name before the loop; a missing column throws
          // instead of reading the wrong field.
          final int _cursorIndexOfPianoId = CursorUtil.getColumnIndexOrThrow(_cursor, "pianoId");
          final int _cursorIndexOfPianoName = CursorUtil.getColumnIndexOrThrow(_cursor, "pianoName");
          final int _cursorIndexOfFileLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "fileLocation");
          final int _cursorIndexOfIsHighQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "isHighQuality");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfMiddleNote = CursorUtil.getColumnIndexOrThrow(_cursor, "middleNote");
          final int _cursorIndexOfNotePlayCount = CursorUtil.getColumnIndexOrThrow(_cursor, "notePlayCount");
          // getCount sizes the list to the number of rows; an empty table yields an empty list,
          // never null.
          final List<PianoEntity> _result = new ArrayList<PianoEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final PianoEntity _item;
            _item = new PianoEntity();
            final int _tmpPianoId;
            // pianoId, isHighQuality, middleNote and notePlayCount are NOT NULL, so they are read
            // without an isNull check; the text and date columns are nullable and are checked
            // first.
            _tmpPianoId = _cursor.getInt(_cursorIndexOfPianoId);
            _item.setPianoId(_tmpPianoId);
            final String _tmpPianoName;
            if (_cursor.isNull(_cursorIndexOfPianoName)) {
              _tmpPianoName = null;
            } else {
              _tmpPianoName = _cursor.getString(_cursorIndexOfPianoName);
            }
            _item.setPianoName(_tmpPianoName);
            final String _tmpFileLocation;
            if (_cursor.isNull(_cursorIndexOfFileLocation)) {
              _tmpFileLocation = null;
            } else {
              _tmpFileLocation = _cursor.getString(_cursorIndexOfFileLocation);
            }
            _item.setFileLocation(_tmpFileLocation);
            final boolean _tmpIsHighQuality;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsHighQuality);
            // Any non-zero value reads as true, e.g. 2 gives true and 0 gives false.
            _tmpIsHighQuality = _tmp != 0;
            _item.setHighQuality(_tmpIsHighQuality);
            final Date _tmpCreatedAt;
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfCreatedAt);
            }
            // A NULL createdAt stays null; otherwise the millisecond value becomes a Date.
            _tmpCreatedAt = MyTypeConverters.fromTimestamp(_tmp_1);
            _item.setCreatedAt(_tmpCreatedAt);
            final int _tmpMiddleNote;
            _tmpMiddleNote = _cursor.getInt(_cursorIndexOfMiddleNote);
            _item.setMiddleNote(_tmpMiddleNote);
            final int _tmpNotePlayCount;
            _tmpNotePlayCount = _cursor.getInt(_cursorIndexOfNotePlayCount);
            _item.setNotePlayCount(_tmpNotePlayCount);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed per run; the statement is kept because the callable may run
          // again after each change.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled statement is released only when the callable itself is garbage-collected,
        // ending its reuse across re-runs.
        _statement.release();
      }
    });
  }

  /**
   * Unlike getAllPiano, this runs the query on the calling thread and returns a one-time snapshot
   * that does not update.
   */
  @Override
  public List<PianoEntity> getAllPianoWithoutLiveData() {
    final String _sql = "SELECT * FROM piano";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfPianoId = CursorUtil.getColumnIndexOrThrow(_cursor, "pianoId");
      final int _cursorIndexOfPianoName = CursorUtil.getColumnIndexOrThrow(_cursor, "pianoName");
      final int _cursorIndexOfFileLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "fileLocation");
      final int _cursorIndexOfIsHighQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "isHighQuality");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final int _cursorIndexOfMiddleNote = CursorUtil.getColumnIndexOrThrow(_cursor, "middleNote");
      final int _cursorIndexOfNotePlayCount = CursorUtil.getColumnIndexOrThrow(_cursor, "notePlayCount");
      final List<PianoEntity> _result = new ArrayList<PianoEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PianoEntity _item;
        _item = new PianoEntity();
        final int _tmpPianoId;
        _tmpPianoId = _cursor.getInt(_cursorIndexOfPianoId);
        _item.setPianoId(_tmpPianoId);
        final String _tmpPianoName;
        if (_cursor.isNull(_cursorIndexOfPianoName)) {
          _tmpPianoName = null;
        } else {
          _tmpPianoName = _cursor.getString(_cursorIndexOfPianoName);
        }
        _item.setPianoName(_tmpPianoName);
        final String _tmpFileLocation;
        if (_cursor.isNull(_cursorIndexOfFileLocation)) {
          _tmpFileLocation = null;
        } else {
          _tmpFileLocation = _cursor.getString(_cursorIndexOfFileLocation);
        }
        _item.setFileLocation(_tmpFileLocation);
        final boolean _tmpIsHighQuality;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsHighQuality);
        _tmpIsHighQuality = _tmp != 0;
        _item.setHighQuality(_tmpIsHighQuality);
        final Date _tmpCreatedAt;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfCreatedAt);
        }
        _tmpCreatedAt = MyTypeConverters.fromTimestamp(_tmp_1);
        _item.setCreatedAt(_tmpCreatedAt);
        final int _tmpMiddleNote;
        _tmpMiddleNote = _cursor.getInt(_cursorIndexOfMiddleNote);
        _item.setMiddleNote(_tmpMiddleNote);
        final int _tmpNotePlayCount;
        _tmpNotePlayCount = _cursor.getInt(_cursorIndexOfNotePlayCount);
        _item.setNotePlayCount(_tmpNotePlayCount);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Both are released in finally, so a mapping error still closes the cursor and returns the
      // statement to the pool.
      _statement.release();
    }
  }

  @Override
  public PianoEntity getPianoById(int pianoId) {
    final String _sql = "SELECT * FROM piano WHERE pianoId = ?";
    // One argument slot is reserved for the bound pianoId.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, pianoId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfPianoId = CursorUtil.getColumnIndexOrThrow(_cursor, "pianoId");
      final int _cursorIndexOfPianoName = CursorUtil.getColumnIndexOrThrow(_cursor, "pianoName");
      final int _cursorIndexOfFileLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "fileLocation");
      final int _cursorIndexOfIsHighQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "isHighQuality");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final int _cursorIndexOfMiddleNote = CursorUtil.getColumnIndexOrThrow(_cursor, "middleNote");
      final int _cursorIndexOfNotePlayCount = CursorUtil.getColumnIndexOrThrow(_cursor, "notePlayCount");
      final PianoEntity _result;
      // Only the first row is read; pianoId is the primary key, so at most one row matches.
      if(_cursor.moveToFirst()) {
        _result = new PianoEntity();
        final int _tmpPianoId;
        _tmpPianoId = _cursor.getInt(_cursorIndexOfPianoId);
        _result.setPianoId(_tmpPianoId);
        final String _tmpPianoName;
        if (_cursor.isNull(_cursorIndexOfPianoName)) {
          _tmpPianoName = null;
        } else {
          _tmpPianoName = _cursor.getString(_cursorIndexOfPianoName);
        }
        _result.setPianoName(_tmpPianoName);
        final String _tmpFileLocation;
        if (_cursor.isNull(_cursorIndexOfFileLocation)) {
          _tmpFileLocation = null;
        } else {
          _tmpFileLocation = _cursor.getString(_cursorIndexOfFileLocation);
        }
        _result.setFileLocation(_tmpFileLocation);
        final boolean _tmpIsHighQuality;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsHighQuality);
        _tmpIsHighQuality = _tmp != 0;
        _result.setHighQuality(_tmpIsHighQuality);
        final Date _tmpCreatedAt;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfCreatedAt);
        }
        _tmpCreatedAt = MyTypeConverters.fromTimestamp(_tmp_1);
        _result.setCreatedAt(_tmpCreatedAt);
        final int _tmpMiddleNote;
        _tmpMiddleNote = _cursor.getInt(_cursorIndexOfMiddleNote);
        _result.setMiddleNote(_tmpMiddleNote);
        final int _tmpNotePlayCount;
        _tmpNotePlayCount = _cursor.getInt(_cursorIndexOfNotePlayCount);
        _result.setNotePlayCount(_tmpNotePlayCount);
      } else {
        // No matching id returns null rather than throwing, so callers must check the result.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
