/*
 * Lets the signed-in user request a withdrawal from a balance kept in the realtime database, and
 * shows banner and interstitial ads whose unit IDs come from the adunits node. A value listener on
 * the database root keeps the number, balance, total withdrawn and minimum withdrawal on screen.
 * The same listener stores those values in the Integer fields minWithdraw, incomeAmount and
 * totalWithdrawn. The transfer button checks the entered amount against those Integers. updateDb
 * then writes the new balance and total to the user's node and adds a request record in two other
 * places. All user data sits under a key made from the last six characters of the Firebase user
 * ID.
 */
package in.renrazo.creditscorestudy.Activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import in.renrazo.creditscorestudy.R;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class Paytm extends AppCompatActivity {
    TextView paytmnumber;
    TextView finalBal;
    TextView withdraw;
    TextView minimumWithdaw;
    TextView income;
    Button transferBtn;
    EditText withdrawAmount;
    AdView mAdView;
    /**
     * The last six characters of the signed-in user's UID; it is the key under users and under the
     * top-level request node.
     */
    String myReferCode;
    String InterstitialId;
    InterstitialAd mInterstitialAd;
    String bannerId, interstitial;
    /**
     * Numeric copies of database values, all null until the root listener first delivers data;
     * updateDb also changes incomeAmount and totalWithdrawn locally.
     */
    Integer incomeAmount;
    Integer minWithdraw;
    Integer totalWithdrawn;
    FirebaseAuth mAuth;
    SpinKitView spinKitView;
    RelativeLayout relativeLayout;
    LinearLayout linearLayout;
    /**
     * Kept so that onDestroy can detach this exact listener from the root.
     */
    ValueEventListener paytmListener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paytm);

        MobileAds.initialize(this, getString(R.string.appid));

        mInterstitialAd = new InterstitialAd(this);
        LoadInterstitialAd();
        // Attached before any ad can load, because the database callback in LoadInterstitialAd
        // runs on the main thread only after onCreate returns; onAdLoaded then shows the
        // interstitial at once.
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


        finalBal = findViewById(R.id.tv_finalbalance);
        paytmnumber = findViewById(R.id.tv_paytmnumber);
        withdraw = findViewById(R.id.tv_withdraw);
        income = findViewById(R.id.tv_income);
        minimumWithdaw = findViewById(R.id.tv_minimumWithdrawAmount);
        withdrawAmount = findViewById(R.id.et_withdraw_amount);
        transferBtn = findViewById(R.id.transferBtn);
        relativeLayout = findViewById(R.id.paytmrelative);
        linearLayout = findViewById(R.id.linearpaytm);

        spinKitView = findViewById(R.id.spin_kit_paytm);
        // The spinner is hidden and the form shown after a fixed 3000 ms, whether or not the root
        // listener has delivered data yet.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                spinKitView.setVisibility(View.GONE);
                linearLayout.setVisibility(View.VISIBLE);
            }
        },3000);


        mAuth = FirebaseAuth.getInstance();
        // Requires a signed-in user, since a null getCurrentUser makes this throw. Example: a UID
        // ending in a1b2c3 gives the key "a1b2c3".
        myReferCode = mAuth.getCurrentUser().getUid().substring(mAuth.getCurrentUser().getUid().length() - 6);

        // finish only schedules the close, so the button handler and database listener below are
        // still registered.
        if(!isNetworkAvailable()){
            Intent it = new Intent(Paytm.this, NoInternet.class);
            startActivity(it);
            finish();
        }

        transferBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field only sets an error on the EditText; nothing is sent.
                if(!withdrawAmount.getText().toString().equals("")){

                    if (!isNetworkAvailable()) {

                        Intent it = new Intent(Paytm.this, NoInternet.class);
                        startActivity(it);
                        finish();
                        return;
                    }
                    // minWithdraw stays null until the root listener has parsed the values node,
                    // so a tap before data arrives only shows this message.
                    if (minWithdraw == null) {
                        Snackbar.make(relativeLayout,"Try again!",Snackbar.LENGTH_LONG).show();
                        return;
                    }

                    // parseInt throws on text that is not an integer or on a value above
                    // Integer.MAX_VALUE.
                    Integer transfer = Integer.parseInt(withdrawAmount.getText().toString());
                    // Example: with a minimum of 100 and a balance of 500, entering 50 shows the
                    // minimum message, 600 shows insufficient balance, and 200 calls updateDb.
                    // Both bounds are inclusive, so 100 and 500 are accepted.
                    if (transfer >= minWithdraw){
                        if (transfer <= incomeAmount) {
                            updateDb();
                            Snackbar.make(relativeLayout,"Transfer request sent!!!",Snackbar.LENGTH_LONG).show();
                        } else {
                            Snackbar.make(relativeLayout,"You've insufficient balance!!!",Snackbar.LENGTH_LONG).show();
                        }
                    } else {
                        Snackbar.make(relativeLayout,"Minimum withdraw amount is ₹ "+minWithdraw,Snackbar.LENGTH_LONG).show();
                    }

                } else {
                    withdrawAmount.setError("Please enter Amount!");
                }
            }
        });

        // Listens on the whole database root, so a change anywhere in the tree re-runs this
        // callback and re-reads the user's fields.
        paytmListener = FirebaseDatabase.getInstance().getReference().addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Each value is read with toString, so it must be integer text or a whole number.
                // A missing child throws NullPointerException and non-integer text throws
                // NumberFormatException; both are caught below, and everything set before the
                // failing line keeps its new value.
                try {
                    paytmnumber.setText(dataSnapshot.child("users").child(myReferCode).child("kycnumber").getValue().toString());
                    finalBal.setText(dataSnapshot.child("users").child(myReferCode).child("balance").getValue().toString());
                    // income shows the same balance value as finalBal.
                    income.setText(dataSnapshot.child("users").child(myReferCode).child("balance").getValue().toString());
                    withdraw.setText(dataSnapshot.child("users").child(myReferCode).child("totalwithdrawn").getValue().toString());
                    minimumWithdaw.setText("Minimum withdraw amount : ₹ " + dataSnapshot.child("values").child("minimumwithdraw").getValue().toString());
                    // The numeric fields are set after the TextViews, so if a parse fails they
                    // keep the values from the previous delivery.
                    minWithdraw = Integer.valueOf(dataSnapshot.child("values").child("minimumwithdraw").getValue().toString());
                    incomeAmount = Integer.valueOf(dataSnapshot.child("users").child(myReferCode).child("balance").getValue().toString());
                    totalWithdrawn = Integer.valueOf(dataSnapshot.child("users").child(myReferCode).child("totalwithdrawn").getValue().toString());

                } catch (Exception e) {
                    e.printStackTrace();
                }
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

                // The banner view is built in code and added to rlOne before its unit ID is set
                // and its ad is loaded.
                RelativeLayout rlOne = findViewById(R.id.rlOne);
                mAdView = new AdView(Paytm.this);

                mAdView.setAdSize(AdSize.BANNER);
                rlOne.addView(mAdView);


                mAdView.setAdUnitId(bannerId);
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);


                // Loading here fires onAdLoaded from the listener set in onCreate, which shows the
                // ad.
                mInterstitialAd.setAdUnitId(interstitial);
                mInterstitialAd.loadAd(new AdRequest.Builder().build());

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

                Toast.makeText(Paytm.this, "Try again!", Toast.LENGTH_SHORT).show();

            }
        });

    }

    /**
     * Re-reads the field text; onClick has already checked that minWithdraw <= amount <=
     * incomeAmount, so netBalance is never negative here. Example: with a balance of 500, a total
     * withdrawn of 100 and an amount of 200, netBalance is 300 and updatewithdrawn is 300.
     */
    private void updateDb() {
        int amount = Integer.valueOf(withdrawAmount.getText().toString());
        int netBalance = incomeAmount - amount;
        int updatewithdrawn = totalWithdrawn + amount;
        // The local fields are updated at once, so a second tap before the listener fires is
        // checked against the reduced balance.
        incomeAmount = netBalance;
        totalWithdrawn = updatewithdrawn;


        FirebaseDatabase root = FirebaseDatabase.getInstance();
        DatabaseReference nodeReference = root.getReference("users").child(myReferCode);
        HashMap<String, Object> map = new HashMap<>();
        // Stored as strings, which the root listener's toString-then-parse reads accept.
        map.put("balance",String.valueOf(netBalance));
        map.put("totalwithdrawn",String.valueOf(updatewithdrawn));

        // The same Date text goes into both records, so the history entry and the request share
        // one time.
        Date currentTime = Calendar.getInstance().getTime();

        DatabaseReference paytmHistory = root.getReference("users").child(myReferCode).child("paytmhistory");
        // push().getKey() makes a new unique child key locally; nothing is written at that key
        // until updateChildren below.
        DatabaseReference newHistory = paytmHistory.child(paytmHistory.push().getKey());
        HashMap<String, Object> historyHash = new HashMap<>();
        // PaytmHistory reads each entry's children in key order, so it gets "amount" first and
        // "time" second.
        historyHash.put("amount", "" + amount);
        historyHash.put("time", "" + currentTime);


        DatabaseReference paytm = root.getReference("paytm").child(myReferCode);
        DatabaseReference newPaytm = paytm.child(paytm.push().getKey());
        HashMap<String, Object> paytmHash = new HashMap<>();
        paytmHash.put("amount", "" + amount);
        paytmHash.put("time", "" + currentTime);
        // Uses whatever text the root listener last put in paytmnumber.
        paytmHash.put("number", paytmnumber.getText().toString());
        // These are three separate writes to three locations; none of them waits for another to
        // finish.
        newPaytm.updateChildren(paytmHash);
        newHistory.updateChildren(historyHash);
        nodeReference.updateChildren(map);


    }

    /**
     * Returns true only when an active network exists and reports itself connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the listener from the same root reference it was added to in onCreate.
        FirebaseDatabase.getInstance().getReference().removeEventListener(paytmListener);
    }

    public void onClickBackItem(View v) {
        onBackPressed();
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
