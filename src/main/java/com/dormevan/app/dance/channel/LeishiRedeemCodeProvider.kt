/*
 * Redeems a gift-card code using the stored license and the device MAC. It treats errcode 200 as
 * success and then triggers a status refresh.
 */
package com.dormevan.app.dance.channel

class LeishiRedeemCodeProvider(
    private val apiClient: LeishiKtvApiClient,
    private val licenseReader: LicenseFileReader,
    private val macidProvider: () -> String,
    private val statusRefresher: () -> Unit,
) : RedeemCodeProvider {

    override fun redeem(code: String, callback: ChannelCallback<RedeemResult>) {
        val license = licenseReader.read()
        if (license == null) {
            callback.onError("License 缺失")
            return
        }
        val macId = macidProvider()
        apiClient.redeemGiftcard(license, macId, code, object : ChannelCallback<LeishiRedeemResult> {
            override fun onSuccess(data: LeishiRedeemResult) {
                // Any other errcode, even inside a successful response, goes to onError with the
                // server's errmsg.
                if (data.errcode == 200) {
                    callback.onSuccess(RedeemResult(true, data.errmsg))
                    // The refresh runs after the caller's onSuccess has returned, and only when
                    // the redeem succeeded.
                    statusRefresher()
                } else {
                    callback.onError(data.errmsg)
                }
            }

            override fun onError(message: String) {
                callback.onError(message)
            }
        })
    }
}
