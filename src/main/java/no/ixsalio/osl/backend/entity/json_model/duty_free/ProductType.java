/*
 * DutyStore entry that also carries a parent store, a product count and its DutySubCategory, which
 * SubCategories assigns to every element.
 */
package no.ixsalio.osl.backend.entity.json_model.duty_free;

public class ProductType extends DutyStore {

	private static final long serialVersionUID = -4148926599666945051L;

	public DutyStore mainStore;
	private DutySubCategory subCategory;
	public int count = 0;

	public void setSubCategory(DutySubCategory subCategory) {
		this.subCategory = subCategory;
	}

	public DutySubCategory getSubCategory() {
		return this.subCategory;
	}
}
