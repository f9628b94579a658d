/*
 * Shows no layout. It runs one piano query on the disk executor and, once that returns, opens
 * MainActivity from the UI thread.
 */
package com.renrarel.pianofy.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.renrarel.pianofy.Pianofy;

public class SplashActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((Pianofy) getApplicationContext()).getAppExecutors().diskIO().execute(()->{
            //Query the database once so Room is ready before the main screen opens
            ((Pianofy) getApplicationContext()).getDatabase().pianoDao().getAllPianoWithoutLiveData();
            runOnUiThread(()->startMainActivity());
        });
    }

    private void startMainActivity(){
        final Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(mainIntent);
        // Finishing removes the splash from the back stack, so Back from the main screen does not
        // return here.
        finish();
    }

}
