/*
 * Stand-in for the events library's listener: receives the events sent through EventsBus, on the
 * main thread. isSticky tells whether the event was sent with sendSticky.
 */
package com.azcltd.fluffyevents;

import android.os.Bundle;

public interface EventsListener {

    void onEvent(int eventId, Bundle eventData, boolean isSticky);

}
