/*
 * Lists the startup screen's phases, chosen by resolveStartupPhase from load state.
 */
package com.dormevan.app.dance.ui.startup

/**
 * 启动屏的三个阶段。
 */
enum class StartupPhase {
    Loading,
    Failed,
    Ready,
}
