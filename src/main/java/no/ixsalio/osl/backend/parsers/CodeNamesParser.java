package no.ixsalio.osl.backend.parsers;

import java.util.HashMap;

/**
 * Base for the code/name parsers: itemsToFetch maps item codes to names,
 * is filled while parsing and handed back to the caller via getFilledItems().
 */
public abstract class CodeNamesParser<T> extends AbstractParser<T> {

    /**
     * Not created here. setItemsToFetch must be called before parsing, and the caller's map is
     * filled in place.
     */
    protected HashMap<String, String> itemsToFetch;
    protected boolean finished;

    public CodeNamesParser() {
        super();
        finished = false;
    }

    public void setItemsToFetch(HashMap<String, String> itemsToFetch) {
        this.itemsToFetch = itemsToFetch;
    }

    /**
     * Returns the same map that was set, now holding the parsed names.
     */
    public HashMap<String, String> getFilledItems() {
        return itemsToFetch;
    }
}
