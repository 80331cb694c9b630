/*
 * Duty-free product record that extends DutyStore with main and subcategory ids and names,
 * descriptions, image path, brand, price, quantity, unit, currency and store fields. Each text has
 * a local and an English form, and the Localized getters choose between them by the app locale.
 * Whether an image can be shown combines the inherited display flag, the image path and a check on
 * the main category name, and that result feeds isClickable.
 */
package no.ixsalio.osl.backend.entity.json_model.duty_free;

import no.ixsalio.osl.OslApplication;

public class Product extends DutyStore {

	private static final long serialVersionUID = 8454392461117417369L;

	public String maincatid;
	public String maincatname;
	public String maincatnameeng;

	public String subcat1id;
	public String subcat1name;
	public String subcat1nameeng;

	public String name2;
	public String description;
	public String descriptioneng;
	public String img;
	public String brand;

	public String unit;
	public String currency;
	public String storeName;
	public String storeNameEng;
	public String storeId;

	public int price;
	public int quantity;

	public boolean isSaved = false;
	public boolean isDisabled = false;

	/**
	 * Returns 1 when disabled and 0 otherwise; setDisabled treats any value above zero as
	 * disabled, so 0 and negatives both clear the flag.
	 */
	public int isDisabled() {
		return isDisabled ? 1 : 0;
	}

	public void setDisabled(int disabled) {
		isDisabled = disabled > 0 ? true : false;
	}

	/**
	 * True when an image can be shown or either description is non-empty; both description fields
	 * are read here.
	 */
	public boolean isClickable() {
		return isImageAvailable() || this.descriptioneng.length() > 0 || this.description.length() > 0;
	}

	/**
	 * Fills only this product's store fields from the given store; the inherited id and names stay
	 * the product's own.
	 */
	public void setStore(DutyStore store) {
		this.storeId = store.id;
		this.storeName = store.name;
		this.storeNameEng = store.nameeng;
	}

	public String getSubCategoryNameLocalized() {
		return OslApplication.isEnLocale() ? this.subcat1nameeng : this.subcat1name;
	}

	public String getMainCategoryNameLocalized() {
		return OslApplication.isEnLocale() ? this.maincatnameeng : this.maincatname;
	}

	public String getDescriptionLocalized() {
		return OslApplication.isEnLocale() ? this.descriptioneng : this.description;
	}

	public String getStoreNameLocalized() {
		return OslApplication.isEnLocale() ? this.storeNameEng : this.storeName;
	}

	private boolean isMainCatAlcohol() {
		// Matches the local main category name by suffix or by substring; a match makes
		// isImageAvailable return false.
		return this.maincatname.endsWith("in") || this.maincatname.contains("drikkevarer");
	}

	public boolean isImageAvailable() {
		// All four must hold: the display flag is set, the category check does not match, and the
		// image path is non-null and non-empty.
		return this.isShouldDisplayImage() && !this.isMainCatAlcohol() && this.img != null && this.img.length() > 0;
	}

	@Override
	public String toString() {
		return "id = " + this.id + "brand = " + this.brand + "name2 = " + this.name2 + "name = " + this.name + "nameeng = " + this.nameeng
				+ "descriptioneng = " + this.descriptioneng + "description = " + this.description + "img = " + this.img + "price = " + this.price
				+ "quantity = " + this.quantity + "unit = " + this.unit + "currency = " + this.currency + "storeId  = " + this.storeId + "storeName = "
				+ this.storeName + "storeNameEng = " + this.storeNameEng + "maincatid  = " + this.maincatid + "maincatname = " + this.maincatname
				+ "maincatnameeng = " + this.maincatnameeng + "subcat1id = " + this.subcat1id + "subcat1name = " + this.subcat1name + "subcat1nameeng = "
				+ this.subcat1nameeng + "isDisabled() = " + this.isDisabled();
	}
}
