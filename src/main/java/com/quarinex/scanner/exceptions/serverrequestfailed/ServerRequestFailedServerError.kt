package com.quarinex.scanner.exceptions.serverrequestfailed

/**
 * The inference server answered with an error status.
 *
 * @param httpCode The HTTP status code of the answer.
 * @param requestId The id the server gave the request, if it sent one.
 */
class ServerRequestFailedServerError(message: String?, val httpCode: Int, private val requestId: String?) :
    ServerRequestFailed(message) {

    fun requestId(): String? = requestId
}
