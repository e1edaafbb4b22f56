/*
 * Checks that the test environment builds this application class and that its start reached the
 * SDK's Init with the configured app id and key. It also checks that onTerminate hands the
 * application to MiSDK.
 */
package com.mellanex.popstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mockStatic;

import android.app.Application;

import com.mellanex.popstar.misdk.MiSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PopStarApplicationTest {

    @Test
    public void startInitialisesSdkAndTerminationIsHandedOn() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof PopStarApplication);
        // Robolectric runs onCreate before the test body, so the first log under this tag is the
        // Init line.
        assertEquals("Init appId=YOUR_APP_ID appKey=YOUR_APP_KEY", ShadowLog.getLogsForTag("MiCommplatform").get(0).msg);
        // MiSDK is replaced only inside this block, so terminate is checked without running the
        // real SDK call.
        try (MockedStatic<MiSDK> sdk = mockStatic(MiSDK.class)) {
            app.onTerminate();
            sdk.verify(() -> MiSDK.onTerminate(app));
        }
    }
}
