/*
 * Robolectric test that launches whatever activity the manifest names as launcher and advances the
 * main looper two seconds so any splash delay passes. It then prints what the user would see. If a
 * dialog is showing, it prints every text view in the dialog's window; otherwise it prints the
 * name of the activity started next.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The app's host: launches the launcher activity, lets the splash pass and prints the screen. */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The class comes from the launch intent rather than being fixed, so the test follows
        // whatever the manifest declares.
        Class<?> launcher = Class.forName(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                .getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher.asSubclass(Activity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            print(dialog.getWindow().getDecorView());
        } else {
            // When no activity was started, the next started intent is null and this line throws,
            // failing the test.
            System.out.println("started: " + shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /**
     * Depth-first walk that prints the text of each TextView, buttons included as its subclasses,
     * and recurses into groups; other views are skipped.
     */
    private static void print(View view) {
        if (view instanceof TextView) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
