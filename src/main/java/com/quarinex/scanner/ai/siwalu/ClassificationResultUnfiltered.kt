package com.quarinex.scanner.ai.siwalu

/**
 * What one model gives for one image: a recognition for each of its labels, in label order.
 */
class ClassificationResultUnfiltered(val recognitions: List<ClassificationRecognition>)
