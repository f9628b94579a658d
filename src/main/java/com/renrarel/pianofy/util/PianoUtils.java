package com.renrarel.pianofy.util;

public class PianoUtils {
    /**
     * Returns the playback rate 2^(n/12) for an offset of n semitones, where n = nt - (30 - mx).
     * For example, mx=30 and nt=12 give 2.0, and mx=28 and nt=0 give about 0.891.
     */
    public static float getPitch(int mx, int nt) {
        float pitch;

        int notemid = 30;
        double st = 1/12.0;
        int nt1 = nt - (notemid - mx);
        pitch = (float) Math.pow(Math.pow(2, st), (float) nt1);

        return pitch;
    }

    /**
     * Maps sound ids 1 to 27, one semitone apart from F3 up to G5, to note names. Any other id
     * returns null.
     */
    public static String getSoundName(int soundId) {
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
