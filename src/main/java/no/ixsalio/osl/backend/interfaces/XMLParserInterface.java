/*
 * Exposes parsed XML results either as a list of items or as a single item.
 */
package no.ixsalio.osl.backend.interfaces;

import java.util.List;

public interface XMLParserInterface<T> {

    List<T> getMessages();

    T getMessage();

}
