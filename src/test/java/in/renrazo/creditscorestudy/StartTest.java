/*
 * Follows the launcher onBoarding screen to the next screen for a new user and for a known one,
 * and checks where each lands. show prints the visible texts to standard output and renders the
 * window to a PNG. collectTexts walks the view tree depth first and skips hidden branches.
 */
package in.renrazo.creditscorestudy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.renrazo.creditscorestudy.Activity.GetKycNumber;
import in.renrazo.creditscorestudy.Activity.Home;
import in.renrazo.creditscorestudy.Activity.onBoarding;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: the app from its launcher as a person uses it. Prints the texts of each screen
 * reached and saves a screenshot of it under target/screens/.
 */
public class StartTest extends AppTest {

    @Test
    public void newUserSignsInAndReachesKyc() throws Exception {
        Activity launcher = start(onBoarding.class);
        show(launcher, "1-onboarding");
        launcher.findViewById(R.id.signInBtn).performClick();
        // The sign-in button starts FirebaseUI sign-in for a result; only the intent's action is
        // checked.
        assertEquals("com.firebase.ui.auth.SIGN_IN", shadowOf(launcher).getNextStartedActivityForResult().intent.getAction());

        // The test plays the sign-in service: it signs the user in, hands the launcher an OK
        // result, then idles so the posted auth callbacks run before the next screen is read.
        signIn("Asha Rao", "asha@example.com");
        shadowOf(launcher).receiveResult(new android.content.Intent("com.firebase.ui.auth.SIGN_IN"), Activity.RESULT_OK, null);
        idle();
        Activity kyc = follow(launcher);
        assertTrue(kyc instanceof GetKycNumber);
        // A new user lands on KYC, with the signed-in email shown.
        assertEquals("asha@example.com", text(kyc, R.id.kyc_email));
        show(kyc, "2-kyc");
    }

    @Test
    public void knownUserReachesHome() throws Exception {
        register("Ravi Kumar", "ravi@example.com", "");
        Activity home = follow(start(onBoarding.class));
        assertTrue(home instanceof Home);
        show(home, "3-home");
    }

    private static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("== " + activity.getClass().getSimpleName() + " ==" + texts);
        // The bitmap takes the laid-out size of the decor view; createBitmap throws if the width
        // or height is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // mkdirs creates target/screens on first use; when the folder already exists it returns
        // false, and that result is ignored.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the encoder ignores the quality value 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // Both INVISIBLE and GONE stop the walk, because a hidden view hides all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped, and each text goes on its own indented line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
