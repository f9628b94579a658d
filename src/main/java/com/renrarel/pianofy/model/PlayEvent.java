/*
 * A mutable record that pairs a sound id with a long time value, with a getter and a setter for
 * each.
 */
package com.renrarel.pianofy.model;

public class PlayEvent {

    private int soundId;
    private long time;

    public PlayEvent(int soundId, long time) {
        this.soundId = soundId;
        this.time = time;
    }

    public int getSoundId() {
        return soundId;
    }

    public void setSoundId(int soundId) {
        this.soundId = soundId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
