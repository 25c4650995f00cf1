/*
 * Sends HTTP requests described by RequestBuilder through one shared OkHttpClient on an AsyncTask
 * and caches each response body in SharedPreferences with its save time and lifetime. The
 * companion lazily creates process-wide singletons (client, base URL, preferences handle), so the
 * first Context passed to each getter decides its value. CachedFetchTask.doInBackground reads the
 * cache first and goes to the network only when online and nothing usable is cached or the builder
 * is not cacheable. It stores the fresh body and returns it, and onPostExecute hands the result to
 * the callback. Responses live in the "api.cache.source" preferences file, separate from the
 * "api_cache" file used by loadLocalApis and getCachedValue.
 */
package app.http

import android.content.Context
import android.content.SharedPreferences
import android.os.AsyncTask
import app.AppConfig
import app.AppResources
import app.LogHelper
import x.y.z.callback.ResponseCallback
import app.net.cache.CacheEntry
import app.net.cookie.CookieInterceptor
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import java.lang.ref.WeakReference
import java.util.Locale
import java.util.concurrent.TimeUnit

class ApiCache {

    companion object ApiConfig {

        /**
         * Built once by getOrCreateClient and reused for every request.
         */
        private var client:OkHttpClient? = null

        private var baseUrl: String? = null

        private var preferences: SharedPreferences? = null

        /**
         * Every request through this client passes the cookie interceptor and has 60-second
         * connect, read and write timeouts.
         */
        fun getOrCreateClient(context: Context): OkHttpClient? {

            if (client == null) {

                val clientBuilder = OkHttpClient.Builder()
                clientBuilder.addInterceptor(CookieInterceptor(context))
                val timeout = 60L
                clientBuilder.connectTimeout(timeout, TimeUnit.SECONDS)
                clientBuilder.readTimeout(timeout, TimeUnit.SECONDS)
                clientBuilder.writeTimeout(timeout, TimeUnit.SECONDS)
                client = clientBuilder.build()
            }

            return client
        }

        // absolute URLs are kept (a leading "/" before "http" is dropped), others get the base URL
        fun resolveUrl(context: Context?, string: String?):String{
            // The parameter must not be null; the !! throws otherwise.
            return if (string!!.startsWith("http") || string.startsWith("/http")){
                string.replace("/http","http")
            }else{
                getBaseUrlOrDefault(context) + string
            }
        }

        fun getBaseUrlOrDefault(context: Context?): String? {

            // The base URL is read from resources on the first call with a non-null context and
            // reused afterwards.
            if(baseUrl == null){
                baseUrl = context?.getString(AppResources.Strings.base_url)
            }

            return baseUrl
        }

        fun getCachedValue(context: Context, name: String): String? {
            val preferences = getCachePreferences(context)
            // A missing name gives an empty string rather than null.
            return preferences?.getString(name, "")
        }

        /**
         * Reads a raw resource with one entry per line and stores each whole line under the text
         * before its first colon. For example, "users:..." is stored under "users", and a line
         * with no colon is stored under itself.
         */
        fun loadLocalApis(context: Context) {
            val preferences = getCachePreferences(context)
            val editor = preferences?.edit()
            val data = AppConfig.companion.readRawResource(context, AppResources.Integers.local_api)
            // Removes trailing empty entries, such as the one left by a final newline.
            val apis = data?.split("\n".toRegex())
                    ?.dropLastWhile { it.isEmpty() }
                    ?.toTypedArray()
            if (apis != null) {
                for (api in apis) {
                    val tokens = api.split(":".toRegex())
                            .toTypedArray()
                    editor?.putString(tokens[0], api)
                }
            }
            // apply() writes all entries in one batch, asynchronously.
            editor?.apply()
        }
       
        private fun getCachePreferences(context: Context): SharedPreferences? {
            if (preferences == null) {
                preferences = context.getSharedPreferences("api_cache", Context.MODE_PRIVATE)
            }
            return preferences
        }

    }

    /**
     * The context is held weakly, so the task does not keep it alive.
     */
    class CachedFetchTask(private val contextRef: WeakReference<Context>, private val callback: ResponseCallback<String>) : AsyncTask<RequestBuilder<*>, Any, String>() {

        /**
         * Cached data is returned when its lifetime is 0 or the device is offline (any age), or
         * else only while it is younger than the lifetime. Example: saved at T with lifetime 60000
         * ms, a read at T+30000 returns it, but one at T+90000 gives an empty result. Parse errors
         * also give an empty result.
         */
        private fun readCachedResponse(context: Context, preferences:SharedPreferences, url: String?): String {

            if(url==null)
                return ""
            
            try {
                val lastResponse = preferences.getString(url, null) ?: return ""
                val gson = AppConfig.companion.getOrCreateGson()!!
                val cacheEntry = gson.fromJson(lastResponse, CacheEntry::class.java)
                if (cacheEntry != null) {
                    if(cacheEntry.expired ==0L || !AppConfig.companion.isNetworkAvailable(context)) {
                        if (cacheEntry.data != null) {
                            return cacheEntry.data!!
                        }
                    }else {
                        val timeDiff = System.currentTimeMillis() - cacheEntry.time
                        if (timeDiff < cacheEntry.expired) {
                            if (cacheEntry.data != null) {
                                return cacheEntry.data!!
                            }
                        }
                    }
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            return ""
        }

        /**
         * readCachedResponse parses this stored string with Gson into CacheEntry, so
         * CacheEntry.toString must produce text in that form.
         */
        private fun writeCachedResponse(preferences: SharedPreferences, url: String?, expired: Long, response: String?) {
            if (url != null && response != null) {
                val cacheEntry = CacheEntry()
                cacheEntry.expired = expired
                cacheEntry.setName(url)
                cacheEntry.data = response
                // Age is measured from the time of writing.
                cacheEntry.time = System.currentTimeMillis()
                preferences.edit().putString(url, cacheEntry.toString()).apply()
            }
        }

        override fun doInBackground(vararg requests: RequestBuilder<*>?): String {

            val context = contextRef.get()!!
            val storage = context.getSharedPreferences("api.cache.source", Context.MODE_PRIVATE)
            // Only the first builder passed to execute is used.
            val builder = requests[0]!!
            // The cache is read before the network check, so an offline device still gets a cached
            // entry of any age.
            var response = readCachedResponse(context, storage, builder.url)
            if(AppConfig.companion.isNetworkAvailable(context)){
                // A cacheable builder with a usable cached value skips the network entirely.
                if ((response.isEmpty() || !builder.isCacheable()) ){
                    try {
                        // A tag is prefixed to the built URL in place of resolveUrl's
                        // absolute-or-base-URL handling.
                        val url =builder.tag?.let {
                            it + builder.buildUrl()
                        }?: resolveUrl(context, builder.buildUrl())
                        LogHelper.logger.logError("API", "REQUEST: $url")
                        var request = Request.Builder().url(url)

                        builder.label?.apply {
                            request.header(context.getString(AppResources.Strings.required_key), this)
                        }

                        if (builder.headers.isNotEmpty()) {
                            var headers = "HEADERS: ["
                            // Header names come from pathParams at the same index as each value in
                            // headers. If pathParams is shorter, the index error is caught below
                            // and the task returns an empty result.
                            for (i in builder.headers.indices) {
                                val key = builder.pathParams[i]
                                val value = builder.headers[i]
                                headers += "$key = $value"
                                if (i < builder.headers.size - 1)
                                    headers += ", "
                                request.header(key.trim(), value)
                            }
                            LogHelper.logger.logError("API", "$headers]")
                        }

                        val method = builder.method
                        if(method !=HttpMethod.GET) {
                            request.header("Content-Type", method.contentType)
                            if (builder.bodyParams.isNotEmpty()) {
                                var bodyParams = "PARAMS: ["
                                val multipartBuilder = MultipartBody.Builder()
                                    .setType(MultipartBody.FORM)
                                // Form field names come from headerNames at the same index as each
                                // value in bodyParams.
                                for (i in builder.bodyParams.indices) {
                                    val key = builder.headerNames[i]
                                    val value = builder.bodyParams[i]
                                    bodyParams += "$key = $value"
                                    if (i < builder.bodyParams.size - 1)
                                        bodyParams += ", "
                                    multipartBuilder.addFormDataPart(key, value)
                                }
                                LogHelper.logger.logError("API", "$bodyParams]")
                                // Only the four plain methods attach the multipart body here.
                                when(method) {
                                    HttpMethod.POST -> {
                                        request.post(multipartBuilder.build())
                                    }
                                    HttpMethod.PUT -> {
                                        request.put(multipartBuilder.build())
                                    }
                                    HttpMethod.PATCH->{
                                        request.patch(multipartBuilder.build())
                                    }
                                    HttpMethod.DELETE-> {
                                        request.delete(multipartBuilder.build())
                                    }
                                    else -> {}
                                }
                            } else {
                                if (builder.body.isEmpty()) {
                                    // With no body, the verb is the uppercased method name with
                                    // DATA and JSON removed, sent with an empty body. OkHttp
                                    // rejects POST, PUT and PATCH without a request body.
                                    request.method(method.getName().uppercase(Locale.getDefault()).replace("DATA","").replace("JSON",""), RequestBody.create(null,ByteArray(0)))
                                } else {
                                    val body = builder.body
                                    LogHelper.logger.logError("API", "BODY: $body")
                                    // A raw body is sent with the method's content type, for both
                                    // the _DATA and _JSON variants of each verb.
                                    if(method==HttpMethod.POST_DATA||method == HttpMethod.POST_JSON) {
                                        request.post(RequestBody
                                            .create(MediaType.parse(method.contentType), body))
                                    } else if(method == HttpMethod.PUT_DATA || method == HttpMethod.PUT_JSON) {
                                        request.put(RequestBody
                                            .create(MediaType.parse(method.contentType), body))
                                    } else if(method == HttpMethod.PATCH_DATA || method == HttpMethod.PATCH_JSON) {
                                        request.patch(RequestBody
                                            .create(MediaType.parse(method.contentType), body))
                                    } else if(method == HttpMethod.DELETE_DATA || method == HttpMethod.DELETE_JSON) {
                                        request.delete(RequestBody
                                            .create(MediaType.parse(method.contentType), body))
                                    }
                                }
                            }
                        }
                        val client = ApiConfig.getOrCreateClient(context)!!
                        val call = client.newCall(request.build())
                        // execute() blocks, which is acceptable because doInBackground runs off
                        // the main thread.
                        val execute = call.execute()
                        // Both branches read the body the same way. A missing body ends the task
                        // with an empty result and writes nothing to the cache.
                        response = if (builder.priority != -1 && builder.priority == execute.code()) {
                            val responseBody = execute.body()  ?: return ""
                            responseBody.string()
                        }else{
                            val responseBody = execute.body()  ?: return ""
                            responseBody.string()
                        }
                        try {
                            // The entry is keyed by builder.url, the same key readCachedResponse
                            // uses, not the resolved URL. Its lifetime is builder.timeoutMillis,
                            // so 0 means it never expires. A failed cache write still lets the
                            // fetched response be returned.
                            writeCachedResponse(storage, builder.url, builder.timeoutMillis, response)
                            LogHelper.logger.logError("API", "RESULT: $response")
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                    } catch (ex: Exception) {
                        // Any failure while building or executing the request returns an empty
                        // result, even if a cached value was read earlier.
                        ex.printStackTrace()
                        return ""
                    }
                }
            }
            return response
        }

        override fun onPostExecute(result: String) {
            // onPostExecute runs on the main thread, so the callback receives the result there.
            callback.onResponse(result)
        }
    }
}
