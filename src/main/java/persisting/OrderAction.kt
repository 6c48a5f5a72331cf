package persisting

import app.feedback.Order

/**
 * Sealed, so Confirm and Cancel are the only actions on an Order.
 */
sealed class OrderAction {
    class Confirm(val order: Order) : OrderAction()
    class Cancel(val order: Order) : OrderAction()
}
