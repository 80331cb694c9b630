/*
 * Jackson target for the shop list response, whose shoplist object wraps a shop array that convert
 * turns into MapShop objects.
 */
package no.ixsalio.osl.map.logic.json;

import java.text.ParseException;

import no.ixsalio.osl.map.domain.MapShop;

public class JsonMapShopList implements Convertable<MapShop[]> {
    private JsonShopSubList shoplist;

    @Override
    public MapShop[] convert() throws ParseException {
        // A missing shoplist or shop array gives null instead of throwing, and the caller gets
        // null shops.
        return ConvertUtils.convert(shoplist == null ? null : shoplist.shop);
    }

    private static class JsonShopSubList {
        private JsonMapShop[] shop;
    }
}
