/*
 * Generic container pairing a count with a list of products.
 */
package no.ixsalio.osl.backend.entity.json_model.duty_free;

import java.util.List;

public class AbstractProducts<T> {

	public int count;
	public List<T> products;

}
