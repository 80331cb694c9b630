/*
 * Declares an empty product-details type with no fields or methods.
 */
package no.ixsalio.osl.backend.dutyfree.model;

public class DutyFreeProductDetails {
}
