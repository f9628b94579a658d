/*
 * Static file and audio helpers. The main path turns a list of timed play events into one MP3 by
 * running an ffmpeg binary expected at the root of the app cache directory. convertRecordingToMP3
 * seeds a cache file with the first event's sound, then calls processRecordingByEvents repeatedly;
 * each round mixes a batch of events onto the previous round's output through executeProcess. The
 * other methods copy streams and files, query content URIs and media metadata, and delete file
 * trees.
 */
package com.renrarel.pianofy.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import androidx.loader.content.CursorLoader;

import com.renrarel.pianofy.library.StreamUtil;
import com.renrarel.pianofy.model.PlayEvent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class MyFileUtils {

    /**
     * Caps a mixing round: the batch loop admits indices 0 through BATCH_SIZE, so a round takes at
     * most nine events.
     */
    private static final int BATCH_SIZE = 8;

    public static String getRealPathFromURI(Uri contentUri, Context context) {
        String[] projection = {MediaStore.Images.Media.DATA};
        CursorLoader loader = new CursorLoader(context, contentUri, projection, null, null, null);
        // loadInBackground runs the query synchronously on the calling thread, and only the first
        // row's DATA value is returned.
        Cursor cursor = loader.loadInBackground();
        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();

        String path = cursor.getString(columnIndex);
        cursor.close();
        return path;
    }



    public static String getFileNameFromPath(String filePath){
        // Returns everything after the last '/', so "a/b/c.mp3" gives "c.mp3"; a path with no
        // slash comes back whole because lastIndexOf returns -1.
        return filePath.substring(filePath.lastIndexOf("/") + 1);
    }

    /**
     * Needs a non-empty list and consumes it: every event is removed as it is mixed, so the
     * caller's list ends empty. The result is written to outputStream, which is closed afterwards.
     */
    public static void convertRecordingToMP3(OutputStream outputStream, Context context, String assetsPath, List<PlayEvent> eventList) throws Exception {

        //Start by combining the sound on the appropriate time-gap depending on the time of each note
        PlayEvent firstEvent = eventList.remove(0);

        String locationPath = context.getCacheDir()+ File.separator +System.currentTimeMillis();

        File lastFile = new File(locationPath + "0.mp3");
        // With a single event no mixing round runs, and the copied sound file itself becomes the
        // result.
        File outputFile = eventList.isEmpty() ? lastFile : new File(locationPath + "1.mp3");
        copyFile(new File(assetsPath + File.separator + firstEvent.getSoundId() + ".mp3"), lastFile);

        List<String> commandArr = new ArrayList<>();
        commandArr.add(context.getCacheDir()+ File.separator +"ffmpeg");
        commandArr.add("-i");
        commandArr.add(lastFile.getAbsolutePath());

        // Inputs 1 to 27 are the note files, so a PlayEvent's sound id doubles as its ffmpeg input
        // index in the filter; input 0 is the running mix.
        for(int i = 1; i <= 27; i++){
            commandArr.add("-i");
            commandArr.add(assetsPath + File.separator + i + ".mp3");
        }

        int batchCount = 1;
        while(eventList.size() != 0){
            // A copy is passed because each round appends filter arguments, while the base list
            // must keep only the inputs for the next round.
            processRecordingByEvents(new ArrayList<>(commandArr), eventList, outputFile);

            if(eventList.size() != 0){
                //We are starting again from the outputfile
                lastFile.delete();

                batchCount++;
                lastFile = outputFile;
                outputFile = new File(locationPath + batchCount + ".mp3");
                // Index 2 is the path after the first -i, so the next round mixes onto this
                // round's output. Files are named by round count: <millis>0.mp3, <millis>1.mp3,
                // <millis>2.mp3 and so on.
                commandArr.set(2, lastFile.getAbsolutePath());
            }
        }

        copyFileToOutputStream(outputFile, outputStream);

        lastFile.delete();
        outputFile.delete();
    }

    private static void processRecordingByEvents(List<String> commandArr, List<PlayEvent> eventList, File outputFile) throws Exception {
        commandArr.add("-filter_complex");
        List<String> usedLabels = new ArrayList<>();
        usedLabels.add("0");
        StringBuilder streamMixer = new StringBuilder();
        // Removing from the list inside the loop shrinks the bound as i grows. A round therefore
        // takes half the remaining events rounded up, capped at nine: two of four, five of ten.
        for(int i = 0; i <= BATCH_SIZE && i < eventList.size(); i++){

            String label = i + "note";
            PlayEvent event = eventList.remove(0);

            // Delays the event's note input by getTime() on both channels and labels the result,
            // for example [5]adelay=300|300[0note].
            streamMixer.append("["+event.getSoundId()+"]adelay="+event.getTime()+"|"+event.getTime()+"["+label+"]; ");
            usedLabels.add(label);
        }

        //Merge
        for(String label:usedLabels){
            streamMixer.append("[").append(label).append("]");
        }
        // Every labelled stream, starting with input 0, goes into one amix. Raising volume by the
        // same count offsets amix lowering each input, so three notes plus the base give
        // amix=4,volume=4.
        streamMixer.append("amix=").append(usedLabels.size()).append(",volume=").append(usedLabels.size());

        commandArr.add(streamMixer.toString());

        commandArr.add(outputFile.getAbsolutePath());

        executeProcess(commandArr.toArray(new String[0]));
    }

    public static long getAudioDuration(Context context, String filePath) throws IOException {
        Uri fileUri = Uri.parse(filePath);
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        metaRetriever.setDataSource(context, fileUri);
        long duration = Long.parseLong(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        metaRetriever.release();
        return duration;
    }

    public static void convertWavToMP3(Context context, File inputFile, String outputPath) throws Exception {
        // -vn drops any video stream, and audio is resampled to 44100 Hz at 192 kbit/s. The input
        // is deleted only when ffmpeg exits with zero, since a failure throws first.
        String[] command = new String[]{context.getCacheDir()+ File.separator +"ffmpeg", "-i", inputFile.getAbsolutePath(), "-vn", "-ar", "44100", "-b:a", "192k", outputPath};

        executeProcess(command);

        inputFile.delete();
    }

    /**
     * Blocks until the process ends, with stderr merged into stdout, which is read to its end and
     * dropped so that a full pipe never stops the process. A non-zero exit code throws.
     */
    public static void executeProcess(String[] command) throws Exception {
        ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
        final Process process = builder.start();
        StreamUtil.getStringFromStream(process.getInputStream());
        int exitValue = process.waitFor();
        if (exitValue != 0) {
            throw new Exception("Command exited with " + exitValue);
        }
    }

    public static void copyUriToFile(FileDescriptor inputFileDescriptor, String outputFilePath) throws IOException {
        try (InputStream inputStream = new BufferedInputStream(new FileInputStream(inputFileDescriptor));
             OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(outputFilePath))) {

            byte[] buffer = new byte[1024];
            int length;

            // A read of 0 or -1 ends the copy, and each chunk is flushed as it is written.
            while ((length = inputStream.read(buffer)) > 0){
                outputStream.write(buffer, 0, length);
                outputStream.flush();
            }
        }
    }

    public static String getExtensionFromURI(Context context, Uri uri){
        ContentResolver contentResolver = context.getContentResolver();
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        return mime.getExtensionFromMimeType(contentResolver.getType(uri));
    }

    public static void deleteRecursive(File file) {
        if (file.isDirectory()){
            // Children go first because a directory can only be deleted once it is empty.
            for (File child : file.listFiles()){
                deleteRecursive(child);
            }
        }
        file.delete();
    }

    public static void copyFileToOutputStream(File file, OutputStream os) throws IOException {
        try(InputStream is = new FileInputStream(file)){

            try {
                byte[] buffer = new byte[1024];
                int length;

                while ((length = is.read(buffer)) > 0){
                    os.write(buffer, 0, length);
                }
            } finally {
                os.flush();
                os.close();
            }
        }
    }

    public static void copyFile(File srcFile, File dstFile) throws IOException {
        try(InputStream is = new FileInputStream(srcFile)){
            try(OutputStream os = new FileOutputStream(dstFile)){

                byte[] buffer = new byte[1024];
                int length;

                while ((length = is.read(buffer)) > 0){
                    os.write(buffer, 0, length);
                }
            }
        }
    }
}
