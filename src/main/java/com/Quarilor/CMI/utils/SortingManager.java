/*
 * Copies a map's entries into a list, sorts them and refills a LinkedHashMap, whose insertion
 * order then keeps the sorted order.
 */
package com.Quarilor.CMI.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Orders maps by their values.
 */
public class SortingManager {

    /**
     * The entries from the highest value down, in a map that keeps that order.
     */
    public LinkedHashMap<String, Long> sortByValueLong(Map<String, Long> map) {
	List<Map.Entry<String, Long>> list = new ArrayList<Map.Entry<String, Long>>(map.entrySet());
	// Comparing b before a sorts from high to low. The sort is stable, so equal values keep the
	// input map's iteration order. Values are unboxed for the comparison, so none may be null.
	list.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
	LinkedHashMap<String, Long> sorted = new LinkedHashMap<String, Long>();
	for (Map.Entry<String, Long> one : list)
	    sorted.put(one.getKey(), one.getValue());
	return sorted;
    }
}
