/*
 * Turns MapPoi objects into map Graphic objects that carry the POI id as an attribute, and answers
 * hit tests from screen coordinates against them. setPoiList builds and sorts the graphics, then
 * caches their point geometries in a parallel array so findPoint and findPin can read coordinates
 * by index. Both finders convert the tap to a map point, estimate map units per pixel with
 * getResolution and compare offsets in pixels. Lookups return null while the map view is not
 * loaded or there are no graphics.
 */
package no.ixsalio.osl.map.utils;

import android.graphics.RectF;

import com.esri.android.map.MapView;
import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.Symbol;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.ixsalio.osl.map.domain.MapPoi;

public class MapPoiHolder {
  private static final String POI_ID_KEY = "POI_ID";

  private MapView mMapView;
  /**
   * mGraphics and mPoints share indexes and are null together when there are no POIs; they are
   * never empty arrays.
   */
  private Graphic[] mGraphics;
  private Point[] mPoints;

  public MapPoiHolder(MapView mapView) {
    mMapView = mapView;
  }

  public void setPoiList(List<MapPoi> poiList) {
    setPoiList(poiList, null, null);
  }

  public void setPoiList(List<MapPoi> poiList, Symbol regularIcon, Symbol gateIcon) {
    setGraphics(toGraphics(poiList, regularIcon, gateIcon));
  }

  private void setGraphics(Graphic[] graphics) {
    if ((graphics == null) || (graphics.length == 0)) {
      mGraphics = null;
      mPoints = null;
    } else {
      mGraphics = graphics;

      mPoints = new Point[graphics.length];

      for (int i = 0; i < graphics.length; i++) {
        // Each geometry must be a Point, as toGraphics builds it from MapPoi.getMapPoint.
        mPoints[i] = (Point) graphics[i].getGeometry();
      }
    }
  }

  public Graphic[] getGraphics() {
    return mGraphics;
  }

  public boolean containsPoi(Integer poiId) {
    boolean found = false;

    if ((mGraphics != null) && (poiId != null)) {
      for (Graphic g : mGraphics) {
        if (poiId.equals(getPoiId(g))) {
          return true;
        }
      }
    }

    return found;
  }

  /**
   * Returns the id of the graphic nearest the tap in pixels, only if strictly closer than radius;
   * offsets of 3 and 4 pixels give distance 5, which matches radius 6 but not radius 5. On equal
   * distances the earlier graphic wins because the test is strict.
   */
  public Integer findPoint(float x, float y, float radius) {
    if ((mGraphics == null) || !mMapView.isLoaded()) {
      return null;
    }

    Point tap = mMapView.toMapPoint(x, y);
    double[] resolution = getResolution(x, y);

    if ((tap == null) || (resolution == null)) {
      return null;
    }

    Graphic nearest = null;
    double minDistance = Float.MAX_VALUE;

    for (int i = 0; i < mGraphics.length; i++) {
      Point p = mPoints[i];
      double dist = getDistanceInPixels(p, tap, resolution[0], resolution[1]);

      if (dist < minDistance) {
        minDistance = dist;
        nearest = mGraphics[i];
      }
    }

    return ((nearest != null) && (minDistance < radius)) ? getPoiId(nearest) : null;
  }

  /**
   * Treats each POI as a pin of pinWidth by pinHeight pixels standing on its point, with the point
   * at the pin's bottom centre. Scanning from the end of the sorted array means that, where pins
   * overlap, the one later in GraphicsComparator order is returned.
   */
  public Integer findPin(float x, float y, float pinWidth, float pinHeight) {
    if ((mGraphics == null) || !mMapView.isLoaded()) {
      return null;
    }

    Point tap = mMapView.toMapPoint(x, y);
    double[] resolution = getResolution(x, y);

    if ((tap == null) || (resolution == null)) {
      return null;
    }

    RectF pin = new RectF();
    Graphic graphic = null;

    for (int i = mGraphics.length - 1; i >= 0; i--) {
      Point p = mPoints[i];
      // The resolution is signed by the direction of screen axes, so the ratio is already in
      // screen terms; if moving 100 pixels down lowers map Y by 500, resY is -5 and a point 50
      // units above the tap gives dY = -10, i.e. 10 pixels up.
      double dX = (p.getX() - tap.getX()) / resolution[0];
      double dY = (p.getY() - tap.getY()) / resolution[1];

      float pinX = x + (float) dX;
      float pinY = y + (float) dY;

      // The rectangle runs from half a width left to half a width right of the point and from
      // pinHeight above it down to the point itself.
      pin.set(pinX - (pinWidth / 2), pinY - pinHeight, pinX + (pinWidth / 2), pinY);

      if (pin.contains(x, y)) {
        graphic = mGraphics[i];
        break;
      }
    }

    return (graphic == null) ? null : getPoiId(graphic);
  }

  /**
   * Maps two screen points 100 pixels apart on both axes and divides the map differences by 100,
   * giving signed map units per pixel; a zero on either axis gives null so callers never divide by
   * zero.
   */
  private double[] getResolution(float x, float y) {
    if (!mMapView.isLoaded()) {
      return null;
    }

    Point p1 = mMapView.toMapPoint(x, y);
    Point p2 = mMapView.toMapPoint(x + 100, y + 100);

    if ((p1 == null) || (p2 == null)) {
      return null;
    }

    double resX = (p2.getX() - p1.getX()) / 100;
    double resY = (p2.getY() - p1.getY()) / 100;

    return ((resX == 0) || (resY == 0)) ? null : new double[]{resX, resY};
  }

  private static double getDistanceInPixels(Point p1, Point p2, double xResolution, double yResolution) {
    double dx = (p1.getX() - p2.getX()) / xResolution;
    double dy = (p1.getY() - p2.getY()) / yResolution;

    return Math.sqrt(dx * dx + dy * dy);
  }

  private static Graphic[] toGraphics(List<MapPoi> poiList, Symbol regularIcon, Symbol gateIcon) {
    Graphic[] graphics = null;

    if ((poiList != null) && !poiList.isEmpty()) {
      int size = poiList.size();
      graphics = new Graphic[size];

      for (int i = 0; i < size; i++) {
        MapPoi p = poiList.get(i);

        graphics[i] = new Graphic(p.getMapPoint(), p.isGate() ? gateIcon : regularIcon, createMapItemAttributes(p), 0);
      }

      // The sort fixes the order findPoint breaks ties in and findPin scans in.
      Arrays.sort(graphics, new GraphicsComparator());
    }

    return graphics;
  }

  private static Map<String, Object> createMapItemAttributes(MapPoi poi) {
    Map<String, Object> map = new HashMap<String, Object>(2);
    map.put(POI_ID_KEY, poi.getPoiId());

    return map;
  }

  private static Integer getPoiId(Graphic graphic) {
    // Reads back the value createMapItemAttributes stored under POI_ID_KEY.
    return (Integer) graphic.getAttributes().get(POI_ID_KEY);
  }

  /**
   * Orders by descending Y, then ascending X, with equal points comparing as 0; (1,5) sorts before
   * (0,3) because 5 > 3, and (0,3) before (2,3).
   */
  private static class GraphicsComparator implements Comparator<Graphic> {
    @Override
    public int compare(Graphic graphic1, Graphic graphic2) {
      int result;

      Point p1 = (Point) graphic1.getGeometry();
      Point p2 = (Point) graphic2.getGeometry();

      if (p1.getY() == p2.getY()) {
        if (p1.getX() == p2.getX()) {
          result = 0;
        } else {
          result = (p1.getX() < p2.getX()) ? -1 : 1;
        }
      } else {
        result = (p1.getY() < p2.getY()) ? 1 : -1;
      }

      return result;
    }
  }
}
