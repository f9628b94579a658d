/*
 * Stand-in for TarsosDSP's Android package, which the served JVM build of TarsosDSP lacks. Pipe
 * decoding is the same on both: this hands on to the JVM build, which decodes through ffmpeg.
 */
package be.tarsos.dsp.io.android;

import be.tarsos.dsp.AudioDispatcher;

public class AudioDispatcherFactory {
    public static AudioDispatcher fromPipe(String source, int targetSampleRate, int audioBufferSize, int bufferOverlap) {
        return be.tarsos.dsp.io.jvm.AudioDispatcherFactory.fromPipe(source, targetSampleRate, audioBufferSize, bufferOverlap);
    }
}
