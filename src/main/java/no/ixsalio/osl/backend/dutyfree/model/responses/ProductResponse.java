/*
 * Response shape of one product, with its code, name, nested price and nested image-size fields.
 */
package no.ixsalio.osl.backend.dutyfree.model.responses;

public class ProductResponse {

    public String code;
    public String name;
    public Price price;
    public Images images;

    public static class Images {
        public String xlarge;
        public String xsmall;
    }

    public static class Price {
        /**
         * Nullable Integers, so a price missing from the response stays null.
         */
        public Integer basicPrice;
        public Integer value;
    }
}
