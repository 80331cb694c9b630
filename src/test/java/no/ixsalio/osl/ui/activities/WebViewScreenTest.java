/*
 * Opens the web view screen from its home screen tile and checks the start page, title, back and
 * forward controls and the handling of a load error. Each test follows the same order: first the
 * shadow's history or client callbacks are set up, then the load or the callback runs, and only
 * then are the controls checked. The error test calls the screen's WebViewClient directly and
 * expects a toast and a finishing screen.
 */
package no.ixsalio.osl.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import no.ixsalio.osl.R;
import no.ixsalio.osl.ui.widgets.HomeScreenDashboard.DashboardItem;

/**
 * The host has no web engine: the tests play the pages' part through the WebView's shadow
 * (history, page loads, errors), the screen hears of them through its WebViewClient.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewScreenTest {

	@Test
	public void webPageOpensWithTitleAndGetsBackAndForwardWithHistory() {
		WebViewScreen screen = (WebViewScreen) ShoppingListScreenTest.fromHome(DashboardItem.MALLPAPER);
		WebView web = screen.findViewById(R.id.web_view);
		ShadowWebView page = shadowOf(web);
		assertEquals("http://mallpaper.no/?branding=iframe", page.getLastLoadedUrl());
		assertEquals(screen.getString(R.string.home_screen_dashboard_mallpaper_button),
				((TextView) screen.findViewById(R.id.action_bar_title)).getText().toString());
		View controls = screen.findViewById(R.id.web_view_controls);
		// The controls stay hidden on the first page, before there is any history.
		assertEquals(View.GONE, controls.getVisibility());

		// a link on the page leads to a second page
		page.pushEntryToHistory("http://mallpaper.no/?branding=iframe");
		// Two history entries, with the current one last, give the screen a page to go back to.
		page.pushEntryToHistory("http://mallpaper.no/shops");
		page.performSuccessfulPageLoadClientCallbacks();
		web.loadUrl("http://mallpaper.no/shops");
		// Idling the main looper runs work posted by the load before the controls are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, controls.getVisibility());
		View back = screen.findViewById(R.id.web_view_back), forward = screen.findViewById(R.id.web_view_forward);
		assertTrue(back.isEnabled());
		assertFalse(forward.isEnabled());

		back.performClick();
		// The shadow counts the goBack call; with no engine, onPageFinished is then called by
		// hand, after which back is off and forward is on.
		assertEquals(1, page.getGoBackInvocations());
		page.getWebViewClient().onPageFinished(web, web.getOriginalUrl());
		assertFalse(back.isEnabled());
		assertTrue(forward.isEnabled());
		forward.performClick();
		assertEquals(1, page.getGoForwardInvocations());
	}

	@Test
	public void aLoadErrorShowsItsToastAndCloses() {
		WebViewScreen screen = (WebViewScreen) ShoppingListScreenTest.fromHome(DashboardItem.MALLPAPER);
		WebView web = screen.findViewById(R.id.web_view);
		// The error callback with an error code, description and failing URL is called directly on
		// the screen's client.
		shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP,
				"net::ERR_NAME_NOT_RESOLVED", "http://mallpaper.no/?branding=iframe");
		// The toast shows the error description as given.
		assertEquals("net::ERR_NAME_NOT_RESOLVED", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
	}
}
