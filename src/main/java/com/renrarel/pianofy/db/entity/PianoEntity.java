/*
 * Holds one piano record as plain mutable fields with getters and setters: id, name, creation
 * date, file location, middle note, note play count and a quality flag. getSeedData builds a
 * default record whose location is a Piano path under the app files directory.
 */
package com.renrarel.pianofy.db.entity;

import android.content.Context;

import java.io.File;
import java.util.Date;

public class PianoEntity {

    private int pianoId;

    private String pianoName;

    private Date createdAt;

    private String fileLocation;

    /**
     * Starts at 25 unless set, and no constructor changes it.
     */
    private int middleNote = 25;

    private int notePlayCount = 1;

    private boolean isHighQuality;

    public PianoEntity() {
    }

    /**
     * Leaves pianoId at 0 and the note and quality fields at their defaults.
     */
    public PianoEntity(String pianoName, String fileLocation, Date createdAt) {
        this.pianoName = pianoName;
        this.fileLocation = fileLocation;
        this.createdAt = createdAt;
    }

    public static PianoEntity getSeedData(Context context) {
        // Only builds the path string, filesDir plus separator plus Piano, without creating any
        // file, and stamps the current time.
        return new PianoEntity("Regular Piano", context.getFilesDir().getAbsoluteFile() + File.separator + "Piano", new Date());
    }

    public int getPianoId() {
        return pianoId;
    }

    public void setPianoId(int pianoId) {
        this.pianoId = pianoId;
    }

    public String getPianoName() {
        return pianoName;
    }

    public void setPianoName(String pianoName) {
        this.pianoName = pianoName;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public String getFileLocation() {
        return fileLocation;
    }

    public void setFileLocation(String fileLocation) {
        this.fileLocation = fileLocation;
    }

    public int getMiddleNote() {
        return middleNote;
    }

    public void setMiddleNote(int middleNote) {
        this.middleNote = middleNote;
    }

    public int getNotePlayCount() {
        return notePlayCount;
    }

    public void setNotePlayCount(int notePlayCount) {
        this.notePlayCount = notePlayCount;
    }

    @Override
    public String toString() {
        // Returns the name alone, so it is null for a no-argument instance until a name is set.
        return pianoName;
    }

    public boolean isHighQuality() {
        return isHighQuality;
    }

    public void setHighQuality(boolean highQuality) {
        isHighQuality = highQuality;
    }
}
