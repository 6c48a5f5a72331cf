/*
 * Leaderboard time frames, each with a localized label; selectable returns every frame except All,
 * in declaration order.
 */
package app.feedback

import com.quarinex.scanner.R
import com.quarinex.scanner.utils.toLocalizedString

enum class TimeFrame {
    Day, Week, Month, Year, All;

    /**
     * Resolved by the getter on each access rather than stored, so every read calls
     * toLocalizedString again.
     */
    val label: String
        get() = when (this) {
            Day -> R.string.leaderboard_timeframes_day.toLocalizedString()
            Week -> R.string.leaderboard_timeframes_week.toLocalizedString()
            Month -> R.string.leaderboard_timeframes_month.toLocalizedString()
            Year -> R.string.leaderboard_timeframes_year.toLocalizedString()
            All -> R.string.leaderboard_timeframes_all.toLocalizedString()
        }


    companion object {
        /** All time frames except [All]. */
        val selectable: Array<TimeFrame>
            get() = arrayOf(Day, Week, Month, Year)
    }
}
