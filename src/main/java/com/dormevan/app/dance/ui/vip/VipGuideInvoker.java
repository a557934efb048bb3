/*
 * Wraps the activity's static callbacks as a Kotlin Function0 that Compose can call. Mode 0
 * finishes the activity, and any other value opens the login page.
 */
package com.dormevan.app.dance.ui.vip;

import kotlin.jvm.functions.Function0;

/**
 * VipGuideActivity 内嵌 Compose 层的回调接口实现。
 * mode 0 关闭页面，其余打开登录页。
 */
public final class VipGuideInvoker implements Function0<kotlin.Unit> {
    public final int mode;
    public final VipGuideActivity activity;

    public VipGuideInvoker(VipGuideActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final kotlin.Unit invoke() {
        switch (mode) {
            case 0:
                return VipGuideActivity.finishActivity(activity);
            default:
                return VipGuideActivity.launchLogin(activity);
        }
    }
}
