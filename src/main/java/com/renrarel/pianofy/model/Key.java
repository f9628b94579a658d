/*
 * Holds one piano key: its on-screen rectangle, its sound number, whether it is white, and the ids
 * of the touch pointer pressing it, its loaded sound and its playing stream.
 */
package com.renrarel.pianofy.model;

import android.graphics.RectF;

import com.renrarel.pianofy.util.PianoUtils;

public class Key {

    private int sound;
    private RectF rect;
    private boolean isWhite;
    private int pointerId;
    private int soundId;
    private int streamId;

    public Key(RectF rectF, int sound, boolean isWhite) {
        this.sound = sound;
        this.rect = rectF;
        this.isWhite = isWhite;
        // Each id starts at -1 to mark it unset, so a new key reports not pressed until
        // setPointerId stores a real pointer.
        this.pointerId = -1;
        this.soundId = -1;
        this.streamId = -1;
    }

    /**
     * Pitch of this key's sound relative to middleNote, as given by PianoUtils.getPitch.
     */
    public float getPitch(int middleNote) {
        return PianoUtils.getPitch(middleNote, sound);
    }

    /**
     * True from setPointerId until removePointerId puts the pointer id back to -1.
     */
    public boolean isPressed() {
        return pointerId != -1;
    }

    public void removePointerId() {
        pointerId = -1;
    }

    public int getSound() {
        return sound;
    }

    public void setSound(int sound) {
        this.sound = sound;
    }

    public RectF getRect() {
        return rect;
    }

    public void setRect(RectF rect) {
        this.rect = rect;
    }

    public int getPointerId() {
        return pointerId;
    }

    public void setPointerId(int pointerId) {
        this.pointerId = pointerId;
    }

    public int getSoundId() {
        return soundId;
    }

    public void setSoundId(int soundId) {
        this.soundId = soundId;
    }

    public boolean isWhite() {
        return isWhite;
    }

    public void setWhite(boolean white) {
        isWhite = white;
    }

    public int getStreamId() {
        return streamId;
    }

    public void setStreamId(int streamId) {
        this.streamId = streamId;
    }
}
