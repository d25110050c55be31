/*
 * Splits a list into pages and lets a loop test each entry in turn. The constructor clamps the
 * page size and the page number, then fixes the first and last zero-based index on the page. Each
 * isEntryOk or isContinue call advances one shared counter, so it has to be called once per entry,
 * in list order. isBreak then tells the loop when the remaining entries can be skipped.
 */
package com.Quarilor.CMI.Containers;

/**
 * One page of a list: walk the entries calling isEntryOk (or isContinue) for each, and stop at
 * isBreak.
 */
public class PageInfo {

    private final int perPage;
    private final int totalEntries;
    private final int totalPages;
    private final int currentPage;
    private final int start;
    private final int end;
    private int currentEntry = -1;

    public PageInfo(int perPage, int totalEntries, int currentPage) {
	this.perPage = Math.max(1, perPage);
	this.totalEntries = totalEntries;
	// There is at least one page even with no entries, so page 1 of an empty list is valid: 25
	// entries at 10 a page give ceil(2.5) = 3 pages, and 0 entries give 1.
	this.totalPages = Math.max(1, (int) Math.ceil(totalEntries / (double) this.perPage));
	// A page past the end falls back to the last one, and a page below 1 to the first: asking for
	// page 5 of 3 gives page 3.
	this.currentPage = Math.max(1, Math.min(currentPage, totalPages));
	this.start = (this.currentPage - 1) * this.perPage;
	// Start and end are zero-based and inclusive, so page 3 at 10 a page covers 20 to 29; on a
	// short last page end runs past the last entry, which the walk never reaches.
	this.end = start + this.perPage - 1;
    }

    /**
     * Moves to the next entry and tells whether it is on this page.
     */
    public boolean isEntryOk() {
	// The counter starts at -1, so the first call looks at entry 0.
	currentEntry++;
	return currentEntry >= start && currentEntry <= end;
    }

    /**
     * This is the negation of isEntryOk, for loops that skip entries off the page; it advances the
     * counter just the same.
     */
    public boolean isContinue() {
	return !isEntryOk();
    }

    /**
     * True once the walk has gone past this page.
     */
    public boolean isBreak() {
	return currentEntry > end;
    }

    /**
     * The current entry's place in the whole list, from 1.
     */
    public int getPositionForOutput() {
	return currentEntry + 1;
    }

    public int getStart() {
	return start;
    }

    public int getEnd() {
	return end;
    }

    public int getCurrentPage() {
	return currentPage;
    }

    public int getTotalPages() {
	return totalPages;
    }

    public int getTotalEntries() {
	return totalEntries;
    }

    public int getNextPageNumber() {
	return currentPage < totalPages ? currentPage + 1 : totalPages;
    }

    public int getPrevPageNumber() {
	return currentPage > 1 ? currentPage - 1 : 1;
    }
}
