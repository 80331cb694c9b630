/*
 * Holds the list of duty-free stores as DutyStore records.
 */
package no.ixsalio.osl.backend.entity.json_model.duty_free;

import java.util.List;

public class Stores {
	public List<DutyStore> stores;
}
