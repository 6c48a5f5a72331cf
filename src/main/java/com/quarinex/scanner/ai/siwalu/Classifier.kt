package com.quarinex.scanner.ai.siwalu

import com.quarinex.scanner.history.HistoryEntry

/**
 * Classifies every classifiable image of a history entry with an open-world model (which kind of
 * thing the image shows) and a closed-world model (which breed), through [classifyOneImage] of a
 * subclass, and combines the results into one [ClassificationResultFiltered] (see [combine]).
 */
abstract class Classifier {

    protected abstract fun classifyOneImage(entry: HistoryEntry, imagePathIndex: Int): ClassificationResultBundleCombinedWorld

    open fun classifyHistoryEntry(history: HistoryEntry): ClassificationResultFiltered =
        combine((0 until history.nClassifiableImages).map { classifyOneImage(history, it) })

    /** Frees what the classifier holds; it is not used afterwards. */
    open fun release() {}

    companion object {
        /** From this confidence on, the best breed is shown alone. */
        const val PURE_BREED_MIN_CONFIDENCE = 0.9
        /** Other breeds are shown from this confidence on. */
        const val BREED_MIN_CONFIDENCE = 0.1
        const val MAX_BREEDS = 3

        /**
         * Combines the results of an entry's images into a list sorted by confidence:
         * 1. each model's confidences are averaged per label over the images;
         * 2. a breed's confidence is its closed-world one times the open-world confidence of this
         *    app's own animal (the chance that the image shows this breed);
         * 3. the open-world best guess decides what is listed: the breeds when it is this app's own
         *    animal, the human followed by the breeds it looks most like, else that class alone
         *    ("nothing", the animal of another flavor, ...);
         * 4. the breeds listed are the best alone when it reaches [PURE_BREED_MIN_CONFIDENCE], else
         *    the best and those of the next ones (up to [MAX_BREEDS] in all) that reach
         *    [BREED_MIN_CONFIDENCE].
         */
        @JvmStatic
        fun combine(bundles: List<ClassificationResultBundleCombinedWorld>): ClassificationResultFiltered {
            val openWorld = averaged(bundles.map { it.resultOpenWorld })
            val best = openWorld.firstOrNull()
            val ownAnimal = openWorld.firstOrNull { it.isCommonOpenWorldClassForRealBreeds }?.confidence ?: 0.0
            val breeds = breeds(averaged(bundles.map { it.resultClosedWorld }).map {
                ClassificationRecognition(it.breedKey, it.confidence * ownAnimal)
            })
            val recognitions = when {
                best != null && best.isCommonOpenWorldClassForRealBreeds -> breeds
                best != null && best.isHuman -> listOf(best) + breeds
                else -> listOfNotNull(best)
            }
            return ClassificationResultFiltered(ArrayList(recognitions))
        }

        /** The mean confidence of each label over [results], highest first. */
        private fun averaged(results: List<ClassificationResultUnfiltered>): List<ClassificationRecognition> {
            val sums = LinkedHashMap<String, Double>()
            for (result in results) {
                for (recognition in result.recognitions) {
                    sums[recognition.breedKey] = (sums[recognition.breedKey] ?: 0.0) + recognition.confidence
                }
            }
            return sums.map { (key, sum) -> ClassificationRecognition(key, sum / results.size) }
                .sortedByDescending { it.confidence }
        }

        private fun breeds(sorted: List<ClassificationRecognition>): List<ClassificationRecognition> {
            val best = sorted.firstOrNull() ?: return emptyList()
            if (best.confidence >= PURE_BREED_MIN_CONFIDENCE) return listOf(best)
            return listOf(best) + sorted.drop(1).take(MAX_BREEDS - 1).filter { it.confidence >= BREED_MIN_CONFIDENCE }
        }
    }
}
