/*
 * Runs the app's startup sequence when the process creates the Application: density override,
 * channel, font and image-loader setup, login-cache restore and database open, then background
 * identity, sync and update work that is skipped under local unit tests, then analytics setup and
 * a run of one-off startup events. It also installs long-lived listeners for activity starts and
 * stops, uncaught exceptions, process foreground and network changes. The static instance is set
 * first, so getInstance and getAppContext return this object for any code called later in
 * onCreate. The started-activity counter is shared by the stop listener and the crash handler.
 */
package com.dormevan.app.dance;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.dormevan.app.dance.analytics.Analytics;
import com.dormevan.app.dance.analytics.EventRegistry;
import com.dormevan.app.dance.db.DbHelper;
import com.dormevan.app.dance.identity.AnonymousIdentityRepository;
import com.dormevan.app.dance.identity.DeviceFingerprintCollector;
import com.dormevan.app.dance.identity.MsaOaidProvider;
import com.dormevan.app.dance.image.QiniuThumbnail;
import com.dormevan.app.dance.network.IdentityApiService;
import com.dormevan.app.dance.network.RetrofitClient;
import com.dormevan.app.dance.network.UserManager;
import com.dormevan.app.dance.network.UserSessionRefresher;
import com.dormevan.app.dance.sync.CloudSyncManager;
import com.dormevan.app.dance.sync.PlaylistSyncManager;
import com.dormevan.app.dance.ui.MainActivity;
import com.dormevan.app.dance.ui.compose.theme.FontSizeManager;
import com.dormevan.app.dance.update.UpdateChecker;
import com.dormevan.app.dance.update.UpdateDialogPresenter;
import com.dormevan.app.dance.update.UpdateInfo;
import com.dormevan.app.dance.update.UpdateInstallCoordinator;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import coil.ImageLoader;
import coil.Coil;

/**
 * Application 入口
 * - 初始化各 SDK
 * - 初始化设备指标埋点
 * - 初始化数据库
 */
public class App extends Application {

    private static final String TAG = "App";

    /**
     * 记录当前 started Activity 数量，用于判断是否所有 Activity 都已退到后台。
     * 0 表示全部退到后台。
     */
    private final AtomicInteger startedActivityCount = new AtomicInteger(0);

    /**
     * Set at the top of onCreate and never cleared; before that it is null, so getInstance returns
     * null and getAppContext throws a NullPointerException.
     */
    private static App sInstance;

    /**
     * Assigned in onCreate even when opening the database fails, so after startup getDbHelper
     * returns the helper rather than null.
     */
    private DbHelper dbHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any other step, so any code below that calls getInstance or
        // getAppContext sees this instance rather than null.
        sInstance = this;

        // ===== 第一步：覆盖密度（最优先，必须在所有 UI 加载之前）=====
        overrideDensity();

        Log.d(TAG, "Application onCreate");

        // 初始化渠道服务
        com.dormevan.app.dance.channel.ChannelServiceLocator.init(this);
        // 初始化字体大小
        FontSizeManager.INSTANCE.init(this);

        // 初始化七牛云缩略图 ImageLoader，并设为全局单例
        ImageLoader imageLoader = QiniuThumbnail.buildImageLoader(this);
        // Installs the thumbnail loader as Coil's process-wide singleton before any screen exists,
        // so requests made through Coil's default loader use it.
        synchronized (Coil.class) {
            Coil.setImageLoader(imageLoader);
        }

        // 恢复用户登录态缓存
        UserManager.getInstance().restoreFromCache();

        // 初始化数据库，确保 DbHelper 单例创建
        dbHelper = DbHelper.getInstance(this);
        // Opening a readable database here makes an open failure surface at startup; the exception
        // is logged and reported but not rethrown, so startup continues.
        try {
            dbHelper.getReadableDatabase();
            Log.d(TAG, "Database initialized successfully.");
        } catch (Exception e) {
            Log.e(TAG, "Database initialization failed", e);
            // 资源加载失败上报
            Map<String, Object> errProps = new HashMap<>();
            errProps.put("resource_type", "database");
            errProps.put("resource_name", "DbHelper");
            errProps.put("error_type", e.getClass().getSimpleName());
            // getMessage can be null, so an empty string is sent instead and the property is
            // always present.
            errProps.put("error_msg", e.getMessage() != null ? e.getMessage() : "");
            Analytics.track("resource_load_failed", errProps);
        }

        // Each remote step is gated separately; under a local unit test or Robolectric run, none
        // of the foreground refresh, cloud sync, identity setup, playlist pull, event-config
        // refresh or update check is started.
        if (StartupRuntimeGuard.shouldRunRemoteStartupWork()) {
            observeForegroundForUserRefresh();
        }

        // ====== 云同步：启动处理 ======
        if (StartupRuntimeGuard.shouldRunRemoteStartupWork()) {
            CloudSyncManager.getInstance(this).onAppStart();
        }

        // ======== 身份体系初始化（后台线程，不阻塞启动）========
        // 第 1 步：登记设备身份 / 心跳
        // 第 2 步：拉取歌单数据
        if (StartupRuntimeGuard.shouldRunRemoteStartupWork()) {
            // The identity thread also schedules a playlist pull when it succeeds, so with a
            // working network the pull is scheduled twice: once right here and once after
            // registration or heartbeat.
            initDeviceIdentityAsync();
            PlaylistSyncManager.schedulePull(this);
        }
        // =======================================

        // ========== 初始化 Analytics SDK ==========
        Analytics.init(this);
        // 首个事件发送前加载缓存的事件配置；无缓存则使用兜底配置，不阻塞启动
        EventRegistry.loadFromCacheOrFallback(this);
        // 异步刷新远程事件配置
        if (StartupRuntimeGuard.shouldRunRemoteStartupWork()) {
            EventRegistry.refreshAsync(this);
        }
        // ========================================

        // 第三方 SDK 初始化完成上报
        Map<String, Object> sdkInitProps = new HashMap<>();
        sdkInitProps.put("sdk_name", "analytics_sdk");
        sdkInitProps.put("sdk_version", BuildConfig.VERSION_NAME);
        // Android 权限
        sdkInitProps.put("permissions_requested", new String[]{
                "INTERNET",
                "ACCESS_NETWORK_STATE"
        });
        // 隐私合规
        sdkInitProps.put("data_collection_declared", new String[]{
                "device_info",
                "user_behavior"
        });
        sdkInitProps.put("privacy_compliant", Boolean.TRUE);
        Analytics.track("third_party_sdk_init", sdkInitProps);

        // ========== 页面生命周期 ==========
        registerActivityLifecycleCallbacks(com.dormevan.app.dance.analytics.PageLifecycleTracker.INSTANCE);

        // ========== 崩溃监听 ==========
        initCrashTracking();

        // ========== 应用退出检测 ==========
        initAppTerminateTracking();

        // ========== 应用启动 ==========
        Map<String, Object> launchProps = new HashMap<>();
        // Every launch through onCreate is labelled cold, because this path runs only when the
        // process is created.
        launchProps.put("launch_type", "cold");
        Analytics.track("app_launch", launchProps);

        // ========== 会话开始 ==========
        Map<String, Object> sessionProps = new HashMap<>();
        // A new random session id is made on each process start and is attached only to this
        // event.
        sessionProps.put("session_id", java.util.UUID.randomUUID().toString());
        sessionProps.put("launch_type", "cold");
        Analytics.track("session_start", sessionProps);

        // ========== 设备信息上报 ==========
        Map<String, Object> deviceProps = new HashMap<>();
        deviceProps.put("device_model", Build.MODEL);
        deviceProps.put("os_version", Build.VERSION.RELEASE);
        deviceProps.put("app_version", BuildConfig.VERSION_NAME);
        // getRealMetrics fills a fresh object with the full screen size in pixels, including areas
        // under system bars, rather than reading the resources' overridden metrics.
        android.util.DisplayMetrics dm = new android.util.DisplayMetrics();
        ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(dm);
        deviceProps.put("screen_width", dm.widthPixels);
        deviceProps.put("screen_height", dm.heightPixels);
        deviceProps.put("screen_density", dm.density);
        Analytics.track("device_info_report", deviceProps);

        // ========== 设备性能快照 ==========
        Map<String, Object> perfProps = new HashMap<>();
        perfProps.put("cpu_cores", Runtime.getRuntime().availableProcessors());
        // Integer division truncates to whole megabytes, e.g. 268,435,456 bytes gives 256.
        perfProps.put("max_memory_mb", Runtime.getRuntime().maxMemory() / (1024 * 1024));
        perfProps.put("free_memory_mb", Runtime.getRuntime().freeMemory() / (1024 * 1024));
        perfProps.put("device_level", getDeviceLevel());
        perfProps.put("sdk_int", Build.VERSION.SDK_INT);
        Analytics.track("device_performance_snapshot", perfProps);

        // ========== 应用启动性能 ==========
        long startupCostMs = getStartupDurationMs();
        Map<String, Object> startupPerfProps = new HashMap<>();
        startupPerfProps.put("startup_type", "cold");
        // A duration of 0 or -1, the latter meaning the start time could not be read, leaves
        // duration_ms out of the event.
        if (startupCostMs > 0) {
            startupPerfProps.put("duration_ms", startupCostMs);
        }
        startupPerfProps.put("device_level", getDeviceLevel());
        Analytics.track("app_startup_performance", startupPerfProps);

        // ========== 复访上报 ==========
        boolean hasLaunchedBefore = getSharedPreferences("analytics_flags", MODE_PRIVATE)
                .getBoolean("has_launched", false);
        // The flag is written only on the first launch, which sends no return_visit; every later
        // launch finds it true and sends one. Clearing app data resets it.
        if (hasLaunchedBefore) {
            Analytics.track("return_visit", new HashMap<>());
        } else {
            getSharedPreferences("analytics_flags", MODE_PRIVATE).edit()
                    .putBoolean("has_launched", true)
                    .apply();
        }

        // ========= 应用更新 - 延迟后台线程启动 =========
        if (StartupRuntimeGuard.shouldRunRemoteStartupWork()) {
            scheduleUpdateCheck();
        }
        // Registered whether or not remote work is allowed, so install handling is active in test
        // runtimes too.
        UpdateInstallCoordinator.registerReceiver(this);

        // ========== 注册 NetworkCallback 监听网络状态变化 ==========
        registerNetworkCallback();
    }

    // ========================================================================
    // 密度强制覆盖
    // ========================================================================

    /**
     * 强制将全局 DisplayMetrics 与 Configuration 的密度覆盖为固定值，
     * 使界面在不同设备上保持一致的尺寸。
     */
    private void overrideDensity() {
        // Changes the Resources' own DisplayMetrics object, then passes it back with the
        // configuration, so dp and sp conversions through these resources use the fixed values.
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();

        // Density is dpi divided by the 160 dpi baseline: 213 / 160 = 1.33125, so the two values
        // stay consistent.
        float targetDensity = 1.33125f;
        int targetDpi = 213;

        dm.density = targetDensity;
        // Setting scaledDensity equal to density drops the system font scale from sp conversions,
        // so text size follows only the fixed density.
        dm.scaledDensity = targetDensity;
        dm.densityDpi = targetDpi;

        Configuration config = res.getConfiguration();
        config.densityDpi = targetDpi;
        res.updateConfiguration(config, dm);
    }

    /**
     * 获取 App 全局 Context
     */
    public static Context getAppContext() {
        return sInstance.getApplicationContext();
    }

    /**
     * 获取设备性能等级（用于埋点上报）
     */
    private String getDeviceLevel() {
        // Example: 8 cores with 4096 MB of device RAM gives "high". 8 cores with 512 MB gives
        // "low", because mid also needs at least 2048 MB.
        int cores = Runtime.getRuntime().availableProcessors();
        // totalMem is the device's total RAM, unlike the heap figures from Runtime used in the
        // performance snapshot.
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
        long totalMemoryMb = memoryInfo.totalMem / (1024 * 1024);
        if (cores >= 8 && totalMemoryMb >= 4096) return "high";
        if (cores >= 4 && totalMemoryMb >= 2048) return "mid";
        return "low";
    }

    public static App getInstance() {
        return sInstance;
    }

    /**
     * 获取全局数据库辅助类。
     */
    public DbHelper getDbHelper() {
        return dbHelper;
    }

    // ========== 应用更新 ==========

    /**
     * 延迟 3 秒在后台线程检查更新，非阻塞启动
     */
    private void scheduleUpdateCheck() {
        // The scheduler's only thread comes from BootstrapThreadFactory, so it is a daemon named
        // update-check-bootstrap; the task runs once, after 3 seconds.
        ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(new BootstrapThreadFactory());
        scheduler.schedule(() -> runUpdateCheck(scheduler), 3, TimeUnit.SECONDS);
    }

    // 包私有，供 BootstrapThreadFactory 调用
    static Thread createBootstrapThread(Runnable runnable) {
        // Daemon, so this thread never keeps the JVM alive; every thread made here gets the same
        // name.
        Thread thread = new Thread(runnable, "update-check-bootstrap");
        thread.setDaemon(true);
        return thread;
    }

// ========== 设备身份体系 ==========

    /**
     * 在后台守护线程中初始化设备身份：注册/心跳 → 歌单拉取。
     * 网络故障静默失败，不影响启动。
     */
    private void initDeviceIdentityAsync() {
        // Daemon thread; failures inside initDeviceIdentity are caught there and never reach the
        // crash handler.
        Thread thread = new Thread(() -> initDeviceIdentity(this), "device-identity-init");
        thread.setDaemon(true);
        thread.start();
    }

    private static void initDeviceIdentity(App app) {
        // The repository lookup and fingerprint collection sit inside the try too, and Throwable
        // is caught, so any failure only logs a warning and skips the second playlist pull.
        try {
            AnonymousIdentityRepository repo = AnonymousIdentityRepository.getInstance(app);
            IdentityApiService identityApi = new IdentityApiService(
                    RetrofitClient.getInstance().getApiService());

            DeviceFingerprintCollector fingerprintCollector = new DeviceFingerprintCollector(
                    app, new MsaOaidProvider());

            // With no stored identity, the full fingerprint is sent for registration; otherwise
            // only the app version from a freshly collected fingerprint goes with the heartbeat.
            if (repo.current() == null) {
                repo.registerIfNeeded(identityApi, fingerprintCollector.collect());
            } else {
                repo.heartbeat(identityApi, fingerprintCollector.collect().getAppVersion());
            }
            // 注册/心跳完成后再拉取一次服务端歌单
            PlaylistSyncManager.schedulePull(app);
        } catch (Throwable t) {
            Log.w("App", "init device identity failed (ignored)", t);
        }
    }

    /**
     * Runs on whatever thread UpdateChecker delivers its callback on; a null result is logged and
     * still published, so the presenter receives null as well.
     */
    static void onUpdateCheckResult(UpdateInfo updateInfo) {
        if (updateInfo != null) {
            Log.i("App", "update check: latest=" + updateInfo.getLatestVersion()
                    + " updatable=" + updateInfo.getUpdatable()
                    + " strategy=" + updateInfo.getUpdateStrategy()
                    + " force=" + updateInfo.getForceUpdate());
        } else {
            Log.d("App", "update check: no result");
        }
        UpdateDialogPresenter.publish(updateInfo);
    }

    /**
     * Starts the asynchronous check and then shuts the scheduler down; shutdown lets the running
     * task finish and accepts no new work, so the bootstrap thread ends once this returns.
     */
    private static void runUpdateCheck(ScheduledExecutorService scheduler) {
        UpdateChecker.checkAsync(
                BuildConfig.CHANNEL,
                new UpdateResultCallback());
        scheduler.shutdown();
    }

    /**
     * Transports are tested in order wifi, cellular, ethernet, so a network reporting several
     * returns the first match, and any cellular network is labelled 4g. Null capabilities or a
     * thrown exception give unknown.
     */
    private String getNetworkType(ConnectivityManager cm, Network network) {
        try {
            NetworkCapabilities caps = cm.getNetworkCapabilities(network);
            if (caps == null) return "unknown";
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) return "wifi";
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) return "4g";
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) return "ethernet";
            return "other";
        } catch (Exception e) {
            return "unknown";
        }
    }

    /**
     * Signal strength is read only on Android 10 (Q) and later; older versions or an exception
     * give 0.
     */
    private int getSignalStrength(NetworkCapabilities caps) {
        try {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                return caps.getSignalStrength();
            }
        } catch (Exception ignored) {}
        return 0;
    }

    // ========== 启动耗时 ==========
    /** 获取启动耗时（毫秒），-1 表示无法获取 */
    private long getStartupDurationMs() {
        try {
            // Both values use the elapsed-realtime clock, so the difference is the time from
            // process start to this point in onCreate.
            long now = SystemClock.elapsedRealtime();
            long startTime = android.os.Process.getStartElapsedRealtime();
            return now - startTime;
        } catch (Exception e) {
            return -1;
        }
    }

    // ========== 应用退出检测 ==========

    /**
     * 应用退出检测：利用 AtomicInteger.updateAndGet 原子递减（不低于 0），
     * 计数归零时上报 app_terminate 并立即刷新缓冲。
     */
    private void initAppTerminateTracking() {
        // The count kept here also feeds the crash handler, which treats a value above zero as a
        // visible activity.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                // Counts starts and is decremented on stop. Here "app_terminate" means all
                // activities left the foreground, not process exit, so it can fire more than once
                // per process.
                startedActivityCount.incrementAndGet();
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Clamped so the count never goes below 0, even if stops outnumber starts.
                int remaining = startedActivityCount.updateAndGet(value -> Math.max(0, value-1));
                // flushNow runs right after track, so this event and anything buffered are sent
                // without waiting for the normal flush.
                if (remaining == 0) {
                    // 应用进入后台（所有 Activity 都退到后台）。
                    Analytics.track("app_terminate", new HashMap<>());
                    Analytics.flushNow();
                }
            }

            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
            @Override public void onActivityResumed(Activity activity) {}
            @Override public void onActivityPaused(Activity activity) {}
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
            @Override public void onActivityDestroyed(Activity activity) {}
        });
    }

    /**
     * Extra entries are added last and overwrite built-in keys of the same name, such as module or
     * msg. A null exception, or any other failure, throws inside the try and is swallowed, so
     * nothing is tracked.
     */
    public static void trackBusinessException(String module, Throwable e, java.util.Map<String, Object> extra) {
        try {
            java.util.HashMap<String, Object> props = new java.util.HashMap<>();
            props.put("module", module);
            props.put("exception_type", e.getClass().getSimpleName());
            props.put("msg", e.getMessage() != null ? e.getMessage() : "");
            // Only the top stack frame is kept as location; an empty stack trace leaves it out.
            StackTraceElement[] frames = e.getStackTrace();
            if (frames.length > 0) {
                props.put("location", frames[0].toString());
            }
            if (extra != null) {
                props.putAll(extra);
            }
            Analytics.track("business_exception", props);
        } catch (Throwable ignored) {}
    }

    // ========== 未捕获异常检测 ==========

    private void initCrashTracking() {
        // The previous default handler is captured once, at install time, and is the one delegated
        // to later.
        Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> {
            // ======== 自恢复：检测前台存活 Activity，决定是否自动拉起 MainActivity ========
            boolean hasActivity = startedActivityCount.get() > 0;
            boolean recovered = com.dormevan.app.dance.crash.CrashRecovery.tryRecover(
                    App.this, MainActivity.class, hasActivity);

            // Reporting has its own try, so a failure while building or persisting the event still
            // lets the kill or delegation below run.
            try {
                HashMap<String, Object> props = new HashMap<>();
                props.put("msg", ex.getMessage() != null ? ex.getMessage() : "");
                props.put("thread", thread.getName());
                StackTraceElement[] frames = ex.getStackTrace();
                StringBuilder trace = new StringBuilder();
                // At most the first 10 frames are kept, one per line, and trim removes the
                // trailing newline.
                for (int i = 0; i < Math.min(frames.length, 10); i++) {
                    trace.append(frames[i].toString()).append("\n");
                }
                props.put("stack_trace", trace.toString().trim());
                // Uses the full class name here, unlike the simple names in the other reports.
                props.put("error_type", ex.getClass().getName());
                props.put("recovered", recovered);

                // 进程即将结束，用 persistCrash 持久化崩溃事件，而非普通 track()
                Analytics.persistCrash("crash", props);
            } catch (Throwable ignored) {}

            // After a successful recovery the process is ended directly and the previous handler
            // is not called; otherwise the previous handler, if any, takes the crash, and with
            // none the lambda simply returns.
            if (recovered) {
                com.dormevan.app.dance.crash.CrashRecovery.killSelf();
            } else if (defaultHandler != null) {
                defaultHandler.uncaughtException(thread, ex);
            }
        });
    }

    private void observeForegroundForUserRefresh() {
        // ProcessLifecycleOwner's onStart fires each time the app as a whole comes to the
        // foreground, including first launch, so the user session is refreshed on every return.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new DefaultLifecycleObserver() {
            @Override
            public void onStart(@androidx.annotation.NonNull LifecycleOwner owner) {
                UserSessionRefresher.refreshNow();
            }
        });
    }

    private void registerNetworkCallback() {
        try {
            ConnectivityManager cm = (ConnectivityManager)
                    getSystemService(CONNECTIVITY_SERVICE);
            // A null manager skips registration; any exception while building or registering is
            // logged and ignored.
            if (cm == null) return;

            // Only networks that offer internet capability are reported.
            NetworkRequest request = new NetworkRequest.Builder()
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .build();

            // onCapabilitiesChanged can fire repeatedly for the same network, sending one quality
            // event each time.
            cm.registerNetworkCallback(request, new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(@androidx.annotation.NonNull Network network) {
                    HashMap<String, Object> p = new HashMap<>();
                    p.put("network_type", getNetworkType(cm, network));
                    p.put("status", "available");
                    Analytics.track("network_state_changed", p);
                }

                @Override
                public void onCapabilitiesChanged(@androidx.annotation.NonNull Network network,
                                                  @androidx.annotation.NonNull NetworkCapabilities caps) {
                    HashMap<String, Object> p = new HashMap<>();
                    p.put("network_type", getNetworkType(cm, network));
                    p.put("signal_strength", getSignalStrength(caps));
                    Analytics.track("network_quality_change", p);
                }

                @Override
                public void onLost(@androidx.annotation.NonNull Network network) {
                    HashMap<String, Object> p = new HashMap<>();
                    // The lost network's capabilities are not queried; it is reported simply as
                    // offline.
                    p.put("network_type", "offline");
                    p.put("status", "lost");
                    Analytics.track("network_state_changed", p);
                }
            });
        } catch (Exception e) {
            Log.w(TAG, "registerNetworkCallback failed (ignored)", e);
        }
    }
}
