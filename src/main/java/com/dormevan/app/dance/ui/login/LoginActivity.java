/*
 * Shows the login screen in Compose, in landscape, with the screen kept on and the system bars
 * hidden. Success is reported to the caller as RESULT_OK. onCreate finishes at once when channel
 * config or UserManager disables login, leaving the default cancelled result. Cancel only
 * finishes, while completion sets RESULT_OK first. Callers use start, which adds the new-task flag
 * outside an Activity, or intent, which attaches a non-blank reason for the login content.
 */
package com.dormevan.app.dance.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.activity.ComponentActivity;

import com.dormevan.app.dance.channel.ChannelConfig;
import com.dormevan.app.dance.network.UserManager;
import com.dormevan.app.dance.ui.login.screen.LoginHostKt;

import androidx.compose.ui.platform.ComposeView;
import androidx.compose.ui.platform.ViewCompositionStrategy;

import kotlin.Unit;

public class LoginActivity extends ComponentActivity {
    public static final String EXTRA_FROM = "from";
    public static final String EXTRA_REASON = "reason";

    /**
     * startActivity needs FLAG_ACTIVITY_NEW_TASK when the context is not an Activity, such as an
     * application context.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Returns the intent instead of starting it, so the caller can launch it for a result. A null
     * or blank reason is left out, so onCreate then reads null for EXTRA_REASON.
     */
    public static Intent intent(Context context, String reason) {
        Intent target = new Intent(context, LoginActivity.class);
        if (reason != null && !reason.trim().isEmpty()) {
            target.putExtra(EXTRA_REASON, reason);
        }
        return target;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If either switch is off, the activity ends before any window setup, and the result stays
        // RESULT_CANCELED.
        if (!ChannelConfig.INSTANCE.getEnableLogin() || !UserManager.LOGIN_ENABLED) {
            finish();
            return;
        }
        lockLandscapeSafely();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        hideSystemUI();

        ComposeView root = new ComposeView(this);
        root.setViewCompositionStrategy(ViewCompositionStrategy.Companion.getDefault());
        LoginHostKt.setupLoginContent(
                root,
                getIntent().getStringExtra(EXTRA_REASON),
                this::cancelLogin,
                this::completeLogin);
        setContentView(root);
    }

    private void lockLandscapeSafely() {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            // No orientation lock on Android 8.0.
            return;
        }
        // Every API level other than 8.0 gets a fixed landscape orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    private Unit cancelLogin() {
        finish();
        return null;
    }

    private Unit completeLogin() {
        // The result is set before finish so the caller receives RESULT_OK.
        setResult(RESULT_OK);
        finish();
        return null;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Re-applies the immersive flags whenever focus returns, since the bars can reappear
            // while focus is away.
            hideSystemUI();
        }
    }

    /**
     * The same sticky immersive flags as the main screen, which hide the status and navigation
     * bars.
     */
    private void hideSystemUI() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }
}
