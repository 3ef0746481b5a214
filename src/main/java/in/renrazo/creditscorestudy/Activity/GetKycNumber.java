/*
 * Collects a KYC number and an optional refer code from the signed-in user, then creates that
 * user's record in Firebase Realtime Database and opens Home. onCreate fills the profile header
 * from FirebaseAuth, starts the ad setup and wires the swipe button. A swipe checks the number and
 * the connection, then calls updateDb(0) directly, or first calls checkIfReferCodeIsCorrectOrNot,
 * which calls updateDb(1) only when the typed code is an existing key under "users". updateDb(1)
 * also credits the referrer's balance with the configured referral points and adds the new user's
 * name to the referrer's referlist. Every write is keyed by myReferCode, so onCreate must set it
 * before any swipe.
 */
package in.renrazo.creditscorestudy.Activity;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ebanx.swipebtn.OnStateChangeListener;
import com.ebanx.swipebtn.SwipeButton;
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
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import in.renrazo.creditscorestudy.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class GetKycNumber extends AppCompatActivity {

    Button submitBtn;
    TextInputEditText kyc_number, kyc_refercode;
    TextView ProfEmail;
    CircleImageView ProfImg;
    FirebaseAuth mAuth;
    DatabaseReference mDatabase;
    String deviceId;
    /**
     * The referrer's balance as read from the database, kept so updateReferPoints can write points
     * + referPoint.
     */
    int points;
    Integer correct;
    /**
     * Reward read from values/referpoints and added to the referrer's balance.
     */
    int referPoint;
    SwipeButton swipe;
    /**
     * Created in onCreate before its unit id is known; LoadInterstitialAd sets the id and starts
     * the load once the database answers.
     */
    InterstitialAd mInterstitialAd;

    /**
     * Ad unit ids read from the "adunits" node, not from resources.
     */
    String bannerId, interstitial;

    AdView mAdView;

    /**
     * Key of this user's node under "users", and the code other users type to name this user as
     * referrer.
     */
    String myReferCode;
    /**
     * Stays 0 until the referral credit has been written once, then becomes 1; it also stays 0
     * after a failed attempt.
     */
    int referred = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_kyc_number);


        // Initializes the ads SDK with the app id from resources before any ad request is made.
        MobileAds.initialize(this, getString(R.string.appid));
        mAuth = FirebaseAuth.getInstance();

        swipe = findViewById(R.id.swipe);

        mInterstitialAd = new InterstitialAd(this);

        // The fetch is asynchronous, so the listener set just below is in place before the
        // database callback can reach loadAd.
        LoadInterstitialAd();


        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Shows the interstitial as soon as it has loaded, with no user action.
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
        ProfEmail = findViewById(R.id.kyc_email);
        kyc_number = findViewById(R.id.paytmNumber);
        kyc_refercode = findViewById(R.id.referCode);
        ProfImg = findViewById(R.id.kyc_image);
        // ANDROID_ID becomes a key under "deviceid" that maps to the user's email.
        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        mDatabase = FirebaseDatabase.getInstance().getReference();

        // finish() does not return from onCreate, so the steps below still run after the redirect
        // is started.
        if (!isNetworkAvailable()) {
            Intent intent = new Intent(GetKycNumber.this, NoInternet.class);
            startActivity(intent);
            finish();
        }

        // Requires a signed-in user: getCurrentUser() is used here and below with no null check.
        ProfEmail.setText(mAuth.getCurrentUser().getEmail());

        Uri photoUrl = mAuth.getCurrentUser().getPhotoUrl();
        // Any exception thrown while starting the image load is printed and ignored, so the screen
        // still opens.
        try {

            Picasso.get().load(photoUrl).placeholder(R.drawable.user).into(ProfImg);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Own refer code is the last six characters of the user id
        myReferCode = mAuth.getCurrentUser().getUid().substring(mAuth.getCurrentUser().getUid().length() - 6);
        // The active flag is not read, so every state change of the swipe button runs the same
        // checks.
        swipe.setOnStateChangeListener(new OnStateChangeListener() {
            @Override
            public void onStateChange(boolean active) {
                // The text is not trimmed, so a number of only spaces passes this check.
                if (kyc_number.getText().toString().equals("")) {
                    kyc_number.setError("Please enter Paytm KYC number");
                    return;
                } else {
                    // Connectivity is checked again at submit time because it may have dropped
                    // since onCreate.
                    if (!isNetworkAvailable()) {
                        Intent intent = new Intent(GetKycNumber.this, NoInternet.class);
                        startActivity(intent);
                        finish();
                        return;
                    }
                }
                //Updating db
                if (kyc_refercode.getText().toString().equals("")) {
                    updateDb(0);
                } else {
                    checkIfReferCodeIsCorrectOrNot();
                }
            }
        });
    }

    private void LoadInterstitialAd() {

        // Reads "adunits" once. A missing "interstitial" or "banner" child gives a null
        // getValue(), and toString() on it throws inside this callback.
        FirebaseDatabase.getInstance().getReference().child("adunits").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {


                interstitial = dataSnapshot.child("interstitial").getValue().toString();
                bannerId = dataSnapshot.child("banner").getValue().toString();

                // The banner is built in code and added to rlOne; its size and unit id are set
                // before loadAd, which needs both.
                RelativeLayout relativeLayout = findViewById(R.id.rlOne);

                mAdView = new AdView(GetKycNumber.this);
                mAdView.setAdSize(AdSize.BANNER);
                relativeLayout.addView(mAdView);
                mAdView.setAdUnitId(bannerId);

                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);


                mInterstitialAd.setAdUnitId(interstitial);
                // When this load completes, onAdLoaded shows the interstitial.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // On a cancelled read no ads are loaded; only a toast is shown.
                Toast.makeText(GetKycNumber.this, "Try again!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void checkIfReferCodeIsCorrectOrNot() {
        // Reads the whole "users" node once to learn whether the typed code exists as a key.
        FirebaseDatabase.getInstance().getReference().child("users").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {


                String referCode = kyc_refercode.getText().toString().trim();
                // Database keys cannot hold . # $ [ or ], and hasChild throws on such a path, so
                // the regex rejects them first; for example "ab.cd" is reported as wrong, while
                // "abc123" passes when users/abc123 exists.
                if (!referCode.matches(".*[.#$\\[\\]].*") && dataSnapshot.hasChild(referCode)) {
                    Toast.makeText(GetKycNumber.this, "Refer code is Correct", Toast.LENGTH_SHORT).show();
                    updateDb(1);
                    // updateDb(1) has already called finish(), so isFinishing() is true and this
                    // start is skipped in that path.
                    if (!isFinishing()) {
                        startActivity(new Intent(GetKycNumber.this, Home.class));
                    }
                } else {
                    Toast.makeText(GetKycNumber.this, "Refer code is wrong", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Toast.makeText(GetKycNumber.this, "Try again!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * referStatus 1 means a checked refer code and 0 means none; other values write nothing. Both
     * branches write the user record, the device entry and ten task counters, then open Home and
     * finish.
     */
    private void updateDb(int referStatus) {
        if (referStatus == 1) {
            Calendar c = Calendar.getInstance();
            // Formats the current local date as day, month and four-digit year joined with no
            // separators, eight characters in all.
            SimpleDateFormat df = new SimpleDateFormat("ddMMyyyy");
            final String date = df.format(c.getTime());


            FirebaseDatabase mainDb = FirebaseDatabase.getInstance();

            // updateChildren only replaces the listed children, so other children already under
            // this node are kept.
            DatabaseReference createUserInfo = mainDb.getReference("users").child(myReferCode);

            Map<String, Object> myInfo = new HashMap<>();
            myInfo.put("name", mAuth.getCurrentUser().getDisplayName());
            myInfo.put("email", mAuth.getCurrentUser().getEmail());
            myInfo.put("kycnumber", kyc_number.getText().toString());
            myInfo.put("refercode", kyc_refercode.getText().toString().trim());
            myInfo.put("myrefercode", myReferCode);
            // Balances are stored as strings, matching the Integer.valueOf(...toString()) read
            // below; an existing node's balance and totalwithdrawn are set back to "0".
            myInfo.put("balance", "0");
            myInfo.put("totalwithdrawn", "0");
            myInfo.put("date", date);

            // Listens on the database root, so one snapshot holds both values/referpoints and the
            // referrer's balance. A value listener fires with the current data and again on every
            // later change, and it can run after this activity has finished, still reading
            // kyc_refercode from its views.
            FirebaseDatabase.getInstance().getReference().addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    try {
                        // The referral points are given only once; then the listener is removed
                        if (referred == 0) {
                            // Worked example: referpoints "10" and a referrer balance of "50" make
                            // updateReferPoints write "60".
                            referPoint = Integer.valueOf(dataSnapshot.child("values").child("referpoints").getValue().toString());
                            points = Integer.valueOf(dataSnapshot.child("users").child(kyc_refercode.getText().toString().trim()).child("balance").getValue().toString());
                            updateReferPoints();
                            referred = 1;
                            // Removing the listener from inside its own callback stops later
                            // changes from crediting the referrer again.
                            FirebaseDatabase.getInstance().getReference().removeEventListener(this);
                        }
                    } catch (Exception e) {
                        // A missing value or non-numeric text throws before referred is set, so
                        // the listener stays attached and tries again on the next change anywhere
                        // in the database.
                        e.printStackTrace();
                    }

                }

                // Writes the new balance, then adds a child under the referrer's referlist whose
                // only field is the new user's display name.
                private void updateReferPoints() {
                    FirebaseDatabase referralDb = FirebaseDatabase.getInstance();
                    DatabaseReference referaluserref = referralDb.getReference("users").child(kyc_refercode.getText().toString().trim());
                    Map<String, Object> referralUserAfterReferal = new HashMap<>();
                    referralUserAfterReferal.put("balance", String.valueOf(points + referPoint));
                    referaluserref.updateChildren(referralUserAfterReferal);


                    DatabaseReference referList = referralDb.getReference("users").child(kyc_refercode.getText().toString().trim()).child("referlist");
                    // push().getKey() makes a unique, time-ordered key on the client, so each
                    // referral gets its own child.
                    DatabaseReference newReferral = referList.child(referList.push().getKey());
                    Map<String, Object> updateReferList = new HashMap<>();
                    updateReferList.put("name", mAuth.getCurrentUser().getDisplayName());

                    newReferral.updateChildren(updateReferList);
                }


                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });

            // Merged into "deviceid", so entries for other devices are kept.
            DatabaseReference didfolder = mainDb.getReference("deviceid");
            Map<String, Object> myDeviceid = new HashMap<>();
            myDeviceid.put(deviceId, mAuth.getCurrentUser().getEmail());

            // Ten task nodes, task1 to task10, each start with click, impression and download set
            // to "0".
            DatabaseReference taskComplete1 = mainDb.getReference("users").child(myReferCode).child("completedtaskinfo").child("task1");
            Map<String, Object> updateData1 = new HashMap<>();
            updateData1.put("click", "0");
            updateData1.put("impression", "0");
            updateData1.put("download", "0");


            DatabaseReference taskComplete2 = mainDb.getReference("users").child(myReferCode).child("completedtaskinfo").child("task2");
            Map<String, Object> updateData2 = new HashMap<>();
            updateData2.put("click", "0");
            updateData2.put("impression", "0");
            updateData2.put("download", "0");

            DatabaseReference taskComplete3 = mainDb.getReference("users").child(myReferCode).child("completedtaskinfo").child("task3");
            Map<String, Object> updateData3 = new HashMap<>();
            updateData3.put("click", "0");
            updateData3.put("impression", "0");
            updateData3.put("download", "0");

            DatabaseReference taskComplete4 = mainDb.getReference("users").child(myReferCode).child("completedtaskinfo").child("task4");
            Map<String, Object> updateData4 = new HashMap<>();
            updateData4.put("click", "0");
            updateData4.put("impression", "0");
            updateData4.put("download", "0");

            DatabaseReference taskComplete5 = mainDb.getReference("users").child(myReferCode).child("completedtaskinfo").child("task5");
            Map<String, Object> updateData5 = new HashMap<>();
            updateData5.put("click", "0");
            updateData5.put("impression", "0");
            updateData5.put("download", "0");

            DatabaseReference taskComplete6 = mainDb.getReference("users").child(myReferCode).child("completedtaskinfo").child("task6");
            Map<String, Object> updateData6 = new HashMap<>();
            updateData6.put("click", "0");
            updateData6.put("impression", "0");
            updateData6.put("download", "0");

            DatabaseReference taskComplete7 = mainDb.getReference("users").child(myReferCode).child("completedtaskinfo").child("task7");
            Map<String, Object> updateData7 = new HashMap<>();
            updateData7.put("click", "0");
            updateData7.put("impression", "0");
            updateData7.put("download", "0");

            DatabaseReference taskComplete8 = mainDb.getReference("users").child(myReferCode).child("completedtaskinfo").child("task8");
            Map<String, Object> updateData8 = new HashMap<>();
            updateData8.put("click", "0");
            updateData8.put("impression", "0");
            updateData8.put("download", "0");

            DatabaseReference taskComplete9 = mainDb.getReference("users").child(myReferCode).child("completedtaskinfo").child("task9");
            Map<String, Object> updateData9 = new HashMap<>();
            updateData9.put("click", "0");
            updateData9.put("impression", "0");
            updateData9.put("download", "0");

            DatabaseReference taskComplete10 = mainDb.getReference("users").child(myReferCode).child("completedtaskinfo").child("task10");
            Map<String, Object> updateData10 = new HashMap<>();
            updateData10.put("click", "0");
            updateData10.put("impression", "0");
            updateData10.put("download", "0");


            // No completion listeners are attached, so a failed write is not reported on this
            // screen.
            taskComplete1.updateChildren(updateData1);
            taskComplete2.updateChildren(updateData2);
            taskComplete3.updateChildren(updateData3);
            taskComplete4.updateChildren(updateData4);
            taskComplete5.updateChildren(updateData5);
            taskComplete6.updateChildren(updateData6);
            taskComplete7.updateChildren(updateData7);
            taskComplete8.updateChildren(updateData8);
            taskComplete9.updateChildren(updateData9);
            taskComplete10.updateChildren(updateData10);


            didfolder.updateChildren(myDeviceid);

            // The profile write is issued last, just before Home is opened with the untrimmed
            // refer code as "referid" and show set to 1.
            createUserInfo.updateChildren(myInfo);
            Intent intent = new Intent(GetKycNumber.this, Home.class);
            intent.putExtra("referid", kyc_refercode.getText().toString());
            intent.putExtra("show", 1);
            startActivity(intent);
            finish();
        } else if (referStatus == 0) {
            Calendar c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("ddMMyyyy");
            final String date = df.format(c.getTime());
            FirebaseDatabase mainDb = FirebaseDatabase.getInstance();

            DatabaseReference createUserInfo = mainDb.getReference("users").child(myReferCode);

            Map<String, Object> myInfo = new HashMap<>();
            myInfo.put("name", mAuth.getCurrentUser().getDisplayName());
            myInfo.put("email", mAuth.getCurrentUser().getEmail());
            myInfo.put("kycnumber", kyc_number.getText().toString());
            myInfo.put("myrefercode", myReferCode);
            myInfo.put("balance", "0");
            myInfo.put("totalwithdrawn", "0");
            myInfo.put("date", date);


            DatabaseReference didfolder = mainDb.getReference("deviceid");
            Map<String, Object> myDeviceid = new HashMap<>();
            myDeviceid.put(deviceId, mAuth.getCurrentUser().getEmail());

            DatabaseReference taskComplete1 = mainDb.getReference("users").child(myReferCode).child("completedtaskinfo").child("task1");
            Map<String, Object> updateData1 = new HashMap<>();
            updateData1.put("click", "0");
            updateData1.put("impression", "0");
            updateData1.put("download", "0");


            DatabaseReference taskComplete2 = mainDb.getReference("users").child(myReferCode).child("completedtaskinfo").child("task2");
            Map<String, Object> updateData2 = new HashMap<>();
            updateData2.put("click", "0");
            updateData2.put("impression", "0");
            updateData2.put("download", "0");

            DatabaseReference taskComplete3 = mainDb.getReference("users").child(myReferCode).child("completedtaskinfo").child("task3");
            Map<String, Object> updateData3 = new HashMap<>();
            updateData3.put("click", "0");
            updateData3.put("impression", "0");
            updateData3.put("download", "0");

            DatabaseReference taskComplete4 = mainDb.getReference("users").child(myReferCode).child("completedtaskinfo").child("task4");
            Map<String, Object> updateData4 = new HashMap<>();
            updateData4.put("click", "0");
            updateData4.put("impression", "0");
            updateData4.put("download", "0");

            DatabaseReference taskComplete5 = mainDb.getReference("users").child(myReferCode).child("completedtaskinfo").child("task5");
            Map<String, Object> updateData5 = new HashMap<>();
            updateData5.put("click", "0");
            updateData5.put("impression", "0");
            updateData5.put("download", "0");

            DatabaseReference taskComplete6 = mainDb.getReference("users").child(myReferCode).child("completedtaskinfo").child("task6");
            Map<String, Object> updateData6 = new HashMap<>();
            updateData6.put("click", "0");
            updateData6.put("impression", "0");
            updateData6.put("download", "0");

            DatabaseReference taskComplete7 = mainDb.getReference("users").child(myReferCode).child("completedtaskinfo").child("task7");
            Map<String, Object> updateData7 = new HashMap<>();
            updateData7.put("click", "0");
            updateData7.put("impression", "0");
            updateData7.put("download", "0");

            DatabaseReference taskComplete8 = mainDb.getReference("users").child(myReferCode).child("completedtaskinfo").child("task8");
            Map<String, Object> updateData8 = new HashMap<>();
            updateData8.put("click", "0");
            updateData8.put("impression", "0");
            updateData8.put("download", "0");

            DatabaseReference taskComplete9 = mainDb.getReference("users").child(myReferCode).child("completedtaskinfo").child("task9");
            Map<String, Object> updateData9 = new HashMap<>();
            updateData9.put("click", "0");
            updateData9.put("impression", "0");
            updateData9.put("download", "0");

            DatabaseReference taskComplete10 = mainDb.getReference("users").child(myReferCode).child("completedtaskinfo").child("task10");
            Map<String, Object> updateData10 = new HashMap<>();
            updateData10.put("click", "0");
            updateData10.put("impression", "0");
            updateData10.put("download", "0");


            taskComplete1.updateChildren(updateData1);
            taskComplete2.updateChildren(updateData2);
            taskComplete3.updateChildren(updateData3);
            taskComplete4.updateChildren(updateData4);
            taskComplete5.updateChildren(updateData5);
            taskComplete6.updateChildren(updateData6);
            taskComplete7.updateChildren(updateData7);
            taskComplete8.updateChildren(updateData8);
            taskComplete9.updateChildren(updateData9);
            taskComplete10.updateChildren(updateData10);

            didfolder.updateChildren(myDeviceid);

            createUserInfo.updateChildren(myInfo);
            Intent intent = new Intent(GetKycNumber.this, Home.class);
            intent.putExtra("referid", "");
            intent.putExtra("show", 1);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Runs the activity's normal back handling.
     */
    public void onClickBackItem(View view) {
        onBackPressed();
    }

    /**
     * True only when an active network exists and reports itself connected; false with no network.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
