/*
 * Serializable id-and-name record reused for stores, categories, product types and products;
 * getNameLocalized picks the English or local name from the app locale.
 */
package no.ixsalio.osl.backend.entity.json_model.duty_free;

import java.io.Serializable;

import no.ixsalio.osl.OslApplication;

public class DutyStore implements Serializable {

	private static final long serialVersionUID = -3131503748365817664L;

	public String id;
	public String name;
	public String nameeng = "";
	private boolean should_display_image;

	public String getNameLocalized() {
		return OslApplication.isEnLocale() ? this.nameeng : this.name;
	}

	/**
	 * Copies the id and both names only; the image display flag is left as it was.
	 */
	public void setData(DutyStore store) {
		this.id = store.id;
		this.name = store.name;
		this.nameeng = store.nameeng;
	}

	public boolean isShouldDisplayImage() {
		return should_display_image;
	}

	public void setShouldDisplayImage(boolean should_display_image) {
		this.should_display_image = should_display_image;
	}
	
	public void setName(String name) {
		this.name = name;
	}

}
