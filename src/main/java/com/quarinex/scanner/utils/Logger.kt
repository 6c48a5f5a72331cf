package com.quarinex.scanner.utils

import android.util.Log

/**
 * The app's log. Every line goes to the device log (android.util.Log) under the caller's tag.
 * The callers name the levels in several ways; each name maps to one level:
 * verbose/v, debug/d, info/i/log/logInfo/logMessage/event/logState, warn/w/warning/logWarning,
 * error/e/logError/reportError, and f/critical for failures that should never happen (Log.wtf's
 * level, without ending the process).
 * The Boolean that some calls pass last is the old "also send to the crash log" flag; this build
 * keeps no crash log, so it changes nothing.
 * Exceptions (logException, recordException, ...) are written with their stack trace under the
 * tag "Exception" unless a tag is given. Custom keys and the log<Type> calls write "key = value"
 * under the tag "State".
 */
object Logger {

    private const val EXCEPTION_TAG = "Exception"
    private const val STATE_TAG = "State"

    private fun write(priority: Int, tag: String?, message: String?, error: Throwable? = null) {
        val text = if (error == null) message.toString() else message + '\n' + Log.getStackTraceString(error)
        Log.println(priority, tag ?: "App", text)
    }

    @JvmStatic @JvmOverloads fun verbose(tag: String?, message: String?, report: Boolean = true) = write(Log.VERBOSE, tag, message)
    @JvmStatic fun v(tag: String?, message: String?) = verbose(tag, message)

    @JvmStatic @JvmOverloads fun debug(tag: String?, message: String?, report: Boolean = true) = write(Log.DEBUG, tag, message)
    @JvmStatic fun d(tag: String?, message: String?) = debug(tag, message)

    @JvmStatic @JvmOverloads fun info(tag: String?, message: String?, report: Boolean = true) = write(Log.INFO, tag, message)
    @JvmStatic fun i(tag: String?, message: String?) = info(tag, message)
    @JvmStatic @JvmOverloads fun log(tag: String?, message: String?, report: Boolean = true) = info(tag, message)
    @JvmStatic fun logInfo(tag: String?, message: String?) = info(tag, message)
    @JvmStatic fun logMessage(tag: String?, message: String?) = info(tag, message)
    @JvmStatic fun event(tag: String?, message: String?) = info(tag, message)
    @JvmStatic @JvmOverloads fun logState(tag: String?, message: String?, report: Boolean = true) = info(tag, message)

    @JvmStatic fun warn(tag: String?, message: String?) = write(Log.WARN, tag, message)
    @JvmStatic fun w(tag: String?, message: String?) = warn(tag, message)
    @JvmStatic fun warning(tag: String?, message: String?) = warn(tag, message)
    @JvmStatic fun logWarning(tag: String?, message: String?) = warn(tag, message)
    @JvmStatic fun warningWithCause(tag: String?, message: String?, cause: Throwable?) = write(Log.WARN, tag, message, cause)

    @JvmStatic fun error(tag: String?, message: String?) = write(Log.ERROR, tag, message)
    @JvmStatic fun error(tag: String?, message: String?, error: Throwable?) = write(Log.ERROR, tag, message, error)
    @JvmStatic fun error(tag: String?, error: Throwable) = write(Log.ERROR, tag, error.toString(), error)
    @JvmStatic fun e(tag: String?, message: String?) = error(tag, message)
    @JvmStatic fun e(error: Throwable) = logException(error)
    @JvmStatic fun logError(tag: String?, message: String?) = error(tag, message)
    @JvmStatic fun logError(tag: String?, error: Throwable) = error(tag, error)
    @JvmStatic fun reportError(tag: String?, error: Throwable) = error(tag, error)

    @JvmStatic fun f(tag: String?, message: String?) = write(Log.ASSERT, tag, message)
    @JvmStatic fun critical(tag: String?, message: String?) = f(tag, message)

    @JvmStatic fun logException(error: Throwable) = logException(EXCEPTION_TAG, error)
    @JvmStatic fun logException(tag: String?, error: Throwable) = write(Log.ERROR, tag, error.toString(), error)
    @JvmStatic fun exception(tag: String?, error: Throwable) = logException(tag, error)
    @JvmStatic fun recordException(error: Throwable) = logException(error)
    @JvmStatic fun reportException(error: Throwable) = logException(error)

    @JvmStatic fun setCustomKey(key: String, value: Any?) = write(Log.INFO, STATE_TAG, "$key = $value")
    @JvmStatic fun logBoolean(key: String, value: Boolean) = setCustomKey(key, value)
    @JvmStatic fun logInt(key: String, value: Int) = setCustomKey(key, value)
    @JvmStatic fun logLong(key: String, value: Long) = setCustomKey(key, value)
    @JvmStatic fun logString(key: String, value: String?) = setCustomKey(key, value)
}

/* The same levels as top-level functions, for the Kotlin callers that import them one by one. */
fun log(tag: String?, message: String?) = Logger.info(tag, message)
fun logInfo(tag: String?, message: String?) = Logger.info(tag, message)
fun logDebug(tag: String?, message: String?) = Logger.debug(tag, message)
fun logWarn(tag: String?, message: String?) = Logger.warn(tag, message)
fun logWarning(tag: String?, message: String?) = Logger.warn(tag, message)
fun logError(tag: String?, message: String?) = Logger.error(tag, message)
fun logError(tag: String?, error: Throwable) = Logger.error(tag, error)
fun logError(error: Throwable) = Logger.logException(error)
fun logException(error: Throwable) = Logger.logException(error)
fun logException(tag: String?, error: Throwable) = Logger.logException(tag, error)
