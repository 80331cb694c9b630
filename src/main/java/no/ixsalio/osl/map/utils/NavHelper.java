/*
 * Starts or finishes an activity and then overrides its pending transition, so the incoming screen
 * fades in over a held one or the closing screen fades out over a held one.
 */
package no.ixsalio.osl.map.utils;

import android.app.Activity;
import android.content.Intent;

import no.ixsalio.osl.map.R;

/**
 * Activities navigation helper.
 */
public class NavHelper {

    public static void openActivityFadeIn(Activity activity, Intent intent) {
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.map_fade_in, R.anim.map_hold);
    }

    public static void closeActivityFadeOut(Activity activity) {
        activity.finish();
        activity.overridePendingTransition(R.anim.map_hold, R.anim.map_fade_out);
    }

}
