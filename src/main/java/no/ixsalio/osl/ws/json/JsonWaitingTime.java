/*
 * Gson maps the capitalised JSON keys onto private fields through @SerializedName, keeping every
 * value as a string, including IsOutdated.
 */
package no.ixsalio.osl.ws.json;

import com.google.gson.annotations.SerializedName;

/**
 * Json representation of response from api call.
 */
public class JsonWaitingTime {

	@SerializedName("QueueTime") private String mQueueTime;
	@SerializedName("Iata") private String mIata;
	@SerializedName("Lastupdate") private String mLastupdate;
	@SerializedName("Time") private String mTime;
	@SerializedName("MoreOrLess") private String mMoreOrLess;
	/**
	 * Callers read this with Boolean.parseBoolean, so only "true" in any letter case counts as
	 * outdated.
	 */
	@SerializedName("IsOutdated") private String mIsOutdated;

	public String getQueueTime() {
		return mQueueTime;
	}

	public String getIata() {
		return mIata;
	}

	public String getLastupdate() {
		return mLastupdate;
	}

	public String getTime() {
		return mTime;
	}

	public String getMoreOrLess() {
		return mMoreOrLess;
	}

	public String getIsOutdated() {
		return mIsOutdated;
	}
}
