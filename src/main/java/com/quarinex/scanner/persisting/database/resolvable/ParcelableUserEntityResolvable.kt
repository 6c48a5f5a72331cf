package com.quarinex.scanner.persisting.database.resolvable

import com.quarinex.scanner.persisting.database.entities.UserEntityID

/**
 * A [ParcelableResolvable] of a user whose id is known without resolving it.
 */
interface ParcelableUserEntityResolvable<out T> : ParcelableResolvable<T>, UserEntityID
