/*
 * Singleton that exposes the piano list from the database as observable LiveData and passes insert
 * and delete calls straight to the piano DAO. The constructor wires the DAO's all-pianos query
 * into a MediatorLiveData, which republishes query results only once the database's creation flag
 * holds a value.
 */
package com.renrarel.pianofy;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.renrarel.pianofy.db.AppDatabase;
import com.renrarel.pianofy.db.entity.PianoEntity;

import java.util.List;

public class DataRepository {

    private static DataRepository sInstance;

    private final AppDatabase mDatabase;

    private MediatorLiveData<List<PianoEntity>> mObservablePianos;

    private DataRepository(final AppDatabase database) {
        mDatabase = database;
        mObservablePianos = new MediatorLiveData<>();

        mObservablePianos.addSource(mDatabase.pianoDao().getAllPiano(),
                pianos -> {
                    // Results that arrive before the creation flag is set are dropped, so
                    // observers do not see the list of a database that has not finished being
                    // created.
                    if (mDatabase.getDatabaseCreated().getValue() != null) {
                        mObservablePianos.postValue(pianos);
                    }
                });
    }

    public static DataRepository getInstance(final AppDatabase database) {
        // Double-checked locking: the second check inside the lock stops two threads from each
        // building an instance; once one exists, later calls ignore their database argument.
        if (sInstance == null) {
            synchronized (DataRepository.class) {
                if (sInstance == null) {
                    sInstance = new DataRepository(database);
                }
            }
        }
        return sInstance;
    }

    public MediatorLiveData<List<PianoEntity>> getObservablePianos() {
        return mObservablePianos;
    }

    public LiveData<List<PianoEntity>> getAllPianos() {
        return mObservablePianos;
    }

    public void insertPiano(PianoEntity pianoEntity) {
        mDatabase.pianoDao().insertPiano(pianoEntity);
    }

    public void deletePiano(int pianoId) {
        mDatabase.pianoDao().removePiano(pianoId);
    }
}
