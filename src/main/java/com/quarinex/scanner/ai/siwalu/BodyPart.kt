package com.quarinex.scanner.ai.siwalu

/**
 * A class of the object detector: a body part of an open-world class, named "<breedKey>-<bodyType>",
 * e.g. "cat-head" or "human_being-full_body".
 */
data class BodyPart(val breedKey: String, val bodyType: BodyType) {

    override fun toString() = "$breedKey-${bodyType.id}"

    companion object {
        @JvmStatic
        fun fromName(name: String): BodyPart {
            val breedKey = name.substringBeforeLast('-')
            val type = name.substringAfterLast('-')
            return BodyPart(breedKey, BodyType.entries.first { it.id == type })
        }
    }
}
