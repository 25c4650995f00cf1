/*
 * Runs a payment flow inside a WebView and reports its progress to a listener. startPayment stores
 * the request headers, the origin of the start URL, the callback URL and the listener, clears the
 * collected parameters, then loads the start URL with the headers. Every navigation is reloaded by
 * this view itself, which attaches the headers only for gateway URLs or the start URL's origin.
 * After each page finishes, its body HTML is read through JavaScript: an error page is reported,
 * or transaction values found in links are stored in one shared PaymentParams. That object goes to
 * the listener once a page under the callback URL finishes, and listener callbacks are skipped
 * until startPayment has set a listener.
 */
package napas.payment

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.util.AttributeSet
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import app.LogHelper
import org.apache.commons.lang3.StringEscapeUtils
import java.util.regex.Pattern

class NapasView constructor(context: Context, attrs: AttributeSet) : WebView(context, attrs) {

    private var paymentHandler: PaymentParams? = null
    private var authentication: Map<String, String>? = null
    private var listener: PaymentListener? = null
    private var callbackUrl: String? = null
    private var currentLink: String? = null
    /**
     * Set from the start URL in startPayment, and compared by scheme, host and port in
     * sendsAuthentication.
     */
    private var authenticationOrigin: Uri? = null

    private val transactionNoKey = "vpc_TransactionNo"
    private val merchantTxnRefKey = "vpc_MerchTxnRef"
    private val paymentUrl = "https://payment.napas.com.vn/gateway/processing"
    private val atmPaymentUrl = "https://payment.napas.com.vn/gateway/atmprocessing"

    init {

        settings.run {
            javaScriptEnabled = true
            domStorageEnabled = true
            databaseEnabled = true
            allowContentAccess = true
            allowFileAccess = true
            allowFileAccessFromFileURLs = false
            allowUniversalAccessFromFileURLs = false
            setAppCacheEnabled(true)
            saveFormData = true
            useWideViewPort = true
        }

        webChromeClient = WebChromeClient()

        webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Gateway processing pages do not report a start here, because
                // shouldOverrideUrlLoading already reports them. Any other page, including a null
                // URL, calls onPaymentStarted.
                if (url != null && (url.startsWith(paymentUrl) || url.startsWith(atmPaymentUrl))) {
                    return
                } else {
                    listener?.onPaymentStarted()
                }
            }

            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)
                // The script result arrives as a JSON-encoded string literal, so its escapes are
                // undone below. The callback runs asynchronously, and the URL checks further down
                // run without waiting for it.
                evaluateJavascript("(function() {" + "return document.getElementsByTagName('body')[0].outerHTML;})();",
                    object : ValueCallback<String?> {
                        private fun handlePageHtml(value: String?) {
                            if (value != null) {
                                try {
                                    var html = StringEscapeUtils.unescapeJava(value)
                                    // After unescaping, any backslash followed by a newline or tab
                                    // is removed from the text.
                                    html = html.replace("\\\n", "")
                                    html = html.replace("\\\t", "")

                                    // A page showing this text is treated as a server error: the
                                    // view is blanked and the HTML is passed to the listener.
                                    if (html.contains("Whitelabel Error Page")) {
                                        loadUrl("about:blank")
                                        listener?.onErrorPage(html)
                                        return
                                    }
                                    // Read the transaction parameters from the links in the result page
                                    if (html.contains(transactionNoKey)) {
                                        val links = extractLinks(html)
                                        if (!links.isEmpty()) {
                                            for (link in links) {
                                                // Turns HTML-escaped separators back into '&' so
                                                // parseQuery can split them. For example,
                                                // "...?vpc_TransactionNo=12&amp;vpc_MerchTxnRef=ab"
                                                // gives two parameters.
                                                val params = link.replace("&amp;".toRegex(), "&")
                                                val urlParams = parseQuery(params)

                                                // When several links match, each one overwrites the
                                                // previous values, so the last matching link on the
                                                // page wins.
                                                if (link.contains(transactionNoKey)) {
                                                    currentLink = link
                                                    if (urlParams.containsKey(transactionNoKey)) {
                                                        createPaymentHandler().orderId = urlParams[transactionNoKey]
                                                    }
                                                }
                                                if (link.contains(merchantTxnRefKey) && urlParams.containsKey(
                                                        merchantTxnRefKey
                                                    )
                                                ) {
                                                    createPaymentHandler().sessionToken =
                                                        urlParams[merchantTxnRefKey]
                                                }
                                            }
                                        }
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }

                        override fun onReceiveValue(value: String?) {
                            handlePageHtml(value)
                        }
                    })

                if (url != null) {
                    // Gateway pages return early and never reach onPageLoaded.
                    if (url.startsWith(paymentUrl) || url.startsWith(atmPaymentUrl)) {
                        return
                    } else if (callbackUrl != null && url.startsWith(callbackUrl!!)) {
                        listener?.onHandlerReady(createPaymentHandler())
                    }
                }
                listener?.onPageLoaded()
            }

            override fun onReceivedSslError(
                view: WebView,
                handler: SslErrorHandler, error: SslError
            ) {
                // The decision to proceed or cancel is left to the listener. With no listener, the
                // handler is never called.
                listener?.onSslError(handler)
            }

            // Always returns true and loads the URL in this view, so that headers can be added to
            // the request. Every URL is also written to the error log.
            override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                if (url != null) {
                    LogHelper.logger.logError("NAPAS_LOG", url)
                    if (url.startsWith(paymentUrl) ||
                        url.startsWith(atmPaymentUrl)) {
                        listener?.onPaymentStarted()
                    }
                    val headers = authentication
                    if (headers != null && sendsAuthentication(url)) {
                        loadUrl(url, headers)
                    } else {
                        loadUrl(url)
                    }
                }
                return true
            }
        }
    }

    private fun sendsAuthentication(url: String): Boolean {
        if (url.startsWith(paymentUrl) || url.startsWith(atmPaymentUrl)) {
            return true
        }
        val origin = authenticationOrigin ?: return false
        val target = Uri.parse(url)
        // URLs with no host, such as about:blank, never receive headers.
        val host = target.host ?: return false
        return host.equals(origin.host, ignoreCase = true) &&
                target.scheme.equals(origin.scheme, ignoreCase = true) &&
                target.port == origin.port
    }

    /**
     * Uses the encoded query, so values stay percent-encoded. Each pair is split on '=', and a
     * missing value becomes "". For example, "?a=1&b" gives {a=1, b=}. In "a=b=c" only "b" is
     * kept, and a repeated key keeps its last value.
     */
    private fun parseQuery(params: String): Map<String, String> {
        val uri = Uri.parse(params)
        var query = uri.encodedQuery
        val queryParams = HashMap<String, String>()

        if (query != null) {

            val pairs = query.split("&".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

            for (pair in pairs) {

                val keyValue = pair.split("=".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                queryParams[keyValue[0]] = keyValue.getOrElse(1) { "" }
            }
        }
        return queryParams
    }

    private fun extractLinks(text: String): ArrayList<String> {
        val links = ArrayList<String>()
        // A match must end on a character that is not '.', ',', ';', ':' or '!', so punctuation
        // right after a link in the text is left out.
        val p = Pattern.compile("(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]")
        val m = p.matcher(text)
        while (m.find()) {
            links.add(m.group())
        }
        return links
    }

    /**
     * One instance is created lazily and then reused across the pages of one payment. startPayment
     * drops it, so a new payment starts with a fresh one.
     */
    private fun createPaymentHandler(): PaymentParams {
        if (paymentHandler == null) {
            paymentHandler = PaymentParams()
        }

        return paymentHandler!!
    }

    fun startPayment(
        url: String,
        callbackUrl: String,
        authentication: Map<String, String>,
        listener: PaymentListener
    ) {

        this.authentication = authentication
        this.authenticationOrigin = Uri.parse(url)
        this.callbackUrl = callbackUrl
        this.listener = listener
        // Clearing the handler makes createPaymentHandler build a fresh one, so values from an
        // earlier payment do not carry over.
        this.paymentHandler = null
        // The start URL always receives the headers, whatever its origin.
        loadUrl(url, authentication)
    }

    interface PaymentListener {

        fun onHandlerReady(handler: PaymentParams)
        fun onErrorPage(html: String)
        fun onSslError(sslErrorHandler: SslErrorHandler)
        fun onPageLoaded()
        fun onPaymentStarted()
    }
}
