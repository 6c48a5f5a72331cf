package com.quarinex.scanner.exceptions.serverrequestfailed

/**
 * A request to the inference server failed: it could not be sent or no answer came back.
 */
open class ServerRequestFailed @JvmOverloads constructor(message: String?, cause: Throwable? = null) :
    Exception(message, cause)
