/*
 * Base for runnable jobs on a single page, with the page, document store and name kept for
 * subclasses to fill and use.
 */
package de.seltarel.ted.jobs;

import de.seltarel.api.types.TEDpage;
import de.seltarel.ted_storage.documents.DocumentStore;

public abstract class PageTask implements Runnable {

    protected TEDpage page;
    protected DocumentStore storage;
    protected String name;

    protected final TEDpage getPage2() {
        return page;
    }
}
