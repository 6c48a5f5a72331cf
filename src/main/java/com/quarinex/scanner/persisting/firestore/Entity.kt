package com.quarinex.scanner.persisting.firestore

/** An object of the app that an [EntityMapper] loads from and saves to the database. */
interface Entity
