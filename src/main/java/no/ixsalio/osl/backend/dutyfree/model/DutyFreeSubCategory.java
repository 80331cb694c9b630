/*
 * Subcategory entry holding a brand name and a count, with a comparator that sorts entries by
 * brand name.
 */
package no.ixsalio.osl.backend.dutyfree.model;

import java.util.Comparator;

public class DutyFreeSubCategory {

    /**
     * Case-insensitive brand order, so "adidas" sorts before "Boss"; a null brand name throws
     * NullPointerException.
     */
    public final static Comparator<DutyFreeSubCategory> COMPARATOR = new Comparator<DutyFreeSubCategory>() {
        @Override
        public int compare(final DutyFreeSubCategory lhs, final DutyFreeSubCategory rhs) {
            return lhs.getBrandName().compareToIgnoreCase(rhs.getBrandName());
        }
    };

    private String brandName;
    private int count;

    public DutyFreeSubCategory(final String brandName, final int count) {
        this.brandName = brandName;
        this.count = count;
    }

    public String getBrandName() {
        return brandName;
    }

    public int getCount() {
        return count;
    }

}
