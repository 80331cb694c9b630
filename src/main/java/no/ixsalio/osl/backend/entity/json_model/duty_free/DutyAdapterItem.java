/*
 * Pairs a duty-free store with a URL string; plain data.
 */
package no.ixsalio.osl.backend.entity.json_model.duty_free;

public class DutyAdapterItem {

	public DutyStore store;
	public String urlString;
}
