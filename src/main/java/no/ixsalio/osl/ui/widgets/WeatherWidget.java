package no.ixsalio.osl.ui.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.Locale;

import no.ixsalio.osl.R;
import no.ixsalio.osl.domain.WeatherInfo;
import no.ixsalio.osl.tasks.BaseLoader;
import no.ixsalio.osl.tasks.WeatherLoader;
import no.ixsalio.osl.map.utils.GlideHelper;
import no.ixsalio.osl.utilities.TypefaceUtils;

public class WeatherWidget extends FrameLayout implements BaseLoader.LoaderListener<WeatherInfo> {

    /**
     * The format with which the temperature should be displayed. The US locale is used so the
     * formatting does not depend on the device locale.
     */
    private static final String TEMPERATURE_TEXT = "%1$.0f°C";

    /**
     * The progress spinner to show to the user.
     */
    private View mProgress;
    /**
     * The image view to display the weather type icon.
     */
    private ImageView mImage;
    /**
     * The progress view shown to the user while the image is loading.
     */
    private View mImageProgress;
    /**
     * The text view to display the temperature.
     */
    private TextView mText;
    /**
     * The layout containing the actual weather data.
     */
    private View mLayout;
    /**
     * The code of the station being displayed.
     */
    private String mCode;
    /**
     * Whether the {@link #mText} view has been updated with loaded weather data.
     */
    private boolean mIsWeatherLoaded;
    /**
     * The listener to notify when weather metadata has been updated.
     */
    private OnWeatherWidgetUpdatedListener mListener;

    /**
     * Whether the container of this view is currently resumed.
     */
    private boolean mIsResumed;

    public WeatherWidget(Context context) {
        super(context);
        init(context);
    }

    public WeatherWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // In the layout editor nothing is inflated and the child view fields stay null.
        if (!isInEditMode()) {
            LayoutInflater.from(context).inflate(provideWidgetLayout(), this, true);

            TypefaceUtils.setTypefaces(this);

            mLayout = findViewById(R.id.weather_info_layout);
            mImage = (ImageView) findViewById(R.id.weather_image);
            mImageProgress = findViewById(R.id.weather_image_progress);
            mText = (TextView) findViewById(R.id.weather_temperature);
            mProgress = findViewById(R.id.weather_progress);
        }
    }

    /**
     * Resume loading weather updates.
     */
    public void resume() {
        mIsResumed = true;
        subscribe();
    }

    /**
     * Pause loading weather updates.
     */
    public void pause() {
        mIsResumed = false;
        unsubscribe();
    }

    /**
     * Registers for weather updates.
     */
    private void subscribe() {
        // Unsubscribing first means a code change or repeated resume never leaves an earlier
        // subscription active.
        WeatherLoader.get().unsubscribe(this);
        if (mIsResumed && !TextUtils.isEmpty(mCode)) {
            WeatherLoader.get().subscribe(mCode, this);
        }
    }

    /**
     * Unregister for weather updates.
     */
    private void unsubscribe() {
        WeatherLoader.get().unsubscribe(this);
    }

    /**
     * Set the listener to notify when weather data is updated.
     *
     * @param listener the listener
     */
    public void setOnWeatherUpdatedListener(OnWeatherWidgetUpdatedListener listener) {
        mListener = listener;
    }

    /**
     * Subclasses override this to swap the layout. It runs from the constructor, so an override
     * must not rely on subclass fields.
     */
    protected int provideWidgetLayout() {
        return R.layout.weather_widget;
    }

    /**
     * Load weather for the airport code.
     *
     * @param code the airport code
     */
    public void updateWeather(String code) {
        // A null or empty code clears the state and reports a null result, which hides the widget
        // (GONE).
        if (TextUtils.isEmpty(code)) {
            mIsWeatherLoaded = false;
            mCode = null;
            unsubscribe();
            onLoaded(code, null);
        } else if (!code.equals(mCode)) {
            mIsWeatherLoaded = false;
            mCode = code;
            // This shows the widget again, because an earlier null result may have set it to GONE.
            setVisibility(VISIBLE);
            subscribe();
        }
    }

    @Override
    public void onLoading(String code, boolean isLoading) {
        // Only show progress wheel if weather data has not been loaded
        if (!isLoading || !mIsWeatherLoaded) {
            mLayout.setVisibility(isLoading ? INVISIBLE : VISIBLE);
            mProgress.setVisibility(isLoading ? VISIBLE : INVISIBLE);
        }
    }

    @Override
    public void onLoaded(String code, final WeatherInfo weather) {
        // If we have already loaded data to be displayed and the weather is null, then ignore it.
        if (!mIsWeatherLoaded || weather != null) {
            mIsWeatherLoaded = weather != null;
            setVisibility(mIsWeatherLoaded ? VISIBLE : GONE);

            // Notify the registered listener
            if (mListener != null) {
                // The listener runs before the views change and receives null on failure.
                mListener.onWeatherWidgetUpdated(weather);
            }

            if (weather == null) {
                mText.setText(null);
                mImage.setImageDrawable(null);
            } else {
                // Set the new temperature.
                mText.setText(String.format(Locale.US, TEMPERATURE_TEXT, weather.getTemperature()));

                // After updating the weather info, show the spinner and start loading the image.
                mImageProgress.setVisibility(VISIBLE);
                Glide.with(mImage)
                        .load(weather.getImageUrl())
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .listener(new GlideHelper.Callback() {
                            @Override
                            protected void onFinished() {
                                mImageProgress.setVisibility(INVISIBLE);
                            }
                        })
                        .into(mImage);
            }
        }
    }

    @Override
    public void onError(String code) {
        // An error counts as a null result and follows the same ignore rule.
        onLoaded(code, null);
    }


    /**
     * Listener interface for when weather data has been updated.
     */
    public interface OnWeatherWidgetUpdatedListener {
        void onWeatherWidgetUpdated(WeatherInfo weather);
    }
}
