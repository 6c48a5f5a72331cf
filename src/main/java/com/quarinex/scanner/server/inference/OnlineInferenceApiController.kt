package com.quarinex.scanner.server.inference

import com.quarinex.scanner.exceptions.serverrequestfailed.ServerRequestFailed
import com.quarinex.scanner.exceptions.serverrequestfailed.ServerRequestFailedServerError
import inferenceserver.InferenceServer
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.IOException

/**
 * The connection to the inference server, whose base URL is the system property [URL_PROPERTY].
 * Unset, the inference server replacement of this machine (stubs/inferenceserver) is started on a
 * free local port and used. After [updateSessionToken] every request carries the session token in
 * the header [SESSION_TOKEN_HEADER].
 */
class OnlineInferenceApiController {

    private var sessionToken: String? = null

    private val api: OnlineInferenceApi = Retrofit.Builder()
        .baseUrl(baseUrl())
        .client(OkHttpClient.Builder().addInterceptor { chain ->
            val token = sessionToken
            chain.proceed(
                if (token == null) chain.request()
                else chain.request().newBuilder().header(SESSION_TOKEN_HEADER, token).build()
            )
        }.build())
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(OnlineInferenceApi::class.java)

    fun getApiConnection(): OnlineInferenceApi = api

    fun getSessionToken(): String? = sessionToken

    /** Opens a new session on the server. */
    @Throws(ServerRequestFailed::class)
    fun updateSessionToken() {
        sessionToken = executeCall(api.createSession()).sessionToken
    }

    /** Runs [call] and returns the body of its successful answer. */
    @Throws(ServerRequestFailed::class)
    fun <T> executeCall(call: Call<T>): T {
        val url = call.request().url()
        val response = try {
            call.execute()
        } catch (e: IOException) {
            throw ServerRequestFailed("The request to $url failed: $e", e)
        }
        val body = response.body()
        if (!response.isSuccessful || body == null) {
            throw ServerRequestFailedServerError(
                "The server answered ${response.code()} to $url: ${response.errorBody()?.string()}",
                response.code(), response.headers()[REQUEST_ID_HEADER]
            )
        }
        return body
    }

    companion object {
        const val URL_PROPERTY = "scanner.inference.url"
        const val SESSION_TOKEN_HEADER = "Session-Token"
        const val REQUEST_ID_HEADER = "Request-Id"

        private fun baseUrl(): String = System.getProperty(URL_PROPERTY) ?: InferenceServer.start()
    }
}
