package com.quarinex.scanner.ai.siwalu

/** One object the detector found: its class, the detector's score (0..1) and where it is. */
class Classification(val label: BodyPart, val confidence: Double, val boundingBox: NormalizedRect) {
    override fun toString() = "$label (%.2f) at $boundingBox".format(confidence)
}
