/*
 * Models one map point of interest on the arrival or departure side: ids linking it to a category,
 * an area and an info entry, a name and alias, and x and y coordinates. Display helpers build text
 * from the attached MapPoiCategory and MapPoiArea. Two orderings are offered: natural order by
 * display name, and GatesComparator, which places the configured first gate ahead of the rest. All
 * ids start at NO_ID until set.
 */
package no.ixsalio.osl.map.domain;

import com.esri.core.geometry.Point;

import java.util.Comparator;
import java.util.Locale;

import no.ixsalio.osl.map.logic.MapConst;

public class MapPoi implements Comparable<MapPoi> {

    /**
     * Sentinel for any id that has not been set.
     */
    public static final int NO_ID = -1;

    private MapDirection direction;

    private int poiId = NO_ID;
    private int categoryId = NO_ID;
    private int areaId = NO_ID;
    private int infoId = NO_ID;

    private String name;
    private String alias;

    private double x;
    private double y;
    /**
     * Built lazily from x and y on the first getMapPoint call and then reused as is.
     */
    private Point point;

    private MapPoiCategory category;
    private MapPoiArea area;

    public MapDirection getDirection() {
        return direction;
    }

    public void setDirection(MapDirection direction) {
        this.direction = direction;
    }

    public int getPoiId() {
        return poiId;
    }

    public void setPoiId(int poiId) {
        this.poiId = poiId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getAreaId() {
        return areaId;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public int getInfoId() {
        return infoId;
    }

    public void setInfoId(int infoId) {
        this.infoId = infoId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public MapPoiCategory getCategory() {
        return category;
    }

    public void setCategory(MapPoiCategory category) {
        this.category = category;
    }

    public MapPoiArea getArea() {
        return area;
    }

    public void setArea(MapPoiArea area) {
        this.area = area;
    }

    public boolean isGate() {
        return categoryId == MapConst.CATEGORY_GATE_ID || categoryId == MapConst.CATEGORY_GATES_ID;
    }

    public boolean hasInfo() {
        // Needs both a matching category and a set infoId.
        return (categoryId == MapConst.CATEGORY_SHOPS_ID || categoryId == MapConst.CATEGORY_RESTAURANTS_ID) && infoId != NO_ID;
    }

    /**
     * Cached on the first call. Gate names get the category name as a prefix, so category Gate and
     * name 12 give Gate 12. setName and setCategory do not reset the cache, and a gate needs its
     * category set before the first call.
     */
    private String displayName;
    public String getDisplayName() {
        if (name == null) return null;
        if (displayName == null) {
            if (isGate()) {
                displayName = getCategory().getName() + " " + name;
            } else {
                displayName = name;
            }
        }
        return displayName;
    }

    public String getCategoryAndArea() {
        String area = getArea() == null ? null : getArea().getName().toUpperCase(Locale.ENGLISH);
        // A category must be attached; the area suffix is added only when an area exists, giving
        // for example SHOPS / PIER A.
        String category = getCategory().getName().toUpperCase(Locale.ENGLISH);
        if (area != null) category += " / " + area;
        return category;
    }

    public Point getMapPoint() {
        if (point == null) point = new Point(x, y);
        return point;
    }

    @Override
    public int compareTo(MapPoi another) {
        String one = this.getDisplayName();
        String two = another.getDisplayName();

        // The identity check also covers two null names; after it, null names sort after all named
        // points.
        if (one == two) return 0;

        if (one == null) return 1;
        if (two == null) return -1;

        return one.compareTo(two);
    }

    public static class GatesComparator implements Comparator<MapPoi> {
        @Override
        public int compare(MapPoi poi1, MapPoi poi2) {
            // Matching ids compare equal even if the names differ; otherwise the configured first
            // gate sorts first, then plain name order with nulls last.
            if (poi1.poiId == poi2.poiId) return 0;

            if (poi1.poiId == MapConst.POI_FIRST_GATE_ID) return -1;
            if (poi2.poiId == MapConst.POI_FIRST_GATE_ID) return 1;

            // Uses raw names, not display names, so the category prefix plays no part; the order
            // is lexicographic, so 10 sorts before 2.
            String one = poi1.name;
            String two = poi2.name;

            if (one == two) return 0;

            if (one == null) return 1;
            if (two == null) return -1;

            return one.compareTo(two);
        }
    }

}
