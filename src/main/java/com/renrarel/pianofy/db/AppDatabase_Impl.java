/*
 * Sets up the SQLite database behind the single `piano` table. createOpenHelper wraps a
 * RoomOpenHelper delegate that creates the table on first open, drops it on destructive migration,
 * and on each open checks the table's real columns against the expected schema before the database
 * is used. The InvalidationTracker watches `piano` so observable queries re-run after writes.
 * pianoDao hands out one lazily built PianoDao_Impl shared by all callers, and clearAllTables
 * empties the table and then compacts the file.
 */
package com.renrarel.pianofy.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.renrarel.pianofy.db.dao.PianoDao;
import com.renrarel.pianofy.db.dao.PianoDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Volatile so that the unlocked read in pianoDao sees either null or a fully constructed DAO,
   * never a partly built one.
   */
  private volatile PianoDao _pianoDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate carries schema version 3; the two strings after it are identity hashes, and the
    // first equals the value createAllTables writes into room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The defaults 0, 25 and 1 here must stay in step with the default strings given to
        // TableInfo.Column in onValidateSchema, or validation reports a mismatch.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `piano` (`pianoId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `pianoName` TEXT, `fileLocation` TEXT, `isHighQuality` INTEGER NOT NULL DEFAULT 0, `createdAt` INTEGER, `middleNote` INTEGER NOT NULL DEFAULT 25, `notePlayCount` INTEGER NOT NULL DEFAULT 1)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row with id 42, so re-creating the tables overwrites
        // the stored hash instead of adding another row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6eea8f2a333549b5a5a290c880ac071e')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `piano`");
        // Callbacks are told only after the drop, so an onDestructiveMigration handler sees the
        // database without `piano`.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored and the invalidation tracker set up before user callbacks run, so
        // a callback that queries or observes tables finds the tracker ready.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Builds the expected table: each Column takes name, type, not-null flag, primary-key
        // position (1 only for pianoId) and default value. Adding a column to the CREATE statement
        // without adding it here makes the comparison below fail.
        final HashMap<String, TableInfo.Column> _columnsPiano = new HashMap<String, TableInfo.Column>(7);
        _columnsPiano.put("pianoId", new TableInfo.Column("pianoId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPiano.put("pianoName", new TableInfo.Column("pianoName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPiano.put("fileLocation", new TableInfo.Column("fileLocation", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPiano.put("isHighQuality", new TableInfo.Column("isHighQuality", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsPiano.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPiano.put("middleNote", new TableInfo.Column("middleNote", "INTEGER", true, 0, "25", TableInfo.CREATED_FROM_ENTITY));
        _columnsPiano.put("notePlayCount", new TableInfo.Column("notePlayCount", "INTEGER", true, 0, "1", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPiano = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPiano = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPiano = new TableInfo("piano", _columnsPiano, _foreignKeysPiano, _indicesPiano);
        final TableInfo _existingPiano = TableInfo.read(_db, "piano");
        // On mismatch the open is rejected with a message showing both the expected and the found
        // table description.
        if (!_infoPiano.equals(_existingPiano)) {
          return new RoomOpenHelper.ValidationResult(false, "piano(com.renrarel.pianofy.db.entity.PianoEntity).\n"
                  + " Expected:\n" + _infoPiano + "\n"
                  + " Found:\n" + _existingPiano);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "6eea8f2a333549b5a5a290c880ac071e", "f3b80c860f19b795300bf4be3c34c922");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No shadow tables or views exist; only `piano` is tracked, which is the table name
    // getAllPiano's LiveData registers for.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "piano");
  }

  @Override
  public void clearAllTables() {
    // Deleting blocks on disk work, so a call from the main thread is rejected up front.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `piano`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint and VACUUM run in finally, even when the delete threw. VACUUM cannot run
      // inside a transaction, so if this call was nested in an outer transaction, inTransaction
      // stays true after endTransaction and the compaction is skipped.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public PianoDao pianoDao() {
    // Double-checked locking: the fast path skips the lock once the DAO exists, and the second
    // null check inside the lock stops two threads that both saw null from building two instances.
    if (_pianoDao != null) {
      return _pianoDao;
    } else {
      synchronized(this) {
        if(_pianoDao == null) {
          _pianoDao = new PianoDao_Impl(this);
        }
        return _pianoDao;
      }
    }
  }
}
