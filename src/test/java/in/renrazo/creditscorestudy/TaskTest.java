/*
 * Plays the task flow for a freshly registered user. It opens TaskView for a task and starts the
 * task to reach AdActivity. It then lets the interstitial dialog run and close, and reads the
 * counters under users/<code>/completedtaskinfo and the balance. The code field holds the current
 * user's refer code; each test sets it first because done() builds its path from it. The tests
 * cover when a view, a click or a download counts, that points are paid only once, and how the
 * balance grows after a withdrawal.
 */
package in.renrazo.creditscorestudy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.widget.ListView;

import in.renrazo.creditscorestudy.Activity.AdActivity;
import in.renrazo.creditscorestudy.Activity.Home;
import in.renrazo.creditscorestudy.Activity.TaskView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Task 1 asks for 1 view, 1 click and 1 download; task 2 for 2 views. The ad stand-in's dialog
 * plays the interstitial: "Open ad" leaves the app, "Close" comes back.
 */
public class TaskTest extends AppTest {

    /**
     * Set at the top of every test; done() reads it.
     */
    private String code;

    /** TaskView for task position + 1, as TaskActivity opens it. */
    private static Activity taskView(int position) {
        return start(TaskView.class, new Intent(RuntimeEnvironment.getApplication(), TaskView.class)
                .putExtra("position", String.valueOf(position)));
    }

    private static Activity openAd(Activity taskView) throws Exception {
        taskView.findViewById(R.id.start_task).performClick();
        Activity ad = follow(taskView);
        assertTrue(ad instanceof AdActivity);
        return ad;
    }

    /** The ad on screen: tapped (the person leaves the app) or not, then closed after some seconds. */
    private static void watchAd(boolean tap, long seconds) {
        if (tap) {
            // In the ad dialog, Open ad only reports onAdLeftApplication, and the dialog stays up
            // until Close is pressed.
            dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        // Moving the main looper's clock forward fakes the time spent away. In the tests, 10
        // seconds is too short for a click to count and 31 seconds is enough.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        // Close dismisses the dialog, whose dismiss listener reports onAdClosed; idle() then runs
        // whatever the app posts in reply.
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
    }

    private String done(int task, String counter) {
        // Counters are stored as strings; a counter that is missing reads as null.
        return (String) value("users/" + code + "/completedtaskinfo/task" + task + "/" + counter);
    }

    @Test
    public void closingTheAdCountsAViewAndTaskViewShowsIt() throws Exception {
        code = register("Asha Rao", "asha@example.com", "");
        Home home = start(Home.class);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_task, 0);
        Activity tasks = follow(home);
        ListView list = tasks.findViewById(R.id.task_list);
        // Row position 1 (id 1) is Task 2, which needs two views.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Activity ad = openAd(follow(tasks));

        watchAd(false, 5);
        // Closing the ad without tapping it counts exactly one view.
        assertEquals("1", done(2, "impression"));

        // The floating back text returns to TaskView. With one of two views done, the task is not
        // complete and nothing is paid yet.
        assertEquals("← Back", text(ad, R.id.fab_ad_text));
        tap(ad.findViewById(R.id.fab_ad_text));
        Activity back = follow(ad);
        assertEquals("Task 2", text(back, R.id.task_title));
        assertTrue(text(back, R.id.task_progress).startsWith("Views : 1 / 2"));
        assertEquals("0", value("users/" + code + "/balance"));
    }

    @Test
    public void clickCountsOnlyAfterThirtySecondsAway() throws Exception {
        code = register("Asha Rao", "asha@example.com", "");
        // The first run taps Open ad but comes back after 10 seconds, so neither the click nor the
        // view counts.
        openAd(taskView(0));
        watchAd(true, 10);
        assertEquals("0", done(1, "click"));
        assertEquals("0", done(1, "impression"));

        openAd(taskView(0));
        watchAd(true, 31);
        assertEquals("1", done(1, "click"));
        assertEquals("1", done(1, "impression"));
        // No package was installed while the person was away, so no download is counted.
        assertEquals("0", done(1, "download"));
    }

    @Test
    public void everyCountReachedPaysTaskPointsOnce() throws Exception {
        code = register("Asha Rao", "asha@example.com", "");
        openAd(taskView(0));
        // Open ad is tapped first. A new package is then installed while the ad is up, and the app
        // sees it as one download.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        PackageInfo app = new PackageInfo();
        app.packageName = "com.example.game";
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = app.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
        watchAd(false, 31);
        assertEquals("Task Completed!!!", ShadowToast.getTextOfLatestToast());
        assertEquals("1", done(1, "download"));
        // Reaching all three counts of Task 1 pays 10 points, taking the balance from "0" to "10".
        assertEquals("10", value("users/" + code + "/balance"));

        // A later write to an unrelated field of the user node must not pay the task again, so the
        // balance stays "10".
        write("users/" + code, "kycnumber", "9999999999");
        assertEquals("10", value("users/" + code + "/balance"));
    }

    @Test
    public void aTaskFinishedOnASecondVisitIsReportedOnce() throws Exception {
        code = register("Asha Rao", "asha@example.com", "");
        // Task 2 needs two views. The first visit counts one view; back returns to the task
        // screen, and the ad is opened again from there.
        Activity ad = openAd(taskView(1));
        watchAd(false, 5);
        ad.onBackPressed();
        openAd(follow(ad));
        // Toasts are cleared here so only those from the second close are counted, and exactly one
        // "Task Completed!!!" must appear.
        ShadowToast.reset();
        watchAd(false, 5);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Task Completed!!!", ShadowToast.getTextOfLatestToast());
        assertEquals("10", value("users/" + code + "/balance"));
    }

    @Test
    public void taskAfterWithdrawalAddsToWhatWasLeft() throws Exception {
        code = register("Asha Rao", "asha@example.com", "");
        // The final balance of 50 is what the withdrawal left (40) plus Task 2's 10 points, so the
        // task adds to the stored balance rather than resetting it.
        PaytmTest.withdraw(PaytmTest.paytm(code), "60");
        // Task 2 is seeded with one view, so a single close finishes it.
        write("users/" + code + "/completedtaskinfo/task2", "impression", "1");
        openAd(taskView(1));
        watchAd(false, 5);
        assertEquals("50", value("users/" + code + "/balance"));
    }

    @Test
    public void taskViewRefusesACompletedTask() {
        code = register("Asha Rao", "asha@example.com", "");
        // Two views is Task 2's full count, so the task is already complete before the screen
        // opens.
        write("users/" + code + "/completedtaskinfo/task2", "impression", "2");
        Activity view = taskView(1);
        view.findViewById(R.id.start_task).performClick();
        assertEquals("Task completed!", ShadowToast.getTextOfLatestToast());
        // The completed task is refused: a toast is shown and no screen is started.
        assertNull(startedScreen(view));
    }
}
