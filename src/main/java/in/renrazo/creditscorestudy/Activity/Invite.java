/*
 * Shows the user's refer code, copies it to the clipboard when tapped, and shares an invitation
 * text with the code and the app's store listing through the system share sheet. Like Home, it
 * reads banner and interstitial ad unit ids from the adunits node once and shows the interstitial
 * as soon as it loads. Back navigation starts a new Home and finishes this screen, because Home
 * finished itself when it opened Invite.
 */
package in.renrazo.creditscorestudy.Activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import in.renrazo.creditscorestudy.R;

public class Invite extends AppCompatActivity {

    FirebaseAuth mAuth;
    TextView inviteCode;
    Button shareBtn;
    String myReferCode;
    AdView mAdView;
    String bannerId;
    String interstitial;
    String InterstitialId;
    /**
     * Created in onCreate before the ad unit ids arrive; the database callback sets its id and
     * starts loading.
     */
    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        inviteCode = findViewById(R.id.refercode_tv);
        shareBtn = findViewById(R.id.shareBtn);

        mAuth = FirebaseAuth.getInstance();
        MobileAds.initialize(this , getString(R.string.appid));

        // interAdShow attaches the show-on-load listener synchronously, before the database
        // callback can call loadAd.
        mInterstitialAd = new InterstitialAd(this);
        LoadInterstitialAd();
        interAdShow();

        // Last six characters of the uid, the same code Home shows in its drawer header and uses
        // as the user's key.
        myReferCode= mAuth.getCurrentUser().getUid().substring(mAuth.getCurrentUser().getUid().length() - 6);
        // When offline, NoInternet is started and this screen finishes, but finish() does not stop
        // onCreate, so the code text and click handlers are still set.
        if(!isNetworkAvailable()){
            Intent intent = new Intent(this,NoInternet.class);
            startActivity(intent);
            finish();
        }
        inviteCode.setText(myReferCode);

        inviteCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboardManager = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
                // "Refer Code" is only the clip's label; the copied text is the bare six-character
                // code.
                ClipData clipData = ClipData.newPlainText("Refer Code" , myReferCode);
                clipboardManager.setPrimaryClip(clipData);
                Toast.makeText(Invite.this, "Refer Code Copied" , Toast.LENGTH_SHORT).show();
            }
        });


        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The body ends with this package's store listing followed by the refer code on a
                // new line.
                String body = "Hello Friends, Credit Score Study is Earning app with Rupee and also Earn with Paytm. Keep sharing with your Friends/Relatives/Anyone else to earn more and fast." +
                        "Thank you. Check out TST Pocket App at: https://play.google.com/store/apps/details?id=" +
                        getApplicationContext().getPackageName()+
                        "\n Refer Code : "+myReferCode;

                sendIntent.putExtra(Intent.EXTRA_TEXT, body);
                sendIntent.setType("text/plain");

                // NEW_TASK is required because the share intent is started from the application
                // context, not from an activity.
                sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(sendIntent);
            }
        });

    }

    /**
     * Same flow as Home: reads adunits once, adds a banner to rlOne with its size and unit id set
     * before loadAd, then loads the interstitial.
     */
    private void LoadInterstitialAd(){
        FirebaseDatabase.getInstance().getReference().child("adunits").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                interstitial = dataSnapshot.child("interstitial").getValue().toString();
                bannerId = dataSnapshot.child("banner").getValue().toString();
                RelativeLayout relativeLayout = findViewById(R.id.rlOne);
                mAdView = new AdView(Invite.this);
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
                // A cancelled read only shows a toast, and no ads are requested on this screen.
                Toast.makeText(Invite.this, "Try again!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The interstitial is shown the moment it loads; every other ad event is ignored.
     */
    private void interAdShow(){
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mInterstitialAd.show();
            }

            @Override
            public void onAdFailedToLoad(int i) {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onBackPressed() {
        // A new Home is started rather than returning, since Home finished itself when this screen
        // was opened from its drawer.
        Intent intent = new Intent(getApplicationContext() , Home.class);
        startActivity(intent);
        finish();
    }

    /**
     * Layout click handler for the on-screen back item; it takes the same path as the system back
     * key.
     */
    public void onClickBackItem(View view) {

        onBackPressed();
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // False both with no active network and with one that is not yet connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
