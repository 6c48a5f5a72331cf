/*
 * Holds a duration as a whole number of seconds; the factory folds days, hours, minutes and
 * seconds into that total.
 */
package app.feedback

class TimeSpan {
    val seconds: Long

    constructor(seconds: Long) {
        this.seconds = seconds
    }

    companion object {
        /**
         * For example, of(1, 2, 3, 4) gives ((24 + 2) * 60 + 3) * 60 + 4 = 93784 seconds.
         */
        fun of(days: Int, hours: Int, minutes: Int, seconds: Int): TimeSpan =
            TimeSpan(
                (((24L * days + hours) * 60 + minutes) * 60 + seconds).toLong()
            )
    }
}
