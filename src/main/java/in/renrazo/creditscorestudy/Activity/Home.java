/*
 * Shows a signed-in user's name, photo and refer code in the navigation drawer header, and routes
 * the drawer items and thirteen card handlers to other screens. On creation it reads banner and
 * interstitial ad unit ids from the database node adunits and registers a notification channel on
 * Android 8.0 and later. It also attaches two long-lived listeners, which onDestroy removes. The
 * date listener on users/<refer code> compares the stored day with today; when they differ,
 * updateAllTasks writes today's date and zeroes the counters of task1 through task10. The auth
 * listener sends the user to onBoarding once signed out, and that is how the drawer's sign-out
 * option ends.
 */
package in.renrazo.creditscorestudy.Activity;

import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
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

/**
 * The activity is its own drawer listener, so onNavigationItemSelected below handles every drawer
 * tap.
 */
public class Home extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener{
    private static final int RC_SIGN_IN = 123;
    private static final String TAG ="Home";
    FirebaseAuth mAuth;
    TextView header_name;
    TextView header_refercode;
    CircleImageView header_image;
    AdView mAdView;

    String bannerId;
    String interstitial;
    String myReferCode;
    SimpleDateFormat simpledateformat;
    String TodayDate;
    String storedDate;
    String currentDate;
    int referred = 0;
    /**
     * Back-press state: 0 until the first press with the drawer closed, then 1, after which the
     * next such press finishes the screen; nothing sets it back to 0.
     */
    int temp=0;
    Integer referPoint;
    Integer points;
    /**
     * mDatabaseReference points at users/<refer code> and carries the date listener; mDatabase is
     * assigned the database root.
     */
    DatabaseReference mDatabase, mDatabaseReference;
    /**
     * Handle returned by addValueEventListener in DateCheck, kept so onDestroy can detach that
     * same listener.
     */
    ValueEventListener dateListener;
    FirebaseAuth.AuthStateListener authListener;
    String referalId;
    InterstitialAd interstitialAd;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Initializes the mobile ads library with the app id from resources before any banner or
        // interstitial request is made.
        MobileAds.initialize(this , getString(R.string.appid));

        mAuth = FirebaseAuth.getInstance();
        // The refer code is the last six characters of the user's uid: for a uid of length 28,
        // substring(22) keeps indices 22 to 27. It needs a signed-in user, and the same code is
        // the key of the user's node under users.
        myReferCode=mAuth.getCurrentUser().getUid().substring(mAuth.getCurrentUser().getUid().length() - 6);
        mDatabaseReference= FirebaseDatabase.getInstance().getReference().child("users").child(myReferCode);

        // Without an active connection the NoInternet screen is started and this one finishes;
        // finish() only schedules the close, so the rest of onCreate still runs.
        if(!isNetworkAvailable()){
            Intent intent = new Intent(this,NoInternet.class);
            startActivity(intent);
            finish();
        }

        // DateCheck needs mDatabaseReference and myReferCode, so it must come after both are set
        // above.
        DateCheck();

        mDatabase = FirebaseDatabase.getInstance().getReference();

        // The interstitial object must exist before LoadInterstitialAd's database callback sets
        // its unit id. interAdshow attaches its listener synchronously, so the listener is in
        // place before loadAd is ever called.
        mInterstitialAd = new InterstitialAd(this);
        LoadInterstitialAd();
        interAdshow();

        // NotificationChannel exists only from Android 8.0 (API 26); earlier versions post
        // notifications without channels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Channel id that notifications must name to be posted into this channel.
            String id = "my_channel_01";
            // The user-visible name of the channel.
            CharSequence name = "FINANCE WHEELER";
            // The user-visible description of the channel.
            String description = "https://www.studio.example";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);
            // Configure the notification channel.
            mChannel.setDescription(description);
            mChannel.enableLights(true);
            // Sets the notification light color for notifications posted to this
            // channel, if the device supports this feature.
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            // Pattern in milliseconds, alternating off and on: wait 100, vibrate 200, pause 300,
            // vibrate 400, and so on over nine entries.
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            // Creating a channel whose id already exists does not add a second one, so repeating
            // this on each launch leaves a single channel.
            mNotificationManager.createNotificationChannel(mChannel);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // syncState makes the toolbar's drawer icon match the drawer's current open or closed
        // state.
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The header is child 0 of the navigation view; the name, code and photo views are looked
        // up inside it, not in the activity layout.
        View headerView = navigationView.getHeaderView(0);

        header_name = headerView.findViewById(R.id.name_header);
        header_refercode = headerView.findViewById(R.id.refercode_header);
        header_image = headerView.findViewById(R.id.imageView_header);

        header_name.setText(mAuth.getCurrentUser().getDisplayName());
        header_refercode.setText("Refer code : "+myReferCode);
        Uri photo_url = mAuth.getCurrentUser().getPhotoUrl();

        // Picasso shows the user placeholder drawable until the account photo has loaded into the
        // round header image.
        Picasso.get().load(photo_url).placeholder(R.drawable.user).into(header_image);

        navigationView.setNavigationItemSelectedListener(this);

        // check if user is loged out
        authListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                // The listener fires when it is registered and after each sign-in state change. A
                // null user, as after the drawer's sign-out, leads to onBoarding and closes this
                // screen.
                if (firebaseAuth.getCurrentUser() == null) {
                    Toast.makeText(Home.this, "Logged out", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getApplicationContext() , onBoarding.class);
                    startActivity(intent);
                    finish();
                }
            }

        };
        mAuth.addAuthStateListener(authListener);

    }

    /** The date and sign-out listeners belong to this screen and go with it. */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDatabaseReference.removeEventListener(dateListener);
        mAuth.removeAuthStateListener(authListener);
    }

    /**
     * Reads adunits once. The banner view is built in code, added to rlOne, and given its size and
     * unit id before loadAd, because an AdView needs both before its first request. The
     * interstitial then gets its id and starts loading, and the listener from interAdshow displays
     * it when ready.
     */
    private void LoadInterstitialAd(){
        FirebaseDatabase.getInstance().getReference().child("adunits").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                interstitial = dataSnapshot.child("interstitial").getValue().toString();
                bannerId = dataSnapshot.child("banner").getValue().toString();
                RelativeLayout relativeLayout = findViewById(R.id.rlOne);
                mAdView = new AdView(Home.this);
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
                // A cancelled read, such as one denied by database rules, only shows a toast; no
                // ad unit ids are set and nothing loads.
                Toast.makeText(Home.this, "Try again!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows the interstitial as soon as it finishes loading, so it appears over this screen
     * without any user action. Load failures and the other ad events are ignored.
     */
    private void interAdshow(){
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
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // With the drawer open, back only closes the drawer and leaves the exit counter alone.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else
        if(temp==0) {
            Toast.makeText(Home.this, "Press again to Exit!", Toast.LENGTH_SHORT).show();
            temp=1;
        }else
            if(temp==1)
                finish();
    }

    /**
     * Each screen item starts its activity and finishes this one, so Home leaves the back stack;
     * Invite returns by starting a new Home. The rate item and sign-out keep Home open. Returning
     * true marks the tapped item as selected.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_home) {
            // Choosing Home starts a fresh copy and finishes this one, which reruns onCreate with
            // its network check, ad loading and listeners.
            Intent intent = new Intent(getApplicationContext() , Home.class);
            startActivity(intent);
            finish();

        } else if (id == R.id.nav_task) {

            Intent intent = new Intent(getApplicationContext() , TaskActivity.class);
            startActivity(intent);
            finish();
        }
         else if (id == R.id.nav_group) {

            Intent intent = new Intent(getApplicationContext() , Group.class);
            startActivity(intent);
            finish();

        }else if (id == R.id.nav_paytm) {

            Intent intent = new Intent(getApplicationContext() , Paytm.class);
            startActivity(intent);
            finish();

        }else if (id == R.id.nav_paytmhistory) {

            Intent intent = new Intent(getApplicationContext() , PaytmHistory.class);
            startActivity(intent);
            finish();

        } else if (id == R.id.nav_notification) {
            Intent intent = new Intent(getApplicationContext() , Notification.class);
            startActivity(intent);
            finish();

        } else if (id == R.id.nav_invite) {

            Intent intent = new Intent(getApplicationContext() , Invite.class);
            startActivity(intent);
            finish();
        }else if (id == R.id.nav_Contact) {

            Intent intent = new Intent(getApplicationContext() , ContactUs.class);
            startActivity(intent);
            finish();

        }else if (id == R.id.nav_Rate) {
            // The market scheme opens the installed store app at this package's own listing.
            Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
            Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
            // NO_HISTORY keeps the store out of the back stack once the user leaves it;
            // NEW_DOCUMENT with MULTIPLE_TASK opens it in a task of its own rather than on top of
            // this one.
            myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                startActivity(myAppLinkToMarket);
            } catch (ActivityNotFoundException e) {

                // Fallback to the web listing for the same package when no activity handles the
                // market scheme.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="
                        + getApplicationContext().getPackageName())));
            }

        } else if (id == R.id.nav_signout) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Are you sure you want to signout?");

            builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only signs out; the auth listener from onCreate sees the null user and does
                    // the navigation to onBoarding.
                    FirebaseAuth.getInstance().signOut();
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }

        // The drawer is closed for every item, including those that have just finished this
        // screen.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Formats today as ddMMyyyy, so day 7 of month 9 gives 0709 followed by the four-digit year.
     * TodayDate is computed once here, so every later callback compares against the day the
     * listener was attached.
     */
    private void DateCheck()
    {
        Calendar calendar = Calendar.getInstance();
        simpledateformat = new SimpleDateFormat("ddMMyyyy");
        TodayDate = simpledateformat.format(calendar.getTime());

        // This listener stays attached until the screen is destroyed. It fires now and on every
        // later change to the user node, including the date written by updateAllTasks. That write
        // makes the stored date equal today, so the reset does not repeat.
        dateListener = mDatabaseReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                try {
                    // Both strings are parsed to integers before comparing, which drops a leading
                    // zero equally on each side. A missing date child or a non-numeric value
                    // throws, and the catch below then skips the reset.
                    storedDate = dataSnapshot.child("date").getValue().toString();
                    if (!Integer.valueOf(TodayDate).equals(Integer.valueOf(storedDate))) {
                        Calendar calendar = Calendar.getInstance();
                        simpledateformat = new SimpleDateFormat("ddMMyyyy");
                        // currentDate is formatted at the moment of the change, and it is the
                        // value updateAllTasks writes back as the stored date.
                        currentDate = simpledateformat.format(calendar.getTime());
                        updateAllTasks();
                    }
                } catch (Exception e) {
                    // Errors are only printed, so one bad snapshot does not stop the listener from
                    // handling later changes.
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    /**
     * Writes currentDate to users/<refer code>/date and sets click, impression and download under
     * completedtaskinfo/task1 through task10. updateChildren changes only the named keys, so other
     * children of each node stay. The eleven writes are separate calls, each applied on its own
     * rather than as one batch.
     */
    private void updateAllTasks()
    {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference UpdateDateReference = database.getReference("users").child(myReferCode);
        Map<String, Object> datemapping_new = new HashMap<>();
        datemapping_new.put("date" , currentDate);

        DatabaseReference TasksOne = FirebaseDatabase.getInstance().getReference("users")
                .child(myReferCode).child("completedtaskinfo").child("task1");

        DatabaseReference TasksTwo = FirebaseDatabase.getInstance().getReference("users")
                .child(myReferCode).child("completedtaskinfo").child("task2");

        DatabaseReference TasksThree = FirebaseDatabase.getInstance().getReference("users")
                .child(myReferCode).child("completedtaskinfo").child("task3");

        DatabaseReference TasksFour= FirebaseDatabase.getInstance().getReference("users")
                .child(myReferCode).child("completedtaskinfo").child("task4");

        DatabaseReference TasksFive = FirebaseDatabase.getInstance().getReference("users")
                .child(myReferCode).child("completedtaskinfo").child("task5");

        DatabaseReference TasksSix = FirebaseDatabase.getInstance().getReference("users")
                .child(myReferCode).child("completedtaskinfo").child("task6");

        DatabaseReference TasksSeven = FirebaseDatabase.getInstance().getReference("users")
                .child(myReferCode).child("completedtaskinfo").child("task7");

        DatabaseReference TasksEight = FirebaseDatabase.getInstance().getReference("users")
                .child(myReferCode).child("completedtaskinfo").child("task8");

        DatabaseReference TasksNine = FirebaseDatabase.getInstance().getReference("users")
                .child(myReferCode).child("completedtaskinfo").child("task9");

        DatabaseReference TaskTen = FirebaseDatabase.getInstance().getReference("users")
                .child(myReferCode).child("completedtaskinfo").child("task10");

        // Counters are reset to the string "0", not the number 0; the three keys are the same for
        // all ten tasks.
        Map<String , Object>task1mapping = new HashMap<>();
        task1mapping.put("click", "0");
        task1mapping.put("impression", "0");
        task1mapping.put("download", "0");

        Map<String , Object>task2mapping = new HashMap<>();
        task2mapping.put("click", "0");
        task2mapping.put("impression", "0");
        task2mapping.put("download", "0");

        Map<String , Object>task3mapping = new HashMap<>();
        task3mapping.put("click", "0");
        task3mapping.put("impression", "0");
        task3mapping.put("download", "0");

        Map<String , Object>task4mapping = new HashMap<>();
        task4mapping.put("click", "0");
        task4mapping.put("impression", "0");
        task4mapping.put("download", "0");

        Map<String , Object>task5mapping = new HashMap<>();
        task5mapping.put("click", "0");
        task5mapping.put("impression", "0");
        task5mapping.put("download", "0");

        Map<String , Object>task6mapping = new HashMap<>();
        task6mapping.put("click", "0");
        task6mapping.put("impression", "0");
        task6mapping.put("download", "0");

        Map<String , Object> task7mapping = new HashMap<>();
        task7mapping.put("click", "0");
        task7mapping.put("impression", "0");
        task7mapping.put("download", "0");

        Map<String , Object>task8mapping = new HashMap<>();
        task8mapping.put("click", "0");
        task8mapping.put("impression", "0");
        task8mapping.put("download", "0");

        Map<String , Object>task9mapping = new HashMap<>();
        task9mapping.put("click", "0");
        task9mapping.put("impression", "0");
        task9mapping.put("download", "0");

        Map<String , Object>task10mapping = new HashMap<>();
        task10mapping.put("click", "0");
        task10mapping.put("impression", "0");
        task10mapping.put("download", "0");

        UpdateDateReference.updateChildren(datemapping_new);
        TasksOne.updateChildren(task1mapping);
        TasksTwo.updateChildren(task2mapping);
        TasksThree.updateChildren(task3mapping);
        TasksFour.updateChildren(task4mapping);
        TasksFive.updateChildren(task5mapping);
        TasksSix.updateChildren(task6mapping);
        TasksSeven.updateChildren(task7mapping);
        TasksEight.updateChildren(task8mapping);
        TasksNine.updateChildren(task9mapping);
        TaskTen.updateChildren(task10mapping);

    }

    /**
     * getActiveNetworkInfo returns null when no network is active, so the null check must come
     * first. A network that is still connecting reports isConnected false and counts as
     * unavailable.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Card click handlers, bound from the layout by method name, each open info with the extra
     * "number" set to their own value from 1 to 13.
     */
    public void onClickOne(View view) {
        Intent intent = new Intent(Home.this, info.class);
        intent.putExtra("number",1);
        startActivity(intent);
    }
    public void onClickTwo(View view) {
        Intent intent = new Intent(Home.this, info.class);
        intent.putExtra("number",2);
        startActivity(intent);
    }
    public void onClickThree(View view) {
        Intent intent = new Intent(Home.this, info.class);
        intent.putExtra("number",3);
        startActivity(intent);
    }
    public void onClickFour(View view) {
        Intent intent = new Intent(Home.this, info.class);
        intent.putExtra("number",4);
        startActivity(intent);
    }
    public void onClickFive(View view) {
        Intent intent = new Intent(Home.this, info.class);
        intent.putExtra("number",5);
        startActivity(intent);
    }
    public void onClickSix(View view) {
        Intent intent = new Intent(Home.this, info.class);
        intent.putExtra("number",6);
        startActivity(intent);
    }

    public void onClickSeven(View view) {

        Intent intent = new Intent(Home.this, info.class);
        intent.putExtra("number",7);
        startActivity(intent);
    }
    public void onClickEight(View view) {
        Intent intent = new Intent(Home.this, info.class);
        intent.putExtra("number",8);
        startActivity(intent);
    }
    public void onClickNine(View view) {
        Intent intent = new Intent(Home.this, info.class);
        intent.putExtra("number",9);
        startActivity(intent);

    }
    public void onClickTen(View view) {
        Intent intent = new Intent(Home.this, info.class);
        intent.putExtra("number",10);
        startActivity(intent);
    }

    public void onClickEleven(View view)
    {
        Intent intent = new Intent(Home.this, info.class);
        intent.putExtra("number",11);
        startActivity(intent);
    }

    public void onClickTwelve(View view)
    {
        Intent intent = new Intent(Home.this, info.class);
        intent.putExtra("number",12);
        startActivity(intent);
    }

    public void onClickThirteen(View view)
    {
        Intent intent = new Intent(Home.this, info.class);
        intent.putExtra("number",13);
        startActivity(intent);
    }
}
