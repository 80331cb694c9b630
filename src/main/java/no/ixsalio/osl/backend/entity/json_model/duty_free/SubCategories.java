/*
 * Holds a list of product types; setSubCategory gives every element the same DutySubCategory.
 */
package no.ixsalio.osl.backend.entity.json_model.duty_free;

import java.util.List;

public class SubCategories {
	public List<ProductType> sub_categories;

	public void setSubCategory(DutySubCategory subCategory) {
		for (ProductType type : this.sub_categories) {
			type.setSubCategory(subCategory);
		}
	}
}
