/*
 * Exposes the repository's piano list to observers through a MediatorLiveData that starts at null
 * and then copies each list the repository's LiveData emits. The application passed in must be a
 * Pianofy, or the cast fails.
 */
package com.renrarel.pianofy.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.renrarel.pianofy.Pianofy;
import com.renrarel.pianofy.db.entity.PianoEntity;

import java.util.List;

public class PianoListViewModel extends AndroidViewModel {

    private final MediatorLiveData<List<PianoEntity>> mObservablePianos;

    public PianoListViewModel(Application application){
        super(application);

        mObservablePianos = new MediatorLiveData<>();
        mObservablePianos.setValue(null);

        LiveData<List<PianoEntity>> pianos = ((Pianofy)application).getRepository().getAllPianos();

        // The source is only observed while the mediator itself has active observers, so updates
        // arrive once the UI observes.
        mObservablePianos.addSource(pianos,mObservablePianos::setValue);
    }

    public LiveData<List<PianoEntity>> getPianos(){
        return mObservablePianos;
    }
}
