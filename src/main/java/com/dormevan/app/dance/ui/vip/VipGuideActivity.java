/*
 * Hosts the Compose membership screen and decides whether it opens on the member center or the
 * purchase page. The static entry points put the choice, an optional coupon id and a per-launch
 * token into the intent, and onCreate reads them back. Compose callbacks reach finishActivity and
 * launchLogin through VipGuideInvoker, and the login result goes back to the view model. A
 * repeated launch reaches onNewIntent, which recreates the activity so the new extras pass through
 * onCreate again.
 */
package com.dormevan.app.dance.ui.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.ViewModelProvider;

import com.dormevan.app.dance.channel.ChannelConfig;
import com.dormevan.app.dance.network.UserManager;
import com.dormevan.app.dance.ui.login.LoginActivity;
import com.dormevan.app.dance.ui.vip.screen.VipGuideHostKt;
import com.dormevan.app.dance.ui.vip.screen.VipGuideViewModel;

import androidx.compose.ui.platform.ViewCompositionStrategy;
import androidx.compose.ui.platform.ComposeView;

import kotlin.Unit;

/**
 * 会员引导页（Compose）。
 */
public class VipGuideActivity extends ComponentActivity {
    public static final String EXTRA_COUPON_ID = "extra_coupon_id";
    /** 每次入口点击唯一 */
    private static final String EXTRA_ENTRY_TOKEN = "entry_token";
    /** true=本次入口必须进入会员购买页 */
    private static final String EXTRA_EXPLICIT_PURCHASE = "explicit_purchase";
    /** true=进入会员中心，false=进入购买页 */
    private static final String EXTRA_START_IN_MEMBER_CENTER = "start_in_member_center";
    /**
     * Set in onCreate only after the channel check passes, so it stays null when VIP is disabled;
     * the result callback checks for that.
     */
    private VipGuideViewModel viewModel;
    /**
     * Registered as a field initializer so that registration happens before the activity starts,
     * as the result API requires.
     */
    private final ActivityResultLauncher<Intent> loginLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        // Only RESULT_OK counts as a successful login; a cancel or any other code
                        // is reported as false.
                        if (viewModel != null) viewModel.onLoginResult(result.getResultCode() == RESULT_OK);
                    });

    /**
     * 关闭页面（Compose 层回调）
     */
    public static Unit finishActivity(VipGuideActivity activity) {
        activity.finish();
        return null;
    }

    /**
     * 打开登录页，结果回传给 ViewModel（Compose 层回调）
     */
    public static Unit launchLogin(VipGuideActivity activity) {
        // Assumes viewModel is set, which holds because the Compose callbacks only exist after
        // onCreate has built the content.
        activity.loginLauncher.launch(LoginActivity.intent(activity, activity.viewModel.pendingLoginReason()));
        return null;
    }

    public static void startPurchase(android.app.Activity activity) {
        startPurchase(activity, null);
    }

    public static void startPurchase(android.app.Activity activity, String preferredCouponId) {
        // A purchase launch sets explicitPurchase=true, which onCreate ranks above every
        // member-center hint.
        launch(activity, false, true, preferredCouponId);
    }

    private static void launch(android.app.Activity activity, boolean startInMemberCenter, boolean explicitPurchase, String preferredCouponId) {
        activity.startActivity(
                new Intent(activity, VipGuideActivity.class)
                        .putExtra(EXTRA_START_IN_MEMBER_CENTER, startInMemberCenter)
                        .putExtra(EXTRA_EXPLICIT_PURCHASE, explicitPurchase)
                        .putExtra(EXTRA_COUPON_ID, preferredCouponId)
                        .putExtra(EXTRA_ENTRY_TOKEN, SystemClock.elapsedRealtimeNanos())
                        .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        );
    }

    /**
     * 根据会员状态智能进入
     */
    public static void start(android.app.Activity activity) {
        VipEntryTarget target = VipEntryPolicyKt.resolveVipEntryTarget(
                UserManager.getInstance().isVip()
        );
        // Only start() lets the current VIP status pick the target; purchase and member-center
        // launches fix it.
        launch(activity, target == VipEntryTarget.MEMBER_CENTER, false, null);
    }

    /**
     * 直接进入会员中心（无论是否会员）
     */
    public static void startMemberCenter(android.app.Activity activity) {
        launch(activity, true, false, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A disabled channel finishes before the view model or content are created.
        if (!com.dormevan.app.dance.channel.ChannelConfig.INSTANCE.getEnableVip()) {
            Toast.makeText(this, "该功能未启用", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        ComposeView composeView = new ComposeView(this);
        viewModel = new ViewModelProvider(this).get(VipGuideViewModel.class);
        // Precedence: an explicit purchase forces the purchase page; otherwise the extra is used
        // if present; otherwise the live VIP status decides. For example, a VIP user opened
        // without extras lands in the member center.
        boolean explicitPurchase = getIntent().getBooleanExtra(EXTRA_EXPLICIT_PURCHASE, false);
        // 显式购买入口优先进入会员购买页。
        boolean startInMemberCenter = explicitPurchase
                ? false
                : (getIntent().hasExtra(EXTRA_START_IN_MEMBER_CENTER)
                        ? getIntent().getBooleanExtra(EXTRA_START_IN_MEMBER_CENTER, false)
                        : UserManager.getInstance().isVip());
        // 0 when the intent carries no token.
        long entryToken = getIntent().getLongExtra(EXTRA_ENTRY_TOKEN, 0L);
        String couponIdFromIntent = getIntent().getStringExtra(EXTRA_COUPON_ID);
        // Null or whitespace-only coupon ids are ignored.
        if (couponIdFromIntent != null && !couponIdFromIntent.trim().isEmpty()) {
            viewModel.consumeFatefulCouponIdFromIntent(couponIdFromIntent);
        }
        composeView.setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed.INSTANCE
        );
        // Invoker mode 0 closes the page and mode 1 opens login.
        VipGuideHostKt.setupMembershipContent(composeView, new VipGuideInvoker(this, 0), this,
                new VipGuideInvoker(this, 1), startInMemberCenter, entryToken, explicitPurchase);
        setContentView(composeView);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come before recreate, or the recreated onCreate would read the old
        // extras; the ViewModelProvider-scoped view model is kept across recreate.
        setIntent(intent);
        recreate();
    }
}
