/*
 * Lazily loads the parent of a comment as a TopLevelPost. resolve fetches the post document, turns
 * it into a ConcretePost using the comment's environment, and keeps only its top-level view. The
 * URI paths never yield a URI.
 */
package com.quarinex.scanner.persisting.firestore.database

import android.net.Uri
import com.google.firebase.firestore.DocumentReference
import com.quarinex.scanner.persisting.database.entities.TopLevelPost
import com.quarinex.scanner.persisting.database.resolvable.Resolvable
import com.quarinex.scanner.persisting.firestore.IncorrectPostType
import com.quarinex.scanner.persisting.firestore.UnexpectedEmptyDocument
import com.quarinex.scanner.persisting.firestore.resolvable.PostEntityResolvable
import com.quarinex.scanner.utils.Either

internal class TopLevelPostResolvable(
    private val resolvable: PostEntityResolvable,
    private val doc: DocumentReference,
    private val commentFromDB: CommentFromDB,
    private val post: PostEntityResolvable
) : Resolvable<TopLevelPost> {

    override suspend fun resolve(): TopLevelPost {
        // A missing document raises UnexpectedEmptyDocument. A null concrete post or a null
        // topLevelPost both raise IncorrectPostType.
        val post = resolvable.resolve() ?: throw UnexpectedEmptyDocument(doc)
        return post.asConcretePost(
            commentFromDB.env
        )?.topLevelPost ?: throw IncorrectPostType(
            this.post.dbDocument, "TopLevelPost"
        )
    }

    /**
     * Because toUri is always null, this always resolves and returns Right.
     */
    override suspend fun toUriOrResolve(): Either<Uri, TopLevelPost> = Either.Right(resolve())

    override suspend fun toUri(): Uri? = null
}
