package no.ixsalio.osl.domain;

/**
 * A destination's picture, given by the airport code.
 */
public class DestinationInfo {
	private String code;
	private String image;

	public void setCode(String code) {
		this.code = code;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
