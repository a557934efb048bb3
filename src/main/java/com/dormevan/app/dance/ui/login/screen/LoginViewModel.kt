/*
 * Runs a login screen with two modes: QR code login, whose progress comes from a coordinator, and
 * SMS code login, which calls the remote data source directly. A private observer copies each
 * coordinator snapshot into the single UI state flow, and attach and detach connect that observer
 * only while QR mode is wanted. The SMS path filters input, sends a code, counts down a resend
 * cooldown in a coroutine, and on a successful login hands the token and user to the coordinator
 * before marking the state Confirmed.
 */
package com.dormevan.app.dance.ui.login.screen

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.dormevan.app.dance.model.LoginData
import com.dormevan.app.dance.model.SmsCodeData
import com.dormevan.app.dance.model.UserInfo
import com.dormevan.app.dance.network.RemoteDataSource
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class LoginViewModel(
    application: Application,
    private val qrCoordinator: LoginQrCodeCoordinator
) : AndroidViewModel(application) {

    /**
     * Built lazily, so it is only created when sendSmsCode or smsLogin first needs it.
     */
    private val remoteDataSource: RemoteDataSource by lazy { RemoteDataSource() }

    /**
     * Keeps the running cooldown countdown so that a new send, a switch to QR mode or onCleared
     * can cancel it before another one starts.
     */
    private var smsCooldownJob: Job? = null

    private val _uiState = MutableStateFlow(LoginUiState())

    val uiState: StateFlow<LoginUiState> = _uiState.asStateFlow()

    /**
     * Used when only the Application is supplied, taking the coordinator from
     * LoginQrCodeCoordinator.forApplication.
     */
    constructor(application: Application) : this(
        application = application,
        qrCoordinator = LoginQrCodeCoordinator.forApplication(application)
    )

    private val qrObserver = object : LoginQrCodeObserver {
        override fun onSnapshot(snapshot: LoginQrCodeSnapshot) {
            // The lifetime comes from the record's timestamps: created at 1,000 ms and expiring at
            // 121,000 ms gives 120 seconds. With no record, the lifetime is 0 and the image is
            // cleared.
            val record = snapshot.record
            _uiState.update { current ->
                current.copy(
                    state = snapshot.state,
                    qrcodeBase64 = record?.qrcodeBase64,
                    expireSeconds = record?.let { item ->
                        ((item.expiresAtMillis - item.createdAtMillis) / 1000L).toInt()
                    } ?: 0,
                    remainingSeconds = snapshot.remainingSeconds,
                    errorMessage = snapshot.errorMessage,
                    isLoading = snapshot.isLoading
                )
            }
        }
    }

    /**
     * Has the same effect as startQrcodeLogin: it attaches only in QR mode, so in SMS mode it just
     * logs.
     */
    fun ensureStarted() {
        Log.d(TAG, ">>> ensureStarted: attach to application QR session")
        if (_uiState.value.mode == LoginMode.Qrcode) {
            qrCoordinator.attach(qrObserver)
        }
    }

    fun startQrcodeLogin() {
        Log.d(TAG, ">>> startQrcodeLogin")
        if (_uiState.value.mode == LoginMode.Qrcode) {
            qrCoordinator.attach(qrObserver)
        }
    }

    /**
     * Only detaches the observer; the UI state keeps whatever the last snapshot wrote.
     */
    fun stopPolling() {
        qrCoordinator.detach(qrObserver)
    }

    fun refreshQrcode() {
        qrCoordinator.refresh()
    }

    /**
     * Detaches first so coordinator snapshots stop rewriting the state while SMS is shown, then
     * clears the old notice and error.
     */
    fun switchToSms() {
        stopPolling()
        _uiState.update { current ->
            current.copy(
                mode = LoginMode.Sms,
                smsNotice = null,
                smsError = null
            )
        }
    }

    /**
     * Resets the cooldown to 0 so it cannot block a later send. It does not reattach the observer,
     * so ensureStarted or startQrcodeLogin must be called for snapshots to resume.
     */
    fun switchToQrcode() {
        smsCooldownJob?.cancel()
        smsCooldownJob = null
        _uiState.update { current ->
            current.copy(
                mode = LoginMode.Qrcode,
                smsCooldown = 0
            )
        }
    }

    /**
     * Needs both the UI state and the coordinator to agree, because completeLogin can set
     * Confirmed in the UI state on its own.
     */
    internal fun loginIsConfirmed(): Boolean {
        return _uiState.value.state == QrcodeLoginState.Confirmed && qrCoordinator.isAuthenticated()
    }

    fun onSmsMobileChange(raw: String) {
        // Keeps digits only and caps the result at 11, so "138-0013-8000x" becomes "13800138000".
        val digits = raw.filter { ch -> ch.isDigit() }.take(11)
        _uiState.update { current ->
            current.copy(
                smsMobile = digits,
                smsError = null
            )
        }
    }

    fun onSmsCodeChange(raw: String) {
        val digits = raw.filter { ch -> ch.isDigit() }.take(6)
        _uiState.update { current ->
            current.copy(
                smsCode = digits,
                smsError = null
            )
        }
    }

    fun sendSmsCode() {
        val mobile = _uiState.value.smsMobile
        // Requires exactly 11 digits, no request in flight and no running cooldown, so repeated
        // taps do nothing.
        if (mobile.length != 11 || _uiState.value.smsSending || _uiState.value.smsCooldown > 0) return

        _uiState.update { it.copy(smsSending = true, smsError = null, smsNotice = null) }
        remoteDataSource.sendSmsCode(mobile, object : RemoteDataSource.DataCallback<SmsCodeData> {
            override fun onSuccess(data: SmsCodeData) {
                // The validity message rounds up to whole minutes: expireSeconds 300 gives
                // (300+59)/60 = 5, and 301 gives 6.
                _uiState.update { current ->
                    current.copy(
                        smsSending = false,
                        smsCooldown = data.resendAfterSeconds,
                        smsNotice = "验证码已发到 $mobile，${(data.expireSeconds + 59) / 60} 分钟内有效"
                    )
                }
                // Cancels any earlier countdown so that two loops cannot both decrement the same
                // cooldown.
                smsCooldownJob?.cancel()
                // Lowers the cooldown once per second until it reaches 0; coerceAtLeast stops it
                // going below zero, and the job ends with viewModelScope.
                smsCooldownJob = viewModelScope.launch {
                    while (_uiState.value.smsCooldown > 0) {
                        delay(1000L)
                        _uiState.update { current ->
                            current.copy(
                                smsCooldown = (current.smsCooldown - 1).coerceAtLeast(0)
                            )
                        }
                    }
                }
            }

            override fun onError(message: String) {
                _uiState.update { current ->
                    current.copy(
                        smsSending = false,
                        smsError = message
                    )
                }
            }
        })
    }

    fun smsLogin() {
        val snapshot = _uiState.value
        // The state is read once, so the request uses these values even if the fields change while
        // it is submitting.
        if (snapshot.smsMobile.length != 11 || snapshot.smsCode.length != 6 || snapshot.smsSubmitting) return

        _uiState.update { it.copy(smsSubmitting = true, smsError = null) }
        remoteDataSource.smsLogin(
            snapshot.smsMobile,
            snapshot.smsCode,
            object : RemoteDataSource.DataCallback<LoginData> {
                override fun onSuccess(data: LoginData) {
                    completeLogin(data.token, data.user, source = "sms")
                }

                override fun onError(message: String) {
                    _uiState.update { current ->
                        current.copy(smsSubmitting = false, smsError = message)
                    }
                }
            }
        )
    }

    /**
     * Passes the credentials to the coordinator, detaches the observer, then sets Confirmed and
     * clears the submit flag, so loginIsConfirmed can return true once the coordinator reports
     * authenticated.
     */
    private fun completeLogin(token: String, user: UserInfo, source: String) {
        qrCoordinator.completeLogin(token, user, source)
        stopPolling()
        _uiState.update { current ->
            current.copy(
                smsSubmitting = false,
                smsError = null,
                state = QrcodeLoginState.Confirmed
            )
        }
    }

    /**
     * Stops the cooldown coroutine and detaches the QR observer before the base cleanup runs.
     */
    override fun onCleared() {
        smsCooldownJob?.cancel()
        stopPolling()
        super.onCleared()
    }

    internal companion object {
        private const val TAG = "LoginViewModel"
    }
}
