/*
 * Drives GetKycNumber through the AppTest helpers and then reads the database tree: the
 * users/<code> node, the deviceid map, and the referrer's balance and referlist. Each test builds
 * its own users. The referral test first registers Ravi and passes his returned code to Asha as
 * her refer code.
 */
package in.renrazo.creditscorestudy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import in.renrazo.creditscorestudy.Activity.GetKycNumber;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;

/** GetKycNumber: the KYC number is required, the refer code is optional but must exist. */
public class RegistrationTest extends AppTest {

    @Test
    public void emptyKycNumberGivesErrorAndWritesNothing() {
        String code = signIn("Asha Rao", "asha@example.com");
        GetKycNumber kyc = start(GetKycNumber.class);
        // The swipe is made with the KYC field left empty, so it must stop before any write
        // happens.
        swipe(kyc.findViewById(R.id.swipe));
        assertEquals("Please enter Paytm KYC number", ((TextView) kyc.findViewById(R.id.paytmNumber)).getError().toString());
        assertNull(value("users/" + code));
        assertNull(value("deviceid"));
    }

    @Test
    public void withoutReferCodeTheUserNodeIsMade() {
        String code = register("Asha Rao", "asha@example.com", "");
        Map<?, ?> user = (Map<?, ?>) value("users/" + code);
        assertEquals("0", user.get("balance"));
        assertEquals("0", user.get("totalwithdrawn"));
        assertEquals("9876543210", user.get("kycnumber"));
        assertEquals(code, user.get("myrefercode"));
        Map<?, ?> tasks = (Map<?, ?>) user.get("completedtaskinfo");
        // All ten task counters start as the string "0", not as a number.
        assertEquals(10, tasks.size());
        for (int i = 1; i <= 10; i++) {
            assertEquals("0", ((Map<?, ?>) tasks.get("task" + i)).get("click"));
        }
        // The deviceid map is keyed by device and holds the signed-in email.
        assertEquals("asha@example.com", value("deviceid/device42"));
    }

    @Test
    public void wrongReferCodeIsRefused() {
        String code = register("Asha Rao", "asha@example.com", "nosuch");
        assertEquals("Refer code is wrong", ShadowToast.getTextOfLatestToast());
        assertNull(value("users/" + code));
    }

    @Test
    public void rightReferCodeCreditsTheReferrer() {
        String referrer = register("Ravi Kumar", "ravi@example.com", "");
        String code = register("Asha Rao", "asha@example.com", referrer);
        // After a valid referral, Home is the only screen started.
        assertEquals(Arrays.asList("Home"), startedScreens());
        assertEquals(referrer, value("users/" + code + "/refercode"));
        assertEquals("5", value("users/" + referrer + "/balance"));
        Map<?, ?> referlist = (Map<?, ?>) value("users/" + referrer + "/referlist");
        assertEquals(1, referlist.size());
        assertTrue(referlist.values().toString().contains("Asha Rao"));

        // A trailing space on the refer code still matches, and the second referral raises the
        // balance from "5" to "10", which is 5 per referral.
        register("Meena Das", "meena@example.com", referrer + " ");
        assertEquals("10", value("users/" + referrer + "/balance"));
    }
}
