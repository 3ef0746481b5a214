/*
 * Lists the signed-in user's past withdrawal requests, read from the paytmhistory children under
 * the user's node. Amounts and times go into two parallel lists that PaytmHistoryAdapter shows. A
 * child listener calls appendPaytmAmount for each entry, which adds to both lists, and then swaps
 * in a new adapter over the full lists. Banner and interstitial ads use unit IDs read once from
 * the adunits node, and the interstitial is shown as soon as it loads. The child listener is
 * removed in onDestroy.
 */
package in.renrazo.creditscorestudy.Activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import in.renrazo.creditscorestudy.Adapter.PaytmHistoryAdapter;
import in.renrazo.creditscorestudy.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PaytmHistory extends AppCompatActivity {
    AdView mAdView;
    String myReferCode;
    String InterstitialId;
    RecyclerView recyclerView;
    DatabaseReference root;
    ChildEventListener historyListener;
    InterstitialAd mInterstitialAd;
    String bannerId, interstitial;
    FirebaseAuth mAuth;
    /**
     * Parallel lists: index i in both lists belongs to the same history entry, and they stay in
     * step because appendPaytmAmount adds to both together.
     */
    List<String> paytmAmountList = new ArrayList<>();
    List<String> paytmTimeList = new ArrayList<>();
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager layoutManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paytm_history);

        mAuth = FirebaseAuth.getInstance();
        MobileAds.initialize(this, getString(R.string.appid));

        mInterstitialAd = new InterstitialAd(this);
        LoadInterstitialAd();
        // Attached before any ad can load, because the database callback runs on the main thread
        // only after onCreate returns.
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

        // Requires a signed-in user; the key is the last six characters of the UID, the same key
        // used when the entries are written.
        myReferCode = mAuth.getCurrentUser().getUid().substring(mAuth.getCurrentUser().getUid().length() - 6);


        recyclerView = findViewById(R.id.recycler_view_paytmhistory);
        // A fixed size lets RecyclerView skip re-measuring itself when its adapter content
        // changes.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);

        // finish only schedules the close, so the child listener below is still attached.
        if(!isNetworkAvailable()){
            Intent it = new Intent(PaytmHistory.this, NoInternet.class);
            startActivity(it);
            finish();
        }

        root = FirebaseDatabase.getInstance().getReference().child("users").child(myReferCode).child("paytmhistory");
        // onChildAdded fires once for each existing entry and then once for each new one, so the
        // lists grow by one entry per call.
        historyListener = root.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                appendPaytmAmount(dataSnapshot);

                // A new adapter over the same lists replaces the old one on every call; the lists
                // already hold all earlier entries, so the view redraws everything.
                mAdapter = new PaytmHistoryAdapter(paytmAmountList,paytmTimeList);
                recyclerView.setAdapter(mAdapter);
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                // A changed entry is appended as extra rows and nothing is removed from the lists;
                // removed or moved entries leave the lists unchanged.
                appendPaytmAmount(dataSnapshot);

                mAdapter = new PaytmHistoryAdapter(paytmAmountList, paytmTimeList);
                recyclerView.setAdapter(mAdapter);

            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    private void LoadInterstitialAd() {
        // Reads adunits once; both children must exist, because getValue returns null for a
        // missing child and toString on it throws.
        FirebaseDatabase.getInstance().getReference().child("adunits").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                interstitial = dataSnapshot.child("interstitial").getValue().toString();
                bannerId = dataSnapshot.child("banner").getValue().toString();

                // The banner view is built in code and added to rlOne before it loads.
                RelativeLayout rlOne = findViewById(R.id.rlOne);
                mAdView = new AdView(PaytmHistory.this);

                mAdView.setAdSize(AdSize.BANNER);
                rlOne.addView(mAdView);


                mAdView.setAdUnitId(bannerId);
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);


                // Loading here fires onAdLoaded, which shows the interstitial.
                mInterstitialAd.setAdUnitId(interstitial);
                mInterstitialAd.loadAd(new AdRequest.Builder().build());

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

                Toast.makeText(PaytmHistory.this, "Try again!", Toast.LENGTH_SHORT).show();

            }
        });

    }

    // Each history entry holds its amount and time as two consecutive children.
    private void appendPaytmAmount(DataSnapshot dataSnapshot) {
        // Children come in key order, so "amount" is read before "time". An entry with an odd
        // number of children makes the second next() throw NoSuchElementException, and a value
        // that is not a String makes the cast throw ClassCastException. Example: an entry with
        // amount "200" adds "200" and its time at the same index.
        Iterator<DataSnapshot> iterator = dataSnapshot.getChildren().iterator();
        while (iterator.hasNext()) {
            String amount = (String) iterator.next().getValue();
            String time = (String) iterator.next().getValue();

            paytmAmountList.add(amount);
            paytmTimeList.add(time);

        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // root and historyListener are set in onCreate, and the listener is removed from that same
        // reference.
        root.removeEventListener(historyListener);
    }

    public void onClickBackItem(View v) {
        onBackPressed();
    }
    /**
     * Returns true only when an active network exists and reports itself connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    /**
     * Opens Home and finishes this activity, instead of returning to whichever screen launched it.
     */
    @Override
    public void onBackPressed() {

        Intent it = new Intent(getApplicationContext(), Home.class);
        startActivity(it);
        finish();

    }
}
