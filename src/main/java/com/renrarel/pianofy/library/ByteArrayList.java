package com.renrarel.pianofy.library;

import java.util.ArrayList;

/**
 * A growable list of bytes, as read from a stream by StreamUtil.
 */
public class ByteArrayList extends ArrayList<Byte> {
}
