/*
 * Opens the app's secondary screens for a registered user and checks what each one shows or
 * starts: the referral group list, the back path from ContactUs, copy and share on Invite, a
 * delivered push message, a daily page in a WebView, and retry on NoInternet. The AppTest helpers
 * (register, start, follow, shown, text, tap, idle) move the app along. Robolectric shadows read
 * the clipboard, started intents, posted notifications and the active network.
 */
package in.renrazo.creditscorestudy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import com.google.firebase.messaging.RemoteMessage;

import in.renrazo.creditscorestudy.Activity.ContactUs;
import in.renrazo.creditscorestudy.Activity.DailyView;
import in.renrazo.creditscorestudy.Activity.Group;
import in.renrazo.creditscorestudy.Activity.Invite;
import in.renrazo.creditscorestudy.Activity.NoInternet;
import in.renrazo.creditscorestudy.Activity.Notification;
import in.renrazo.creditscorestudy.Activity.WebViews;
import in.renrazo.creditscorestudy.Utils.MyFirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


public class ScreensTest extends AppTest {

    @Test
    public void groupListsReferredNames() {
        String referrer = register("Ravi Kumar", "ravi@example.com", "");
        register("Asha Rao", "asha@example.com", referrer);
        // Ravi signs in again, so the group is his and lists the one user he referred.
        signIn("Ravi Kumar", "ravi@example.com");
        Activity group = start(Group.class);
        assertEquals(1, ((RecyclerView) group.findViewById(R.id.recycler_view_group)).getAdapter().getItemCount());
        assertTrue(shown(group, "Asha Rao") != null);

        // After back is pressed, a later referral must leave the count at 1, so the list stops
        // following the database once the screen is left.
        group.onBackPressed();
        register("Meena Das", "meena@example.com", referrer);
        assertEquals(1, ((RecyclerView) group.findViewById(R.id.recycler_view_group)).getAdapter().getItemCount());
    }

    @Test
    public void contactUsBackBeforeTheAdUnitsArriveGoesHome() {
        register("Asha Rao", "asha@example.com", "");
        // Built by hand and backed out of right after resume, with idle() only called afterwards,
        // so back comes before anything the screen posted has run; Home must still be the screen
        // started.
        Activity contact = Robolectric.buildActivity(ContactUs.class).create().start().resume().get();
        contact.onBackPressed();
        idle();
        assertEquals("Home", startedScreen(contact));
    }

    @Test
    public void inviteShowsCopiesAndSharesTheCode() {
        String code = register("Asha Rao", "asha@example.com", "");
        Activity invite = start(Invite.class);
        assertEquals(code, text(invite, R.id.refercode_tv));
        invite.findViewById(R.id.refercode_tv).performClick();
        ClipboardManager clipboard = (ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE);
        // Tapping the code view puts the code on the clipboard as its first item.
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        invite.findViewById(R.id.shareBtn).performClick();
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text is checked only at its end, where the code follows the label.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("Refer Code : " + code));
    }

    @Test
    public void deliveredMessageShowsOnNotification() {
        register("Asha Rao", "asha@example.com", "");
        // Calling onMessageReceived directly acts as the delivery of a push message.
        Robolectric.setupService(MyFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage("Bonus day", "Double points on every task"));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        android.app.Notification posted = shadowOf(manager).getAllNotifications().get(0);
        // Android 8 and later require a channel for every notification; a tap on this one must
        // open the Notification screen.
        assertEquals("my_channel_01", posted.getChannelId());
        assertEquals(Notification.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());

        // The screen is opened after the message arrives and must list its body, so the service
        // keeps the message for this screen to show.
        Activity screen = start(Notification.class);
        assertTrue(shown(screen, "Double points on every task") != null);
    }

    @Test
    public void dailyViewOpensItsPage() throws Exception {
        register("Asha Rao", "asha@example.com", "");
        Activity daily = start(DailyView.class);
        // The third daily page is picked by its label. It opens WebViews at a fixed URL, and back
        // returns to DailyView rather than Home.
        shown(daily, "Daily page 3").performClick();
        Activity page = follow(daily);
        assertTrue(page instanceof WebViews);
        assertEquals("https://www.experian.in/", shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        page.onBackPressed();
        assertEquals("DailyView", startedScreen(page));
    }

    @Test
    public void retryOpensHomeOnlyWhenOnline() {
        Activity noInternet = start(NoInternet.class);
        ConnectivityManager connectivity = (ConnectivityManager) noInternet.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so it can be restored for the second tap.
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network means the device is offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("Retry", text(noInternet, R.id.retryText));
        tap(noInternet.findViewById(R.id.retryText));
        assertEquals("Please connect to internet and try again!", ShadowToast.getTextOfLatestToast());
        // While offline, retry only shows a toast and starts no screen.
        assertNull(startedScreen(noInternet));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        tap(noInternet.findViewById(R.id.retryText));
        assertEquals("Home", startedScreen(noInternet));
    }
}
