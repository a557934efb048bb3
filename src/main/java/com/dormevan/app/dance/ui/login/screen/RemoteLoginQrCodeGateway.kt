/*
 * Adapts RemoteDataSource to LoginQrCodeGateway: create wraps the device key in a QrcodeReq for
 * createQrcode, while poll passes the scene straight to pollQrcodeStatus. Both methods hand their
 * callbacks through unchanged.
 */
package com.dormevan.app.dance.ui.login.screen

import com.dormevan.app.dance.model.QrcodeData
import com.dormevan.app.dance.model.QrcodeReq
import com.dormevan.app.dance.model.QrcodeStatus
import com.dormevan.app.dance.network.RemoteDataSource

internal class RemoteLoginQrCodeGateway(
    private val remote: RemoteDataSource
) : LoginQrCodeGateway {

    override fun create(deviceKey: String, callback: RemoteDataSource.DataCallback<QrcodeData>) {
        remote.createQrcode(QrcodeReq(deviceKey), callback)
    }

    override fun poll(scene: String, callback: RemoteDataSource.DataCallback<QrcodeStatus>) {
        remote.pollQrcodeStatus(scene, callback)
    }
}
