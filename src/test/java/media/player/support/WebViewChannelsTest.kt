/*
 * Tests the web view channels on Android under Robolectric by sending codec-encoded requests
 * through EngineMessenger, the way the Dart side would. Each test registers objects with a fresh
 * ApiRegistrar and installs a group of channel handlers with SqlStatement. It then checks the
 * replies or the recorded effects, installs the same group again with a null registrar, and
 * expects every channel to go silent.
 */
package media.player.support

import android.view.View
import android.webkit.ClientCertRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.EngineMessenger
import webview.ApiRegistrar
import java.security.KeyPairGenerator
import java.security.Principal
import java.security.PrivateKey
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate

@RunWith(RobolectricTestRunner::class)
class WebViewChannelsTest {
    private val messenger = EngineMessenger()
    private val registrar = ApiRegistrar()
    /**
     * Messages are encoded and decoded with the registrar's own codec, so the objects added to
     * that registrar can travel as message arguments.
     */
    private val codec = registrar.codecHolder.getCodec()

    /**
     * Prefixes the short channel name, encodes the argument list, hands the bytes to the channel's
     * handler and decodes the reply; a successful reply comes back as a one-item list holding the
     * returned value.
     */
    private fun send(channel: String, message: List<Any?>): Any? =
        codec.decode(messenger.send("dev.flutter.pigeon.webview_flutter_android.$channel", codec.encode(message)))

    @Test
    fun viewChannelsServeAViewOrAreCleared() {
        val view = View(RuntimeEnvironment.getApplication())
        // The view is added to the registrar before any message carries it.
        registrar.add(view)
        SqlStatement.setUpViewScrollApi(messenger, registrar)
        assertEquals(listOf(null), send("View.scrollTo", listOf(view, 10, 20)))
        // The scroll offsets sent as 10 and 20 come back as the Longs 10 and 20 after the codec
        // round trip.
        assertEquals(listOf(listOf(10L, 20L)), send("View.getScrollPosition", listOf(view)))
        // 99 is refused as an over-scroll mode, and the failure comes back as data rather than a
        // thrown exception: a list of the message (which names 99), the exception class name, and
        // details that start with "Cause: null".
        val error = send("View.setOverScrollMode", listOf(view, 99)) as List<*>
        assertEquals("IllegalArgumentException", error[1])
        assertTrue(error[0].toString().contains("99") && error[2].toString().startsWith("Cause: null"))
        // A null registrar removes the handlers that the earlier call installed.
        SqlStatement.setUpViewScrollApi(messenger, null)
        val channels = listOf(
            "scrollTo", "scrollBy", "getScrollPosition", "setVerticalScrollBarEnabled",
            "setHorizontalScrollBarEnabled", "setOverScrollMode", "setInsetListenerToSetInsetsToZero",
        )
        // The stub messenger returns null for a channel with no handler, so all seven View
        // channels must now be cleared.
        assertTrue(channels.all { messenger.send("dev.flutter.pigeon.webview_flutter_android.View.$it", null) == null })
    }

    @Test
    fun clientCertRequestChannelsReachTheRequest() {
        val calls = ArrayList<Any>()
        // The fake request records each proceed, ignore and cancel call, in order, so the test can
        // check that each channel reached the matching method.
        val request = object : ClientCertRequest() {
            override fun getKeyTypes(): Array<String>? = null

            override fun getPrincipals(): Array<Principal>? = null

            override fun getHost() = "host"

            override fun getPort() = 443

            override fun proceed(privateKey: PrivateKey, chain: Array<X509Certificate>) {
                // The chain is stored as a List because arrays compare by identity and would fail
                // the equality check at the end.
                calls.add(listOf(privateKey, chain.toList()))
            }

            override fun ignore() {
                calls.add("ignore")
            }

            override fun cancel() {
                calls.add("cancel")
            }
        }
        // A freshly generated EC key is enough here, since the fake request only records what it
        // receives.
        val key = KeyPairGenerator.getInstance("EC").genKeyPair().private
        val certificate = CertificateFactory.getInstance("X.509").generateCertificate(CERTIFICATE.byteInputStream())
        // The request, key and certificate all have to be registered so they can be sent as
        // arguments.
        listOf(request, key, certificate).forEach { registrar.add(it) }
        SqlStatement.setUpClientCertRequestApi(messenger, registrar)
        assertEquals(listOf(null), send("ClientCertRequest.cancel", listOf(request)))
        send("ClientCertRequest.ignore", listOf(request))
        send("ClientCertRequest.proceed", listOf(request, key, listOf(certificate)))
        // Shows that each call arrived in the order it was sent and that proceed got the same key
        // and a one-certificate chain.
        assertEquals(listOf("cancel", "ignore", listOf(key, listOf(certificate))), calls)
        SqlStatement.setUpClientCertRequestApi(messenger, null)
        assertNull(messenger.send("dev.flutter.pigeon.webview_flutter_android.ClientCertRequest.proceed", null))
    }

    companion object {
        /**
         * PEM text parsed by CertificateFactory into the single certificate of the chain.
         */
        private const val CERTIFICATE = """-----BEGIN CERTIFICATE-----
MIIBbzCCARWgAwIBAgIUMPhy4gD3TqT5kud4HFuezmG2uy4wCgYIKoZIzj0EAwIw
DDEKMAgGA1UEAwwBdDAgFw0yNjEyMTUyMDU3MTdaGA8yMTI2MTEyMTIwNTcxN1ow
DDEKMAgGA1UEAwwBdDBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABIpxgBS3DfQS
FdD5lpuDP5rD7htNHV/eLBdCRIHuclOlO6AXgE9dnJpQ5OMU80HrDHCjD4CDPNeq
grqoHMBjx4KjUzBRMB0GA1UdDgQWBBRI4VnUGGqJLH0kkeush8l44rccPjAfBgNV
HSMEGDAWgBRI4VnUGGqJLH0kkeush8l44rccPjAPBgNVHRMBAf8EBTADAQH/MAoG
CCqGSM49BAMCA0gAMEUCICuzU3DVcO1K4gKILPMHKOzNluteRPv4kvHPKppOunej
AiEAoEh9fTF8q5X/Xil0MziP9mAR4inpXtSN7y/U/ZE0LCc=
-----END CERTIFICATE-----
"""
    }
}
