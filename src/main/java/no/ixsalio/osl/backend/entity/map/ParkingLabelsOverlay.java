/*
 * Overlay that marks points with markers and draws a translucent blue circle of one shared radius
 * in meters, 200 unless setMeters changes it, around each point; tapping a marker shows its label
 * through AbstractLabelOverlay. Items live in this class's own list, and every change calls
 * populate so the base overlay picks them up.
 */
package no.ixsalio.osl.backend.entity.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;

import java.util.ArrayList;
import java.util.List;

public class ParkingLabelsOverlay extends AbstractLabelOverlay<OverlayItem> {
	private Paint circlePainter;
	private Point screenCurrentPoint;
	private List<OverlayItem> items = new ArrayList<OverlayItem>();
	private Drawable marker;
	private int meters = 200;

	public ParkingLabelsOverlay(Drawable mapMarker, MapView mapView) {
		// boundCenterBottom anchors the marker's bottom center on the point, unlike the centered
		// marker of MyLocationItemizedOverlay.
		super(boundCenterBottom(mapMarker), mapView);
		this.marker = mapMarker;

		this.populate();
	}

	public void addOverlay(OverlayItem overlay) {
		overlay.setMarker(marker);
		this.items.add(overlay);
		this.populate();
	}

	/**
	 * Returning true reports the label tap as handled; nothing else happens.
	 */
	protected boolean onLabelTap(int index, OverlayItem item) {
		return true;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);

		int i = 0;
		int size = items.size();
		// Every item gets a circle, with its radius taken from metersToRadius at that item's own
		// latitude.
		for (i = 0; i < size; i++) {
			circlePainter = new Paint();
			circlePainter.setAntiAlias(true);
			circlePainter.setStrokeWidth(10);
			circlePainter.setColor(0xff6666ff);
			circlePainter.setStyle(Paint.Style.FILL_AND_STROKE);
			circlePainter.setAlpha(70);

			Projection projection = mapView.getProjection();
			screenCurrentPoint = new Point();

			GeoPoint point = this.items.get(i).getPoint();
			projection.toPixels(point, screenCurrentPoint);

			int radius = metersToRadius(mapView, point.getLatitudeE6() / 1e6);

			canvas.drawCircle(screenCurrentPoint.x, screenCurrentPoint.y, radius, circlePainter);
		}
	}

	public void setMeters(int meters) {
		this.meters = meters;
		populate();
	}

	public int metersToRadius(MapView mapView, double latitude) {
		return (int) (mapView.getProjection().metersToEquatorPixels(meters) * (1 / Math.cos(Math.toRadians(latitude))));
	}

	public boolean onTap(GeoPoint p, MapView mapView) {
		hideLabel();
		return(super.onTap(p, mapView));
	}

	@Override
	protected OverlayItem createItem(int i) {
		return items.get(i);
	}

	public int size() {
		return items.size();
	}

	/**
	 * Hides the label and resets the label index before repopulating, so no label stays tied to a
	 * removed item.
	 */
	public void clearAll() {
		this.items.clear();
		hideLabel();
		dropCurrentIdex();
		this.populate();
	}
}
