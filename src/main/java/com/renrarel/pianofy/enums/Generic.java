/*
 * Holds shared integer constants: a permission request code and the preinstalled piano id.
 */
package com.renrarel.pianofy.enums;

public class Generic {
    public static final int PERMISSION_REQUEST_CODE = 123456;
    public static final int PREINSTALLED_PIANO_ID = 1;
}
