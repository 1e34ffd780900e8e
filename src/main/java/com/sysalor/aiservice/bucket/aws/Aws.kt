/*
 * Uploads one file to S3 with a hand-built Signature V4 request. It builds the canonical request
 * from the encoded path and three signed headers, then hashes it into the string to sign. It
 * derives the signing key through a chain of HMACs and streams the file as the body of a PUT. Any
 * exception is printed and gives the same empty result as a non-2xx status.
 */
package com.sysalor.aiservice.bucket.aws

import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/** Amazon S3 upload: a PUT of the file signed with AWS Signature V4. Returns the object URL, or "" on failure. */
object Aws {
    @JvmStatic
    fun uploadFile(accessKey: String, secretKey: String, bucketName: String, region: String, file: File, key: String): String {
        return try {
            val host = "$bucketName.s3.$region.amazonaws.com"
            // Each key segment is URL-encoded on its own, so slashes stay path separators, and '+'
            // becomes %20 because form encoding writes spaces as '+'; e.g. "my dir/a b.jpg"
            // becomes "/my%20dir/a%20b.jpg".
            val path = "/" + key.split('/').joinToString("/") { java.net.URLEncoder.encode(it, "UTF-8").replace("+", "%20") }
            val now = Date()
            val amzDate = format("yyyyMMdd'T'HHmmss'Z'", now)
            // The first eight characters are the yyyyMMdd date used in the credential scope and
            // the key chain.
            val day = amzDate.take(8)
            // The body is not hashed; this literal tells S3 to skip payload verification and must
            // match the header sent below.
            val payloadHash = "UNSIGNED-PAYLOAD"
            // The lines must stay in this order: method, path, empty query, canonical headers,
            // blank line, signed header list and payload hash. Any change to this text or to the
            // headers sent breaks the signature.
            val canonical = "PUT\n$path\n\nhost:$host\nx-amz-content-sha256:$payloadHash\nx-amz-date:$amzDate\n\nhost;x-amz-content-sha256;x-amz-date\n$payloadHash"
            val scope = "$day/$region/s3/aws4_request"
            val toSign = "AWS4-HMAC-SHA256\n$amzDate\n$scope\n${hex(MessageDigest.getInstance("SHA-256").digest(canonical.toByteArray()))}"
            var signingKey = ("AWS4$secretKey").toByteArray()
            // The key is HMAC-chained through date, region, service and terminator, in that order,
            // each step keyed by the previous result.
            for (part in listOf(day, region, "s3", "aws4_request")) signingKey = hmac(signingKey, part)
            val signature = hex(hmac(signingKey, toSign))
            val url = URL("https://$host$path")
            val conn = url.openConnection() as HttpURLConnection
            conn.requestMethod = "PUT"
            conn.doOutput = true
            conn.setRequestProperty("x-amz-date", amzDate)
            conn.setRequestProperty("x-amz-content-sha256", payloadHash)
            conn.setRequestProperty("Authorization", "AWS4-HMAC-SHA256 Credential=$accessKey/$scope, SignedHeaders=host;x-amz-content-sha256;x-amz-date, Signature=$signature")
            conn.outputStream.use { out -> file.inputStream().use { it.copyTo(out) } }
            // Any 2xx status yields the object URL without the signature; every other status gives
            // an empty string.
            if (conn.responseCode in 200..299) url.toString() else ""
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * Formats in UTC with Locale.US, so the timestamp digits and zone are the same on every
     * device.
     */
    private fun format(pattern: String, date: Date) = SimpleDateFormat(pattern, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(date)
    private fun hmac(key: ByteArray, data: String) = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(key, "HmacSHA256")) }.doFinal(data.toByteArray())
    /**
     * %02x keeps leading zeros, so each byte gives two lowercase hex digits.
     */
    private fun hex(bytes: ByteArray) = bytes.joinToString("") { "%02x".format(it) }
}
