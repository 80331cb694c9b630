/*
 * Reduces a destination reply to one image URL: convert returns null when there is no destination
 * object, and an info with a null image when the images block is missing.
 */
package no.ixsalio.osl.ws.json;

import no.ixsalio.osl.domain.DestinationInfo;

public class JsonDestination {

	private JsonDestinationInner destination;

	public DestinationInfo convert() {
		DestinationInfo info = null;

		if (destination != null) {
			info = new DestinationInfo();
			info.setImage(destination.images != null ? destination.images.main_phone : null);
		}

		return info;
	}

	public static class JsonDestinationInner {
		private JsonDestinationImagesInner images;
	}

	public static class JsonDestinationImagesInner {
		private String main_phone;
	}
}
