/*
 * Keeps a window of recent weighted float samples whose total weight is capped at maxWeight, and
 * answers weighted percentile queries over it. addSample sorts the samples by insertion index to
 * trim the oldest weight, while getPercentile sorts them by value to add up weight;
 * currentSortOrder lets calls that need the same order skip the sort. Up to five dropped Sample
 * objects are kept for reuse.
 */
package com.google.android.exoplayer2.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public final class SlidingPercentile {
    private static final Comparator<Sample> VALUE_COMPARATOR = new Comparator<Sample>() {
        public int compare(Sample a, Sample b) {
            // Compares with < both ways rather than subtracting, because a float difference cannot
            // be returned as the int result.
            return a.value < b.value ? -1 : b.value < a.value ? 1 : 0;
        }
    };
    private static final Comparator<Sample> INDEX_COMPARATOR = new Comparator<Sample>() {
        public int compare(Sample a, Sample b) {
            return a.index - b.index;
        }
    };
    private final Sample[] recycledSamples = new Sample[5];
    private final ArrayList<Sample> samples = new ArrayList();
    private int nextSampleIndex;
    private int recycledSampleCount;
    private final int maxWeight;
    /**
     * Current order of samples: -1 unsorted, 1 by insertion index, 0 by value; a sort is skipped
     * when samples is already in the needed order.
     */
    private int currentSortOrder = -1;
    private int totalWeight;

    public SlidingPercentile(int maxWeight) {
        this.maxWeight = maxWeight;
    }

    public void addSample(int weight, float value) {
        ensureSortedByIndex();
        // Takes the last pooled Sample when one exists, so a full window reuses objects instead of
        // allocating.
        Sample newSample = this.recycledSampleCount > 0 ? this.recycledSamples[--this.recycledSampleCount] : new Sample();
        newSample.index = this.nextSampleIndex++;
        newSample.weight = weight;
        newSample.value = value;
        this.samples.add(newSample);

        this.totalWeight += weight;
        // Example: maxWeight 10, total 8, add weight 5 gives 13; excess 3 removes an oldest sample
        // of weight 2 (total 11), then excess 1 cuts the next sample from 4 to 3, leaving exactly
        // 10.
        while (this.totalWeight > this.maxWeight) {
            int excessWeight = this.totalWeight - this.maxWeight;
            Sample oldestSample = this.samples.get(0);
            // Oldest is found at index 0 because samples was just sorted by insertion index.
            if (oldestSample.weight <= excessWeight) {
                this.totalWeight -= oldestSample.weight;
                this.samples.remove(0);
                if (this.recycledSampleCount < 5) {
                    this.recycledSamples[this.recycledSampleCount++] = oldestSample;
                }
            } else {
                // A sample heavier than the excess stays, with only its surplus weight trimmed.
                oldestSample.weight -= excessWeight;
                this.totalWeight -= excessWeight;
            }
        }
    }

    public float getPercentile(float percentile) {
        ensureSortedByValue();
        // Example: values 1, 2, 3 with weights 1, 1, 2 give total 4; percentile 0.5 targets 2,
        // reached at value 2.
        float targetWeight = percentile * ((float) this.totalWeight);
        int accumulatedWeight = 0;
        for (int i = 0; i < this.samples.size(); i++) {
            Sample currentSample = this.samples.get(i);
            accumulatedWeight += currentSample.weight;
            if (((float) accumulatedWeight) >= targetWeight) {
                return currentSample.value;
            }
        }
        // Reached only when there are no samples (NaN), or when the target is above the total
        // weight, as for a percentile above 1.
        return this.samples.isEmpty() ? Float.NaN : this.samples.get(this.samples.size() - 1).value;
    }

    private void ensureSortedByIndex() {
        if (this.currentSortOrder != 1) {
            Collections.sort(this.samples, INDEX_COMPARATOR);
            this.currentSortOrder = 1;
        }
    }

    private void ensureSortedByValue() {
        if (this.currentSortOrder != 0) {
            Collections.sort(this.samples, VALUE_COMPARATOR);
            this.currentSortOrder = 0;
        }
    }

    private static class Sample {
        public int index;
        public int weight;
        public float value;
    }
}
