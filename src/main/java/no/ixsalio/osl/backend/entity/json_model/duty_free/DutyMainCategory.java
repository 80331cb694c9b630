/*
 * Serializable pair of a main category and its store, both DutyStore records.
 */
package no.ixsalio.osl.backend.entity.json_model.duty_free;

import java.io.Serializable;

public class DutyMainCategory implements Serializable {
	
	private static final long serialVersionUID = 1861326472923074469L;

	public DutyStore mainCategory;

	public DutyStore store;

}
