package com.quarinex.scanner.ai.siwalu

/** Which part of a body a detection frames. */
enum class BodyType(val id: String) {
    HEAD("head"),
    FULL_BODY("full_body"),
}
