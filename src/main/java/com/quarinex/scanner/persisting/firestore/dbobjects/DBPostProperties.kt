package com.quarinex.scanner.persisting.firestore.dbobjects

import android.os.Parcel
import android.os.Parcelable
import com.google.firebase.Timestamp
import com.google.firebase.firestore.Exclude
import com.google.firebase.firestore.GeoPoint
import com.google.firebase.firestore.PropertyName

/**
 * Represents the properties of a post.
 *
 * @param creatorID The ID of the post creator.
 * @param type The type of the post (as a string).
 * @param age The age of the post.
 * @param createdDateTime The date and time when the post was created.
 * @param localization The localization of the post.
 * @param isBlocked Indicates whether the post is blocked.
 * @param blockingReason The reason for blocking the post.
 * @param text The text of the post.
 * @param position The location of the post.
 * @param deleted Indicates whether the post is marked as deleted.
 * @param parentID The ID of the parent post.
 * @param likeCount The number of likes on the post.
 * @param subcommentCount The number of subcomments on the post.
 * @param outdated Indicates whether the post is outdated.
 * @param historyEntryID The ID of the associated history entry.
 * @param breeds The breeds shown in the post.
 * @param images The images of the post.
 */
data class DBPostProperties(
    val creatorID: String = "",
    val type: String = "",
    val age: String = "",
    val createdDateTime: Timestamp = Timestamp.now(),
    val localization: String = "",
    @get:PropertyName("isBlocked") // keeps the stored field name "isBlocked" instead of the bean name derived from the getter
    val isBlocked: Boolean = false,
    val blockingReason: String? = null,
    val text: String? = null,
    val position: GeoPoint? = null,
    val deleted: Boolean = false,
    val parentID: String = "",
    val likeCount: Int? = null,
    val subcommentCount: Int? = null,
    val outdated: Boolean? = false,
    val historyEntryID: String? = null,
    val breeds: List<String>? = null,
    val images: List<String>? = null,
) : DBObjectProperties, Parcelable {

    /**
     * Excluded so Firestore does not store these derived values as document fields.
     */
    @get:Exclude
    override val fieldsToSave: List<String>?
        get() = super.fieldsToSave

    @Exclude
    override fun getStability(): Int = super<DBObjectProperties>.getStability()

    fun typeVariant(): PostType? = PostType.fromString(type)

    /**
     * Fields are written by position, not by name. This order must match createFromParcel exactly,
     * or every later field is read from the wrong slot.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // This must never be null, because the reader applies !! to creatorID, type, age,
        // localization and parentID.
        dest.writeString(creatorID)
        dest.writeString(type)
        dest.writeString(age)
        dest.writeParcelable(createdDateTime, flags)
        dest.writeString(localization)
        dest.writeInt(if (isBlocked) 1 else 0)
        dest.writeString(blockingReason)
        dest.writeString(text)
        // This pairs with GeoPointParcelHelper.create at the same position in the read sequence.
        GeoPointParcelHelper.write(position, dest, flags)
        dest.writeInt(if (deleted) 1 else 0)
        dest.writeString(parentID)

        // For nullable Integer (likeCount)
        if (likeCount == null) {
            // A nullable Int gets a presence flag first. 5 is written as the ints 1, 5, and null
            // as a single 0.
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(likeCount)
        }

        // For nullable Integer (subcommentCount)
        if (subcommentCount == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(subcommentCount)
        }

        // For nullable Boolean (outdated)
        if (outdated == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // Three states survive the parcel: null is 0, false is 1 then 0, and true is 1 then 1.
            dest.writeInt(if (outdated) 1 else 0)
        }

        dest.writeString(historyEntryID)
        // createStringArrayList restores a null list as null, not as an empty list.
        dest.writeStringList(breeds)
        dest.writeStringList(images)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object Key {
        @JvmField
        val CREATOR: Parcelable.Creator<DBPostProperties> = PostPropertiesCreator()

        val CREATOR_ID = "creatorID"
        val PARENT_ID = "parentID"
        val DELETED = "deleted"
        val IS_BLOCKED = "isBlocked"
        val CREATED_DATE_TIME = "createdDateTime"
        val LIKE_COUNT = "likeCount"
        val SUBCOMMENT_COUNT = "subcommentCount"

        val AGE = "age"
        val TYPE = "type"
    }

    class PostPropertiesCreator : Parcelable.Creator<DBPostProperties> {
        override fun createFromParcel(parcel: Parcel): DBPostProperties {
            return DBPostProperties(
                creatorID = parcel.readString()!!,
                type = parcel.readString()!!,
                age = parcel.readString()!!,
                createdDateTime = parcel.readParcelable(DBPostProperties::class.java.classLoader)!!,
                localization = parcel.readString()!!,
                isBlocked = parcel.readInt() != 0,
                blockingReason = parcel.readString(),
                text = parcel.readString(),
                position = GeoPointParcelHelper.create(parcel),
                deleted = parcel.readInt() != 0,
                parentID = parcel.readString()!!,
                likeCount = if (parcel.readInt() == 0) null else parcel.readInt(),
                subcommentCount = if (parcel.readInt() == 0) null else parcel.readInt(),
                outdated = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                historyEntryID = parcel.readString(),
                breeds = parcel.createStringArrayList(),
                images = parcel.createStringArrayList()
            )
        }
        override fun newArray(size: Int): Array<DBPostProperties?> = arrayOfNulls(size)
    }
}
