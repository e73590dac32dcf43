/*
 * Encodes text as a QR code through ZXing: encodeQr gives the matrix of dark (true) and light
 * cells at the size asked for. SuspendTask (kind 8) paints the activation link's matrix into a
 * 512 by 512 bitmap, as ActivationScreen's qrBitmap does.
 */
package app.torrent2

import com.google.zxing.BarcodeFormat
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.QRCodeWriter

object TorrentFlows {
    fun encodeQr(width: Int, height: Int, text: String): BitMatrix =
        QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height)
}
