/*
 * Shows the locally stored notifications in a vertical list, and fills a banner ad and an
 * interstitial ad with unit IDs read once from the realtime database. onCreate opens
 * DataBaseNotification and copies the second column of every row into list. It then hands that
 * list to GroupAdapter.MultiViewTypeAdapter; when there are no rows, the list holds a single
 * placeholder line instead. Ad loading runs alongside: LoadInterstitialAd starts the database
 * read, and the AdListener set in onCreate shows the interstitial as soon as it loads. Leaving the
 * screen, by the back key or the back item, always opens Home and finishes this activity.
 */
package in.renrazo.creditscorestudy.Activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import in.renrazo.creditscorestudy.Adapter.GroupAdapter;
import in.renrazo.creditscorestudy.R;
import in.renrazo.creditscorestudy.Utils.DataBaseNotification;

import java.util.ArrayList;
import java.util.List;

public class Notification extends AppCompatActivity {
    AdView mAdView;
    /**
     * Rows shown by the adapter, one entry per cursor row; it is filled completely before the
     * adapter is built.
     */
    List<String> list;
    DataBaseNotification db;
    String InterstitialId;
    InterstitialAd mInterstitialAd;
    /**
     * Ad unit IDs set by the one-shot database read in LoadInterstitialAd; they stay null until
     * that read completes.
     */
    String bannerId , interstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        db = new DataBaseNotification(getApplicationContext());

        list = new ArrayList<>();

        MobileAds.initialize(this,getString(R.string.appid));

        // The interstitial object must exist before LoadInterstitialAd, because the database
        // callback sets its unit ID and loads it.
        mInterstitialAd = new InterstitialAd(this);
        LoadInterstitialAd();
        // This listener is attached before any ad can load, because the database callback runs on
        // the main thread only after onCreate returns. Calling show inside onAdLoaded makes the
        // interstitial appear the moment the request succeeds.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                // Code to be executed when the interstitial ad is displayed.

            }

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                mInterstitialAd.show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.


            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the interstitial ad is closed.

            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

        });

        // finish only schedules the close, so the rest of onCreate still runs and builds the list
        // while NoInternet starts.
        if(!isNetworkAvailable()){
            Intent it = new Intent(Notification.this, NoInternet.class);
            startActivity(it);
            finish();
        }

        // Column index 1 of each row, read with getString, is the text that goes into the list.
        Cursor cursor = db.getAllNotifications();
        cursor.moveToFirst();

        if (cursor != null && cursor.getCount() > 0) {
            // moveToFirst puts the cursor back on the first row before reading. Example: with 3
            // rows the list gets 3 texts at positions 0 to 2, which match the cursor positions, so
            // the log prints the text just added.
            if  (cursor.moveToFirst()) {
                do {
                    list.add(cursor.getString(1));
                    Log.d("WWWWWW",list.get(cursor.getPosition()));

                }while (cursor.moveToNext());
            }
        }else {
            // With zero rows the adapter still receives one item, this placeholder.
            list.add("No Any Notification");
        }
        // The strings are already copied into list, so the adapter never needs the cursor after it
        // is closed here.
        cursor.close();

        GroupAdapter.MultiViewTypeAdapter adapter = new GroupAdapter.MultiViewTypeAdapter(Notification.this,list);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(Notification.this,RecyclerView.VERTICAL,false);
        RecyclerView recyclerView = findViewById(R.id.recyclerView_notification);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // Replaces the listener set earlier with one that behaves the same way; any ad that
        // finishes loading after this point is shown by this one.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                // Code to be executed when the interstitial ad is displayed.

            }

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                mInterstitialAd.show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.


            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the interstitial ad is closed.

            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

        });
    }

    private void LoadInterstitialAd() {
        // Reads the adunits node once. Both the "interstitial" and "banner" children must exist,
        // because getValue returns null for a missing child and calling toString on it throws.
        FirebaseDatabase.getInstance().getReference().child("adunits").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                interstitial = dataSnapshot.child("interstitial").getValue().toString();
                bannerId = dataSnapshot.child("banner").getValue().toString();

                // The banner view is built in code and added to the rlOne container, then given
                // its size and unit ID before loadAd.
                RelativeLayout rlOne = findViewById(R.id.rlOne);
                mAdView = new AdView(Notification.this);

                mAdView.setAdSize(AdSize.BANNER);
                rlOne.addView(mAdView);


                mAdView.setAdUnitId(bannerId);
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);


                // Loading here triggers onAdLoaded in the listener set in onCreate, which shows
                // the ad right away.
                mInterstitialAd.setAdUnitId(interstitial);
                mInterstitialAd.loadAd(new AdRequest.Builder().build());

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

                // When the read is cancelled, no ad views are created and only this toast appears.
                Toast.makeText(Notification.this, "Try again!", Toast.LENGTH_SHORT).show();

            }
        });

    }

    /**
     * Returns true only when an active network exists and reports itself connected; with no active
     * network the info is null and the result is false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    public void onClickBackItem(View v) {
        onBackPressed();
    }

    /**
     * Opens Home as a new activity and finishes this one, instead of returning to whichever screen
     * launched it.
     */
    @Override
    public void onBackPressed() {

        Intent it = new Intent(getApplicationContext(), Home.class);
        startActivity(it);
        finish();

    }
}
