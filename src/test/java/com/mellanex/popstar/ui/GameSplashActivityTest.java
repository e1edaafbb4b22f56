/*
 * Tests the launcher splash and the privacy dialog it leads to, using the launch intent the
 * launcher would send. The splash is full screen with one content view, and the dialog appears
 * only once two seconds have passed. Agreeing stores a flag in shared preferences, starts the game
 * and finishes; a later launch finds the flag and goes straight to the game without a new dialog.
 * Disagreeing finishes and kills the process with the flag still unset. The two links in the text
 * open their pages in GalrovelWebViewActivity.
 */
package com.mellanex.popstar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.mellanex.popstar.popStarA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GameSplashActivityTest {

    /** Starts the launcher activity, as the launcher does, and lets the splash pass. */
    private GameSplashActivity launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Guards that the manifest's launcher really is the splash and not the game activity.
        assertEquals(GameSplashActivity.class.getName(), intent.getComponent().getClassName());
        GameSplashActivity splash = Robolectric.buildActivity(GameSplashActivity.class, intent).setup().get();
        // Two seconds covers the splash delay, so by return either the dialog is showing or the
        // game has been started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return splash;
    }

    private static TextView view(Dialog dialog, String name) {
        // Looks a dialog view up by its resource name in the app's own package.
        return dialog.findViewById(IdentifierGetter.getIdentifier(dialog.getContext(), name, "id"));
    }

    private static boolean flagIsSet() {
        Context app = RuntimeEnvironment.getApplication();
        // Reads the same preference file and key that agreeing writes; it is false when never
        // written.
        return app.getSharedPreferences("PrivatePolicy", Context.MODE_PRIVATE).getBoolean("PrivatePolicyIsPopVer2", false);
    }

    @Test
    public void splashShowsFullScreenForTwoSeconds() {
        GameSplashActivity splash = Robolectric.buildActivity(GameSplashActivity.class).setup().get();
        assertTrue((splash.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(1, ((ViewGroup) splash.findViewById(android.R.id.content)).getChildCount());
        // At 1.8 s no dialog exists yet; after another 0.2 s, 2 s in all, it is showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void firstRunShowsPrivacyDialogThatBackDoesNotClose() {
        launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(view(dialog, "description").getText().toString().startsWith("　　感谢您使用"));
        // The whole text, link titles included, is 318 characters, so any change of wording
        // changes this count.
        assertEquals(318, view(dialog, "description").getText().length());
        assertEquals("同意", view(dialog, "agree_tv").getText().toString());
        assertEquals("不同意", view(dialog, "disagree_tv").getText().toString());
        // Back must not dismiss the dialog; the user has to choose agree or disagree.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void agreeStoresFlagAndStartsGameThenNextLaunchSkipsDialog() {
        GameSplashActivity splash = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        view(dialog, "agree_tv").performClick();
        assertFalse(dialog.isShowing());
        assertTrue(flagIsSet());
        assertEquals(popStarA.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        GameSplashActivity second = launch();
        // The latest dialog is still the one from the first run, so the second launch built none.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        assertEquals(popStarA.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        assertTrue(second.isFinishing());
    }

    @Test
    public void disagreeFinishesAndKillsProcessWithFlagUnset() {
        GameSplashActivity splash = launch();
        view(ShadowDialog.getLatestDialog(), "disagree_tv").performClick();
        assertTrue(splash.isFinishing());
        // Robolectric records the kill instead of ending the test process.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertFalse(flagIsSet());
    }

    @Test
    public void linksOpenTheirAddressesInTheWebView() {
        GameSplashActivity splash = launch();
        TextView description = view(ShadowDialog.getLatestDialog(), "description");
        String[][] links = {{"《服务协议》", "https://www.studio.example/termService.html"},
                {"《隐私政策》", "https://static.studio.example/html/privacyPolicy_xiaomi.html"}};
        for (String[] link : links) {
            Spanned text = (Spanned) description.getText();
            // Finds where the link's title sits in the text; exactly one clickable span may cover
            // it.
            int start = text.toString().indexOf(link[0]);
            ClickableSpan[] spans = text.getSpans(start, start + link[0].length(), ClickableSpan.class);
            assertEquals(1, spans.length);
            // Clicking the span starts the web view activity, and building that activity from the
            // same intent shows which address it loads.
            spans[0].onClick(description);

            Intent intent = shadowOf(splash).getNextStartedActivity();
            assertEquals(GalrovelWebViewActivity.class.getName(), intent.getComponent().getClassName());
            GalrovelWebViewActivity page = Robolectric.buildActivity(GalrovelWebViewActivity.class, intent).setup().get();
            WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(link[1], shadowOf(web).getLastLoadedUrl());
        }
    }
}
