/*
 * Network calls used by the QR coordinator: create a code for a device key, and poll a scene's
 * status, each answered through callbacks.
 */
package com.dormevan.app.dance.ui.login.screen

import com.dormevan.app.dance.model.QrcodeData
import com.dormevan.app.dance.model.QrcodeStatus
import com.dormevan.app.dance.network.RemoteDataSource

interface LoginQrCodeGateway {
    fun create(deviceKey: String, callback: RemoteDataSource.DataCallback<QrcodeData>)
    fun poll(scene: String, callback: RemoteDataSource.DataCallback<QrcodeStatus>)
}
