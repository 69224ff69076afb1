/*
 * Each message is a list whose first entry is the request; for proceed, the private key and
 * certificate list follow. Success replies with a one-element list holding null, and anything
 * thrown inside the try, including a bad key or certificate cast, becomes SqlStatement's exception
 * details.
 */
package webview

import android.webkit.ClientCertRequest
import channel.MessageChannel
import media.player.support.SqlStatement
import java.security.PrivateKey
import java.security.cert.X509Certificate

// Serves the ClientCertRequest channels: 0 cancel, 1 ignore, 2 proceed.
class ClientCertRequestHandler(
    registrar: ApiRegistrar,
    private val index: Int,
) : MessageChannel.Handler {
    override fun onMessage(message: Any?): Any? {
        val arguments = message as List<*>
        val request = arguments[0] as ClientCertRequest
        return try {
            when (index) {
                0 -> request.cancel()
                1 -> request.ignore()
                else -> request.proceed(
                    arguments[1] as PrivateKey,
                    (arguments[2] as List<*>).map { it as X509Certificate }.toTypedArray(),
                )
            }
            listOf(null)
        } catch (error: Throwable) {
            SqlStatement.getExceptionDetails(error)
        }
    }
}
