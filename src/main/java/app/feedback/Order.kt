package app.feedback

/** The direction of a sort. */
enum class Order {
    Asc, Desc
}
