package persisting

import app.feedback.Order

/**
 * Sealed, so ConfirmOrder and CancelOrder are the only actions on an Order.
 */
sealed class OrderAction {
    class ConfirmOrder(val order: Order) : OrderAction()
    class CancelOrder(val order: Order) : OrderAction()
}
