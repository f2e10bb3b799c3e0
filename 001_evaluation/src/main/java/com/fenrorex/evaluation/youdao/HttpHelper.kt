/*
 * Sends one audio file and its reference text to an HTTP scoring service as a signed form post,
 * and returns the response body as a string. postRequest reads the whole file into Base64 and
 * builds a v3 SHA-256 sign from the app key, a shortened form of that Base64, a random salt, the
 * current second and the secret key. It then posts synchronously on the calling thread through one
 * shared OkHttp client.
 */
package com.fenrorex.evaluation.youdao

import android.util.Base64

import com.fenrorex.evaluation.constant.EvaluationConstant
import com.fenrorex.evaluation.utils.EvaluationUtils

import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request

import java.io.File
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * 有道语音评测HTTP接口，地址可由系统属性evaluation.youdao.url指定
 */
object HttpHelper {

    /**
     * One client serves every call, so every request shares its connection pool and the timeouts
     * from EvaluationConstant.
     */
    private val client = OkHttpClient.Builder()
            .connectTimeout(EvaluationConstant.TIMEOUT_CONNECT.toLong(), TimeUnit.SECONDS)
            .readTimeout(EvaluationConstant.TIMEOUT_READ.toLong(), TimeUnit.SECONDS)
            .writeTimeout(EvaluationConstant.TIMEOUT_WRITE.toLong(), TimeUnit.SECONDS)
            .build()

    /**
     * 上传音频和文本，返回接口的响应内容
     */
    fun postRequest(audioPath: String, text: String): String {
        // readBytes throws on a missing file, and that exception leaves postRequest uncaught.
        val q = Base64.encodeToString(File(audioPath).readBytes(), Base64.NO_WRAP)
        val salt = UUID.randomUUID().toString()
        val curtime = (System.currentTimeMillis() / 1000).toString()
        // Base64 of 20 chars or fewer is signed whole; for 100 chars the input is the first 10
        // chars, then 100, then the last 10.
        val input = if (q.length <= 20) q else q.substring(0, 10) + q.length + q.substring(q.length - 10)
        val sign = sha256(EvaluationConstant.YOUDAO_APPKEY + input + salt + curtime + EvaluationConstant.YOUDAO_SECRETKEY)
        val form = FormBody.Builder()
                .add("q", q)
                .add("text", text)
                .add("langType", "en")
                .add("format", EvaluationUtils.getSuffix(audioPath) ?: "")
                .add("rate", "16000")
                .add("channel", "1")
                .add("type", "1")
                .add("appKey", EvaluationConstant.YOUDAO_APPKEY)
                .add("salt", salt)
                .add("curtime", curtime)
                .add("signType", "v3")
                .add("sign", sign)
                .build()
        // Read on every call, so a test can set the property to reroute requests without
        // rebuilding anything.
        val url = System.getProperty("evaluation.youdao.url", EvaluationConstant.YOUDAO_PATH)
        // use closes the response even if reading the body throws; a null body gives an empty
        // string.
        client.newCall(Request.Builder().url(url).post(form).build()).execute().use { response ->
            return response.body()?.string() ?: ""
        }
    }

    private fun sha256(text: String): String {
        // Kotlin's toByteArray uses UTF-8, and the %02x format gives two lowercase hex digits per
        // byte, so the sign is 64 chars long.
        val digest = MessageDigest.getInstance("SHA-256").digest(text.toByteArray())
        return digest.joinToString("") { "%02x".format(it) }
    }
}
