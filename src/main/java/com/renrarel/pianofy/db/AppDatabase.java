package com.renrarel.pianofy.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.renrarel.pianofy.db.dao.PianoDao;
import com.renrarel.pianofy.db.entity.PianoEntity;
import com.renrarel.pianofy.enums.Generic;

/**
 * The app's Room database (schema version 3, implemented by AppDatabase_Impl).
 */
public abstract class AppDatabase extends RoomDatabase {

    private static final String DATABASE_NAME = "pianofy-db";

    private MutableLiveData<Boolean> mIsDatabaseCreated;

    public abstract PianoDao pianoDao();

    /**
     * Builds the database. Its first creation inserts the preinstalled piano, and every open, of a
     * new file or an existing one, marks it created before any query's result is delivered.
     */
    public static AppDatabase buildDatabase(final Context context) {
        final MutableLiveData<Boolean> isDatabaseCreated = new MutableLiveData<>();
        AppDatabase database = Room.databaseBuilder(context, AppDatabase.class, DATABASE_NAME)
                .addCallback(new Callback() {
                    @Override
                    public void onCreate(@NonNull SupportSQLiteDatabase db) {
                        insertSeedData(context, db);
                    }

                    @Override
                    public void onOpen(@NonNull SupportSQLiteDatabase db) {
                        isDatabaseCreated.postValue(true);
                    }
                })
                .build();
        database.mIsDatabaseCreated = isDatabaseCreated;
        return database;
    }

    /**
     * The preinstalled piano gets the fixed id; its other columns keep their defaults.
     */
    private static void insertSeedData(Context context, SupportSQLiteDatabase db) {
        PianoEntity seed = PianoEntity.getSeedData(context);
        ContentValues values = new ContentValues();
        values.put("pianoId", Generic.PREINSTALLED_PIANO_ID);
        values.put("pianoName", seed.getPianoName());
        values.put("fileLocation", seed.getFileLocation());
        values.put("createdAt", MyTypeConverters.dateToTimestamp(seed.getCreatedAt()));
        db.insert("piano", SQLiteDatabase.CONFLICT_REPLACE, values);
    }

    public LiveData<Boolean> getDatabaseCreated() {
        return mIsDatabaseCreated;
    }
}
