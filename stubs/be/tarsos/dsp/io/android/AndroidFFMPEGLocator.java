/*
 * Stand-in for TarsosDSP's Android ffmpeg locator, which the served JVM build of TarsosDSP lacks.
 * On a device it unpacks an ffmpeg binary into the app's cache dir; here it links the machine's
 * ffmpeg, found on PATH, to that same place: <cacheDir>/ffmpeg.
 */
package be.tarsos.dsp.io.android;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class AndroidFFMPEGLocator {
    public AndroidFFMPEGLocator(Context context) {
        File target = new File(context.getCacheDir(), "ffmpeg");
        if (target.exists()) {
            return;
        }
        for (String dir : System.getenv("PATH").split(File.pathSeparator)) {
            File ffmpeg = new File(dir, "ffmpeg");
            if (ffmpeg.canExecute()) {
                try {
                    Files.createSymbolicLink(target.toPath(), ffmpeg.toPath());
                } catch (IOException e) {
                    Log.e("AndroidFFMPEGLocator", "Could not place ffmpeg", e);
                }
                return;
            }
        }
    }
}
