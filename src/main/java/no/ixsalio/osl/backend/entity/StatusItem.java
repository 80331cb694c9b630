/*
 * Holds a status code with its English and Norwegian texts. Each starts as the empty string and is
 * set independently.
 */
package no.ixsalio.osl.backend.entity;

public class StatusItem
{
	private String code = "", statusTextEn = "", statusTextNo = "";

	public String getCode()
	{
		return code;
	}

	public void setCode(String code)
	{
		this.code = code;
	}

	public String getStatusTextEn()
	{
		return statusTextEn;
	}

	public void setStatusTextEn(String statusTextEn)
	{
		this.statusTextEn = statusTextEn;
	}

	public String getStatusTextNo()
	{
		return statusTextNo;
	}

	public void setStatusTextNo(String statusTextNo)
	{
		this.statusTextNo = statusTextNo;
	}
	
}
