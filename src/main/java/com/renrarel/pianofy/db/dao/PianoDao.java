/*
 * Declares the piano table operations: an insert that replaces on key conflict and returns the row
 * id, an update by primary key, a delete by id, and reads of all rows, as LiveData or a plain
 * list, or of one row by id.
 */
package com.renrarel.pianofy.db.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.renrarel.pianofy.db.entity.PianoEntity;

import java.util.List;

@Dao
public interface PianoDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insertPiano(PianoEntity piano);

    @Update
    void updatePiano(PianoEntity piano);

    @Query("DELETE FROM piano where pianoId = :pianoId")
    void removePiano(int pianoId);

    @Query("SELECT * FROM piano")
    LiveData<List<PianoEntity>> getAllPiano();

    @Query("SELECT * FROM piano")
    List<PianoEntity> getAllPianoWithoutLiveData();

    @Query("SELECT * FROM piano WHERE pianoId = :pianoId")
    PianoEntity getPianoById(int pianoId);
}
