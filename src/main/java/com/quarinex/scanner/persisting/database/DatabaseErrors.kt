package com.quarinex.scanner.persisting.database

import app.feedback.PostValidation
import app.feedback.UsernameCheck

/**
 * The base of all errors that the database reports to its callers.
 */
open class DatabaseError(message: String? = null, cause: Throwable? = null) : Exception(message, cause)

/** The client is offline, so the request could not be answered. */
class IsOfflineError(message: String) : DatabaseError(message)

/** The current user may not change or read the object. */
class InvalidPermissionForUpdate(message: String) : DatabaseError(message)

/** The feature needs a signed-in (not anonymous) user. */
class LoginOnlyFeature(message: String = "This feature is only available for logged in users") : DatabaseError(message)

/** The post of the given id does not exist or is no valid post. */
class InvalidPost(val id: String) : DatabaseError("Invalid post $id")

/** The user has not accepted the community guidelines yet, which posting requires. */
object PostingWithoutAcceptingGuidelines : DatabaseError("Posting requires accepting the guidelines")

/** The resource to download does not exist. */
class DownloadResourceNotFound(message: String) : DatabaseError(message)

/** The chosen username is not allowed; [check] tells why. */
class InvalidUsernameChoice(val check: UsernameCheck) : DatabaseError(check.message)

/** The post draft is not valid; [validation] tells why. */
class InvalidPostChoice(val validation: PostValidation) : DatabaseError(validation.getMessage())
