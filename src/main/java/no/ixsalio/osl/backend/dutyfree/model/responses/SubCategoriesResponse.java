/*
 * Response shape that holds only facets, a map from string to integer under subcategory.
 */
package no.ixsalio.osl.backend.dutyfree.model.responses;

import java.util.Map;

public class SubCategoriesResponse {
    public Facets facets;

    public static class Facets {
        public Map<String, Integer> subcategory;
    }
}
