/*
 * Builds and sends file uploads off the main thread and passes the response text to a callback.
 * The outer class collects headers, form params and a callback through chained setters. put2 or
 * post then hands them to a RequestTask and starts it. In the background the task builds a
 * multipart form from the files and params, or, when streamOnly is set, sends the first file's
 * bytes as the whole body. It sends the request with a client from ApiCache and delivers the
 * response body, or an empty string on failure or when the network is down. setCallback must be
 * called before put2 or post.
 */
package app.http

import android.content.Context
import android.os.AsyncTask
import app.AppConfig
import x.y.z.callback.ResponseCallback
import app.net.upload.FileUploadParams
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.internal.Util
import okio.BufferedSink
import okio.Okio
import okio.Source
import java.io.DataInputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.lang.ref.WeakReference

class MultipartRequest(
    private val context: Context,
    private val url: String

) {
    /**
     * headers and params are created on the first add, so they stay null when nothing is added,
     * and the task then skips them.
     */
    private var headers: HashMap<String, String>? = null
    private var params: HashMap<String, String>? = null
    private var callback: ResponseCallback<in String>? = null

    /**
     * When true, sendRequest sends only the first file as a raw body instead of a multipart form.
     */
    private var streamOnly = false

    companion object {

        /**
         * Wraps an open stream in a RequestBody that copies the whole stream into the sink and
         * then closes it, so the body can be written only once.
         */
        fun create(mediaType: MediaType, inputStream: InputStream): RequestBody {
            return object : RequestBody() {
                override fun contentType() = mediaType

                @Throws(IOException::class)
                override fun writeTo(sink: BufferedSink) {
                    var source: Source? = null
                    try {
                        source = Okio.source(inputStream)
                        sink.writeAll(source!!)
                    } finally {
                        Util.closeQuietly(source)
                    }
                }

                /**
                 * The length is the stream's available() count, and 0 if that call throws.
                 */
                override fun contentLength(): Long =
                    try {
                        inputStream.available().toLong()
                    } catch (e: IOException) {
                        0
                    }

            }
        }
    }

    /**
     * Returns this for chaining; adding the same key again replaces the earlier value.
     */
    fun addHeader(key: String, value: String): MultipartRequest {
        if (headers == null) headers = HashMap()
        headers!!.put(key, value)
        return this
    }

    fun addParam(key: String, value: String): MultipartRequest {
        if (params == null) params = HashMap()
        params!!.put(key, value)
        return this
    }

    fun setCallback(callback: ResponseCallback<in String>): MultipartRequest {
        this.callback = callback
        return this
    }

    /**
     * callback!! throws here if setCallback was never called.
     */
    fun put2(data: Array<FileUploadParams>) {
        RequestTask(
            WeakReference(context),
            url,
            HttpMethod.PUT,
            data,
            streamOnly,
            headers,
            params,
            callback!!
        ).execute()
    }

    fun post(data: Array<FileUploadParams>) {
        RequestTask(
            WeakReference(context),
            url,
            HttpMethod.POST,
            data,
            streamOnly,
            headers,
            params,
            callback!!
        ).execute()
    }

    /**
     * The AsyncTask input type is RequestBuilder, but put2 and post call execute() with no
     * arguments, so sendRequest gets an empty array and does not use it.
     */
    class RequestTask(
        private val contextRef: WeakReference<Context>,
        private val url: String,
        private val method: HttpMethod,
        private val files: Array<FileUploadParams>?,
        private val streamOnly: Boolean,
        private val headers: Map<String, String>?,
        private val params: Map<String, String>?,
        private val callback: ResponseCallback<in String>
    ) :
        AsyncTask<RequestBuilder<*>, Void, String?>() {

        override fun doInBackground(vararg requests: RequestBuilder<*>): String? {
            return sendRequest(*requests)
        }

        /**
         * A null result, from no network or a caught exception, reaches the callback as an empty
         * string.
         */
        override fun onPostExecute(result: String?) {
            deliver(result ?: "")
        }

        protected fun deliver(result: String) {
            callback.onResponse(result)
        }

        // long or unknown extensions fall back to jpeg
        private fun mediaTypeOf(file: File): MediaType? {
            // Example: "/a/b.photo.PNG" splits on dots, its last piece "PNG" becomes "png" and
            // gives image/png; "x.webp" is not png and gives image/jpeg.
            val type = file.absolutePath
            val type1 = type.split("""\.""".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val type2 = type1[type1.size - 1].lowercase()
            val type3 = if (type2.length > 4) "jpg" else type2
            return MediaType.parse(if (type3 == "png") "image/png" else "image/jpeg")
        }

        protected fun sendRequest(vararg requests: RequestBuilder<*>): String? {
            val context = contextRef.get()
            // The weak reference may already be cleared, so context can be null here.
            if (!AppConfig.companion.isNetworkAvailable(context)) {
                return null
            }
            try {
                if (!streamOnly) {
                    val builder = MultipartBody
                        .Builder()
                        .setType(MultipartBody.FORM)

                    // Each file becomes a form part named by its key, with its name as the
                    // filename; a null file throws and is caught below, which returns null.
                    files?.forEach {
                        val file: File = it.file!!
                        builder.addFormDataPart(
                            it.key,
                            it.name,
                            RequestBody.create(mediaTypeOf(file), file)
                        )
                    }
                    params?.forEach { (k, v) -> builder.addFormDataPart(k, v) }

                    val body = builder.build()
                    val builder2 = Request.Builder().url(url)

                    headers?.forEach { (k, v) -> builder2.header(k, v) }

                    // Any method other than PUT or PATCH, including GET, is sent as POST, since a
                    // body is always attached.
                    when (method) {
                        HttpMethod.PUT -> builder2.put(body)
                        HttpMethod.PATCH -> builder2.patch(body)
                        else -> builder2.post(body)
                    }

                    // string() reads the whole response body into memory; a cleared context or a
                    // missing body throws here and ends in the catch below.
                    return ApiCache.getOrCreateClient(context!!)!!.newCall(
                        builder2.build()
                    ).execute().body()!!.string()
                } else {

                    // Only files[0] is sent in this mode; any other files are ignored.
                    if (files == null || files.isEmpty()) return null
                    val file = files[0].file!!
                    val stream = DataInputStream(FileInputStream(file))
                    val body = MultipartRequest.create(mediaTypeOf(file)!!, stream)

                    val builder2 = Request.Builder().url(url)
                    headers?.forEach { (k, v) -> builder2.header(k, v) }

                    when (method) {
                        HttpMethod.PUT -> builder2.put(body)
                        HttpMethod.PATCH -> builder2.patch(body)
                        else -> builder2.post(body)
                    }

                    // The finally block closes the file stream even if the call throws before the
                    // body is written.
                    try {
                        return ApiCache.getOrCreateClient(context!!)!!.newCall(
                            builder2.build()
                        ).execute().body()!!.string()
                    } finally {
                        Util.closeQuietly(stream)
                    }
                }
            } catch (e: Exception) {
                // Every exception, including those from the !! checks, is printed and turned into
                // a null result.
                e.printStackTrace()
                return null
            }

        }
    }

}
