package com.renrarel.pianofy;

import android.app.Application;

import com.renrarel.pianofy.db.AppDatabase;

import be.tarsos.dsp.io.android.AndroidFFMPEGLocator;

/**
 * The application: holds the executors and the one database, and hands out the repository.
 */
public class Pianofy extends Application {

    private AppExecutors mAppExecutors;

    private AppDatabase mDatabase;

    @Override
    public void onCreate() {
        super.onCreate();
        mAppExecutors = new AppExecutors();
        // Puts the ffmpeg binary at <cacheDir>/ffmpeg, where MyFileUtils runs it.
        new AndroidFFMPEGLocator(this);
    }

    public AppExecutors getAppExecutors() {
        return mAppExecutors;
    }

    public synchronized AppDatabase getDatabase() {
        if (mDatabase == null) {
            mDatabase = AppDatabase.buildDatabase(this);
        }
        return mDatabase;
    }

    public DataRepository getRepository() {
        return DataRepository.getInstance(getDatabase());
    }
}
