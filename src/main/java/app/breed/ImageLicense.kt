package app.breed

import java.io.Serializable

/**
 * The licence and credit of an image, with the fields of a Wikimedia Commons file description
 * (LicenseActivity shows each). [name] and [shortName] are the licence's names.
 */
class ImageLicense(
    val artist: String? = null,
    val attribution: String? = null,
    @get:JvmName("isAttributionRequired") val attributionRequired: Boolean? = null,
    @get:JvmName("isCopyrighted") val copyrighted: Boolean? = null,
    val credit: String? = null,
    val dateTime: String? = null,
    val dateTimeOriginal: String? = null,
    @get:JvmName("getLicenseName") val name: String? = null,
    @get:JvmName("getLicenseShortName") val shortName: String? = null,
    val licenseUrl: String? = null,
    val permission: String? = null,
    val restrictions: String? = null,
    val usageTerms: String? = null
) : Serializable
