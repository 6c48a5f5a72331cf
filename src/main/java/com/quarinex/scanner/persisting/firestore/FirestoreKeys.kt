package com.quarinex.scanner.persisting.firestore

import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import config.AppInfo
import config.BreedFlavor
import java.util.TimeZone

/** The key of a path whose collection needs no key (e.g. all posts are in one collection). */
typealias CollectionKey = Unit
typealias UnitValue = Unit
/** The key of a collection below a document that needs no key of its own (e.g. the history of a user). */
typealias DocumentKey = Pair<Unit, String>

@JvmName("unitPairOf")
fun unitPair(value: String): DocumentKey = Pair(Unit, value)
fun String.unitPair(): DocumentKey = Pair(Unit, this)

val UTCZone: TimeZone = TimeZone.getTimeZone("UTC")

/** The document all data of a flavor (of the current one by default) lives in. */
fun rootDocument(c: BreedFlavor?): DocumentReference =
    FirebaseFirestore.getInstance().collection("flavors").document((c ?: AppInfo.getCurrentFlavor()).idShort)

/** The collection of the indices (e.g. of the reported posts and users). */
fun indexRootCollection(c: BreedFlavor?): CollectionReference = rootDocument(c).collection("index")

/** The storage folder all files of a flavor (of the current one by default) live in. */
fun rootStorageRef(c: BreedFlavor?): StorageReference =
    FirebaseStorage.getInstance().reference.child("flavors").child((c ?: AppInfo.getCurrentFlavor()).idShort)

/** The profile images, named by the hash of their data. */
fun userImagesByHashRef(c: BreedFlavor?): StorageReference = rootStorageRef(c).child("userImagesByHash")

fun <D> FirebaseDocumentPath<CollectionKey, D>.collectionReference(c: BreedFlavor? = null): CollectionReference =
    collectionReference(Unit, c)

fun <D> FirebaseDocumentPath<CollectionKey, D>.documentReference(doc: D, c: BreedFlavor? = null): DocumentReference =
    documentReference(Unit, doc, c)

fun <C, D> documentReference(path: FirebaseDocumentPath<C, D>, id: Pair<C, D>, c: BreedFlavor? = null): DocumentReference =
    path.documentReference(id, c)

@JvmName("documentReferenceOf")
fun <D> documentReference(path: FirebaseDocumentPath<CollectionKey, D>, doc: D, c: BreedFlavor? = null): DocumentReference =
    path.documentReference(Unit, doc, c)

/** A file in the storage, found by its key. */
interface FirebaseStoragePath<K> {
    fun storageRef(id: K, c: BreedFlavor? = null): StorageReference
}
