/*
 * Tests the game activity's permission flow through PermissionManager under Robolectric, where a
 * permission request appears as an activity started for result that the test answers itself. The
 * cases are: a start that reaches the SDK and asks for every missing permission under one request
 * code; a start with all permissions granted, which reports success without asking; a cancelled
 * request followed by a retry; a denial with rationale, whose notice retries or refuses; and a
 * denial for good, which leads to the app's settings and rechecks on return. The manager's
 * singleton is reset before each test so no test inherits another's state.
 */
package com.mellanex.popstar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mockStatic;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.mellanex.popstar.misdk.MiSDK;
import com.mellanex.popstar.ui.PermissionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class popStarATest {
    /**
     * The request code the manager uses both for the permission request and for the settings
     * screen.
     */
    private static final int CODE = 20191111;
    /**
     * Taken from the manager, so the assertions follow its own permission list.
     */
    private final String[] permissions = PermissionManager.getInstance().getAppPermissions();

    @Before
    public void setUp() {
        // The singleton outlives a test in Robolectric's class loader.
        ReflectionHelpers.setStaticField(PermissionManager.class, "sInstance", null);
    }

    /**
     * setup() runs create, start and resume, so the permission check in onCreate has already run
     * when this returns.
     */
    private ActivityController<popStarA> start() {
        return Robolectric.buildActivity(popStarA.class).setup();
    }

    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** The system's permission screen answers the pending request, each permission alike. */
    private static void answer(popStarA game, int result) {
        // Replies with exactly the permissions that were asked, each with the same result,
        // delivered like the system's reply to the pending request so the activity's permission
        // callback receives these arrays.
        String[] asked = shadowOf(game).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[asked.length];
        Arrays.fill(results, result);
        shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    /**
     * Sets, for each permission of the app, whether a rationale would be shown; when none is set,
     * a denial reads as permanent.
     */
    private void setRationale(boolean rationale) {
        for (String permission : permissions) {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .setShouldShowRequestPermissionRationale(permission, rationale);
        }
    }

    /**
     * A click may post work, so the main looper is idled to let it finish before the test asserts.
     */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startReachesSdkAndRequestsMissingPermissions() throws InterruptedException {
        ActivityController<popStarA> controller = start();
        assertTrue(logs("MiCommplatform").contains("onUserAgreed"));
        // The SDK's own permission request has not come yet; it only arrives later.
        assertFalse(logs("MiCommplatform").contains("requestPermission"));
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        assertEquals(CODE, request.requestCode);
        // Nothing was granted, so every app permission is asked for in one request.
        assertArrayEquals(permissions, request.requestedPermissions);
        // Polls for up to five seconds, 50 rounds of 100 ms, idling the looper each round until
        // the SDK's request is logged.
        for (int i = 0; i < 50 && !logs("MiCommplatform").contains("requestPermission"); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(logs("MiCommplatform").contains("requestPermission"));

        try (MockedStatic<MiSDK> sdk = mockStatic(MiSDK.class)) {
            // MiSDK is mocked only around destroy, so the check sees the exact activity passed to
            // onActivityDestroy.
            controller.destroy();
            sdk.verify(() -> MiSDK.onActivityDestroy(controller.get()));
        }
    }

    @Test
    public void startWithAllGrantedReportsSuccessWithoutRequest() {
        // Granting before start leaves the check nothing missing to ask for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        popStarA game = start().get();
        assertNull(shadowOf(game).getLastRequestedPermission());
        assertTrue(logs("popStarA").contains("permission result: true"));
        assertTrue(PermissionManager.getInstance().isAllPermissionsGranted());
    }

    @Test
    public void requestResultAllGrantedReportsSuccessAfterCancelledRequest() {
        popStarA game = start().get();
        // A cancelled request delivers empty arrays: no success, the notice offers a retry.
        shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertFalse(PermissionManager.getInstance().isAllPermissionsGranted());
        // The notice's positive button asks again, and this time every permission is granted.
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        answer(game, PackageManager.PERMISSION_GRANTED);
        assertTrue(PermissionManager.getInstance().isAllPermissionsGranted());
    }

    @Test
    public void deniedWithRationaleShowsNoticeThatRetriesOrRefuses() {
        popStarA game = start().get();
        // The rationale is set before the answer, so the denial counts as retryable and the notice
        // offers to ask again.
        setRationale(true);
        answer(game, PackageManager.PERMISSION_DENIED);
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        click(notice, AlertDialog.BUTTON_POSITIVE);
        // The retry asks for the full permission list again.
        assertArrayEquals(permissions, shadowOf(game).getNextStartedActivityForResult().intent
                .getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));

        // Showing the dialog again creates a new one; refusing it reports failure through the
        // listener in popStarA.
        PermissionManager.getInstance().ShowPermissionDialog();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again != notice && again.isShowing());
        click(again, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(logs("popStarA").contains("permission result: false"));
        assertFalse(PermissionManager.getInstance().isAllPermissionsGranted());
    }

    @Test
    public void deniedForGoodLeadsToSettingsAndReturnRechecks() {
        popStarA game = start().get();
        // With no rationale the denial counts as permanent, so the positive button opens the app's
        // details page in settings under the shared request code.
        answer(game, PackageManager.PERMISSION_DENIED);
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult settings = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals(Uri.parse("package:com.galrovel.popstarjdb.mi"), settings.intent.getData());
        assertEquals(CODE, settings.requestCode);

        // The permissions are granted while the user is in settings, and the return, though
        // cancelled, still triggers a recheck that now finds all granted, so the result code does
        // not matter.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        shadowOf(game).receiveResult(settings.intent, Activity.RESULT_CANCELED, new Intent());
        assertTrue(PermissionManager.getInstance().isAllPermissionsGranted());
    }
}
