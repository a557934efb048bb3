package com.dormevan.app.dance.ui.player

/** 音量控制抽象。 */
interface VolumeController {
    /** 当前音量快照；不可用时返回 [VolumeLevel.UNKNOWN]。 */
    fun read(): VolumeLevel

    /**
     * 上调（up=true）/下调（up=false）一档。
     * @return 调整后的音量快照；已达边界时返回调整前原值。
     */
    fun adjust(up: Boolean): VolumeLevel
}
