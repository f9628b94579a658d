/*
 * Checks StreamUtil's readers and copiers on in-memory streams, and its close helpers on null and
 * failing streams. The first case reads text and bytes, copies bytes to another stream and decodes
 * bytes into a writer. The second case requires the helpers to swallow null streams and
 * IOExceptions, and to call close even after flush has failed.
 */
package com.renrarel.pianofy.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.List;

/**
 * Job 11: the stream helpers.
 */
public class StreamUtilTest {

    @Test
    public void readsAndCopiesWhatAStreamHolds() throws IOException {
        assertEquals("piano keys", StreamUtil.getStringFromStream(new ByteArrayInputStream("piano keys".getBytes())));
        // The -2 entry requires signed bytes in the list, not the 0 to 255 values InputStream.read
        // returns.
        assertEquals(List.of((byte) 1, (byte) -2, (byte) 3),
                StreamUtil.getByteArrayListFromStream(new ByteArrayInputStream(new byte[]{1, -2, 3})));

        ByteArrayOutputStream copy = new ByteArrayOutputStream();
        // The data holds -1 and 0, so a byte of value -1 must not be taken for the end of the
        // stream.
        StreamUtil.copyStreams(new ByteArrayInputStream(new byte[]{7, -1, 0}), copy);
        assertArrayEquals(new byte[]{7, -1, 0}, copy.toByteArray());

        StringWriter writer = new StringWriter();
        StreamUtil.copyStreamToWriter(new ByteArrayInputStream(new byte[]{'a', (byte) 0xE9}), writer);
        assertEquals("a\u00e9", writer.toString());
    }

    @Test
    public void closesQuietlyAndStillClosesAfterAFailedFlush() {
        // The casts pick the InputStream and OutputStream overloads; null must be ignored without
        // a NullPointerException.
        StreamUtil.closeStream((InputStream) null);
        StreamUtil.closeStream((OutputStream) null);
        StreamUtil.flushAndCloseStream(null);

        // An array, because locals used inside anonymous classes must be effectively final.
        boolean[] closed = new boolean[2];
        StreamUtil.closeStream(new InputStream() {
            @Override
            public int read() {
                return -1;
            }

            @Override
            public void close() throws IOException {
                closed[0] = true;
                // close throws after setting its flag, so closeStream must swallow the
                // IOException.
                throw new IOException("close");
            }
        });
        StreamUtil.flushAndCloseStream(new OutputStream() {
            @Override
            public void write(int b) {
            }

            @Override
            public void flush() throws IOException {
                // flush fails first; flushAndCloseStream must still go on to close.
                throw new IOException("flush");
            }

            @Override
            public void close() throws IOException {
                closed[1] = true;
                throw new IOException("close");
            }
        });
        // Both closes were reached and none of the IOExceptions reached the test.
        assertTrue(closed[0] && closed[1]);
    }
}
