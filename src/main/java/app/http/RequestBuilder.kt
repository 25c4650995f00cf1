/*
 * Describes one HTTP request from a text spec that ApiCache stores under the given name, and sends
 * it through ApiCache.CachedFetchTask. The constructor parses the spec into a method, a base URL
 * and lists of path-param, query-key and header names. Chained setters add the query, headers,
 * body, parser and callback. When the response arrives, the parser turns the raw string into a
 * value and a tag, the subclass's parse turns the value into E, and the callback receives it with
 * the tag as the error message. If the parser or the callback is unset, the response is dropped.
 */
package app.http

import android.content.Context
import app.http.ResponseCallback as RequestCallback
import x.y.z.callback.ResponseCallback
import java.lang.ref.WeakReference

abstract class RequestBuilder<E>(private var context: Context, private val name: String) {

    internal var tag: String? = null
    internal var label: String? = null

    private var callback: RequestCallback<E>? = null
    private var responseParser: ValueLoader<String>? = null

    internal var url: String? = null

    internal var timeoutMillis: Long = 0

    private var cacheable = false

    internal var method = HttpMethod.GET
    private var baseUrl = ""
    internal var priority = -1

    internal var pathParams = arrayOf<String>()
    private var queryKeys = arrayOf<String>()
    internal var headerNames = arrayOf<String>()

    private var query = ""
    internal var body = ""

    internal var bodyParams = arrayOf<String>()
    internal var headers = arrayOf<String>()

    init {
        // The !! throws during construction if no spec is cached under name.
        parseSpec(ApiCache.getCachedValue(context, name)!!)
    }

    // spec: <prefix>:<method>:<url>[#[pathParams]<queryKeys>{headerNames}]
    private fun parseSpec(spec: String) {

        // Example: "u:POST:/users/$id#[id]<page,size>{Auth}" gives POST, baseUrl "/users/$id",
        // pathParams ["id"], queryKeys ["page","size"] and headerNames ["Auth"].
        val phases = splitBy(spec, ":")
        method = HttpMethod.companion.fromName(phases[1])

        val phases2 = splitBy(phases[2], "#")
        baseUrl = phases2[0]
        if (phases2.size > 1) {
            val urlParamsSpec = phases2[1]
            if (urlParamsSpec.contains("[")) {
                pathParams = extractBetween(urlParamsSpec, "[", "]")
            }
            if (urlParamsSpec.contains("<")) {
                queryKeys = extractBetween(urlParamsSpec, "<", ">")
            }
            if (urlParamsSpec.contains("{")) {
                headerNames = extractBetween(urlParamsSpec, "{", "}")
            }
        }
    }

    /**
     * The splitter is used as a regex; ":", "#" and "," have no special meaning in a regex, so
     * they match literally.
     */
    private fun splitBy(str: String, splitter: String): Array<String> {
        return str.split(splitter.toRegex()).toTypedArray()
    }


    /**
     * Takes the text from the first head marker to the first tail marker, strips both markers and
     * splits on commas, so "[a,b]" gives ["a","b"] and "[]" gives [""].
     */
    private fun extractBetween(detail: String, headStr: String, tailStr: String): Array<String> {
        var from = detail.indexOf(headStr)
        var to = detail.indexOf(tailStr)

        return splitBy(detail.substring(from, to).replace(headStr, "").replace(tailStr, ""), ",")

    }

    /**
     * value is null when the parser returns no resource.
     */
    abstract fun parse(response: String?): E

    open fun run() = execute(null)

    /**
     * Example: baseUrl "/users/$id/posts" with params "42" finds tail "$id" and becomes
     * "/users/42/posts". A null params inserts "null". The result is stored back into baseUrl, so
     * later calls start from it.
     */
    fun execute(params: String?) {
        baseUrl = if (baseUrl.contains("$")) {
            val head = baseUrl.indexOf("$")
            var tail = baseUrl.substring(head)

            //占位符截止到下一个斜杠
            val i = tail.indexOf("/")
            // tail always starts with "$", so i is never 0; with no slash after the placeholder,
            // the placeholder runs to the end of the URL.
            if (i > 0) {
                tail = tail.substring(0, i)
            }

            baseUrl.replace(tail, params + "")
        } else baseUrl

        object : ResponseCallback<String> {

            override fun onResponse(response: String?) {

                val parser = responseParser
                val callback = this@RequestBuilder.callback

                if (parser == null || callback == null) return

                val resource = parser.load(response)

                val value = resource?.value
                val errorMessage = resource?.tag

                callback.onResponse(this@RequestBuilder.parse(value), errorMessage)
            }
        }.also {
            // The builder itself is the task's input, so the task can read its URL, method,
            // headers and body.
            ApiCache.CachedFetchTask(WeakReference(context), it).execute(this)
        }
    }

    /**
     * Joins the base URL, after any substitution, with the query built by addParams or setQuery.
     */
    fun buildUrl(): String {
        return "$baseUrl$query"
    }

    fun getUrl(): String? {
        return url
    }

    /**
     * Values pair with queryKeys by position, and empty values are skipped: with keys [page,size],
     * addParams("2","") gives "?page=2". Passing more values than there are keys throws.
     */
    fun addParams(vararg params: String): RequestBuilder<E> {
        query = ""
        for (i in params.indices) {
            val key = queryKeys[i]
            val value = params[i]
            if (value.isNotEmpty()) {
                query += (if (query.isEmpty()) "?" else "&") + key + "=" + value
            }
        }
        return this
    }

    fun getHeaders(): Array<String> {
        return headers
    }

    fun getHeaderNames(): Array<String> {
        return headerNames
    }

    fun getPriority(): Int {
        return priority
    }

    fun getTimeoutMillis(): Long {
        return timeoutMillis
    }

    fun getPathParams(): Array<String> {
        return pathParams
    }

    fun getBodyParams(): Array<String> {
        return bodyParams
    }

    fun getBody(): String {
        return body
    }

    fun getMethod(): HttpMethod {
        return method
    }

    fun getLabel(): String? {
        return label
    }

    fun getTag(): String? {
        return tag
    }

    fun isCacheable(): Boolean {
        return cacheable
    }

    /**
     * Clears bodyParams and stores the bean's string form as the body.
     */
    fun setBody(body: JsonBean): RequestBuilder<E> {
        this.bodyParams = arrayOf()
        this.body = body.toString()
        return this
    }

    fun setResponseParser(responseParser: ValueLoader<String>?): RequestBuilder<E> {
        this.responseParser = responseParser
        return this
    }

    fun setCallback(callback: RequestCallback<E>): RequestBuilder<E> {
        this.callback = callback
        return this
    }

    fun setHeaders(vararg headers: String): RequestBuilder<E> {
        this.headers = Array(headers.size) { headers[it] }
        return this
    }

    /**
     * Adds a leading "?" if it is missing, so "a=1" becomes "?a=1"; this replaces any query set by
     * addParams.
     */
    fun setQuery(query: String): RequestBuilder<E> {
        this.query = query
        if (!this.query.startsWith("?")) {
            this.query = "?" + this.query
        }
        return this
    }

    fun setTag(tag: String?): RequestBuilder<E> {
        this.tag = tag
        return this
    }

    fun setUrl(url: String?): RequestBuilder<E> {
        this.url = url

        return this
    }

}
