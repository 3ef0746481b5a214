/*
 * Base class for the Robolectric tests: each test starts from an empty database with no signed-in
 * user, then drives screens as a person would. Screens are built through start, which keeps their
 * controllers in one shared list, so finished screens are destroyed the next time a screen starts.
 * follow reads the intent a screen asked for and starts that screen, so a test walks the app the
 * way navigation would. The read and write helpers act synchronously by running the main looper
 * after each call.
 */
package in.renrazo.creditscorestudy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.firebase.ui.auth.AuthUI;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.PicassoProvider;

import in.renrazo.creditscorestudy.Activity.GetKycNumber;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host's part for every test: a fresh process (database and auth stand-ins back to their
 * start), Picasso's provider that Robolectric leaves out, a device id, and the person's actions.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Static so that the static helpers can reach it; startHost clears it before each test.
     */
    private static final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void startHost() {
        // Cleared first, so controllers from an earlier test are never destroyed or counted in
        // this one.
        screens.clear();
        FirebaseDatabase.reset();
        FirebaseAuth.reset();
        Robolectric.setupContentProvider(PicassoProvider.class);
        // A fixed device id, so code that reads ANDROID_ID gets the same value in every test.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "device42");
    }

    protected static void idle() {
        // Runs every task already queued on the main looper; helpers call it after each action, so
        // listeners have run before the test checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The sign-in service's part: the person picks this Google account. Returns the refer code. */
    protected static String signIn(String name, String email) {
        AuthUI.getInstance().signIn(name, email);
        idle();
        // Derives the refer code exactly as the app does: the last six characters of the uid.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        return uid.substring(uid.length() - 6);
    }

    /**
     * Starts a screen; the screens asked for before it are forgotten, and those that have finished
     * are destroyed, as Android does.
     */
    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // Iterates over a copy, because finished controllers are removed from the list inside the
        // loop.
        for (ActivityController<?> earlier : new ArrayList<>(screens)) {
            if (earlier.get().isFinishing()) {
                // A finishing screen is taken through pause, stop and destroy, so its lifecycle
                // callbacks run in device order before the new screen appears.
                earlier.pause().stop().destroy();
                screens.remove(earlier);
            }
        }
        // Clears pending started intents, so startedScreen and startedScreens report only what
        // screens ask for after this start.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // setup runs create, start, postCreate, resume and visible, and the idle that follows lets
        // the first database reads answer.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        idle();
        return controller.get();
    }

    protected static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** Starts the screen asked for last, as Android would. */
    protected static Activity follow(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Loads the class named in the intent's component and starts it with that same intent, so
        // its extras reach the new screen.
        return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    protected static String startedScreen(Activity from) {
        // Takes the next started intent from the queue, so calling it again gives the following
        // one, or null.
        return screenName(shadowOf(from).getNextStartedActivity());
    }

    private static String screenName(Intent intent) {
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        String name = intent.getComponent().getClassName();
        // Keeps the simple class name, everything after the last dot, so
        // "in.renrazo.creditscorestudy.Activity.Home" gives "Home".
        return name.substring(name.lastIndexOf('.') + 1);
    }

    /** Every screen asked for since the last start, the last first. */
    protected static List<String> startedScreens() {
        List<String> names = new ArrayList<>();
        // Drains the queue until it returns null, so a second call straight after returns an empty
        // list.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            names.add(screenName(intent));
        }
        return names;
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View parent, int id) {
        // The view must be a TextView or a subclass of it; any other view fails the cast.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The first view on the screen that shows this text, or null. */
    protected static View shown(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        // findViewsWithText matches views whose text contains the given string, ignoring case, so
        // a longer label also matches.
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        return views.isEmpty() ? null : views.get(0);
    }

    /** Drags the swipe button's thumb from its start to its end. */
    protected static void swipe(View button) {
        long now = SystemClock.uptimeMillis();
        float y = button.getHeight() / 2f;
        // The thumb is pressed at x 1 and dragged to the full width at half height: for a 300 by
        // 60 button, from (1, 30) to (300, 30), all with one timestamp.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, y, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, button.getWidth(), y, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, button.getWidth(), y, 0));
        idle();
    }

    /** A finger on the middle of this view, given to the whole window as the screen would. */
    protected static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        // Window coordinates of the view's centre: a view at (20, 100) sized 200 by 50 is tapped
        // at (120, 125).
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View window = view.getRootView();
        // Sent to the root view, so ordinary hit-testing decides which view gets the touch, as it
        // would on screen.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** The dialog showing last: the interstitial stand-in's or the screen's own. */
    protected static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Signs in and registers through GetKycNumber. Returns the new user's refer code. */
    protected static String register(String name, String email, String referCode) {
        // The refer code returned comes from this sign-in, not from the form.
        String code = signIn(name, email);
        GetKycNumber kyc = start(GetKycNumber.class);
        ((TextView) kyc.findViewById(R.id.paytmNumber)).setText("9876543210");
        ((TextView) kyc.findViewById(R.id.referCode)).setText(referCode);
        // The form has just been filled with a fixed Paytm number and the given refer code, and
        // the swipe submits it.
        swipe(kyc.findViewById(R.id.swipe));
        return code;
    }

    protected static Object value(String path) {
        // A one-slot array lets the anonymous listener hand the value back to this method.
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // getValue gives a Map for a node with children, the stored object for a leaf, or
                // null when nothing is there.
                value[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        // Null both when the path holds nothing and when the listener did not run during idle.
        return value[0];
    }

    protected static void write(String path, String key, Object value) {
        Map<String, Object> map = new HashMap<>();
        map.put(key, value);
        // updateChildren sets only this key and leaves the node's other children as they are.
        FirebaseDatabase.getInstance().getReference().child(path).updateChildren(map);
        idle();
    }
}
