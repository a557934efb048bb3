/*
 * Hosts the main Compose screen and routes launch intents, hardware keys and back presses into
 * MainViewModel, with MusicViewModel taking playback requests that come from intents. onCreate
 * turns on immersive mode, gets the view models and builds the Compose root. It then shows a
 * crash-recovery toast if one is pending and handles the launch intent only on a fresh start.
 * onNewIntent handles later intents the same way, and onResume offers updates again each time.
 * Back presses close the topmost open layer first, and exit only on two presses within two
 * seconds.
 */
package com.dormevan.app.dance.ui;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.dormevan.app.dance.crash.CrashRecovery;
import com.dormevan.app.dance.feedback.FeedbackMode;
import com.dormevan.app.dance.intent.ExternalLaunchIntentParser;
import com.dormevan.app.dance.intent.ExternalLaunchTarget;
import com.dormevan.app.dance.intent.ExternalVideoLauncher;
import com.dormevan.app.dance.model.kt.MusicResourceInfo;
import com.dormevan.app.dance.ui.main.MainHostKt;
import com.dormevan.app.dance.ui.main.MainViewModel;
import com.dormevan.app.dance.ui.music.MusicViewModel;
import com.dormevan.app.dance.ui.playlist.screen.PlaylistViewModel;
import com.dormevan.app.dance.update.UpdateDialogPresenter;
import com.dormevan.app.dance.update.UpdateInstallCoordinator;

import androidx.compose.ui.platform.ComposeView;
import androidx.compose.ui.platform.ViewCompositionStrategy;

import kotlin.Unit;

public class MainActivity extends ComponentActivity {
    /**
     * An intent extra holding a music title. When it is non-blank, it takes priority over any
     * other launch target and starts title-matched playback.
     */
    public static final String EXTRA_LAUNCH_MUSIC_TITLE = "launch_music_title";

    private MainViewModel viewModel;
    private PlaylistViewModel playlistViewModel;
    /**
     * Wall-clock time of the last back press that showed the exit hint. It starts at zero, so the
     * first press always shows the hint.
     */
    private long lastBackPressedTime = 0;
    /**
     * Window for the second back press, in milliseconds. Presses at 10000 and 11500 give 1500,
     * which is under 2000, so the app exits. Presses at 10000 and 12500 give 2500, so the second
     * press only re-arms the hint.
     */
    private static final long EXIT_INTERVAL = 2000;

    private final ExternalVideoLauncher externalVideoLauncher = new ExternalVideoLauncher();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideSystemUI();

        viewModel = new ViewModelProvider(this).get(MainViewModel.class);
        playlistViewModel = new ViewModelProvider(this).get(PlaylistViewModel.class);

        ComposeView root = new ComposeView(this);
        root.setBackgroundColor(0xFFF0EDE8);
        root.setViewCompositionStrategy(ViewCompositionStrategy.Companion.getDefault());
        // The close callback finishes this activity, so the Compose UI can end the activity
        // itself.
        MainHostKt.setupMainContent(root, this, this, this::closeActivity);

        setContentView(root);
        noticeCrashRecoveryIfAny();
        // savedInstanceState is non-null after recreation, when the intent was already handled.
        // Skipping it then prevents the same play or search from running twice.
        if (savedInstanceState == null) {
            handleExternalLaunch(getIntent());
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent() calls return this newest intent rather than the
        // original launch intent.
        setIntent(intent);
        handleExternalLaunch(intent);
    }

    /**
     * Builds a large-text, padded, rounded panel for the custom toast. Sizes are in dp times
     * display density, so at density 2.0 the padding is 72 by 48 pixels and the corner radius is
     * 40.
     */
    private View buildElderlyNoticeView(String text) {
        float density = getResources().getDisplayMetrics().density;
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
        view.setTextColor(0xFFFFFFFF);
        view.setGravity(Gravity.CENTER);
        int horizontal = (int) (36 * density);
        int vertical = (int) (24 * density);
        view.setPadding(horizontal, vertical, horizontal, vertical);

        GradientDrawable background = new GradientDrawable();
        background.setColor(0xFF3C5670);
        background.setCornerRadius(20 * density);
        view.setBackground(background);
        return view;
    }

    /**
     * A long custom toast is shown only when CrashRecovery.consumeRecoveryNotice returns true for
     * this context.
     */
    private void noticeCrashRecoveryIfAny() {
        if (!CrashRecovery.consumeRecoveryNotice(this)) {
            return;
        }
        Toast toast = new Toast(this);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(buildElderlyNoticeView("刚才卡了一下，已经帮您回到首页"));
        toast.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the update dialog and any pending install are checked again
        // each time the user comes back to this screen.
        UpdateDialogPresenter.show(this);
        UpdateInstallCoordinator.resumePendingInstall(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Re-applies the immersive flags each time the window regains focus, to hide the system
        // bars again.
        if (hasFocus) {
            hideSystemUI();
        }
    }

    /**
     * Sticky immersive mode hides the status and navigation bars and lays content out behind them.
     * A swipe then reveals the bars only for a short time.
     */
    private void hideSystemUI() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * Checks layers in a fixed order: action sheet, version announcement, profile sheet, playlist
     * overlay, any other overlay, dispatcher callbacks, then the primary home. Each handled case
     * returns, so one press closes one layer.
     */
    @Override
    public void onBackPressed() {
        if (viewModel != null && viewModel.hasVideoActionSheet()) {
            viewModel.dismissVideoActionSheet();
            return;
        }

        if (viewModel != null && viewModel.hasVersionAnnouncement()) {
            viewModel.dismissVersionAnnouncement();
            return;
        }

        if (viewModel != null && viewModel.hasProfileSheet()) {
            viewModel.dismissProfileSheet();
            return;
        }

        if (viewModel != null && viewModel.hasPlaylistOverlay()) {
            // Closes the playlist detail state along with the overlay, so both reset on the same
            // press.
            if (playlistViewModel != null) {
                playlistViewModel.closeDetail();
            }
            viewModel.closeOverlay();
            return;
        }

        if (viewModel != null && viewModel.hasOverlay()) {
            viewModel.closeOverlay();
            return;
        }

        // Callbacks registered on the dispatcher get the press only after all the view-model
        // layers above have been checked.
        if (getOnBackPressedDispatcher().hasEnabledCallbacks()) {
            getOnBackPressedDispatcher().onBackPressed();
            return;
        }

        // backToPrimaryHome returns true when it handled the press by going to the primary home.
        if (viewModel != null && viewModel.backToPrimaryHome()) {
            return;
        }

        // Reached only when no layer took the press.
        long now = System.currentTimeMillis();
        if (now - lastBackPressedTime < EXIT_INTERVAL) {
            super.onBackPressed();
        } else {
            lastBackPressedTime = now;
            Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Keys are handled only once the view model exists. Page up and page down step one tab left or
     * right, F5 opens search, and Escape acts as back. Any other key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (viewModel != null) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_PAGE_UP:
                    viewModel.switchTab(-1);
                    return true;
                case KeyEvent.KEYCODE_PAGE_DOWN:
                    viewModel.switchTab(1);
                    return true;
                case KeyEvent.KEYCODE_F5:
                    viewModel.openSearch();
                    return true;
                case KeyEvent.KEYCODE_ESCAPE:
                    onBackPressed();
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void openSearch() {
        // Opens search with an empty query.
        openSearch("");
    }

    /**
     * Like the other public open methods, this does nothing if viewModel has not been set.
     */
    public void openSearch(String query) {
        if (viewModel != null) {
            viewModel.openSearch(query);
        }
    }

    public void openFeedback() {
        if (viewModel != null) {
            // Always opens the product feedback mode with the same fixed arguments.
            viewModel.openFeedback(FeedbackMode.PRODUCT, "", "other", "my");
        }
    }

    public void openProfileSheet() {
        if (viewModel != null) {
            viewModel.openProfileSheet();
        }
    }

    public void openPlaylists(String playlistId) {
        if (viewModel != null) {
            viewModel.openPlaylists(playlistId);
        }
    }

    public void openVersionAnnouncement() {
        if (viewModel != null) {
            viewModel.openVersionAnnouncement();
        }
    }

    public void openFavorites() {
        if (viewModel != null) {
            viewModel.openFavorites();
        }
    }

    public void openHistory() {
        if (viewModel != null) {
            viewModel.openHistory();
        }
    }

    public void openDownloads() {
        if (viewModel != null) {
            viewModel.openDownloads();
        }
    }

    public void openAnnouncements() {
        if (viewModel != null) {
            viewModel.openAnnouncements();
        }
    }

    /**
     * A non-blank music title extra wins, and the intent is then not parsed. Otherwise a Play
     * target is passed to the external launcher, which plays through playResource. A Search target
     * opens search with its keyword, and any other target is ignored.
     */
    private void handleExternalLaunch(Intent intent) {
        if (intent == null) {
            return;
        }
        String musicTitle = intent.getStringExtra(EXTRA_LAUNCH_MUSIC_TITLE);
        if (musicTitle != null && !musicTitle.trim().isEmpty()) {
            new ViewModelProvider(this)
                    .get(MusicViewModel.class)
                    .playMatchingTitle(musicTitle, () -> {
                        showNotFoundToast(musicTitle);
                        return null;
                    });
            return;
        }
        ExternalLaunchTarget target = ExternalLaunchIntentParser.INSTANCE.parse(intent);
        if (target instanceof ExternalLaunchTarget.Play) {
            String videoId = ((ExternalLaunchTarget.Play) target).getVideoId();
            externalVideoLauncher.launch(this, videoId, this::playResource, null, null);
        } else if (target instanceof ExternalLaunchTarget.Search) {
            String keyword = ((ExternalLaunchTarget.Search) target).getKeyword();
            if (viewModel != null) {
                viewModel.openSearch(keyword);
            }
        }
    }

    /**
     * ViewModelProvider gives back the MusicViewModel scoped to this activity. The method returns
     * null as Unit so it can be used as a Kotlin function reference.
     */
    private Unit playResource(MusicResourceInfo info) {
        new ViewModelProvider(this).get(MusicViewModel.class).play(info);
        return null;
    }

    /**
     * Handed to the Compose host as its close callback.
     */
    private Unit closeActivity() {
        finish();
        return null;
    }

    private void showNotFoundToast(String musicTitle) {
        Toast.makeText(this, "未找到《" + musicTitle + "》同款舞曲", Toast.LENGTH_SHORT).show();
    }
}
