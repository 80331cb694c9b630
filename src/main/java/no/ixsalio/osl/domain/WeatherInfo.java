package no.ixsalio.osl.domain;

/**
 * The current weather at an airport, given by its code.
 */
public class WeatherInfo {
	private String code;
	private float temperature;
	private String imageUrl;

	public void setCode(String code) {
		this.code = code;
	}

	public float getTemperature() {
		return temperature;
	}

	public void setTemperature(float temperature) {
		this.temperature = temperature;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
