/*
 * Builds the app's public web links for breeds, community posts and the download page, and sorts
 * incoming deep links into a DeepLinkType by their path segments. Every link shares one scanner
 * path segment made from the app's URL prefix, so built URLs and accepted paths line up: a breed
 * URL parses as IndividualBreedInfo and a post URL as SocialFeedPost. breedFromDeepLink chains the
 * classifier, lastSegment and the breed repository to turn a breed link back into a breed.
 */
package com.quarinex.scanner.utils

import android.net.Uri
import app.breed.Breed
import app.breed.BreedRepository
import app.breed.ExtendedBreed
import config.AppInfo
import java.net.MalformedURLException
import java.util.LinkedList

object DeepLinkHelper {

    enum class DeepLinkType {
        RegularAppLaunch, IndividualBreedInfo, BreedList, SocialFeedPost
    }

    /**
     * Read from AppInfo once, when the object is first used; a prefix "x" gives "x-scanner" and
     * "x-breeds".
     */
    private val scannerPathSegment: String = AppInfo.getInstance().getUrlPrefix() + "-scanner"
    private val breedsPathSegment: String = AppInfo.getInstance().getUrlPrefix() + "-breeds"
    private val breedsBaseUrl = "https://scanner-app.example/$scannerPathSegment/$breedsPathSegment/"
    private val downloadBaseUrl = "https://scanner-app.example/$scannerPathSegment/download/"

    @JvmStatic
    fun breedUrl(breed: Breed): String? {
        // Only closed world class breeds get a page; for key "k" the result is breedsBaseUrl
        // followed by "k/".
        return if (breed.isClosedWorldClass()) {
            breedsBaseUrl + breed.getKey() + '/'
        } else {
            null
        }
    }

    @Throws(MalformedURLException::class)
    fun breedFromDeepLink(deepLink: Uri): ExtendedBreed {
        // Wrong link kinds fail with IllegalArgumentException before any key is read, so only a
        // three-segment breed path reaches the repository.
        if (deepLinkType(deepLink) != DeepLinkType.IndividualBreedInfo) {
            throw IllegalArgumentException("The given deep link does not seem to be a breed link in the first place.")
        }
        val breedKey: String = lastSegment(deepLink) ?: throw MalformedURLException("The given deep link (${deepLink}) does not seem to include a breed key.")
        Logger.i(LogTag.of(this), "The following breed key has been extracted from the deep link: $breedKey")
        return BreedRepository.getInstance().getBreedByKey(breedKey)
    }

    fun deepLinkType(deepLink: Uri): DeepLinkType? {
        val pathSegments = LinkedList(deepLink.pathSegments)
        if (pathSegments.firstOrNull() == "de") {
            // German URLs start with a "de" path segment
            pathSegments.removeFirst()
        }

        if (pathSegments.firstOrNull() != scannerPathSegment) {
            return null
        }

        // Example: /de/x-scanner/x-breeds/k loses "de" and keeps three segments, so it is
        // IndividualBreedInfo; without "k" it is BreedList, and other counts or second segments
        // fall through to null.
        if (pathSegments.size >= 2 && pathSegments[1] == breedsPathSegment) {
            if (pathSegments.size == 2) {
                return DeepLinkType.BreedList
            } else if (pathSegments.size == 3) {
                return DeepLinkType.IndividualBreedInfo
            }
        } else if (pathSegments.size == 2 && pathSegments[1] == "launch") {
            return DeepLinkType.RegularAppLaunch
        } else if (pathSegments.size == 4 && pathSegments[1] == "community" && pathSegments[2] == "post") {
            return DeepLinkType.SocialFeedPost
        }
        return null
    }

    fun lastSegment(deepLink: Uri): String? {
        return deepLink.lastPathSegment
    }

    fun postUrl(postID: String): String {
        return "https://scanner-app.example/$scannerPathSegment/community/post/$postID/"
    }

    fun downloadUrl(): String = downloadBaseUrl
}

/** The web link of [breed]'s page, or null for breeds that have none (see [DeepLinkHelper.breedUrl]). */
fun deepLinkUrl(breed: Breed): String? = DeepLinkHelper.breedUrl(breed)
