package no.ixsalio.osl.backend.entity;

import java.util.Calendar;

/**
 * A saved parking spot: GPS coordinates with their accuracy and save time, or a manually entered
 * position and area when isManualSaved is true.
 */
public class ParkingLocation
{

	/**
	 * Coordinates and accuracy start at 0 and are stored without any range check.
	 */
	private double latitude = 0, longittude = 0;
	/**
	 * Stays null until setSaveTime is called; the getter and setter pass the same Calendar object
	 * through.
	 */
	private Calendar saveTime;
	private float accuracy = 0;

	private boolean isManualSaved;

	private int manualPostition;
	private String manualArea = "";

	/**
	 * @return the latitude
	 */
	public double getLatitude()
	{
		return latitude;
	}

	/**
	 * @param latitude the latitude to set
	 */
	public void setLatitude(double latitude)
	{
		this.latitude = latitude;
	}

	/**
	 * @return the longittude
	 */
	public double getLongitude()
	{
		return longittude;
	}

	/**
	 * @param longittude the longittude to set
	 */
	public void setLongittude(double longittude)
	{
		this.longittude = longittude;
	}

	/**
	 * @return the saveTime
	 */
	public Calendar getSaveTime()
	{
		return saveTime;
	}

	/**
	 * @param saveTime the saveTime to set
	 */
	public void setSaveTime(Calendar saveTime)
	{
		this.saveTime = saveTime;
	}

	/**
	 * @return the accuracy
	 */
	public float getAccuracy()
	{
		return accuracy;
	}

	/**
	 * @param accuracy the accuracy to set
	 */
	public void setAccuracy(float accuracy)
	{
		this.accuracy = accuracy;
	}

	/**
	 * @return the isManualSaved
	 */
	public boolean isManualSaved()
	{
		return isManualSaved;
	}

	/**
	 * 
	 * @return manualSaved parameter (if true = 1 else 0)
	 */
	public int isManualSavedInt()
	{
		return isManualSaved ? 1 : 0;
	}

	/**
	 * @param isManualSaved the isManualSaved to set
	 */
	public void setManualSaved(boolean isManualSaved)
	{
		this.isManualSaved = isManualSaved;
	}

	/**
	 * @param isManualSaved (if larger than 0 then true else false)
	 */
	public void setManualSaved(int isManualSaved)
	{
		// Any positive value means true, zero or negative means false, so the value from
		// isManualSavedInt reads back unchanged.
		this.isManualSaved = isManualSaved > 0 ? true : false;
	}

	/**
	 * @return the manualPostition
	 */
	public int getManualPostition()
	{
		return manualPostition;
	}

	/**
	 * @param manualPostition the manualPostition to set
	 */
	public void setManualPostition(int manualPostition)
	{
		this.manualPostition = manualPostition;
	}

	/**
	 * @return the manualArea
	 */
	public String getManualArea()
	{
		return manualArea;
	}

	/**
	 * @param manualArea the manualArea to set
	 */
	public void setManualArea(String manualArea)
	{
		this.manualArea = manualArea;
	}

	public ParkingLocation()
	{
	}

}
