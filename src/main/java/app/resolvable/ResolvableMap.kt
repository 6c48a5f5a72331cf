package app.resolvable

import com.quarinex.scanner.persisting.database.entities.Post
import com.quarinex.scanner.persisting.database.resolvable.Resolvable

/**
 * Converts the [Post] that this resolvable resolves to, to another [Post] with the same id.
 * The receiver must be a PostEntityID, so only posts are allowed.
 */
fun Resolvable<Post>.map(f: (Post?) -> Post?): Resolvable<Post> = PostConvertingResolvable(f, this)
