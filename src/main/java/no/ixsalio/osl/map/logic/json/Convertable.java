/*
 * Contract for JSON data objects that can produce a domain value.
 */
package no.ixsalio.osl.map.logic.json;

import java.text.ParseException;

interface Convertable<T> {
    T convert() throws ParseException;
}
