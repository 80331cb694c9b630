/*
 * Holds the campaign list Gson reads from the campaigns service and turns it into Campaign domain
 * objects. convert walks the array and maps each entry's strings onto a Campaign. It parses the
 * start and stop days as yyyy-MM-dd in GMT into epoch milliseconds and reduces type and open_in to
 * enums. Null entries and entries whose dates fail to parse are dropped, so the returned list is
 * never null but may be shorter than the array.
 */
package no.ixsalio.osl.ws.json;

import com.alexvasilkov.android.commons.dates.ThreadSafeDateFormatter;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import no.ixsalio.osl.domain.Campaign;

public class JsonCampaignsResponse {

	private static final ThreadSafeDateFormatter DATE_FORMATTER = new ThreadSafeDateFormatter(
			"yyyy-MM-dd", ThreadSafeDateFormatter.GMT);

	private JsonCampaign[] campaigns;

	public List<Campaign> convert() {
		List<Campaign> list = new ArrayList<>();

		if (campaigns != null && campaigns.length != 0) {
			for (JsonCampaign jsonCampaign : campaigns) {
				try {
					// A ParseException skips only this campaign; the rest of the list is still
					// converted.
					Campaign campaign = convert(jsonCampaign);
					if (campaign != null) list.add(campaign);
				} catch (ParseException e) { /* Ignore parsing exceptions here */ }
			}
		}

		return list;
	}

	// DATE_FORMATTER.parse might throw a ParseException
	private Campaign convert(JsonCampaign jsonCampaign) throws ParseException {
		if (jsonCampaign == null) return null;

		Campaign campaign = new Campaign();
		campaign.setName(jsonCampaign.name);
		campaign.setType(getType(jsonCampaign.type));
		campaign.setAction(jsonCampaign.action);
		// Each day string becomes midnight GMT of that day in epoch milliseconds.
		campaign.setStartDate(DATE_FORMATTER.parse(jsonCampaign.start_date).getTime());
		campaign.setStopDate(DATE_FORMATTER.parse(jsonCampaign.stop_date).getTime());
		campaign.setStatsName(jsonCampaign.stats_name);
		campaign.setBannerImagePhone(jsonCampaign.phone_banner_image);
		campaign.setBannerImageTablet(jsonCampaign.tablet_banner_image);
		campaign.setOpenIn(getOpenIn(jsonCampaign.open_in));

		return campaign;
	}

	private Campaign.Type getType(String type) {
		if (type == null) return Campaign.Type.UNKNOWN;
		// Matching is exact and case-sensitive, so "web" or any other value gives UNKNOWN.
		return "WEB".equals(type) ? Campaign.Type.WEB : Campaign.Type.UNKNOWN;
	}

	private Campaign.OpenIn getOpenIn(String openIn) {
		if (openIn == null) return Campaign.OpenIn.IN_APP;
		// Only the exact value "external" opens outside the app; null and anything else default to
		// IN_APP.
		return "external".equals(openIn) ? Campaign.OpenIn.EXTERNAL : Campaign.OpenIn.IN_APP;
	}

	/**
	 * Field names mirror the JSON keys, since Gson fills them by reflection.
	 */
	public static class JsonCampaign {
		private String name;
		private String type;
		private String action;
		private String start_date;
		private String stop_date;
		private String stats_name;
		private String phone_banner_image;
		private String tablet_banner_image;
		private String open_in;
	}

}
