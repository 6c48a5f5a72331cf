package requests

/**
 * A request to the server that is kept on the device until it has been sent, so it survives being
 * made while offline. LazyPendingRequestSenderService sends the waiting ones once online.
 */
interface PendingRequest {

    /**
     * Sends the request and, once the server has it, removes it from the device. Blocks until
     * then, so it must not run on the main thread; throws when sending fails.
     */
    fun send()
}
