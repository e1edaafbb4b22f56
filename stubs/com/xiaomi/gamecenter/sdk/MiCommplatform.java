// Stand-in for the Xiaomi game center SDK, a sign-in and billing service that no registry serves.
// It logs in at once and answers every payment unpaid; only a test's own call sets other codes.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.ArrayList;

public class MiCommplatform {
    private final static String TAG = "MiCommplatform";
    /** The billing stand-in's answer: not paid. */
    public final static int UNPAID = -1;

    private static MiCommplatform sInstance;
    private MiAccountInfo mAccount;
    private int mLoginCode = 0;
    private int mPayCode = UNPAID;

    public static MiCommplatform getInstance() {
        if (sInstance == null) {
            sInstance = new MiCommplatform();
        }
        return sInstance;
    }

    public static void Init(Context ctx, MiAppInfo appInfo, OnInitProcessListener listener) {
        Log.i(TAG, "Init appId=" + appInfo.getAppId() + " appKey=" + appInfo.getAppKey());
        listener.finishInitProcess(new ArrayList<String>(), 0);
    }

    public void onUserAgreed(Activity activity) {
        Log.i(TAG, "onUserAgreed");
    }

    public void requestPermission(Activity activity) {
        Log.i(TAG, "requestPermission");
    }

    public MiAccountInfo getMiAccountInfo() {
        return mAccount;
    }

    /** For tests: the code that the next logins answer. */
    public void setLoginCode(int code) {
        mLoginCode = code;
    }

    /** For tests: the code that the next payments answer. */
    public void setPayCode(int code) {
        mPayCode = code;
    }

    public void miLogin(Activity activity, final OnLoginProcessListener listener) {
        final int code = mLoginCode;
        if (code == 0) {
            mAccount = new MiAccountInfo();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.finishLoginProcess(code, code == 0 ? mAccount : null);
            }
        });
    }

    public void miUniPay(Activity activity, MiBuyInfo info, final OnPayProcessListener listener) {
        Log.i(TAG, "miUniPay cpOrderId=" + info.getCpOrderId() + " productCode=" + info.getProductCode()
                + " count=" + info.getCount());
        final int code = mPayCode;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.finishPayProcess(code);
            }
        });
    }
}
