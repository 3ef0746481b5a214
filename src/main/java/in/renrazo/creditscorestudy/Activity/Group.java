/*
 * Lists the names of users who joined with the current user's refer code. onCreate derives that
 * code from the uid and attaches a child listener to users/<code>/referlist; each event adds the
 * child's values to groupList and rebinds a new GroupAdapter, and onDestroy removes the listener.
 * Ads take their unit ids from string resources through LoadInterstitialAdOffline, and the
 * interstitial is shown as soon as it loads. Back always opens Home.
 */
package in.renrazo.creditscorestudy.Activity;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import in.renrazo.creditscorestudy.Adapter.GroupAdapter;
import in.renrazo.creditscorestudy.R;

import java.util.ArrayList;
import java.util.List;

public class Group extends AppCompatActivity {

    FirebaseAuth mAuth;
    String myReferCode, InterstitialId, bannerId;
    /**
     * Grows for the whole life of the activity; nothing removes entries.
     */
    List<String> groupList = new ArrayList<>();
    DatabaseReference root;
    ChildEventListener referListener;
    RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.Adapter mAdapter;
    AdView mAdView;

    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group);

        mAuth = FirebaseAuth.getInstance();
        mInterstitialAd = new InterstitialAd(this);
        // Same six-character suffix used as the user's node key elsewhere; a uid shorter than six
        // characters makes substring throw.
        myReferCode = mAuth.getCurrentUser().getUid().substring(mAuth.getCurrentUser().getUid().length() - 6);

        recyclerView = findViewById(R.id.recycler_view_group);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);

        // finish() does not stop onCreate, so the listener and ads below are still set up.
        if (!isNetworkAvailable()) {
            Intent intent = new Intent(Group.this, NoInternet.class);
            startActivity(intent);
            finish();
        }

        LoadInterstitialAdOffline();

        root = FirebaseDatabase.getInstance().getReference().child("users").child(myReferCode).child("referlist");


        // onChildAdded fires once for each existing referral and then for each new one; every
        // child holds a "name" value.
        referListener = root.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                appendReferalName(dataSnapshot);
                // A new adapter is built over the full list on every event, so the whole list is
                // bound again.
                mAdapter = new GroupAdapter(groupList);
                recyclerView.setAdapter(mAdapter);
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                // The changed child's values are appended as new rows; rows added for it earlier
                // stay in groupList.
                appendReferalName(dataSnapshot);
                mAdapter = new GroupAdapter(groupList);
                recyclerView.setAdapter(mAdapter);
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // The ad load started above is asynchronous, so this listener is set before onAdLoaded can
        // run.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mInterstitialAd.show();
            }

            @Override
            public void onAdFailedToLoad(int i) {

            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    /**
     * Adds every value of the child to the list; for a child holding name "A", "A" is added. The
     * cast throws if a value is not a String.
     */
    private void appendReferalName(DataSnapshot dataSnapshot) {
        for (DataSnapshot ds : dataSnapshot.getChildren()) {
            String name = (String) ds.getValue();
            groupList.add(name);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops database callbacks from reaching this activity's views after it is destroyed.
        root.removeEventListener(referListener);
    }

    public void onClickBackItem(View view) {
        onBackPressed();
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Replaces the normal back behaviour: a new Home is started and this screen finishes.
     */
    @Override
    public void onBackPressed() {

        Intent intent = new Intent(Group.this, Home.class);

        startActivity(intent);
        finish();
    }

    /**
     * Reads the ad unit ids from the "adunits" node; a missing child gives a null getValue(), and
     * toString() then throws inside the callback.
     */
    private void LoadInterstitialAd() {

        FirebaseDatabase.getInstance().getReference().child("adunits").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                InterstitialId = dataSnapshot.child("interstitial").getValue().toString();
                bannerId = dataSnapshot.child("banner").getValue().toString();


                mInterstitialAd.setAdUnitId(InterstitialId);
                mInterstitialAd.loadAd(new AdRequest.Builder().build());

                RelativeLayout relativeLayout = findViewById(R.id.rlOne);

                mAdView = new AdView(Group.this);
                mAdView.setAdSize(AdSize.BANNER);
                relativeLayout.addView(mAdView);
                mAdView.setAdUnitId(bannerId);

                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Toast.makeText(Group.this, "Try again!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Takes the unit ids from string resources, so no database read is needed before the ads start
     * loading.
     */
    private void LoadInterstitialAdOffline() {

        {

            InterstitialId = getString(R.string.interstitialad);
            bannerId = getString(R.string.banner);


            mInterstitialAd.setAdUnitId(InterstitialId);
            mInterstitialAd.loadAd(new AdRequest.Builder().build());

            RelativeLayout relativeLayout = findViewById(R.id.rlOne);

            // The banner's size and unit id are both set before loadAd, which needs them.
            mAdView = new AdView(Group.this);
            mAdView.setAdSize(AdSize.BANNER);
            relativeLayout.addView(mAdView);
            mAdView.setAdUnitId(bannerId);

            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
    }
}
