/*
 * Marks each product in all as a favourite when favorites contains an equal product, changing
 * those products in place and returning the same list.
 */
package no.ixsalio.osl.backend.dutyfree;

import java.util.List;

import no.ixsalio.osl.backend.dutyfree.model.DutyFreeProduct;

class DutyFreeFavoriteMerger {

    private DutyFreeFavoriteMerger() {
    }

    static List<DutyFreeProduct> merge(List<DutyFreeProduct> all, List<DutyFreeProduct> favorites) {
        for (DutyFreeProduct product : all) {
            product.setIsFavorite(favorites.contains(product));
        }
        return all;
    }

}
