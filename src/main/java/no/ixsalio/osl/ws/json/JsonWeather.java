/*
 * convert copies temperature and symbol into a WeatherInfo, or returns null when the reply has no
 * weather object.
 */
package no.ixsalio.osl.ws.json;

import no.ixsalio.osl.domain.WeatherInfo;

public class JsonWeather {

	private JsonWeatherInner weather;

	public WeatherInfo convert() {
		WeatherInfo info;

		if (weather == null) {
			info = null;
		} else {
			info = new WeatherInfo();
			info.setTemperature(weather.temperature);
			info.setImageUrl(weather.symbol);
		}

		return info;
	}

	public static class JsonWeatherInner {
		/**
		 * As a primitive float, this stays 0 when the JSON omits it.
		 */
		private float temperature;
		private String symbol;
	}
}
