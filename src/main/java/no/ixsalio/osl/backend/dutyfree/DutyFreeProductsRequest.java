/*
 * Loads one page of duty-free products, chosen by pageNumber, returning it directly.
 */
package no.ixsalio.osl.backend.dutyfree;

import java.io.IOException;
import java.util.List;

import no.ixsalio.osl.backend.dutyfree.model.DutyFreeProduct;

public interface DutyFreeProductsRequest {

    List<DutyFreeProduct> execute(int pageNumber) throws IOException;

}
