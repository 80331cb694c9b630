/*
 * Generic response wrapper whose results list holds the page items.
 */
package no.ixsalio.osl.backend.dutyfree.model.responses;

import java.util.List;

public class BaseResponse<T> {

    public List<T> results;

}
