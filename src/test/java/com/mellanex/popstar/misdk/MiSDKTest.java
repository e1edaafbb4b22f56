/*
 * Drives MiSDK's login and payment against MiCommplatform, which posts its callbacks to the main
 * looper, so each test idles the looper before checking. Orders are read back from
 * MiCommplatform's log, and outcomes from a listener that records either the success text or the
 * code plus text. The tests cover paying after login, how pay codes map to the listener, paying
 * without login, and a failed login. Paying without login must log in first and pay the remembered
 * product once. A failed login must pay nothing.
 */
package com.mellanex.popstar.misdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MiSDKTest {
    private Activity activity;
    private final List<String> results = new ArrayList<>();
    /**
     * Records each outcome as one string, so the list shows both the order and the count of
     * callbacks.
     */
    private final MiSDK.PayResultListener listener = new MiSDK.PayResultListener() {
        @Override
        public void onSuccess(String result) {
            results.add(result);
        }

        @Override
        public void onFailed(int code, String result) {
            results.add(code + " " + result);
        }
    };

    @Before
    public void setUp() {
        // Static state outlives a test in Robolectric's class loader.
        ReflectionHelpers.setStaticField(MiCommplatform.class, "sInstance", null);
        // MiSDK's remembered product and listener are cleared too, or a charge left pending by one
        // test could be paid in the next.
        ReflectionHelpers.setStaticField(MiSDK.class, "sChargeIdForLogin", null);
        ReflectionHelpers.setStaticField(MiSDK.class, "sPayListener", null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only miUniPay lines count as orders; Init and other lines under the same tag are ignored.
     */
    private static List<String> orders() {
        List<String> orders = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MiCommplatform")) {
            if (item.msg.startsWith("miUniPay")) {
                orders.add(item.msg);
            }
        }
        return orders;
    }

    @Test
    public void loginThenPayGoesStraightToPay() {
        MiSDK.Login(activity);
        idle();
        assertNotNull(MiCommplatform.getInstance().getMiAccountInfo());
        MiSDK.MiPay(activity, "gold.1", listener);
        idle();
        assertEquals(1, orders().size());
        // The order id must be all digits, and the count is one.
        assertTrue(orders().get(0).matches("miUniPay cpOrderId=\\d+ productCode=gold\\.1 count=1"));
        // With no pay code set the platform answers UNPAID, which reaches the listener as a
        // failure with that code.
        assertEquals("[" + MiCommplatform.UNPAID + " 支付失败]", results.toString());
    }

    @Test
    public void payResultCodesMapToListener() {
        MiSDK.Login(activity);
        // 0 is reported as success and -18004 as cancelled, while -18006 yields no callback at
        // all, so only two results appear.
        for (int code : new int[]{0, -18004, -18006}) {
            MiCommplatform.getInstance().setPayCode(code);
            MiSDK.MiPay(activity, "gold.1", listener);
            idle();
        }
        assertEquals("[支付成功, -18004 取消支付]", results.toString());
    }

    @Test
    public void payWithoutLoginLogsInAndPaysStoredChargeOnce() {
        MiSDK.MiPay(activity, "gold.2", listener);
        // The toast shows at once while login is still pending, so no order exists until the
        // looper runs.
        assertEquals("支付前请先登录！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, orders().size());
        idle();
        assertTrue(orders().get(0).contains("productCode=gold.2"));
        // A later explicit login must not pay the stored charge again, so there is still one order
        // and one result.
        MiSDK.Login(activity);
        idle();
        assertEquals(1, orders().size());
        assertEquals(1, results.size());
    }

    @Test
    public void failedLoginPaysNothing() {
        // A nonzero login code fails the login, after which neither an order nor a result may
        // appear.
        MiCommplatform.getInstance().setLoginCode(-1);
        MiSDK.MiPay(activity, "gold.3", listener);
        idle();
        assertEquals(0, orders().size());
        assertTrue(results.isEmpty());
    }
}
