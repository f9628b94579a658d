/*
 * Lists the four outcomes that IRunUtil.runTimed reports for a timed run.
 */
package com.renrarel.pianofy.library;

public enum CommandStatus{
    SUCCESS,
    FAILED,
    TIMED_OUT,
    EXCEPTION
}
