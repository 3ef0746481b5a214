/*
 * Shows a static contact screen with a banner and an interstitial, taking both ad unit ids from
 * the adunits database node. The fetch starts in onCreate, and its callback creates the banner and
 * loads the interstitial, which is shown as soon as it loads while the activity is still running.
 * The back action tries to show the interstitial again, or else returns to Home.
 */
package in.renrazo.creditscorestudy.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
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
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import in.renrazo.creditscorestudy.R;

public class ContactUs extends AppCompatActivity {

    //for ad integration
    InterstitialAd mInterstitialAd;
    AdView mAdView;
    DatabaseReference fetchAd;
    String bannerId, interstitial;
    RelativeLayout mAdRelativeLayout;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        MobileAds.initialize(this, getString(R.string.appid));
        // The fetch starts before mInterstitialAd is created. This works because the database
        // callback arrives after onCreate has finished, by which time the object exists.
        LoadInterstitialAd();
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                if (!isFinishing()) {
                    mInterstitialAd.show();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when the ad is displayed.
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when when the interstitial ad is closed.
            }
        });

    }
    private void LoadInterstitialAd(){

        FirebaseDatabase.getInstance().getReference().child("adunits").addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                interstitial = dataSnapshot.child("interstitial").getValue().toString();
                bannerId = dataSnapshot.child("banner").getValue().toString();


                // The banner is built in code and added to rlOne only after its unit id is known,
                // since an AdView needs its unit id before loadAd.
                RelativeLayout relativeLayout = findViewById(R.id.rlOne);
                mAdView = new AdView(ContactUs.this);
                mAdView.setAdSize(AdSize.BANNER);
                relativeLayout.addView(mAdView);
                mAdView.setAdUnitId(bannerId);
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);


                mInterstitialAd.setAdUnitId(interstitial);
                mInterstitialAd.loadAd(new AdRequest.Builder().build());

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Toast.makeText(ContactUs.this, "Try again!", Toast.LENGTH_SHORT).show();
            }
        });

    }

    public void onClickBackItemContact(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The superclass call already finishes this activity. The rest decides whether a loaded
        // interstitial is shown or Home is opened.
        super.onBackPressed();

        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();


        } else {
            // A new load is requested only once the fetch has set the unit id, so no request goes
            // out before the interstitial has a unit.
            if (interstitial != null) {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
            Intent intent = new Intent(ContactUs.this, Home.class);
            startActivity(intent);
            finish();
        }

    }


}
