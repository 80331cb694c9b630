package no.ixsalio.osl.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's TabHost (a Robolectric shadow, registered in robolectric.properties). Robolectric's
 * own shadows of TabHost and of its TabSpec only record the tabs: adding the first tab makes it
 * current but never builds its content, so a tab's activity is never started. With these empty
 * shadows in their place (the view's one below ShadowViewGroup, as Robolectric needs) the
 * platform's own code runs, as on Android: the first tab added becomes current, and its intent is
 * started through the LocalActivityManager given to setup.
 */
@Implements(TabHost.class)
public class AndroidTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class AndroidTabSpec {
	}
}
