/*
 * Holds the key string used to pass a piano id through intents.
 */
package com.renrarel.pianofy.enums;

public class IntentExtras {
    public static final String PIANO_ID = "PIANO_ID";
}
