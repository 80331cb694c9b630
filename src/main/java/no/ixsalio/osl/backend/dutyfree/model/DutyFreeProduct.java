/*
 * Serializable product model holding its code, name, prices, image paths, store and favorite flag.
 * It also builds image URLs and price labels. Equality and hashing depend only on store and code.
 */
package no.ixsalio.osl.backend.dutyfree.model;

import java.io.Serializable;
import java.net.URLEncoder;
import no.ixsalio.osl.ws.ServerSetting;

public class DutyFreeProduct implements Serializable {

    private static final long serialVersionUID = -1859604593508679145L;

    private String code;
    private String name;
    /**
     * Nullable Integer, so a product that has no price keeps null here.
     */
    private Integer price;
    private Integer basicPrice;
    private String image;
    private String imageBig;
    private String store;
    private boolean isFavorite;

    public void setStore(final String store) {
        this.store = store;
    }

    public String getStore() {
        return this.store;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getPrice() {
        return price;
    }

    public void setPrice(Integer price) {
        this.price = price;
    }

    public Integer getBasicPrice() {
        return basicPrice;
    }

    public void setBasicPrice(Integer basicPrice) {
        this.basicPrice = basicPrice;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImageBig() {
        return imageBig;
    }

    public void setImageBig(String imageBig) {
        this.imageBig = imageBig;
    }

    /**
     * Appends ",-" to the price, so 349 becomes "349,-" and a null price becomes "null,-".
     */
    public String getPriceFormatted() {
        return price + ",-";
    }

    public String getBasicPriceFormatted() {
        return basicPrice + ",-";
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public String getImageUrl() {
        return getUrl(image);
    }

    public String getBigImageUrl() {
        return getUrl(imageBig);
    }

    /**
     * URL-encodes the image path as UTF-8 into the medias query parameter and passes the result
     * through ServerSetting.url. Any exception, including the NullPointerException that URLEncoder
     * throws for a null path, makes the method return null.
     */
    private String getUrl(final String image) {
        String url = null;
        try {
            url = ServerSetting.url("https://dutyfree-api.example/dutyfree/medias?url=" + URLEncoder.encode(image, "UTF-8"));
        } catch (Exception e) {
            // ignore
        }
        return url;
    }

    /**
     * Only store and code are compared, so the same code in two stores gives two distinct
     * products, while name, price and favorite flag are ignored.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DutyFreeProduct that = (DutyFreeProduct) o;

        return !(store != null ? !store.equals(that.store) : that.store != null) && !(code != null ? !code.equals(that.code) : that.code != null);
    }

    /**
     * Combines the same two fields that equals compares, so equal products always have equal hash
     * codes.
     */
    @Override
    public int hashCode() {
        int result = store != null ? store.hashCode() : 0;
        result = 31 * result + (code != null ? code.hashCode() : 0);
        return result;
    }
}
