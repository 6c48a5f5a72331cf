package com.quarinex.scanner.ai.siwalu

/**
 * The results of the open-world model (which kind of thing the image shows) and the closed-world
 * model (which breed) for one image.
 */
class ClassificationResultBundleCombinedWorld(
    val resultOpenWorld: ClassificationResultUnfiltered,
    val resultClosedWorld: ClassificationResultUnfiltered,
)
