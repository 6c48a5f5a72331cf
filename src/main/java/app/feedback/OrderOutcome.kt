/*
 * Wraps an Order as either accepted or rejected, with nothing more.
 */
package app.feedback

sealed class OrderOutcome {

    class OrderAccepted(
            val order: Order
    ): OrderOutcome()

    class OrderRejected(
            val order: Order
    ): OrderOutcome()
}
