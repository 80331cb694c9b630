/*
 * Links a subcategory to its DutyMainCategory, whose store and main category the getters read.
 */
package no.ixsalio.osl.backend.entity.json_model.duty_free;

import java.io.Serializable;

public class DutySubCategory implements Serializable {

	private static final long serialVersionUID = -6898282658992374283L;

	public DutyMainCategory mainCategory;

	public DutyStore subCategory;

	/**
	 * These accessors and changeMainCategory dereference mainCategory, so it must be set first.
	 */
	public DutyStore getStore() {
		return this.mainCategory.store;
	}

	public DutyStore getMainCategory() {
		return this.mainCategory.mainCategory;
	}

	public void changeMainCategory(DutyStore mainCategory) {
		this.mainCategory.mainCategory = mainCategory;
	}

	public DutyStore getSubCategory() {
		return subCategory;
	}
}
