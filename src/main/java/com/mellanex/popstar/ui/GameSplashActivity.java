/*
 * Shows a full-screen splash for 2000 ms, then either goes straight to the game or first shows the
 * privacy dialog. A boolean in private preferences records that the user agreed. While it is
 * unset, the dialog appears on every launch. Agreeing stores the flag and opens the game, and
 * refusing ends the process.
 */
package com.mellanex.popstar.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.mellanex.popstar.popStarA;
import com.galrovel.popstarjdb.mi.R;

public class GameSplashActivity extends Activity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView, which comes further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 隐藏顶部信号栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, //全屏
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 内容延伸到刘海区域
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // The cutout-mode field exists only from API 28, hence the version check around this
            // block.
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        setContentView(R.layout.galrovel_game_splash);
        // The no-argument Handler binds to the looper of the thread running onCreate, so
        // afterShowSplash runs on the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                afterShowSplash();
            }
        }, 2000);
    }

    private void afterShowSplash() {
        // The stored flag defaults to false, so a first launch, or one with no stored agreement,
        // shows the dialog.
        if (!getPrivatePolicyIsPop()) {
            PrivacyDialogBuilder.showPrivacyDialog(GameSplashActivity.this, new GalrovelPrivacyPolicyCallback() {
                @Override
                public void userAgreesToPrivacyPolicy() {
					setPrivatePolicyIsPop(true);
                    intoGame();
                }

                @Override
                public void userDisagreesWithPrivacyPolicy() {
					// Finishing the activity and then killing its own process ends the app without
					// reaching the game.
					GameSplashActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							finish();
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					});
                }

                @Override
                public void privacyPolicyShown()  {

                }
            });
        }else {
            intoGame();
        }
    }

    private void intoGame() {
        // Finishing the splash removes it from the back stack, so leaving the game does not return
        // here.
        startActivity(new Intent(GameSplashActivity.this, popStarA.class));
        GameSplashActivity.this.finish();
    }

	/**
	 * Agreement is kept in file PrivatePolicy under key PrivatePolicyIsPopVer2, and the getter
	 * must use the same pair. commit writes synchronously, so the flag is stored before intoGame
	 * runs.
	 */
	public void setPrivatePolicyIsPop(boolean isAgree){
        String privatePolicyProfile = "PrivatePolicy";
        String key = "PrivatePolicyIsPopVer2";
        SharedPreferences.Editor editor = this.getSharedPreferences(privatePolicyProfile, MODE_PRIVATE).edit();
        editor.putBoolean(key, isAgree);
        editor.commit();
    }

    public boolean getPrivatePolicyIsPop(){
        String privatePolicyProfile = "PrivatePolicy";
        String key = "PrivatePolicyIsPopVer2";
        SharedPreferences settings = this.getSharedPreferences(privatePolicyProfile, Context.MODE_PRIVATE);
        return settings.getBoolean(key, false);
    }
}
