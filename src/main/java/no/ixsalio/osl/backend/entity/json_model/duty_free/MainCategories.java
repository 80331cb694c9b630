package no.ixsalio.osl.backend.entity.json_model.duty_free;

import java.util.List;

/**
 * JSON wrapper holding the main_categories list.
 */
public class MainCategories {
	public List<DutyStore> main_categories;
}
