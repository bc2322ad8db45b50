/*
 * One shared OkHttpClient sits behind every backend call. request builds the url from
 * R.string.base_url plus a path and adds key, value pairs as a query or a form; enqueue sends it;
 * call maps the outcome to Reply. Server errors and network failures both become fail("502", 502).
 * Other error bodies are read for their own code and msg.
 */
package com.study.privatestudy.album.remote

import android.content.Context
import com.google.gson.JsonParser
import com.study.privatestudy.App
import com.study.privatestudy.R
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

/** Asynchronous calls to the backend at R.string.base_url; answers arrive on OkHttp's thread. */
object RemoteCall {
    /** A 2xx body, or the error's message and code; 502 (message "502") when the service cannot answer. */
    interface Reply {
        fun ok(json: String)
        fun fail(msg: String, code: Int)
    }

    /**
     * A single client for all calls, so its connection pool and dispatcher threads are shared.
     */
    private val client = OkHttpClient()

    /** GET with a query, or POST as a form; kv holds key, value pairs and null values are left out. */
    @JvmStatic
    fun request(cxt: Context?, path: String, post: Boolean, vararg kv: String?): Request {
        // HttpUrl.get throws on a malformed url, so base_url plus path must form an absolute http
        // or https url. A null context falls back to App.sContext.
        val url = HttpUrl.get((cxt ?: App.sContext).getString(R.string.base_url) + path).newBuilder()
        val form = FormBody.Builder()
        // kv must hold an even count, since kv[i + 1] is read for each even i. For example,
        // ("userId", null, "code", "ab12") adds only code=ab12.
        for (i in kv.indices step 2) {
            val v = kv[i + 1] ?: continue
            if (post) form.add(kv[i]!!, v) else url.addQueryParameter(kv[i]!!, v)
        }
        val builder = Request.Builder().url(url.build())
        // Without post the builder stays a GET. With post, an empty form is still sent as a POST
        // body.
        if (post) builder.post(form.build())
        return builder.build()
    }

    @JvmStatic
    fun enqueue(request: Request, callback: Callback) = client.newCall(request).enqueue(callback)

    @JvmStatic
    fun call(cxt: Context?, path: String, post: Boolean, reply: Reply, vararg kv: String?) =
        enqueue(request(cxt, path, post, *kv), object : Callback {
            override fun onFailure(call: Call, e: IOException) = reply.fail("502", 502)

            override fun onResponse(call: Call, response: Response) {
                val body = try {
                    // use closes the response even when reading fails. A null body reads as an
                    // empty string.
                    response.use { it.body()?.string() ?: "" }
                } catch (e: IOException) {
                    return reply.fail("502", 502)
                }
                when {
                    response.isSuccessful -> reply.ok(body)
                    // Any 5xx, such as 503, is reported exactly like a network failure, so callers
                    // cannot tell the two apart.
                    response.code() >= 500 -> reply.fail("502", 502)
                    else -> {
                        // Error answers are {"code", "msg"}; anything else keeps the HTTP status.
                        val json = try { JsonParser.parseString(body).asJsonObject } catch (e: Exception) { null }
                        // A 400 body {"code": 2402, "msg": "used"} gives fail("used", 2402). A
                        // body of plain text "Bad", or a json array, gives fail("Bad", 400) with
                        // the raw body and the HTTP status.
                        reply.fail(json?.get("msg")?.asString ?: body, json?.get("code")?.asInt ?: response.code())
                    }
                }
            }
        })
}
