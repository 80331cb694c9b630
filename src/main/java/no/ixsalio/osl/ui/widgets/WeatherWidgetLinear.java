/*
 * Shows the same weather data as WeatherWidget but inflates another layout, which needs the same
 * view ids the parent looks up.
 */
package no.ixsalio.osl.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import no.ixsalio.osl.R;

public class WeatherWidgetLinear extends WeatherWidget {

    public WeatherWidgetLinear(Context context) {
        super(context);
    }

    public WeatherWidgetLinear(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs from the parent constructor, before this subclass's fields are set, so it must not read
     * any of them.
     */
    @Override
    protected int provideWidgetLayout() {
        return R.layout.weather_widget_linear;
    }

}
