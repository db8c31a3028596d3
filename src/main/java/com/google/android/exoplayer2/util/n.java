package com.google.android.exoplayer2.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Keeps weighted float samples whose total weight stays within maxWeight, dropping or trimming the
 * oldest first, and answers weighted percentile queries.
 */
public final class n {
    private static final Comparator<a_2> b = new Comparator<a_2>() {
        public int compare(a_2 a, a_2 b) {
            return a.c < b.c ? -1 : b.c < a.c ? 1 : 0;
        }
    };
    private static final Comparator<a_2> a = new Comparator<a_2>() {
        public int compare(a_2 a, a_2 b) {
            return a.a - b.a;
        }
    };
    private final a_2[] e = new a_2[5];
    private final ArrayList<a_2> d = new ArrayList();
    private int g;
    private int i;
    private final int c;
    /**
     * Current order of d: -1 unsorted, 1 by insertion index, 0 by value; a sort is skipped when d
     * is already in the needed order.
     */
    private int f = -1;
    private int h;

    public n(int maxWeight) {
        this.c = maxWeight;
    }

    public void a(int weight, float value) {
        a();
        // Reuses one of at most five discarded samples before allocating a new one.
        a_2 newSample = this.i > 0 ? this.e[--this.i] : new a_2();
        newSample.a = this.g++;
        newSample.b = weight;
        newSample.c = value;
        this.d.add(newSample);

        this.h += weight;
        while (this.h > this.c) {
            int excessWeight = this.h - this.c;
            a_2 oldestSample = (a_2) this.d.get(0);
            // Oldest is found at index 0 because d was just sorted by insertion index.
            if (oldestSample.b <= excessWeight) {
                this.h -= oldestSample.b;
                this.d.remove(0);
                if (this.i < 5) {
                    int recycledSampleCount = this.i;
                    this.i = recycledSampleCount + 1;
                    this.e[recycledSampleCount] = oldestSample;
                }
            } else {
                // Oldest sample outweighs the excess, so only the excess is cut: maxWeight 10,
                // total 12, oldest weight 3 becomes 1.
                oldestSample.b -= excessWeight;
                this.h -= excessWeight;
            }
        }
    }

    public float a(float percentile) {
        b();
        // Returns the first value, in ascending order, whose running weight reaches percentile
        // times the total; an empty set gives NaN.
        float targetWeight = percentile * ((float) this.h);
        int accumulatedWeight = 0;
        for (int i = 0; i < this.d.size(); i++) {
            a_2 currentSample = (a_2) this.d.get(i);
            accumulatedWeight += currentSample.b;
            if (((float) accumulatedWeight) >= targetWeight) {
                return currentSample.c;
            }
        }
        return this.d.isEmpty() ? Float.NaN : ((a_2) this.d.get(this.d.size() - 1)).c;
    }

    private void a() {
        if (this.f != 1) {
            Collections.sort(this.d, a);
            this.f = 1;
        }
    }

    private void b() {
        if (this.f != 0) {
            Collections.sort(this.d, b);
            this.f = 0;
        }
    }

    private static class a_2 {
        public int a;
        public int b;
        public float c;
    }
}
