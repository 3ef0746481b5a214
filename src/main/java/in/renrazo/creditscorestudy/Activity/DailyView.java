/*
 * Lists four daily view items, and each button opens WebViews with its item number from 1 to 4
 * before closing this screen. On creation it checks the network and sends the user to NoInternet
 * when offline. It also fetches the ad unit ids from the database to show a banner and to preload
 * an interstitial. Back always leads to Home.
 */
package in.renrazo.creditscorestudy.Activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import in.renrazo.creditscorestudy.R;

public class DailyView extends AppCompatActivity {

    FirebaseAuth mAuth;

    //for ad integration
    String bannerId, InterstitialId;
    InterstitialAd mInterstitialAd;
    AdView mAdView;
    private long openTime;//0 ,def
    private long currentTime;//ms
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_view);

        mAuth = FirebaseAuth.getInstance();
        mInterstitialAd = new InterstitialAd(this);
        LoadInterstitialAd();
        // The ad fetch has already been started when this check runs. finish() closes this screen
        // but does not cancel that fetch.
        if (!isNetworkAvailable()) {
            Intent netIntent = new Intent(DailyView.this, NoInternet.class);
            startActivity(netIntent);
            finish();
        }
    }

    public void onClickOneView(View view) {

        Intent intent = new Intent(DailyView.this, WebViews.class);
        // WebViews receives the item number as an int extra named "number"; the other buttons pass
        // 2, 3 and 4 the same way.
        intent.putExtra("number", 1);

            startActivity(intent);
            finish();

    }

    public void onClickTwoView(View view) {

        Intent intent = new Intent(DailyView.this, WebViews.class);
        intent.putExtra("number", 2);
        startActivity(intent);
        finish();


    }

    public void onClickThreeView(View view) {

        Intent intent = new Intent(DailyView.this, WebViews.class);
        intent.putExtra("number", 3);
        startActivity(intent);
        finish();


    }

    public void onClickFourView(View view) {

        Intent intent = new Intent(DailyView.this, WebViews.class);
        intent.putExtra("number", 4);
        startActivity(intent);
        finish();

    }

    public void onClickBackDaily(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back is fully overridden without the superclass call, so it always goes to Home and
        // never just returns to the previous screen.
        Intent intent = new Intent(DailyView.this, Home.class);
        startActivity(intent);
        finish();

    }
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    private void LoadInterstitialAd(){
        FirebaseDatabase.getInstance().getReference().child("adunits").addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                InterstitialId= dataSnapshot.child("interstitial").getValue().toString();
                bannerId = dataSnapshot.child("banner").getValue().toString();
                // The interstitial is only loaded here; nothing in this class calls show() or sets
                // an ad listener on it.
                mInterstitialAd.setAdUnitId(InterstitialId);
                mInterstitialAd.loadAd(new AdRequest.Builder().build());

                // The banner is created in code and added to rlOne once the unit id has been read.
                RelativeLayout relativeLayout = findViewById(R.id.rlOne);
                mAdView = new AdView(DailyView.this);
                mAdView.setAdSize(AdSize.BANNER);
                relativeLayout.addView(mAdView);
                mAdView.setAdUnitId(bannerId);
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);

            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // If the read is cancelled, no banner is created and the interstitial is never
                // loaded; a toast asks the user to try again.
                Toast.makeText(DailyView.this, "Try again!", Toast.LENGTH_SHORT).show();
            }
        });

    }
}
