/*
 * Sets up the home screen: it loads a banner ad and an interstitial ad, installs the toolbar,
 * fills a RecyclerView from a PianoListViewModel, and may ask the user to rate the app. The
 * interstitial is handed to PianoAdapter. When the user closes the ad, the adapter is told through
 * onAdClosed and a new ad is requested. The rating prompt depends on a launch counter and a shown
 * flag kept in PrefUtils; every create checks the counter and then increments it.
 */
package com.renrarel.pianofy.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.renrarel.pianofy.R;
import com.renrarel.pianofy.adapters.PianoAdapter;
import com.renrarel.pianofy.util.PrefUtils;
import com.renrarel.pianofy.viewmodel.PianoListViewModel;

public class MainActivity extends AppCompatActivity {
    Menu mMenu;
    Uri audioUri;
    InterstitialAd mInterstitialAd;
    AdView bannerAd;
    PianoAdapter pianoAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // setAds must run before setPianoList, because the adapter is built with mInterstitialAd,
        // which would still be null if the order were swapped.
        setAds();
        setCustomToolbar();
        setPianoList();
        checkRatePopup();
    }

    private void checkRatePopup(){
        // The counter is read before addTimesLaunched increments it, so the first create that
        // reads a stored count of 3 can show the prompt. Later creates keep showing it until a
        // dialog button sets the shown flag.
        if (PrefUtils.getTimesLaunched(this) >= 3){
                if (!PrefUtils.isRatePopupShown(this))
                    showRatePopup();
        }
        PrefUtils.addTimesLaunched(this);
    }

    private void setAds(){
        MobileAds.initialize(this, initializationStatus -> {
        });
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.open_piano_inter_ad));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        // This listener is attached before setPianoList assigns pianoAdapter, which is why
        // onAdClosed checks it for null.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                if (pianoAdapter != null) {
                    pianoAdapter.onAdClosed();
                }
                // A loaded interstitial can be shown only once, so requesting another after each
                // close keeps one ready for the adapter's next use.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
        bannerAd = findViewById(R.id.adBanner);
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAd.loadAd(adRequest);
    }
    private void setPianoList(){
        RecyclerView recyclerView = findViewById(R.id.rv_recycler_view);

        pianoAdapter = new PianoAdapter(this,mInterstitialAd);
        pianoAdapter.setHasStableIds(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(pianoAdapter);

        PianoListViewModel pianoListViewModel = ViewModelProviders.of(this).get(PianoListViewModel.class);
        pianoListViewModel.getPianos().observe(this, pianos -> {
            pianoAdapter.setPianos(pianos);
        });
    }

    private void setCustomToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mMenu = menu;
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_main, mMenu);
        return true;
    }

    public void onExitClick(MenuItem item){
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // Only a result for request code 1 that came back OK replaces audioUri; any other result
        // leaves it unchanged.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            audioUri = resultData.getData();
        }
        super.onActivityResult(requestCode, resultCode, resultData);
    }

    public void onPrivacyPolicyClick(MenuItem item){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_policy_link)));
        startActivity(intent);
    }

    /**
     * The dialog cannot be cancelled, so the user must press a button. No sets the shown flag at
     * once, while Yes opens a second dialog in which both buttons set the flag. Either way,
     * checkRatePopup stops offering the prompt once the exchange is over.
     */
    public void showRatePopup(){
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.baseline_grade_white_48)
                .setTitle(getString(R.string.rate_title)+ getString(R.string.app_name) +"? :)")
                .setCancelable(false)
                .setPositiveButton(R.string.yes, (dialogInterface, i) -> showRateAppPopup())
                .setNegativeButton(R.string.no, (dialogInterface, i) -> PrefUtils.setRatePopupShown(this,true))
                .show();
    }

    public void showRateAppPopup(){
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.baseline_grade_white_48)
                .setTitle(R.string.rate_title2)
                .setCancelable(false)
                .setPositiveButton("OK!", (dialogInterface, i) -> {
                    PrefUtils.setRatePopupShown(this,true);
                    rateApp();
                })
                .setNegativeButton(R.string.no, (dialogInterface, i) -> PrefUtils.setRatePopupShown(this,true))
                .show();
    }

    /**
     * The intent is pinned to the store app package first. If that app is not installed,
     * startActivity throws ActivityNotFoundException, and the same details page is opened with an
     * unpinned ACTION_VIEW intent that any handler can take.
     */
    public void rateApp(){
        Intent rateIntent = new Intent(Intent.ACTION_VIEW);
        rateIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.renrarel.pianofy"));
        rateIntent.setPackage("com.android.vending");
        try {
            startActivity(rateIntent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.renrarel.pianofy")));
        }
    }
}
