/*
 * MD5 of a string's UTF-8 bytes, as 32 lowercase hex digits, zero-padded two per byte by the %02x
 * format.
 */
package com.fenrorex.universal.utils

import java.security.MessageDigest

object MD5 {

    /**
     * 字符串的MD5值，小写十六进制
     */
    fun md5(text: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(text.toByteArray())
        return digest.joinToString("") { "%02x".format(it) }
    }
}
