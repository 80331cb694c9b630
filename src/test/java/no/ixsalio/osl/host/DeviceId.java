package no.ixsalio.osl.host;

import android.provider.Settings;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.util.UUID;

/**
 * Gives the host device an ANDROID_ID, as every Android device has one (registered in
 * META-INF/services). Robolectric's Settings.Secure starts empty for each test, and the
 * application reads the id once when it is created, before the test begins; so the id is put
 * there first, the same for every test of the run, as one device keeps one id.
 */
public class DeviceId implements TestEnvironmentLifecyclePlugin {

	private static final String ID = Long.toHexString(UUID.randomUUID().getMostSignificantBits());

	@Override
	public void onSetupApplicationState() {
		Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, ID);
	}
}
