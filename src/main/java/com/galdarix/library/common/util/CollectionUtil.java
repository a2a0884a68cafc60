/*
 * Static helpers that build new lists and maps from existing ones through small callback
 * interfaces: Converter, Predicate, KeyExtractor and Action. The convert and filter methods reject
 * a null source, a null callback or any null element with IllegalArgumentException. removeNulls,
 * indexByKey and forEachItem pass null elements through instead.
 */
package com.galdarix.library.common.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CollectionUtil {

    public static <S, T> ArrayList<T> convertList(List<S> sourceList, Converter<S, T> converter) {
        // Also thrown when only the converter is null, despite the message.
        if (sourceList == null || converter == null)
            throw new IllegalArgumentException("source list should not be null");
        ArrayList<T> newList = new ArrayList<>(sourceList.size());
        for (S sourceItem : sourceList) {
            // Throwing mid-loop discards the partly built result, so the caller gets no partial
            // output.
            if (sourceItem == null) throw new IllegalArgumentException("source should not be null.");
            newList.add(converter.transform(sourceItem));
        }
        return newList;
    }

    /**
     * Keys are kept as they are and each value goes through the converter. A null key or null
     * value aborts the whole conversion.
     */
    public static <K, S, T> HashMap<K, T> convertMap(Map<K, S> sourceList, Converter<S, T> converter) {
        if (sourceList == null || converter == null)
            throw new IllegalArgumentException("source list should not be null");
        HashMap<K, T> newList = new HashMap<>();
        Set<K> keySet = sourceList.keySet();
        for (K sourceKey : keySet) {
            if (sourceKey == null) throw new IllegalArgumentException("source should not be null.");
            S value = sourceList.get(sourceKey);
            if (value == null) throw new IllegalArgumentException("source should not be null.");
            newList.put(sourceKey, converter.transform(value));
        }
        return newList;
    }

    public static <S> ArrayList<S> filter(List<S> sourceList, Predicate<S> predictor) {
        if (sourceList == null || predictor == null)
            throw new IllegalArgumentException("sourceList or predictor should not be null");
        ArrayList<S> newList = new ArrayList<>();
        for (S sourceItem : sourceList) {
            if (sourceItem == null) throw new IllegalArgumentException("source should not be null.");
            if (predictor.predict(sourceItem)) {
                newList.add(sourceItem);
            }
        }
        return newList;
    }

    public static <S, T> List<T> filterAndConvert(List<S> sourceList, Predicate<S> predictor, Converter<S, T> converter) {
        if (sourceList == null || predictor == null || converter == null)
            throw new IllegalArgumentException("sourceList or predictor or converter should not be null");
        List<T> newList = new ArrayList<>();
        for (S sourceItem : sourceList) {
            if (sourceItem == null) throw new IllegalArgumentException("source should not be null.");
            // The predicate runs first, so the converter only ever sees items that pass it.
            if (predictor.predict(sourceItem)) {
                newList.add(converter.transform(sourceItem));
            }
        }
        return newList;
    }

    public static <S> List<S> removeNulls(List<S> sourceList) {
        if (sourceList == null)
            throw new IllegalArgumentException("source list should not be null");
        // Order is kept and only null elements are dropped.
        ArrayList<S> newList = new ArrayList<>(sourceList.size());
        for (S sourceItem : sourceList) {
            if (sourceItem != null) {
                newList.add(sourceItem);
            }
        }
        return newList;
    }

    /**
     * Items with equal keys overwrite one another, so the last one wins. Example: items a and b
     * that both extract key 1 yield {1=b}. Null items are passed to the extractor unchecked.
     */
    public static <S, K> Map<K, S> indexByKey(List<S> sourceList, KeyExtractor<S, K> keyConverter) {
        if (sourceList == null || keyConverter == null)
            throw new IllegalArgumentException("sourceList or keyConverter should not be null");
        Map<K, S> transferedMap;
        transferedMap = new HashMap<>();
        for (S sourceItem : sourceList) {
            transferedMap.put(keyConverter.extractKey(sourceItem), sourceItem);
        }
        return transferedMap;
    }

    /**
     * The boolean returned by process is ignored, and null items are passed along.
     */
    public static <S> void forEachItem(List<S> sourceList, Action<S> operation) {
        if (sourceList == null || operation == null)
            throw new IllegalArgumentException("sourceList or operation should not be null");
        for (S sourceItem : sourceList) {
            operation.process(sourceItem);
        }
    }

    public static <O> boolean isNullOrEmpty(List<O> content) {
        // A null list and an empty list both count as true.
        return content == null || content.isEmpty();
    }

    /**
     * The result of process is not used by forEachItem.
     */
    public interface Action<S> {
        boolean process(S source);
    }

    public interface Predicate<S> {
        boolean predict(S source);
    }

    public interface KeyExtractor<S, K> {
        K extractKey(S source);
    }
}
