/*
 * Converts note numbers into playback values: getPitch turns a note and a middle-note setting into
 * a rate multiplier, and getSoundName maps sound ids to note names.
 */
package com.renrarel.pianofy.util;

public class PianoUtils {
    /**
     * Returns the playback rate 2^(n/12) for an offset of n semitones, where
     * n = note - (30 - middleNote). For example, middleNote=30 and note=12 give 2.0, and
     * middleNote=28 and note=0 give about 0.891.
     */
    public static float getPitch(int middleNote, int note) {
        int centerNote = 30;
        double semitone = 1/12.0;
        // Raising middleNote by one shifts every note up a semitone. With middleNote=30 the offset
        // equals note, so note=0 plays at rate 1.0.
        int semitones = note - (centerNote - middleNote);
        return (float) Math.pow(Math.pow(2, semitone), semitones);
    }

    public static String getSoundName(int soundId) {
        // Ids 1 to 27 ascend one semitone each from F3 to G5, the same range MyFileUtils feeds to
        // ffmpeg as inputs. Any other id, such as 0 or 28, falls through to null.
        switch (soundId){
            case 1:
                return "F3";
            case 2:
                return "Gb3";
            case 3:
                return "G3";
            case 4:
                return "Ab3";
            case 5:
                return "A3";
            case 6:
                return "Bb3";
            case 7:
                return "B3";
            case 8:
                return "C4";
            case 9:
                return "Db4";
            case 10:
                return "D4";
            case 11:
                return "Eb4";
            case 12:
                return "E4";
            case 13:
                return "F4";
            case 14:
                return "Gb4";
            case 15:
                return "G4";
            case 16:
                return "Ab4";
            case 17:
                return "A4";
            case 18:
                return "Bb4";
            case 19:
                return "B4";
            case 20:
                return "C5";
            case 21:
                return "Db5";
            case 22:
                return "D5";
            case 23:
                return "Eb5";
            case 24:
                return "E5";
            case 25:
                return "F5";
            case 26:
                return "Gb5";
            case 27:
                return "G5";
        }
        return null;
    }
}
