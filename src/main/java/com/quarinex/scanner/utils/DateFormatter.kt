package com.quarinex.scanner.utils

import android.text.format.DateFormat
import android.text.format.DateUtils
import com.quarinex.scanner.MainApp
import org.ocpsoft.prettytime.PrettyTime
import java.util.Date
import java.util.MissingResourceException

/**
 * Formats this date with the localized formatter, relative to [todayDate] if given.
 * Falls back to the system date format if the localized resources are missing.
 *
 * @param todayDate The reference date to compare with. If not provided, the formatter's default is used.
 * @return The formatted date string.
 */
fun Date.formatDate(
    todayDate: Date? = null
): String = try {
    (if (todayDate != null) PrettyTime(todayDate) else PrettyTime()).format(this)
} catch (e: MissingResourceException) {
    // Fallback to the system date format if the localized date format is not available.
    Logger.logException(LogTags.of(this), e)
    // Uses the application context, giving the short date format for the device locale.
    DateFormat.getDateFormat(MainApp.instance).format(this)
}

/**
 * Formats this date to a [String]. If the date is today, the time is returned, otherwise the date is returned.
 */
fun Date.formatTodayOrDate(): String {
    val context = MainApp.instance
    // isToday compares against the current day in the default time zone.
    return if (DateUtils.isToday(time)) {
        DateFormat.getTimeFormat(context).format(this)
    } else {
        DateFormat.getDateFormat(context).format(this)
    }
}

/**
 * Formats this date with [formatDate] if it lies within the last 30 days, otherwise with the system date format.
 */
fun Date.formatRelativeDate(): String {
    val today = Date()
    // The Long factors avoid Int overflow: 30 days is 2,592,000,000 ms, above Int.MAX_VALUE
    // (2,147,483,647).
    val aMonthAgo = Date(today.time - 30L * 24L * 60L * 60L * 1000L /*1 month*/)
    // after is strict, and future dates also take this branch.
    return if (after(aMonthAgo)) { // a date between 1 month ago and today
        formatDate()
    } else {
        DateFormat.getDateFormat(MainApp.instance).format(this)
    }
}
