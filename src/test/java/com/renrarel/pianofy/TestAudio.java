/*
 * Serves test files to the app as content URIs and makes the audio those files hold. register sets
 * up the provider under the authority test.audio and builds a URI whose path is the file's
 * absolute path; openFile turns that path back into a file descriptor in the requested mode. make
 * runs an ffmpeg executable found on the test machine's path. The query, insert, delete and update
 * methods return null or zero.
 */
package com.renrarel.pianofy;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * A document provider for the tests: content://test.audio/<path> is the file at <path>, as a
 * picker or a document chooser hands it to the app.
 */
public class TestAudio extends ContentProvider {

    public static Uri register(File file) {
        // Each call sets up a provider instance for the authority before the URI is handed out.
        Robolectric.setupContentProvider(TestAudio.class, "test.audio");
        return Uri.parse("content://test.audio" + file.getAbsolutePath());
    }

    /**
     * Makes a short audio file, a plain tone, with ffmpeg.
     */
    public static File make(File file) throws Exception {
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-y", "-f", "lavfi", "-i",
                "sine=frequency=440:duration=0.3", file.getAbsolutePath())
                .redirectErrorStream(true).start();
        // Reads the merged output to its end so ffmpeg can't stall on a full pipe before waitFor
        // returns.
        ffmpeg.getInputStream().readAllBytes();
        if (ffmpeg.waitFor() != 0) {
            throw new IllegalStateException("ffmpeg failed");
        }
        return file;
    }

    @Override
    public String getType(Uri uri) {
        // Every URI reports audio/mpeg, whatever the file holds.
        return "audio/mpeg";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // uri.getPath() gives back the absolute path; a file that doesn't exist makes open throw
        // FileNotFoundException.
        return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
