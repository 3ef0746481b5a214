/*
 * Tests the Paytm withdraw screen and its history through the database. Refused amounts leave the
 * balance and the paytm node untouched. An accepted amount moves money and adds both a request and
 * a history row. A tap before the screen's values load writes nothing.
 */
package in.renrazo.creditscorestudy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import in.renrazo.creditscorestudy.Activity.Paytm;
import in.renrazo.creditscorestudy.Activity.PaytmHistory;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.Map;

/** Withdraw: at least values/minimumwithdraw (50), at most the balance. */
public class PaytmTest extends AppTest {

    /** Paytm with a balance of 100, once its spinner has gone. */
    static Activity paytm(String code) {
        write("users/" + code, "balance", "100");
        Activity paytm = start(Paytm.class);
        // Three seconds of looper time let the loading spinner's delay pass before the form is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, paytm.findViewById(R.id.linearpaytm).getVisibility());
        return paytm;
    }

    static void withdraw(Activity paytm, String amount) {
        ((TextView) paytm.findViewById(R.id.et_withdraw_amount)).setText(amount);
        paytm.findViewById(R.id.transferBtn).performClick();
        idle();
    }

    @Test
    public void refusedAmountsChangeNothing() {
        String code = register("Asha Rao", "asha@example.com", "");
        Activity paytm = paytm(code);
        withdraw(paytm, "");
        assertEquals("Please enter Amount!", ((TextView) paytm.findViewById(R.id.et_withdraw_amount)).getError().toString());
        // 40 falls under the minimum, and 150 is more than the balance of 100 that paytm set.
        withdraw(paytm, "40");
        assertTrue(shown(paytm, "Minimum withdraw amount is ₹ 50") != null);
        withdraw(paytm, "150");
        assertTrue(shown(paytm, "You've insufficient balance!!!") != null);
        // With no active network the screen sends the user to NoInternet instead of writing.
        shadowOf((ConnectivityManager) paytm.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        withdraw(paytm, "60");
        assertEquals("NoInternet", startedScreen(paytm));
        // After all four refusals the balance is still "100" and no paytm node exists.
        assertEquals("100", value("users/" + code + "/balance"));
        assertEquals(null, value("paytm"));
    }

    @Test
    public void validWithdrawalIsRecordedAndListed() {
        String code = register("Asha Rao", "asha@example.com", "");
        withdraw(paytm(code), "60");
        // 100 minus 60 leaves "40", and totalwithdrawn becomes "60".
        assertEquals("40", value("users/" + code + "/balance"));
        assertEquals("60", value("users/" + code + "/totalwithdrawn"));
        // The request sits under a generated key beneath paytm/<code>, so the first and only child
        // is taken.
        Map<?, ?> request = (Map<?, ?>) ((Map<?, ?>) value("paytm/" + code)).values().iterator().next();
        assertEquals("60", request.get("amount"));
        // The number is the one register typed into GetKycNumber.
        assertEquals("9876543210", request.get("number"));

        Activity history = start(PaytmHistory.class);
        RecyclerView list = history.findViewById(R.id.recycler_view_paytmhistory);
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(shown(history, "₹ 60") != null);

        history.onBackPressed();
        withdraw(paytm(code), "70");
        // The list from the earlier history screen still holds one row after a second withdrawal.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void transferBeforeTheValuesArriveWritesNothing() {
        String code = register("Asha Rao", "asha@example.com", "");
        // Built without idling, so the database reads have not answered when the button is tapped.
        Activity paytm = Robolectric.buildActivity(Paytm.class).create().start().resume().get();
        withdraw(paytm, "60");
        assertTrue(shown(paytm, "Try again!") != null);
        assertEquals(null, value("paytm"));
    }
}
