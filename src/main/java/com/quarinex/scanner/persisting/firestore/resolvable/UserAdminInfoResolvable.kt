/*
 * Resolves a user's admin-info document into a DBAdminInfo. The document reference and the
 * property class are both derived from userID, so the parcel holds only userID.
 */
package com.quarinex.scanner.persisting.firestore.resolvable

import android.os.Parcel
import android.os.Parcelable
import com.google.firebase.firestore.DocumentReference
import com.quarinex.scanner.persisting.firestore.AdminInfoDocumentPath
import com.quarinex.scanner.persisting.firestore.documentReference
import com.quarinex.scanner.persisting.firestore.dbobjects.DBAdminInfo
import com.quarinex.scanner.persisting.firestore.dbobjects.DBAdminInfoProperties

/**
 * The admin info (the admin rights) of the user [userID]; resolves to null for users without
 * rights.
 */
class UserAdminInfoResolvable(val userID: String) : FirebaseObjectResolvable<DBAdminInfoProperties, DBAdminInfo> {

    /**
     * Built again from userID on each access and never stored.
     */
    override val dbDocument: DocumentReference
        get() = AdminInfoDocumentPath.documentReference(userID)

    override val targetPropertyClass: Class<DBAdminInfoProperties>
        get() = DBAdminInfoProperties::class.java

    /**
     * Pairs the parsed properties with this resolvable's userID.
     */
    override fun propertiesToObject(properties: DBAdminInfoProperties) = DBAdminInfo(userID, properties)

    override fun describeContents(): Int = 0

    /**
     * Only userID is written. createFromParcel reads this single string back, and its !! throws if
     * the string is missing.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(userID)
    }

    companion object CREATOR : Parcelable.Creator<UserAdminInfoResolvable> {
        override fun createFromParcel(parcel: Parcel) = UserAdminInfoResolvable(parcel.readString()!!)
        override fun newArray(size: Int): Array<UserAdminInfoResolvable?> = arrayOfNulls(size)
    }
}
