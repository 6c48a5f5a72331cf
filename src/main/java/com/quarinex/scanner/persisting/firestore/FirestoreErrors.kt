package com.quarinex.scanner.persisting.firestore

import com.google.firebase.firestore.DocumentReference
import com.quarinex.scanner.persisting.database.DatabaseError

/** The document is a post, but not of the expected type. */
class IncorrectPostType(val document: DocumentReference, val expectedType: String) :
    DatabaseError("Post ${document.path} is no $expectedType")

/** The document was expected to exist but is missing. */
class UnexpectedEmptyDocument(val document: DocumentReference) :
    DatabaseError("Document ${document.path} is missing")

/** The data is too big to be uploaded. */
class UploadDataTooBig(val size: Long, val maxSize: Long) :
    DatabaseError("Data of $size bytes is too big to upload (at most $maxSize bytes)")

/** The image cannot be made small enough to be uploaded. */
class CannotReduceImageSizeForUploading(val maxSize: Long) :
    DatabaseError("Image cannot be reduced to less than $maxSize bytes for uploading")
