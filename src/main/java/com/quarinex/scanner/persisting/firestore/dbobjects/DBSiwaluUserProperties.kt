/*
 * Holds a user's stored properties as a Firestore-mapped data class that can also travel through
 * an Android Parcel. MergeFields supplies the field names that fieldsToSave reports; isAdmin is
 * left out of that list. writeToParcel and CREATOR must handle the same fields in the same order.
 * Nested property objects are written inline with their own writeToParcel and read back through
 * their own CREATOR. Each nullable Boolean is stored as a presence flag followed by its value.
 */
package com.quarinex.scanner.persisting.firestore.dbobjects

import android.os.Parcel
import android.os.Parcelable
import com.google.firebase.Timestamp
import com.google.firebase.firestore.Exclude
import com.google.firebase.firestore.PropertyName

/**
 * Stored properties of a Siwalu user, which may also be an anonymous one.
 */
data class SiwaluUserProperties(
    val displayName: String = "",
    val userDescription: String? = null,
    val gamingProfile: UserProfileProperties = UserProfileProperties(),
    val gimmickBreedKey: String = "",
    @get:PropertyName("isAnonymousCached")
    val isAnonymousCached: Boolean? = null,
    // Older name of isAnonymousCached, only used as a fallback when isAnonymousCached is null.
    @get:PropertyName("anonymousCached")
    val anonymousCached: Boolean? = null,
    val profileImage: ProfileImageProperties = ProfileImageProperties(),
    val stats: UserStatsDocument = UserStatsDocument(),
    val guidelinesAcceptedDate: Timestamp? = null,

    /**
     * Not listed in FIELDS_FOR_MERGING.
     */
    @get:PropertyName("isAdmin")
    val isAdmin: Boolean? = null,
    // Don't forget to update the `MergeFields` if you change this.
) : DBObjectProperties, Parcelable {

    object MergeFields {  // Be sure to keep this up to date when updates in the class are made!
        /**
         * The getter builds a new list on every read. The names match the Firestore property names
         * used above, including both spellings of the anonymous flag.
         */
        val FIELDS_FOR_MERGING: List<String>
            get() = listOf(
                "displayName", "userDescription", "gamingProfile", "gimmickBreedKey",
                "isAnonymousCached", "anonymousCached", "profileImage", "stats", "guidelinesAcceptedDate",
            )
    }

    override val fieldsToSave: List<String>?
        get() = MergeFields.FIELDS_FOR_MERGING

    @Exclude
    override fun getStability(): Int = super<DBObjectProperties>.getStability()

    @Exclude
    fun getOneOfTheAnonymousCached(): Boolean? {
        // isAnonymousCached wins whenever it is set. For example, null and true gives true, false
        // and true gives false, and null and null gives null.
        return isAnonymousCached ?: anonymousCached
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order here is the contract for createFromParcel below. Adding, removing or
     * reordering a field on one side only shifts every later read.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(displayName)
        dest.writeString(userDescription)
        gamingProfile.writeToParcel(dest, flags)
        dest.writeString(gimmickBreedKey)
        // Encodes null as 0, false as 1 then 0, and true as 1 then 1. The readers in CREATOR check
        // the first int before reading a second one.
        if (isAnonymousCached == null) { dest.writeInt(0) }
        else { dest.writeInt(1); dest.writeInt(if (isAnonymousCached) 1 else 0) }
        if (anonymousCached == null) { dest.writeInt(0) }
        else { dest.writeInt(1); dest.writeInt(if (anonymousCached) 1 else 0) }
        profileImage.writeToParcel(dest, flags)
        stats.writeToParcel(dest, flags)
        // writeParcelable accepts null, and readParcelable then gives null back.
        dest.writeParcelable(guidelinesAcceptedDate, flags)
        if (isAdmin == null) { dest.writeInt(0) }
        else { dest.writeInt(1); dest.writeInt(if (isAdmin) 1 else 0) }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SiwaluUserProperties> = object : Parcelable.Creator<SiwaluUserProperties> {
            override fun createFromParcel(source: Parcel): SiwaluUserProperties {
                // Kotlin evaluates these positional arguments left to right, so the reads follow
                // the write order and fill the constructor parameters in declaration order. The
                // "as String" casts throw if a null string was read.
                return SiwaluUserProperties(
                    source.readString() as String,
                    source.readString(),
                    UserProfileProperties.CREATOR.createFromParcel(source),
                    source.readString() as String,
                    if (source.readInt() == 0) null else source.readInt() != 0,
                    if (source.readInt() == 0) null else source.readInt() != 0,
                    ProfileImageProperties.CREATOR.createFromParcel(source),
                    UserStatsDocument.CREATOR.createFromParcel(source),
                    source.readParcelable<Timestamp>(SiwaluUserProperties::class.java.classLoader),
                    if (source.readInt() == 0) null else source.readInt() != 0,
                )
            }

            override fun newArray(size: Int): Array<SiwaluUserProperties?> {
                return arrayOfNulls(size)
            }
        }
    }
}
