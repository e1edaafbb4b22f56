/*
 * The game's activity first sets MiSDK up for itself and then starts the permission check through
 * the shared PermissionManager, which reports back through the listener given to init. Permission
 * and activity results reach this activity and are passed unchanged to that manager so its pending
 * request can finish. On destruction MiSDK is told before the activity's own teardown runs.
 */
package com.mellanex.popstar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.mellanex.popstar.misdk.MiSDK;
import com.mellanex.popstar.ui.PermissionManager;

/**
 * The game's activity. The game's scenes are not part of this project.
 */
public class popStarA extends Activity {
    private final static String TAG = "popStarA";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MiSDK.initOnActivity(this);
        // init comes before the check so the manager has the activity and a listener to report to;
        // here the result is only logged.
        PermissionManager.getInstance().init(this, new PermissionManager.PermissionResultListener() {
            @Override
            public void onResult(boolean isSuccess) {
                Log.i(TAG, "permission result: " + isSuccess);
            }
        });
        PermissionManager.getInstance().CheckAppPermission(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from a screen the manager started lands here, so it is handed on for the
        // manager to recheck.
        PermissionManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        MiSDK.onActivityDestroy(this);
        super.onDestroy();
    }
}
