/*
 * Count and list of Product items, with nothing added to AbstractProducts.
 */
package no.ixsalio.osl.backend.entity.json_model.duty_free;

public class Products extends AbstractProducts<Product> {
}
