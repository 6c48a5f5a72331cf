/*
 * Turns a sparse table of counts keyed by seconds into three totals: all entries, entries above 16
 * seconds and entries above 700 seconds. Two such summaries can be subtracted to get the change
 * between them.
 */
package app.stats2;

import android.util.SparseIntArray;

public abstract class SparseCounts {
    public static Totals summarize(SparseIntArray[] stats) {
        int total = 0;
        int over16 = 0;
        int over700 = 0;

        // Only the first array element is read; a null array or a null first element yields all
        // zeros.
        if (stats != null && stats[0] != null) {
            SparseIntArray rawStats = stats[0];
            for (int i = 0; i < rawStats.size(); i++) {
                int seconds = rawStats.keyAt(i);
                int value = rawStats.valueAt(i);
                total += value;
                if (seconds > 700) {
                    over700 += value;
                }
                // The two thresholds are checked independently, so a key above 700 also counts
                // toward over16; for {5:3, 20:2, 800:1}, total is 6, over16 is 3 and over700 is 1.
                if (seconds > 16) {
                    over16 += value;
                }
            }
        }

        return new Totals(total, over16, over700);
    }

    public static class Totals {
        int total;
        int over700;
        int over16;

        /**
         * The parameters come in the order total, over16, over700, which differs from the field
         * order.
         */
        public Totals(int total, int over16, int over700) {
            this.total = total;
            this.over700 = over700;
            this.over16 = over16;
        }

        /**
         * Each count is subtracted separately with no floor, so a result is negative wherever the
         * subtrahend's count is larger.
         */
        public Totals subtract(Totals subtrahend) {
            int total = this.total - subtrahend.getTotal();
            int over16 = this.over16 - subtrahend.getOver16();
            int over700 = this.over700 - subtrahend.getOver700();
            return new Totals(total, over16, over700);
        }

        public int getOver700() {
            return over700;
        }

        public int getOver16() {
            return over16;
        }

        public int getTotal() {
            return total;
        }
    }
}
