/*
 * Refers to a post by its id and hands every resolution call to the object the database returns
 * for that id. The lookup runs lazily on first use and is then reused by the same instance; only
 * the id goes into a parcel, so an instance rebuilt from it looks the post up again.
 */
package app.resolvable2

import android.os.Parcel
import android.os.Parcelable
import com.quarinex.scanner.MainApp
import com.quarinex.scanner.persisting.database.entities.ConcretePost
import com.quarinex.scanner.persisting.database.resolvable.ParcelableResolvable

class PostReference(
    private val postID: String,
) : ParcelableResolvable<ConcretePost> {

    private val resolvedPost by lazy { MainApp.getInstance().getDatabase().postByID(postID) }

    override suspend fun resolve() = resolvedPost.resolve()

    override fun resolvesTo(obj: Any): Boolean? = resolvedPost.resolvesTo(obj)

    override suspend fun toUri() = resolvedPost.toUri()

    override suspend fun toUriOrResolve() = resolvedPost.toUriOrResolve()

    override fun describeContents(): Int = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(postID)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PostReference> = object : Parcelable.Creator<PostReference> {
            // Throws if the parcel holds null where the id was written.
            override fun createFromParcel(parcel: Parcel): PostReference = PostReference(parcel.readString()!!)
            override fun newArray(size: Int): Array<PostReference?> = arrayOfNulls(size)
        }
    }
}
