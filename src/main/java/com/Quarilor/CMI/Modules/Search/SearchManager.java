package com.Quarilor.CMI.Modules.Search;

/**
 * Runs through many players' data (as saveall does).
 */
public class SearchManager {

    /**
     * Milliseconds between two progress lines of a long run.
     */
    public long showInterval = 1000L;
}
