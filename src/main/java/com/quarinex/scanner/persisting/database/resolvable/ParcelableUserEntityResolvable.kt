package com.quarinex.scanner.persisting.database.resolvable

import com.quarinex.scanner.persisting.database.entities.UserEntityID

/**
 * A [ParcelableResolvable] of a user whose id is known without resolving it.
 */
interface ParcelableUserEntityResolvable<out T> : ParcelableResolvable<T>, UserEntityID {

    /** Whether [obj] is the user of this id (a user, a reference to one, or the id itself); null for anything else. */
    override fun resolvesTo(obj: Any): Boolean? = when (obj) {
        is UserEntityID -> obj.id == id
        is String -> obj == id
        else -> null
    }
}
