/*
 * Turns duty-free response models into app models. Subcategory facet counts become
 * DutyFreeSubCategory entries, and product responses become DutyFreeProduct objects tagged with
 * the store they were fetched for.
 */
package no.ixsalio.osl.backend.dutyfree;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import no.ixsalio.osl.backend.dutyfree.model.DutyFreeProduct;
import no.ixsalio.osl.backend.dutyfree.model.DutyFreeSubCategory;
import no.ixsalio.osl.backend.dutyfree.model.responses.BaseResponse;
import no.ixsalio.osl.backend.dutyfree.model.responses.ProductResponse;
import no.ixsalio.osl.backend.dutyfree.model.responses.SubCategoriesResponse;

class Converters {

    private Converters() {
    }

    /**
     * Each entry of the subcategory facet map gives a name and its count. A missing facets block
     * or map yields an empty list, and the order follows the map's iteration.
     */
    static List<DutyFreeSubCategory> convert(SubCategoriesResponse response) {
        List<DutyFreeSubCategory> subCategories = new ArrayList<>();

        if (response.facets != null && response.facets.subcategory != null) {
            for (Map.Entry<String, Integer> entry : response.facets.subcategory.entrySet()) {
                subCategories.add(new DutyFreeSubCategory(entry.getKey(), entry.getValue()));
            }
        }

        return subCategories;
    }

    /**
     * Keeps the order of response.results and passes the same store to every product.
     */
    static List<DutyFreeProduct> convert(BaseResponse<ProductResponse> response, String store) {
        List<DutyFreeProduct> products = new ArrayList<>();

        for (ProductResponse productResponse : response.results) {
            products.add(convert(productResponse, store));
        }

        return products;
    }

    /**
     * Price and image fields are copied only when their blocks are present, so an absent block
     * leaves the product's defaults. xsmall becomes the image and xlarge the big image.
     */
    static DutyFreeProduct convert(ProductResponse response, String store) {
        DutyFreeProduct product = new DutyFreeProduct();

        product.setStore(store);
        product.setCode(response.code);
        product.setName(response.name);

        if (response.price != null) {
            product.setBasicPrice(response.price.basicPrice);
            product.setPrice(response.price.value);
        }

        if (response.images != null) {
            product.setImage(response.images.xsmall);
            product.setImageBig(response.images.xlarge);
        }

        return product;
    }

}
