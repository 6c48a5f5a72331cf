package com.quarinex.scanner.server.inference

import com.google.gson.annotations.SerializedName
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/** The inference server's API (Retrofit). */
interface OnlineInferenceApi {

    /** Opens a session; its token goes with the later requests (see [OnlineInferenceApiController]). */
    @POST("session")
    fun createSession(): Call<ServerResponseSession>

    /** Classifies the image [img] (multipart part "img"). */
    @Multipart
    @POST("predict")
    fun predict(
        @Part("api_version") apiVersion: RequestBody,
        @Part img: MultipartBody.Part,
        @Part("session_id") sessionID: RequestBody,
    ): Call<ServerResponsePrediction>
}

/** The answer to [OnlineInferenceApi.createSession]. */
class ServerResponseSession(@SerializedName("session_token") val sessionToken: String)
