/*
 * Holds one campaign's settings as a plain mutable bean: a name, a kind from Type, an action
 * string, start and stop times stored as longs, a statistics name, separate banner images for
 * phone and tablet, and an OpenIn choice. No field is checked or defaulted, so unset object fields
 * read as null and unset times as zero.
 */
package no.ixsalio.osl.domain;

public class Campaign {
	/**
	 * UNKNOWN is a real constant, distinct from a type field that was never set and is null.
	 */
	public enum Type {
		WEB, UNKNOWN
	}
	
	public enum OpenIn {
		EXTERNAL, IN_APP
	}
	
	private String name;
	private Type type;
	private String action;
	/**
	 * Both bounds are raw longs; nothing checks that startDate comes before stopDate.
	 */
	private long stopDate;
	private long startDate;
	private String statsName;
	private String bannerImagePhone;
	private String bannerImageTablet;
	private OpenIn openIn;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public long getStopDate() {
		return stopDate;
	}

	public void setStopDate(long stopDate) {
		this.stopDate = stopDate;
	}

	public long getStartDate() {
		return startDate;
	}

	public void setStartDate(long startDate) {
		this.startDate = startDate;
	}

	public String getStatsName() {
		return statsName;
	}

	public void setStatsName(String statsName) {
		this.statsName = statsName;
	}

	public String getBannerImagePhone() {
		return bannerImagePhone;
	}

	public void setBannerImagePhone(String bannerImagePhone) {
		this.bannerImagePhone = bannerImagePhone;
	}

	public String getBannerImageTablet() {
		return bannerImageTablet;
	}

	public void setBannerImageTablet(String bannerImageTablet) {
		this.bannerImageTablet = bannerImageTablet;
	}

	public OpenIn getOpenIn() {
		return openIn;
	}

	public void setOpenIn(OpenIn openIn) {
		this.openIn = openIn;
	}
}
