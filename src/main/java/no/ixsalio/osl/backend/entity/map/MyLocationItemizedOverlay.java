/*
 * Overlay that keeps its own item list, labels tapped items through AbstractLabelOverlay and draws
 * a translucent grey circle, sized in meters, around the most recently added point. Every change
 * to the list or the radius calls populate so the ItemizedOverlay base rebuilds its items.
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

public class MyLocationItemizedOverlay extends AbstractLabelOverlay<OverlayItem> {
	private Paint circlePainter;
	private Point screenCurrentPoint;
	private final List<OverlayItem> items = new ArrayList<OverlayItem>();
	private final Drawable marker;
	private int meters = 0;

	public MyLocationItemizedOverlay(Drawable mapMarker, MapView mapView) {
		// boundCenter centers the marker on its point; the unbound drawable is kept and set on
		// each added item.
		super(boundCenter(mapMarker), mapView);
		this.marker = mapMarker;
		this.populate();
	}

	public void addOverlayItem(OverlayItem overlay) {
		overlay.setMarker(marker);
		this.items.add(overlay);
		this.populate();
	}

	protected OverlayItem createItem(int i) {
		return items.get(i);
	}

	public int size() {
		return items.size();
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);
		circlePainter = new Paint();
		circlePainter.setAntiAlias(true);
		circlePainter.setStrokeWidth(10);
		circlePainter.setColor(0xffbfbfbf);
		circlePainter.setStyle(Paint.Style.FILL_AND_STROKE);
		circlePainter.setAlpha(70);

		Projection projection = mapView.getProjection();
		screenCurrentPoint = new Point();

		// Only the last item gets a circle, and with meters at its default of 0 the radius is 0.
		if (this.size() > 0) {
			GeoPoint point = this.items.get(this.size() - 1).getPoint();
			projection.toPixels(point, screenCurrentPoint);

			int radius = metersToRadius(mapView, point.getLatitudeE6() / 1e6);

			canvas.drawCircle(screenCurrentPoint.x, screenCurrentPoint.y, radius, circlePainter);
		}
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		// Any map tap first hides the label; super.onTap then calls onTap(index) when a marker was
		// hit, which shows the label again.
		hideLabel();
		return(super.onTap(p, mapView));
	}

	public void setMeters(int meters) {
		this.meters = meters;
		populate();
	}

	public int metersToRadius(MapView mapView, double latitude) {
		// metersToEquatorPixels holds at the equator, so it is divided by cos(latitude) to match
		// the map's stretching; at 60° (cos 0.5) a 10-pixel equatorial size becomes 20 pixels.
		return (int) (mapView.getProjection().metersToEquatorPixels(meters) * (1 / Math.cos(Math.toRadians(latitude))));
	}

	public void clearAll() {
		this.items.clear();
		this.populate();
	}
}
