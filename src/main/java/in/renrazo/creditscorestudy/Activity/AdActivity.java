/*
 * Runs one ad task and records the user's progress on it. The task number and the remaining and
 * completed counts arrive as intent extras, and two database listeners load the user's balance and
 * the task's targets. The interstitial's callbacks judge what the user did: a view, a click held
 * for at least 30 seconds outside the app, or an app install. Each of these writes an incremented
 * counter under the user's completedtaskinfo node, which fires the task listener again. Once every
 * target is met, the task points are added to the balance once.
 */
package in.renrazo.creditscorestudy.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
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
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import in.renrazo.creditscorestudy.R;

import java.util.HashMap;
import java.util.List;

public class AdActivity extends AppCompatActivity {


    FloatingActionButton fab;
    DatabaseReference mDatabase;
    String myReferCode;
    FirebaseAuth mAuth;

    int points;

    /**
     * Watches the whole database and keeps points equal to the user's stored balance, which is
     * kept as a string and parsed here. Any missing node or unparsable value is caught and leaves
     * points unchanged.
     */
    ValueEventListener postListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            try {
                Log.e("Response", "" + dataSnapshot.toString());

                // Callbacks are delivered later on the main thread, after onCreate has returned,
                // so myReferCode is already set when this line runs.
                HashMap<String, String> userInfo = (HashMap<String, String>) dataSnapshot.child("users").child(myReferCode).getValue();
                points = Integer.parseInt(userInfo.get("balance"));


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            mDatabase.removeEventListener(postListener);
        }
    };
    //for ad integration
    String interstitial;
    String banner;
    String bannerId;
    AdView mAdView;
    InterstitialAd mInterstitialAd;
    /**
     * Targets for the task, read from task/taskdetails/taskN: impressions, clicks and downloads.
     */
    Integer T_imp, T_clk, T_dnld;
    /**
     * Counts the user has already completed for the same task, read from
     * users/<code>/completedtaskinfo/taskN.
     */
    Integer C_imp, C_clk, C_dnld;
    int taskPoints;
    /**
     * Becomes 0 after the first "Task Completed" toast, so later database changes do not repeat
     * it.
     */
    int showComplete = 1;
    //****for ad experiment
    Handler handler = new Handler();
    /**
     * Completed counts taken from the intent; the update methods write these plus one.
     */
    Integer completedView, completedPres, completedDnld;
    /**
     * Remaining counts taken from the intent; a value above zero enables the matching check in the
     * ad callbacks.
     */
    Integer remainingView, remainingPres, remainingDnld;
    Integer taskNumber;
    /**
     * Time of the last ad show or of leaving the app, compared with currentTime in onAdClosed.
     */
    private long openTime;//0 ,def
    private long currentTime; //ms
    Integer currentAppCount, newAppCount;
    /**
     * Set to 1 when the user left the app through the ad while clicks remained; it selects the
     * 30-second path in onAdClosed.
     */
    private int wasItClick = 0;
    String InterstitialId;
    int show = 1;

    /**
     * Guards updatePointsForTask so the balance is raised at most once per activity instance.
     */
    int isPointsUpdated = 1;
    ValueEventListener taskListener;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad);

        MobileAds.initialize(this,
                getString(R.string.appid));

        mAuth = FirebaseAuth.getInstance();
        mInterstitialAd = new InterstitialAd(this);

        // The listener is attached before the ad unit is fetched and loaded, so onAdLoaded is
        // already in place when the load finishes.
        interAdShow();
        LoadInterstitialAd();

        fab = findViewById(R.id.fab_ad);
        mDatabase = FirebaseDatabase.getInstance().getReference();
        mDatabase.addValueEventListener(postListener);

        // The user's key in the database is the last six characters of the auth uid. This needs a
        // signed-in user.
        myReferCode = mAuth.getCurrentUser().getUid().substring(mAuth.getCurrentUser().getUid().length() - 6);

        if (!isNetworkAvailable()) {
            Intent networkIntent = new Intent(AdActivity.this, NoInternet.class);
            startActivity(networkIntent);
            finish();
        }

        try {
            // Bundle.getInt returns 0 for a missing key. If the intent has no extras, the
            // exception is caught and these fields stay null.
            taskNumber = getIntent().getExtras().getInt("tasknumber");

            remainingView = getIntent().getExtras().getInt("remainView");
            remainingPres = getIntent().getExtras().getInt("remainClk");
            remainingDnld = getIntent().getExtras().getInt("remainDnld");
            completedView = getIntent().getExtras().getInt("viewcount");
            completedPres = getIntent().getExtras().getInt("presscount");
            completedDnld = getIntent().getExtras().getInt("downloadcount");

        } catch (Exception e) {
            e.printStackTrace();
        }
        // addValueEventListener returns the listener it was given, which keeps it available for
        // removal in onDestroy.
        taskListener = FirebaseDatabase.getInstance().getReference().addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                try {
                    // The node key is built from the task number, so task 3 reads
                    // task/taskdetails/task3 and users/<code>/completedtaskinfo/task3.
                    taskPoints = Integer.valueOf(dataSnapshot.child("values").child("taskpoints").getValue().toString());

                    String task = "task" + taskNumber;

                    T_imp = Integer.valueOf(dataSnapshot.child("task").child("taskdetails").child(task)
                            .child("impression").getValue().toString());
                    T_clk = Integer.valueOf(dataSnapshot.child("task").child("taskdetails").child(task)
                            .child("click").getValue().toString());
                    T_dnld = Integer.valueOf(dataSnapshot.child("task").child("taskdetails").child(task)
                            .child("download").getValue().toString());

                    C_clk = Integer.valueOf(dataSnapshot.child("users").child(myReferCode).child("completedtaskinfo")
                            .child(task).child("click").getValue().toString());
                    C_dnld = Integer.valueOf(dataSnapshot.child("users").child(myReferCode).child("completedtaskinfo")
                            .child(task).child("download").getValue().toString());
                    C_imp = Integer.valueOf(dataSnapshot.child("users").child(myReferCode).child("completedtaskinfo")
                            .child(task).child("impression").getValue().toString());

                    checkIfTaskCompleted();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void LoadInterstitialAd() {
        FirebaseDatabase.getInstance().getReference().child("adunits").addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Both ad unit ids come from the adunits node. The banner is created in code and
                // added to rlOne only once the ids are known.
                interstitial = dataSnapshot.child("interstitial").getValue().toString();
                bannerId = dataSnapshot.child("banner").getValue().toString();

                RelativeLayout relativeLayout = findViewById(R.id.rlOne);
                mAdView = new AdView(AdActivity.this);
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
                Toast.makeText(AdActivity.this, "Try again!", Toast.LENGTH_SHORT).show();
            }
        });

    }

    private void interAdShow() {

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                if (!isNetworkAvailable()) {
                    Intent connectionIntent = new Intent(AdActivity.this, NoInternet.class);
                    startActivity(connectionIntent);
                    finish();
                    return;
                }


                // The interstitial is shown as soon as it loads. openTime marks the start of a
                // plain view.
                mInterstitialAd.show();
                openTime = System.currentTimeMillis();

            }

            @Override
            public void onAdOpened() {
                // Code to be executed when the ad is displayed.
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.

                if (remainingDnld > 0) {
                    currentAppCount = getAppCount();
                }

                if (remainingPres > 0) {

                    wasItClick = 1;

                    Toast.makeText(AdActivity.this, "Wait for 60 seconds!!!", Toast.LENGTH_SHORT).show();
                    // The clock restarts when the user leaves the app, so the 30-second rule
                    // measures time spent outside it.
                    openTime = System.currentTimeMillis();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(AdActivity.this, "Go back now!!!", Toast.LENGTH_SHORT).show();
                        }
                    }, 60 * 1000);

                } else {
                    Toast.makeText(AdActivity.this, "Wait for 7 seconds!!!", Toast.LENGTH_SHORT).show();

                }

            }

            @Override
            public void onAdClosed() {
                // Code to be executed when when the interstitial ad is closed.

                currentTime = System.currentTimeMillis();

                //For pressed operations
                if (wasItClick == 1 && currentTime - openTime >= 30 * 1000) {

                    updateView();
                    updatePress();

                } else if (wasItClick != 1 && currentTime > openTime) {

                    if (remainingView > 0) {
                        updateView();
                    }

                }

                //check packages, if any changes done or not -> calculate only download.
                newAppCount = getAppCount();
                // A download counts only when exactly one more non-system app is installed than
                // before leaving, for example 40 before and 41 after. The null check covers the
                // case where no count was taken.
                if (currentAppCount != null && currentAppCount + 1 == newAppCount) {
                    Toast.makeText(AdActivity.this, "Download completed!!!", Toast.LENGTH_SHORT).show();

                    if (remainingDnld > 0) {
                        updateDownload();
                    }
                }


            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

            }
        });

    }

    private void updateView() {

        DatabaseReference advertview = FirebaseDatabase.getInstance().getReference("users").
                child(myReferCode).child("completedtaskinfo").child("task" + taskNumber);

        HashMap<String, Object> upadateView = new HashMap<>();
        // The new value is the count from the intent plus one, stored as a string; a completed
        // count of 2 writes "3".
        upadateView.put("impression", completedView + 1 + "");
        advertview.updateChildren(upadateView);


    }

    private void updatePress() {

        DatabaseReference advertpress = FirebaseDatabase.getInstance().getReference("users").
                child(myReferCode).child("completedtaskinfo").child("task" + taskNumber);

        HashMap<String, Object> update = new HashMap<>();
        update.put("click", completedPres + 1 + "");
        advertpress.updateChildren(update);


    }

    private void updateDownload() {

        DatabaseReference advertpress = FirebaseDatabase.getInstance().getReference("users").
                child(myReferCode).child("completedtaskinfo").child("task" + taskNumber);

        HashMap<String, Object> update = new HashMap<>();
        update.put("download", completedDnld + 1 + "");
        advertpress.updateChildren(update);


    }

    public void onClickBackItem(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The superclass call finishes this activity. TaskView is then opened on the list position
        // of this task.
        super.onBackPressed();

        Intent taskview = new Intent(AdActivity.this, TaskView.class);
        // Task numbers start at 1 and positions at 0, so task 3 sends position "2".
        taskview.putExtra("position", String.valueOf(taskNumber - 1));
        show = 0;
        startActivity(taskview);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both listeners are registered on the root reference, so they are removed through
        // mDatabase as well.
        mDatabase.removeEventListener(postListener);
        mDatabase.removeEventListener(taskListener);
    }

    private void checkIfTaskCompleted() {

        // The task is complete only when all three completed counts have reached their targets.
        // Because this runs on every change to the database, showComplete keeps the reward to a
        // single time.
        if ((T_imp <= C_imp && T_clk <= C_clk && T_dnld <= C_dnld) && (showComplete == 1)) {

            showComplete = 0;

            Toast.makeText(AdActivity.this, "Task Completed!!!", Toast.LENGTH_SHORT).show();
            updatePointsForTask();
        }
    }

    private void updatePointsForTask() {
        if (isPointsUpdated == 1) {

            DatabaseReference updateUserTaskPoints = FirebaseDatabase.getInstance().getReference("users").
                    child(myReferCode);
            HashMap<String, Object> updateTask = new HashMap<>();
            // The balance is written as a string: a balance of 120 with 50 task points becomes
            // "170". points comes from the latest value postListener has seen.
            updateTask.put("balance", String.valueOf(points + taskPoints));
            updateUserTaskPoints.updateChildren(updateTask);

            isPointsUpdated = 0;
        }
    }

    public int getAppCount() {

        int count = 0;
        final PackageManager pm = getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);

        for (ApplicationInfo packageInfo : packages) {
            // Only apps without FLAG_SYSTEM are counted, so a newly installed app raises the total
            // by exactly one.
            if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                count++;
            }
        }

        return count;
    }

    //Check Network Connection
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network, or one that is not connected, both count as offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

}
