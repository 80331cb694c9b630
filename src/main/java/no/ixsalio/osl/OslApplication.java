/*
 * Sets up process-wide state when the app starts: caches the application context and the device's
 * Android ID in static fields, initialises preferences and push messaging, registers a
 * connectivity listener, and starts the map and analytics helpers. The static getters read those
 * cached fields, so they return null, or throw for getLanguageCode, until onCreate has run.
 * Norwegian Nynorsk and Bokmål locales are mapped to the resource locale "no" at start and again
 * on every configuration change.
 */
package no.ixsalio.osl;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.provider.Settings;
import android.support.multidex.MultiDexApplication;
import android.util.DisplayMetrics;
import android.view.ViewConfiguration;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.lang.reflect.Field;
import java.util.Locale;

import no.ixsalio.osl.backend.statics.FlurryLogger;
import no.ixsalio.osl.data.Preferences;
import no.ixsalio.osl.fcm.FCMUtils;
import no.ixsalio.osl.map.MapApplicationHolder;
import no.ixsalio.osl.tasks.FlightsNotificationsSynchronizer;

public class OslApplication extends MultiDexApplication {

    /**
     * Set once in onCreate; getAppContext, getLanguageCode and isEnLocale all depend on it.
     */
    private static Context sAppContext;
    private static String sDeviceId;

    @Override
	public void onCreate() {
		super.onCreate();

		// Both fields are assigned before the initialisers below run, so getAppContext and
		// getAndroidId already return values while those calls execute.
		sAppContext = getApplicationContext();
        sDeviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        Preferences.create(this);
        com.alexvasilkov.android.commons.prefs.Preferences.init(this);
        FCMUtils.init(this);
        GCMUtils.init(this);

		setUpConnectivityListener();
		
		fixLocale(getResources());
		fixOverflowButton(this);
		
		MapApplicationHolder.onCreate(this, getString(R.string.osl_map_client_id));
		FlurryLogger.init(this);

        Fabric.with(this, new Crashlytics());
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reapplied here because a configuration change can bring the device locale back into the
		// resource configuration.
		fixLocale(getResources());
	}
	
	/**
	 * Only the resource configuration changes; Locale.getDefault stays as it was. For example, a
	 * default of nb_NO becomes no_NO, so resources are taken from "no" qualifiers, and the country
	 * is kept. Any other language is left untouched.
	 */
	private static void fixLocale(Resources res) {
		Locale locale = Locale.getDefault();
		if ("nn".equalsIgnoreCase(locale.getLanguage())
				|| "nb".equalsIgnoreCase(locale.getLanguage())) {
			Configuration conf = res.getConfiguration();
			DisplayMetrics dm = res.getDisplayMetrics();
			conf.locale = new Locale("no", locale.getCountry());
			res.updateConfiguration(conf, dm);
		}
	}
	
	/**
	 * Uses reflection to write false into the platform's private menu-key flag. Any exception,
	 * such as the field not existing on a given platform build, is swallowed and leaves the flag
	 * unchanged.
	 */
	private static void fixOverflowButton(Context context) {
		// forces the overflow menu button even on devices with a hardware menu key
		try {
			ViewConfiguration config = ViewConfiguration.get(context);
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception e) {
			
		}
	}
	

	/**
	 * Only a regained connection does anything: it triggers a flight-notification sync. A lost
	 * connection is ignored.
	 */
	private void setUpConnectivityListener(){
		ConnectivityHelper.ConnectivityListener connectivityListener = new ConnectivityHelper.ConnectivityListener(){

			@Override
			public void onConnectionLost() {

			}

			@Override
			public void onConnectionEstablished() {
				FlightsNotificationsSynchronizer.sync();
			}

		};

		ConnectivityHelper.addListener(this, connectivityListener);
	}

    public static Context getAppContext() {
        return sAppContext;
    }

    public static String getAndroidId(){
        return sDeviceId;
    }

    /**
     * Reads a string resource, so the result follows the resource qualifiers chosen after
     * fixLocale.
     */
    public static String getLanguageCode() {
        return sAppContext.getString(R.string.application_locale);
    }

    /**
     * Case-sensitive exact match, so "EN" or "en-GB" gives false.
     */
    public static boolean isEnLocale() {
        return getLanguageCode().equals("en");
    }
}
