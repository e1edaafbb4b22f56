/*
 * Runs the runtime permission flow for one activity through a lazily created shared instance. init
 * must run first: it stores the activity and result listener and builds the PermissionNotice,
 * whose actions open app settings, report refusal or retry. CheckAppPermission reads the current
 * grants and, when forced, requests the missing ones. The host activity must forward
 * onRequestPermissionsResult and onActivityResult here so the answer and the return from settings
 * are handled. Success is reported once all necessary permissions are held. A denial shows the
 * notice, or its settings variant when a denial came without a rationale.
 */
package com.mellanex.popstar.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionManager {
    private final static String TAG = "PermissionManager";

    private static PermissionManager sInstance;
    /**
     * Set only to true in this class; nothing clears it once success has been reported.
     */
    private boolean isAllPermissionsHadGranted = false;
    private PermissionNotice mNotice;


    /**
     * Both codes are 20191111, but they do not clash: one goes to requestPermissions and the other
     * to startActivityForResult, and their results arrive through separate callbacks.
     */
    private final int PermissionRequestCode = 20191111;
    private final int ActivityResultRequestCode = 20191111;
    private PermissionResultListener mListener = null;
    private Activity mActivity = null;

    public interface PermissionResultListener {
        void onResult(boolean isSuccess);
    }

    /**
     * These permissions are checked and requested, while getAppNecessaryPermissions decides
     * success; both hold the same four entries here.
     */
    public String[] getAppPermissions() {
        return new String[]{
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION
        };
    }

    public String[] getAppNecessaryPermissions() {
        return new String[]{
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION
        };
    }

    /**
     * When a necessary permission is still missing, nothing is reported here, so without a forced
     * request the listener is not called at all.
     */
    public void onCheckPermissionFinished(List<String> grantedPermissions) {
        if (isGrantedAllPermissions(getAppNecessaryPermissions(), grantedPermissions)) {
            isAllPermissionsHadGranted = true;
            if (mListener != null) {
                mListener.onResult(true);
            }
        }
    }

    public void onRequestPermissionsFinished(List<String> grantedPermissions, Map<String, Boolean> deniedPermissions) {
        Log.i(TAG, "onRequestPermissionsFinished: grantedPermissions:" + grantedPermissions.size() + " deniedPermissions:" + deniedPermissions.size());
        String[] permissions = getAppNecessaryPermissions();

        boolean anyDenied = false;
        boolean anyPermanentlyDenied = false;
        // Example: READ_PHONE_STATE denied with rationale true sets only anyDenied, so show()
        // offers a retry; with rationale false, anyPermanentlyDenied also becomes true and
        // showSetting() points to the app settings.
        for (int i = 0; i < permissions.length; i++) {
            if (deniedPermissions.containsKey(permissions[i])) {
                anyDenied = true;
                if (!deniedPermissions.get(permissions[i]))
                    anyPermanentlyDenied = true;
            }
        }

        // Only necessary permissions count. The outcome is success when none of them is denied and
        // all were granted; a cancelled request grants none, so the notice offers a retry.
        if (anyDenied || !isGrantedAllPermissions(permissions, grantedPermissions)) {
            if(anyPermanentlyDenied)
                mNotice.showSetting();
            else
                mNotice.show();
        } else {
            isAllPermissionsHadGranted = true;
            if (mListener != null) {
                mListener.onResult(true);
            }
        }
    }

    /**
     * Posts to the UI thread, so it may be called from any thread; it does nothing before init.
     */
    public void ShowPermissionDialog() {

        if(mActivity != null && mNotice != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mNotice.show();
                }
            });
        }
    }

    public boolean isAllPermissionsGranted() {
        return isAllPermissionsHadGranted;
    }

    public PermissionManager() {
    }

    /**
     * Returns the single shared instance, creating it on the first call; init must still configure
     * it before use.
     */
    public static PermissionManager getInstance() {
        if (sInstance == null) {
            sInstance = new PermissionManager();
        }
        return sInstance;
    }

    /**
     * Calling init again replaces the activity, listener and notice, so later callbacks go to the
     * newest ones.
     */
    public void init(Activity act, PermissionResultListener listener) {
        mActivity = act;
        mListener = listener;
        mNotice = new PermissionNotice(mActivity, new PermissionNoticeListener() {
            @Override
            public void onSetting() {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", mActivity.getPackageName(), null);
                intent.setData(uri);
                // Started for a result so that returning from settings reaches onActivityResult,
                // which checks the permissions again.
                mActivity.startActivityForResult(intent, ActivityResultRequestCode);
            }

            @Override
            public void onRefused() {
                if (mListener != null) {
                    mListener.onResult(false);
                }
            }

            @Override
            public void onAllowed() {
                // Retries with force, so any permission still missing is requested again.
                CheckAppPermission(true);
            }
        });
    }

    public void CheckAppPermission(boolean isForceGetAppPermission) {

        // Check if need process permission
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            isAllPermissionsHadGranted = true;
            if (mListener != null) {
                mListener.onResult(true);
            }
            return;
        }

        Log.i(TAG, "CheckAppPermission: " + android.os.Build.VERSION.SDK_INT);


        // Do permission check
        String[] permissions = getAppPermissions();
        if (permissions == null) {
            return;
        }

        List<String> grantedPermissions = new ArrayList<>();
        List<String> deniedPermissions = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (mActivity.checkSelfPermission(permissions[i]) == PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "CheckAppPermission: " + permissions[i] + " Granted!");
                grantedPermissions.add(permissions[i]);
            } else {
                Log.w(TAG, "CheckAppPermission: " + permissions[i] + " Denied!");
                deniedPermissions.add(permissions[i]);
            }
        }

        // Process the result
        onCheckPermissionFinished(grantedPermissions);

        // Request if need
        if (isForceGetAppPermission) {
            // Whenever any permission is missing, the whole array is requested, including those
            // already granted; the answer comes back through onRequestPermissionsResult. When all
            // are granted, success has already been reported and no request is made.
            if (grantedPermissions.size() < permissions.length) {
                mActivity.requestPermissions(permissions, PermissionRequestCode);
            }
        }
    }

    // Don't modify this function if you know no much about the Android Permission
    // You can only modify onRequestPermissionsFinished
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results carrying other request codes are ignored here.
        if (requestCode != PermissionRequestCode) {
            return;
        }

        List<String> grantedPermissions = new ArrayList<>();
        Map<String, Boolean> deniedPermissions = new HashMap<>();
        // permissions and grantResults are parallel arrays. An interrupted request can deliver
        // both empty; that is no success, as nothing is then granted.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                grantedPermissions.add(permissions[i]);
                Log.i(TAG, "Permissions " + permissions[i] + " Granted!!");
            } else {
                // A false value after a denial is treated by onRequestPermissionsFinished as a
                // denial that can no longer be asked for.
                boolean showMesage = mActivity.shouldShowRequestPermissionRationale(permissions[i]);
                deniedPermissions.put(permissions[i], showMesage);
                Log.w(TAG, "Permissions " + permissions[i]
                        + " Denied!!!  | shouldShow="
                        + showMesage);
            }
        }

        // Process the result
        onRequestPermissionsFinished(grantedPermissions, deniedPermissions);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code is accepted, since only the current grants matter; the forced check
        // requests again whatever is still missing.
        if (requestCode == ActivityResultRequestCode) {
            CheckAppPermission(true);
        }
    }

    /**
     * Order and extra entries in the granted list do not matter, and an empty needPermissions
     * array yields true.
     */
    public static boolean isGrantedAllPermissions(String[] needPermissions, List<String> haveGrantedPermissions) {
        if (haveGrantedPermissions.containsAll(Arrays.asList(needPermissions))) {
            return true;
        } else {
            return false;
        }
    }
}
