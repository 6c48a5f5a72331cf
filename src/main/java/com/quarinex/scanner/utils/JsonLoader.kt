package com.quarinex.scanner.utils

import android.content.Context
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

object JsonLoader {

    /**
     * Downloads the JSON object at [url]. With [useCaches] the HTTP cache may answer.
     * Throws IOException when the server answers with an error code.
     */
    @JvmStatic
    fun loadJson(url: String, useCaches: Boolean): JSONObject {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.useCaches = useCaches
            connection.setRequestProperty("Accept", "application/json")
            if (connection.responseCode !in 200..299) {
                throw IOException("Loading $url failed with HTTP ${connection.responseCode}")
            }
            return JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
        } finally {
            connection.disconnect()
        }
    }

    /** Reads the JSON object in the asset file [fileName]. */
    @JvmStatic
    fun readJsonFromAssets(context: Context, fileName: String): JSONObject =
        JSONObject(context.assets.open(fileName).bufferedReader().use { it.readText() })

    /** The members of [json] as a map from key to value. */
    @JvmStatic
    fun toMap(json: JSONObject): Map<String, Any> =
        json.keys().asSequence().associateWith { json.get(it) }
}
