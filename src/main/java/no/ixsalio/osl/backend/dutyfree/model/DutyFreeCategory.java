/*
 * Serializable category with a code and a display name, plus a comparator that orders categories
 * by name.
 */
package no.ixsalio.osl.backend.dutyfree.model;

import java.io.Serializable;
import java.util.Comparator;

public class DutyFreeCategory implements Serializable {

    private static final long serialVersionUID = 4391467442170089401L;

    /**
     * Compares names case-insensitively, so "beauty" sorts before "Wine"; a null name throws
     * NullPointerException.
     */
    public static final Comparator<DutyFreeCategory> COMPARATOR = new Comparator<DutyFreeCategory>() {
        @Override
        public int compare(final DutyFreeCategory lhs, final DutyFreeCategory rhs) {
            return lhs.getName().compareToIgnoreCase(rhs.getName());
        }
    };

    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
