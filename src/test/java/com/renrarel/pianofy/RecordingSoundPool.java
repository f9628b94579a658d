package com.renrarel.pianofy;

import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Robolectric's SoundPool, which also tells assets apart and records what is done to streams.
 */
@Implements(SoundPool.class)
public class RecordingSoundPool extends ShadowSoundPool {

    /**
     * "volume <stream> <left>" and "stop <stream>", in the order they came.
     */
    public final List<String> streamCalls = new CopyOnWriteArrayList<>();

    public static String assetPath(AssetFileDescriptor afd) {
        return "asset@" + afd.getStartOffset();
    }

    @Implementation
    protected int load(AssetFileDescriptor afd, int priority) {
        return load(assetPath(afd), priority);
    }

    @Implementation
    protected void setVolume(int streamId, float leftVolume, float rightVolume) {
        streamCalls.add("volume " + streamId + " " + leftVolume);
    }

    @Implementation
    protected void stop(int streamId) {
        streamCalls.add("stop " + streamId);
    }
}
