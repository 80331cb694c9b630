/*
 * Holds a waiting time in whole minutes, parsed from text and defaulting to 1.
 */
package no.ixsalio.osl.backend.entity;

public class SecurityItem
{

	private int waitingtime_min = 1;
	public SecurityItem()
	{
	
	}

	public void setWaitingtime_min(String waitingtimeMin)
	{
		// Null or empty text keeps the current value.
		if(waitingtimeMin != null && !waitingtimeMin.equals(""))
			this.waitingtime_min = Integer.parseInt(waitingtimeMin);
	}

	public Integer getWaitingtime_min()
	{
		return waitingtime_min;
	}

}
