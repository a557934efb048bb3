/*
 * Runs one license check when the view model is created and again on each verify call, and
 * publishes the phase through a read-only state flow that the screen observes. The check itself
 * runs on the IO dispatcher, while the state updates happen back in the launching scope.
 */
package com.dormevan.app.dance.ui.gate.screen

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dormevan.app.dance.channel.ChannelServiceLocator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

/**
 * 入口许可校验状态机。拿不到校验结果时按放行处理。
 */
class LicenseGateViewModel : ViewModel() {

    /**
     * Only this class writes the mutable flow; the screen reads the read-only view exposed below.
     */
    private val _uiState = MutableStateFlow(LicenseGateUiState())
    val uiState: StateFlow<LicenseGateUiState> = _uiState.asStateFlow()

    init {
        // Starting here means the first check begins as soon as the view model exists, so
        // observers first see Loading.
        verify()
    }

    /**
     * 调用 [ChannelServiceLocator.verifyLicenseAuth] 校验许可；放行时再调用
     * [ChannelServiceLocator.activateThunderVipAsync]。
     *
     * * 校验异常或无结果 → 放行。
     */
    fun verify() {
        // Resetting to Loading with no snapshot lets a repeated call clear the previous result
        // before the new check finishes.
        _uiState.update { it.copy(phase = LicenseGateUiState.Phase.Loading, snapshot = null) }
        viewModelScope.launch {
            val snapshot = withContext(Dispatchers.IO) {
                try {
                    ChannelServiceLocator.verifyLicenseAuth()
                } catch (e: Exception) {
                    Log.e(TAG, "verifyLicenseAuth 异常", e)
                    null
                }
            }
            if (snapshot == null) {
                _uiState.update { it.copy(phase = LicenseGateUiState.Phase.Allowed, snapshot = null) }
                return@launch
            }
            // With a snapshot, allowEntry alone picks Allowed or Blocked, and the snapshot is kept
            // either way for the screen to read.
            _uiState.update {
                it.copy(
                    phase = if (snapshot.allowEntry) {
                        LicenseGateUiState.Phase.Allowed
                    } else {
                        LicenseGateUiState.Phase.Blocked
                    },
                    snapshot = snapshot,
                )
            }
            // 仅放行时才异步激活
            if (snapshot.allowEntry) {
                ChannelServiceLocator.activateThunderVipAsync(snapshot)
            }
        }
    }

    companion object {
        private const val TAG = "LicenseGateVM"
    }
}
