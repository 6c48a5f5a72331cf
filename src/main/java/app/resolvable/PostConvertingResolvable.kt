package app.resolvable

import android.net.Uri
import com.quarinex.scanner.persisting.database.entities.Post
import com.quarinex.scanner.persisting.database.entities.PostEntityID
import com.quarinex.scanner.persisting.database.resolvable.Resolvable
import com.quarinex.scanner.utils.Either

internal class PostConvertingResolvable(
        private val converter: (Post?) -> Post?,
        private val inner: Resolvable<Post>,
) : Resolvable<Post>, PostEntityID {

    /**
     * The converter must return a non-null post with the same id as its input. A null result or a
     * changed id throws IllegalStateException.
     */
    private fun convertPost(post: Post?): Post {
        val convertedPost = converter(post)
        if (post?.id == convertedPost?.id && convertedPost != null) {
            return convertedPost
        } else {
            throw IllegalStateException("thenPost should only convert post to other types with the same id")
        }
    }

    override suspend fun resolve(): Post? {
        return convertPost(inner.resolve())
    }

    override suspend fun toUri(): Uri? {
        // we can pass straight through here, since this is only used to convert one Post to another Post which has the same id
        return inner.toUri()
    }

    override suspend fun toUriOrResolve(): Either<Uri, Post?> {
        return when (val innerEither = inner.toUriOrResolve()) {
            is Either.Left -> {
                // we can pass straight through here, since this is only used to convert one Post to another Post which has the same id
                Either.Left(innerEither.value)
            }

            is Either.Right -> {
                Either.Right(convertPost(innerEither.value))
            }
        }
    }

    /**
     * Matching is delegated because a conversion keeps the post id.
     */
    override fun resolvesTo(obj: Any): Boolean? = inner.resolvesTo(obj)

    /**
     * This only works when the inner resolvable is a PostEntityID; otherwise reading it throws.
     */
    override val id: String
        get() = (inner as? PostEntityID)?.id
                ?: throw IllegalStateException("thenPost was called for an non PostEntityID type")

}
