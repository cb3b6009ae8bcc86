package com.lannevel.union.sdk.utils;

import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;

import java.util.Comparator;

/** Orders reward and full-screen ads by cpm, highest first; a cpm that is not a number counts as 0. */
public class ComparatorSort implements Comparator<Object> {

    @Override
    public int compare(Object a, Object b) {
        // Comparing b before a gives descending order. A cpm text "NaN" parses, and Double.compare
        // sorts it first.
        return Double.compare(cpm(b), cpm(a));
    }

    private static double cpm(Object o) {
        try {
            if (o instanceof UnionRewardVideoAd) {
                return Double.parseDouble(((UnionRewardVideoAd) o).getCpm());
            }
            if (o instanceof UnionFullScreenVideoAd) {
                return Double.parseDouble(((UnionFullScreenVideoAd) o).getCpm());
            }
        } catch (Exception ignored) {
        }
        // Objects of other types and unparsable cpm both end up here as 0.
        return 0;
    }
}
