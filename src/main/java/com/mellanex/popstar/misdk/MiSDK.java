/*
 * Wraps the MiCommplatform game SDK in static methods for startup, login and single-item
 * purchases. initOnApp registers the app id and key. initOnActivity reports user consent at once
 * and asks for permissions later. MiPay pays directly when an account is logged in; otherwise it
 * parks the product code and listener in static fields and starts Login, whose success callback
 * replays that payment once. The Random, the test-pay switch and the parked pair are static, so
 * every caller shares them.
 */
package com.mellanex.popstar.misdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnInitProcessListener;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.List;
import java.util.Random;

public class MiSDK {
    private final static String TAG = "MiSDK";

    private final static String APP_ID = "YOUR_APP_ID";
    private final static String APP_KEY = "YOUR_APP_KEY";

    /**
     * Created lazily by the first MiPay call; it supplies the two random digits appended to each
     * order id.
     */
    private static Random rnd;
    /**
     * When true, MiPay replaces every product code with one fixed code; it is false here, and
     * nothing in this class changes it.
     */
    private static boolean isUseTestPay = false;
    /**
     * Product code of a payment that is waiting for login; MiPay sets it together with
     * sPayListener, and Login clears both after replaying them.
     */
    private static String sChargeIdForLogin;
    private static PayResultListener sPayListener;

    /**
     * Callback for a purchase result; onFailed receives the SDK result code unchanged.
     */
    public interface PayResultListener {
        void onSuccess(String result);
        void onFailed(int code, String result);
    }

    public static void onActivityDestroy(Activity activity) {
    }

    public static void onTerminate(Application app) {
    }

    public static void initOnApp(Context ctx) {
        MiAppInfo appInfo = new MiAppInfo();
        appInfo.setAppId(APP_ID);
        appInfo.setAppKey(APP_KEY);
        MiCommplatform.Init(ctx, appInfo, new OnInitProcessListener() {
            @Override
            public void finishInitProcess(List<String> errInfoList, int responseCode) {
                log("Init success");
            }

            @Override
            public void onMiSplashEnd() {
                log("onMiSplashEnd");
            }
        });
    }

    public static void initOnActivity(final Activity act) {
        // The permission request is deferred: a background thread sleeps 2000 ms and then posts
        // the request to the activity's UI thread. If the sleep is interrupted, the stack trace is
        // printed and the request is posted at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MiCommplatform.getInstance().requestPermission(act);
                    }
                });
            }
        }).start();

        // Runs immediately on the caller's thread, so consent is reported before the delayed
        // permission request.
        MiCommplatform.getInstance().onUserAgreed(act);
    }

    public static void MiPay(Activity activity, String chargeId, final PayResultListener listener) {
        if (rnd == null) {
            rnd = new Random();
        }
        if (isUseTestPay) {
            chargeId = "ceshi.1_";
        }

        // A null account means nobody is logged in yet, which sends the call down the login path.
        MiAccountInfo account = MiCommplatform.getInstance().getMiAccountInfo();
        if (account == null) {
            Toast.makeText(activity, "支付前请先登录！", Toast.LENGTH_SHORT).show();

            // Only one payment can wait; a second call made before login finishes overwrites the
            // code and listener stored by the first.
            sChargeIdForLogin = chargeId;
            sPayListener = listener;
            Login(activity);
            return;
        }

        // The leading empty string turns every + into a string join, not an addition: millis
        // 1234567890123 with digits 4 and 7 gives "123456789012347".
        String orderId = "" + System.currentTimeMillis() + rnd.nextInt(10) + rnd.nextInt(10);

        final MiBuyInfo miBuyInfo = new MiBuyInfo();
        miBuyInfo.setCpOrderId(orderId);
        miBuyInfo.setProductCode(chargeId);
        miBuyInfo.setCount(1);//<product count>, +int

        MiCommplatform.getInstance().miUniPay(activity, miBuyInfo, new OnPayProcessListener() {
            @Override
            public void finishPayProcess(int resultcode) {
                log("miUnPay resule:" + resultcode);

                // Code 0 reports success and -18004 reports onFailed with a cancel text. -18006
                // calls no listener at all, and every other code reports onFailed with a failure
                // text.
                switch (resultcode) {
                    case 0:
                        if (listener != null) {
                            listener.onSuccess("支付成功");
                        }
                        break;
                    case -18004:
                        if (listener != null) {
                            listener.onFailed(resultcode, "取消支付");
                        }
                        break;
                    case -18006:
                        break;
                    default:
                        if (listener != null) {
                            listener.onFailed(resultcode, "支付失败");
                        }
                        break;
                }
            }
        });
    }

    public static void Login(final Activity act) {
        OnLoginProcessListener loginListener = new OnLoginProcessListener() {
            @Override
            public void finishLoginProcess(int code, MiAccountInfo userInfo) {
                // Only code 0 replays the stored payment. The stored pair is cleared after the
                // replay, so it is paid once.
                if (code == 0) {
                    //重新尝试支付
                    if (sChargeIdForLogin != null && sPayListener != null) {
                        MiPay(act, sChargeIdForLogin, sPayListener);
                        sChargeIdForLogin = null;
                        sPayListener = null;
                    }
                }
            }
        };

        // Login can also be called with no parked payment; a successful login then replays
        // nothing.
        MiCommplatform.getInstance().miLogin(act, loginListener);
    }


    private static void log(String str) {
        Log.i(TAG, str);
    }

}
