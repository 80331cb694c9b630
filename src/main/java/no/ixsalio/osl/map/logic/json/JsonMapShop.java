/*
 * Jackson target for one shop entry, with fields named after the JSON keys and filled directly
 * through field visibility. convert copies the plain values into a MapShop and makes the logo URL
 * absolute. The nested wrapper classes mirror the JSON nesting: openinghours holds an openinghour
 * array, and products holds a product array of image paths. Each wrapper converts through
 * ConvertUtils, which drops null entries and returns null for a missing or empty list, so MapShop
 * can get null schedules or product images.
 */
package no.ixsalio.osl.map.logic.json;

import java.text.ParseException;

import no.ixsalio.osl.map.domain.MapShop;
import no.ixsalio.osl.map.logic.MapModuleWebService;

public class JsonMapShop implements Convertable<MapShop> {
    private int id;
    private String name;
    private String description;
    private String logo;
    private JsonShopScheduleMain openinghours;
    private JsonShopProductMain products;
    private String phone;

    @Override
    public MapShop convert() throws ParseException {
        MapShop r = new MapShop();
        r.setName(name);
        r.setId(id);
        r.setDescription(description);
        // A missing products object gives null, not an empty array, through ConvertUtils.convert's
        // null check.
        r.setProductImages(ConvertUtils.convert(products));
        r.setLogo(ConvertUtils.fixImgUrl(logo, MapModuleWebService.SHOP_IMAGES_BASE));
        r.setPhone(phone);
        r.setSchedule(ConvertUtils.convert(openinghours));
        return r;

    }

    /**
     * Wrapper for the openinghours object, whose convert returns the converted openinghour array
     * as MapShop.Schedule values.
     */
    static class JsonShopScheduleMain implements Convertable<MapShop.Schedule[]> {
        private JsonShopSchedule[] openinghour;

        @Override
        public MapShop.Schedule[] convert() throws ParseException {
            return ConvertUtils.convert(openinghour);
        }
    }

    static class JsonShopSchedule implements Convertable<MapShop.Schedule> {
        private String day;
        private String time;

        @Override
        public MapShop.Schedule convert() throws ParseException {
            MapShop.Schedule s = new MapShop.Schedule();
            s.setTime(time);
            s.setDay(day);
            return s;
        }
    }

    /**
     * Wrapper for the products object, whose convert returns the absolute image URLs from each
     * product entry.
     */
    static class JsonShopProductMain implements Convertable<String[]> {
        private JsonShopProduct[] product;

        @Override
        public String[] convert() throws ParseException {
            return ConvertUtils.convert(product);
        }
    }

    static class JsonShopProduct implements Convertable<String> {
        private String productimage;

        @Override
        public String convert() throws ParseException {
            // A null productimage stays null here, and the array conversion then drops that entry.
            return ConvertUtils.fixImgUrl(productimage, MapModuleWebService.SHOP_IMAGES_BASE);
        }
    }

}
