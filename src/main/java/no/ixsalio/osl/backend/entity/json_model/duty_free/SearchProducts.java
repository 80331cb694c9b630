/*
 * Count and list of Product items, plus a store string.
 */
package no.ixsalio.osl.backend.entity.json_model.duty_free;

public class SearchProducts extends AbstractProducts<Product> {
	
	public String store;

}
