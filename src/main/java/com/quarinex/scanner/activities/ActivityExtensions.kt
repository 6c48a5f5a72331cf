/*
 * Gives every BaseActivity a log tag, computed anew by logTagFor(this) on each read.
 */
package com.quarinex.scanner.activities

import com.quarinex.scanner.utils.logTagFor

val BaseActivity.logTag: String get() = logTagFor(this)
