package com.renrarel.pianofy.library;

/**
 * The result of a command run through IRunUtil.
 */
public class CommandResult {
}
