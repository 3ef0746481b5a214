/*
 * Checks Home's behaviour for a registered user: the drawer header, the daily reset of task
 * counters, exit on two backs, drawer navigation, topic cards and sign-out. Each test registers
 * through GetKycNumber first, so the user node exists before Home starts.
 */
package in.renrazo.creditscorestudy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.design.widget.NavigationView;
import android.view.View;

import in.renrazo.creditscorestudy.Activity.Home;
import in.renrazo.creditscorestudy.Activity.info;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class HomeTest extends AppTest {

    @Test
    public void headerShowsNameAndReferCode() {
        String code = register("Asha Rao", "asha@example.com", "");
        View header = ((NavigationView) start(Home.class).findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Asha Rao", text(header, R.id.name_header));
        // The header shows the refer code that register returned, the last six characters of the
        // uid.
        assertEquals("Refer code : " + code, text(header, R.id.refercode_header));
    }

    @Test
    public void storedDateOtherThanTodayResetsTheTaskCounters() {
        String code = register("Asha Rao", "asha@example.com", "");
        write("users/" + code + "/completedtaskinfo/task3", "click", "2");
        // A stored date other than today's is what makes Home zero the counters when it starts.
        write("users/" + code, "date", "01012020");
        start(Home.class);
        // The counter comes back as the string "0", and the date becomes today in ddMMyyyy form.
        assertEquals("0", value("users/" + code + "/completedtaskinfo/task3/click"));
        assertEquals(new SimpleDateFormat("ddMMyyyy").format(new Date()), value("users/" + code + "/date"));
    }

    @Test
    public void sameDayKeepsTheTaskCounters() {
        String code = register("Asha Rao", "asha@example.com", "");
        write("users/" + code + "/completedtaskinfo/task3", "click", "2");
        start(Home.class);
        // The date left by registration counts as today, so the earlier write of "2" survives
        // Home's start.
        assertEquals("2", value("users/" + code + "/completedtaskinfo/task3/click"));
    }

    @Test
    public void homeLeftBehindLeavesTheCountersAlone() throws Exception {
        String code = register("Asha Rao", "asha@example.com", "");
        Home home = start(Home.class);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_task, 0);
        // follow starts TaskActivity, which destroys the finishing Home before the old date is
        // written.
        follow(home);
        write("users/" + code + "/completedtaskinfo/task3", "click", "2");
        write("users/" + code, "date", "01012020");
        // The counter keeps its value, so a Home that has been left no longer reacts to the date
        // changing.
        assertEquals("2", value("users/" + code + "/completedtaskinfo/task3/click"));
    }

    @Test
    public void backTwiceExits() {
        register("Asha Rao", "asha@example.com", "");
        Home home = start(Home.class);
        home.onBackPressed();
        // The first back only warns and keeps the screen open; the second one finishes it.
        assertEquals("Press again to Exit!", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void drawerItemsStartTheirScreens() {
        register("Asha Rao", "asha@example.com", "");
        Home home = start(Home.class);
        NavigationView nav = home.findViewById(R.id.nav_view);
        int[] items = {R.id.nav_task, R.id.nav_group, R.id.nav_paytm, R.id.nav_paytmhistory,
                R.id.nav_notification, R.id.nav_invite, R.id.nav_Contact};
        String[] screens = {"TaskActivity", "Group", "Paytm", "PaytmHistory", "Notification", "Invite", "ContactUs"};
        for (int i = 0; i < items.length; i++) {
            nav.getMenu().performIdentifierAction(items[i], 0);
            // startedScreen takes the next queued intent, so each assertion sees the screen that
            // this item just asked for, in menu order.
            assertEquals(screens[i], startedScreen(home));
        }
        // Drawer navigation leaves Home finishing.
        assertTrue(home.isFinishing());
    }

    @Test
    public void cardOpensItsTopic() throws Exception {
        register("Asha Rao", "asha@example.com", "");
        Home home = start(Home.class);
        // The card is found by its visible label and clicked directly.
        shown(home, "Payment history").performClick();
        Activity topic = follow(home);
        assertTrue(topic instanceof info);
        assertEquals("Payment history", text(topic, R.id.info_title));
        // Only the start of the text is checked, so the rest of the topic can change.
        assertTrue(text(topic, R.id.info_text).startsWith("Paying every EMI"));
    }

    @Test
    public void signOutAfterRestartsReturnsToOnBoardingOnce() throws Exception {
        register("Asha Rao", "asha@example.com", "");
        Home home = start(Home.class);
        // Home is restarted twice through the drawer, leaving two earlier Homes finished and
        // destroyed.
        for (int i = 0; i < 2; i++) {
            ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_home, 0);
            home = (Home) follow(home);
        }
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_signout, 0);
        // Confirms sign-out by pressing the dialog's positive button.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Exactly one onBoarding start is expected: the earlier Homes must not answer the sign-out
        // as well.
        assertEquals(Arrays.asList("onBoarding"), startedScreens());
        assertTrue(home.isFinishing());
    }
}
