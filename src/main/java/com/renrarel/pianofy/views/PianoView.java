package com.renrarel.pianofy.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.SoundPool;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.renrarel.pianofy.model.Key;

import java.util.ArrayList;

public class PianoView extends View {
    private ArrayList<Key> keys = new ArrayList<>(); //ArrayList of keys on the piano
    private SoundPool soundPool; //The soundPool with open resources of the playable sounds
    private int soundId; //soundId for the resource if the entry is only with 1 sound and play with pitch
    private int height; //The height of the piano
    boolean playById = false;
    private boolean isInitialized = false;

    private Paint black = new Paint(); //Colors
    private Paint white;
    private Paint pressedDownColor;

    public PianoView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        //Init all colors
        black.setColor(Color.BLACK);
        white = new Paint();
        white.setColor(Color.WHITE);
        white.setStyle(Paint.Style.FILL);
        pressedDownColor = new Paint();
        pressedDownColor.setColor(Color.GRAY);
        pressedDownColor.setStyle(Paint.Style.FILL);
    }

    /**
     * Sets the sound pool used for playing and marks the piano as initialized
     **/
    public void setSoundPool(final SoundPool soundPool) {
        this.soundPool = soundPool;
        isInitialized = true;
    }

    /**
     * Sets the sound that is pitched for every key when not playing by id
     **/
    public void setSoundId(int soundId) {
        this.soundId = soundId;
        isInitialized = true;
    }


    private OnNotePlayListener noteListener;

    public interface OnNotePlayListener {
        void onNotePlayed(int nr);
    }

    public void setNoteListener(OnNotePlayListener l) {
        noteListener = l;
    }

    private int middleNote;

    public void setMiddleNote(int nr) {
        this.middleNote = nr;
    }

    private int keyWidth;

    private Key getKeyByPointerId(int pointerId) {
        // Black keys are searched first, matching the order used in keyForCoords.
        for (Key key : keys) {
            if (!key.isWhite() && key.getPointerId() == pointerId) {
                return key;
            }
        }
        for (Key key : keys) {
            if (key.isWhite() && key.getPointerId() == pointerId) {
                return key;
            }
        }
        return null;
    }

    public ArrayList<Key> getKeys() {
        return keys;
    }

    private void keyPress(float x, float y, int pointerId) {
        Key key = keyForCoords(x, y);
        if (key != null) {
            // A key that is already held is not retriggered by another finger.
            if (!key.isPressed()) {
                playKey(key);
                key.setPointerId(pointerId);
                invalidate();
            }
        }
    }


    private void keyMove(float x, float y, int pointerId) {
        Key key = keyForCoords(x, y);
        Key oldKey = getKeyByPointerId(pointerId);
        // Nothing changes while the finger stays on its own key, because both lookups then return
        // keys with the same pointer id.
        if (key != null && oldKey != null && key.getPointerId() != oldKey.getPointerId()) {
            stopKey(oldKey);
            playKey(key);
            oldKey.removePointerId();
            key.setPointerId(pointerId);
            invalidate();
        }

    }

    private void keyRelease(float x, float y, int pointerId) {
        // The finger's own key is released, wherever the finger is lifted.
        Key key = getKeyByPointerId(pointerId);
        if (key != null) {
            if (key.isPressed()) {
                stopKey(key);
                key.removePointerId();
                invalidate();
            }
        }
    }

    // define how many white keys we want
    public static final int WHITE_KEYS = 16;

    @Override
    protected void onDraw(Canvas canvas) {

        // Color all white keys first
        for (Key key : keys) {
            if (key.isWhite()) {
                // A key counts as pressed while its pointer id is not -1.
                canvas.drawRect(key.getRect(), key.getPointerId() != -1 ? pressedDownColor : white);
            }
        }
        // Draw the white key separators
        for (int i = 1; i < WHITE_KEYS; i++) {
            canvas.drawLine(i * keyWidth, 0, keyWidth * i, height, black);
        }
        // Draw all black keys over the white keys and separators
        for (Key key : keys) {
            if (!key.isWhite()) {
                canvas.drawRect(key.getRect(), key.getPointerId() != -1 ? pressedDownColor : black);
            }
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Integer division. Example: w=1000 gives 62, and the last key is widened to span 930 to
        // 1000.
        this.keyWidth = w / WHITE_KEYS;
        this.height = h;

        // Keys made at an earlier size keep their sounds and get the new rectangles.
        int keyIndex = 0;
        int note = 0;
        for (int i = 0; i < WHITE_KEYS; i++) {
            int keyLeft = keyWidth * i;
            int keyRight = keyLeft + keyWidth;

            if (i == WHITE_KEYS - 1) { // Expands the last white key to the end, if the width is not divisible by WHITE_KEYS
                keyRight = w;
            }
            RectF rf = new RectF(keyLeft, 0, keyRight, h);

            // Keys 0, 4, 7, 11 and 14 have no black key to their left, so the note advances by
            // one; elsewhere it skips the black key's number. Example: i=0 gives 1, i=1 gives 3
            // with black 2, i=4 gives 8.
            if (i == 0 || i == 4 || i == 7 || i == 11 || i == 14)
                note++;
            else
                note += 2;

            if (keyIndex < keys.size())
                keys.get(keyIndex).setRect(rf);
            else
                keys.add(new Key(rf, note, true));
            keyIndex++;
            if (i != 0 && i != 4 && i != 7 && i != 11 && i != 14) {
                // The black key is half a key wide, centered on the boundary at i*keyWidth, and
                // spans 67% of the height. Example: keyWidth 60, i=1 gives 45 to 75.
                rf = new RectF(keyWidth * (i - 1) + keyWidth * 0.5f + keyWidth * 0.25f, 0, keyWidth * i + keyWidth * 0.25f, h * 0.67f);
                if (keyIndex < keys.size())
                    keys.get(keyIndex).setRect(rf);
                else
                    keys.add(new Key(rf, note - 1, false));
                keyIndex++;
            }
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        final int action = event.getAction();
        final int actionCode = action & MotionEvent.ACTION_MASK;
        final int pointerIndex = event.getActionIndex();
        final int pointerId = event.getPointerId(pointerIndex);
        final float x = event.getX(pointerIndex);
        final float y = event.getY(pointerIndex);

        switch (actionCode) {
            case MotionEvent.ACTION_DOWN:
                keyPress(x, y, pointerId);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                keyPress(x, y, pointerId);
                break;
            case MotionEvent.ACTION_UP:
                keyRelease(x, y, pointerId);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                keyRelease(x, y, pointerId);
                break;
            case MotionEvent.ACTION_MOVE:
                // A move event reports every active pointer, so every finger is checked.
                for (int index = 0; index < event.getPointerCount(); index++) {
                    keyMove(event.getX(index), event.getY(index), event.getPointerId(index));
                }
                break;
        }
        // The view always claims the gesture, so it keeps receiving the later move and up events.
        return true;
    }

    public void setPlayById(boolean playById) {
        this.playById = playById;
    }

    private Key keyForCoords(float x, float y) {
        //Mostly sharps/blacks have priority. In order to avoid ambiguity relating finger positions, we check sharps first
        for (Key key : keys)
            if (!key.isWhite() && key.getRect().contains(x, y)) {
                return key;
            }

        for (Key key : keys)
            if (key.isWhite() && key.getRect().contains(x, y)) {
                return key;
            }
        return null;
    }

    private int notePlayCount;

    public void setNotePlayCount(int notePlayCount) {
        this.notePlayCount = notePlayCount;
    }

    private void playKey(Key key) {
        if (!isInitialized) {
            Toast.makeText(getContext(), "Piano not fully loaded! Please wait!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (playById) {
            // The stream id is stored so the sound can be addressed later. Loop 0 plays the sound
            // once.
            key.setStreamId(soundPool.play(key.getSoundId(), 1, 1, 1, 0, 1));
            if (noteListener != null) {
                noteListener.onNotePlayed(key.getSound());
            }
        } else {
            soundPool.play(soundId, 1, 1, 1, 0, key.getPitch(middleNote));
        }
    }

    private void stopKey(Key key) {
        fadeOut(key.getStreamId(), 500, 50);
    }

    private void fadeOut(final int streamId, final int maxTimeOfFadeOutMillis, final int timeBetweenSteps) {
        // The fade runs on its own thread so the sleeps do not block the UI thread.
        final Thread fade = new Thread(() -> {

            // Integer division happens before the float conversion. Example: 500/50 gives 10 steps
            // of 0.1, with volumes 0.9, 0.8 and so on, until the volume reaches zero or below.
            float t = (maxTimeOfFadeOutMillis / timeBetweenSteps); //devide max time of fading into equal steps so we can apply them
            final float d = 1 / t; //calculate the decrements
            float v = 1 - d; //start one step below full volume

            try {
                do {
                    soundPool.setVolume(streamId, v, v);

                    Thread.sleep(timeBetweenSteps);

                    v -= d; //decrement volume
                } while (v > 0);

                soundPool.stop(streamId);
            } catch (Exception e) {
            }
        });

        fade.start();
    }
}
