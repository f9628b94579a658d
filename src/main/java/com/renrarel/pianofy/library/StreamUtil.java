package com.renrarel.pianofy.library;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

/**
 * Static helpers that read, copy and close streams; none of the read or copy methods close the
 * streams they are given.
 */
public class StreamUtil {

    /**
     * Gets string from stream, doesn't close the stream
     *
     * @param inputStream stream
     * @return String
     * @throws IOException if exception reading the stream
     */
    public static String getStringFromStream(InputStream inputStream) throws IOException {
        // No charset is passed, so bytes are decoded with the platform default charset. The reader
        // is left unclosed so the caller's stream stays open.
        Reader responseReader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder stringBuilder = new StringBuilder();
        int character = responseReader.read();
        // Reads one char per call until end of stream; an empty stream gives an empty string.
        while (character != -1) {
            stringBuilder.append((char) character);
            character = responseReader.read();
        }

        return stringBuilder.toString();
    }

    /**
     * Gets list of bytes from stream, doesn't close the stream
     *
     * @param inputStream stream
     * @return list of bytes
     * @throws IOException if exception reading the stream
     */
    public static ByteArrayList getByteArrayListFromStream(InputStream inputStream) throws IOException {
        // The buffer may read ahead, but nothing is lost because reading continues to end of
        // stream.
        BufferedInputStream bufferedInputstream = new BufferedInputStream(inputStream);
        ByteArrayList byteArrayList = new ByteArrayList();
        int byte_ = bufferedInputstream.read();
        while (byte_ != -1) {
            byteArrayList.add((byte) byte_);
            byte_ = bufferedInputstream.read();
        }
        byteArrayList.trimToSize();
        return byteArrayList;
    }

    /**
     * Copies data from inputStream to outputStream, doesn't close the streams
     *
     * @param inputStream  source stream
     * @param outputStream target stream
     * @throws IOException if exception reading or writing the stream
     */
    public static void copyStreams(InputStream inputStream, OutputStream outputStream) throws IOException {
        // Copies one byte per read and write with no buffering; an empty input writes nothing.
        int byte_ = inputStream.read();
        while (byte_ != -1) {
            outputStream.write(byte_);
            byte_ = inputStream.read();
        }
    }

    /**
     * Copies data from inputStream to writer, doesn't close the stream
     *
     * @param inputStream stream
     * @param writer      writer
     * @throws IOException if exception reading the stream or writing to the writer
     */
    public static void copyStreamToWriter(InputStream inputStream, Writer writer) throws IOException {
        // No charset decoding is done: each byte is written as one char in the range 0 to 255.
        int character = inputStream.read();
        while (character != -1) {
            writer.write(character);
            character = inputStream.read();
        }
    }

    /**
     * Closes stream without exception
     *
     * @param inputStream stream
     */
    public static void closeStream(InputStream inputStream) {
        // Null is accepted, so this can run in a finally block even when opening the stream
        // failed.
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException ignored) {

            }
        }
    }

    /**
     * Closes stream without exception
     *
     * @param outputStream stream
     */
    public static void closeStream(OutputStream outputStream) {
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException ignored) {

            }
        }
    }

    /**
     * Flushes and closes stream without exception
     *
     * @param outputStream stream
     */
    public static void flushAndCloseStream(OutputStream outputStream) {
        if (outputStream != null) {
            // A failed flush is ignored so that close is still attempted.
            try {
                outputStream.flush();
            } catch (IOException ignored) {

            }
            try {
                outputStream.close();
            } catch (IOException ignored) {

            }
        }
    }
}
