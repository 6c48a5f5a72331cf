/*
 * Turns Firestore documents into ConcretePost values for paging. Each snapshot is parsed into
 * DBPostProperties, paired with its document id, then classified and validated. Documents that
 * fail either step are logged and dropped as null.
 */
package com.quarinex.scanner.persisting.firestore.database

import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.Query
import com.quarinex.scanner.persisting.database.entities.ConcretePost
import com.quarinex.scanner.persisting.firestore.dbobjects.DBPost
import com.quarinex.scanner.persisting.firestore.dbobjects.DBPostProperties
import com.quarinex.scanner.utils.forClass
import com.quarinex.scanner.utils.log

/**
 * A [Paginator] which can paginate over [ConcretePost]s using a basic Firebase Query.
 */
internal class PostQueryPaginator(
    override val basicQuery: Query,
    override val after: DocumentSnapshot?,
    val env: FirestoreCaches
) : FirebaseQueryPaginator<ConcretePost> {

    /**
     * Keeps the same query and caches and only replaces the cursor with the given snapshot.
     */
    override fun newPaginator(after: DocumentSnapshot): FirebaseQueryPaginator<ConcretePost> =
        PostQueryPaginator(basicQuery, after, env)

    override fun convertDoc(snapshot: DocumentSnapshot): ConcretePost? {
        // toObject yields null when the snapshot holds no document.
        val dbPost = snapshot.toObject(DBPostProperties::class.java) ?: let {
            log(forClass(this), "Cannot parse post of id ${snapshot.id}")
            return null
        }
        val post = DBPost(snapshot.id, dbPost).asConcretePost(env)
        if (post == null) {
            log(forClass(this), "Post of ${snapshot.id} is invalid")
        }
        return post
    }
}
