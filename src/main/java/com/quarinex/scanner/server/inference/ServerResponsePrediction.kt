package com.quarinex.scanner.server.inference

import com.google.gson.annotations.SerializedName
import com.quarinex.scanner.ai.siwalu.ClassificationRecognition
import com.quarinex.scanner.ai.siwalu.ClassificationResultBundleCombinedWorld
import com.quarinex.scanner.ai.siwalu.ClassificationResultUnfiltered

/**
 * The inference server's answer to a prediction request: a recognition ("breed_key", "confidence")
 * for each label of the open- and the closed-world model. The keys are encoded for the session
 * (see [ResultDecoder]).
 */
class ServerResponsePrediction(
    @SerializedName("request_id") val requestId: String?,
    @SerializedName("open_world") val resultOpenWorld: List<ClassificationRecognition>,
    @SerializedName("closed_world") val resultClosedWorld: List<ClassificationRecognition>,
) {
    val resultBundleCombinedWorld: ClassificationResultBundleCombinedWorld
        get() = ClassificationResultBundleCombinedWorld(
            ClassificationResultUnfiltered(resultOpenWorld), ClassificationResultUnfiltered(resultClosedWorld)
        )
}
