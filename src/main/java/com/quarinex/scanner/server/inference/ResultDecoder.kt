package com.quarinex.scanner.server.inference

import android.util.Base64
import com.quarinex.scanner.ai.siwalu.ClassificationResultUnfiltered

/**
 * Restores the breed keys of a server result. The server encodes each key for the session: the
 * key's UTF-8 bytes XOR the bytes of [sessionToken] (repeated), in URL-safe Base64 without padding.
 */
class ResultDecoder(private val sessionToken: String) {

    fun decodeResult(result: ClassificationResultUnfiltered) {
        val token = sessionToken.toByteArray(Charsets.UTF_8)
        for (recognition in result.recognitions) {
            val bytes = Base64.decode(recognition.breedKey, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
            for (i in bytes.indices) bytes[i] = (bytes[i].toInt() xor token[i % token.size].toInt()).toByte()
            recognition.setBreedKey(String(bytes, Charsets.UTF_8))
        }
    }
}
