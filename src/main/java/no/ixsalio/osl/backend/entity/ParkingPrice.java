/*
 * Holds the price texts for one parking area, per hour, day, week, two weeks and three weeks,
 * together with the area label and the number and place taken from that label. Prices are kept as
 * given, with no parsing.
 */
package no.ixsalio.osl.backend.entity;

public class ParkingPrice
{
	private int place = 0;
	private String pNum = "", area = "";
	private String perHour = "", perDay = "", perWeek = "", per2Weeks = "", per3Weeks = "";

	public String getpNum()
	{
		return pNum;
	}
	public void setpNum(String pNum)
	{
		this.pNum = pNum;
	}
	public String getPerDay()
	{
		return perDay;
	}
	public void setPerDay(String perDat)
	{
		this.perDay = perDat;
	}
	public String getPerWeek()
	{
		return perWeek;
	}
	public void setPerWeek(String perWeek)
	{
		this.perWeek = perWeek;
	}
	public String getPer2Weeks()
	{
		return per2Weeks;
	}
	public void setPer2Weeks(String per2Weeks)
	{
		this.per2Weeks = per2Weeks;
	}
	public String getPer3Weeks()
	{
		return per3Weeks;
	}
	public void setPer3Weeks(String per3Weeks)
	{
		this.per3Weeks = per3Weeks;
	}
	
	
	public void setPerHour(String perHour)
	{
		this.perHour = perHour;
	}
	
	public String getPerHour()
	{
		return perHour;
	}
	
	public void setArea(String area)
	{
		// The number part ends at the first space when the label is longer than two characters,
		// and otherwise covers the whole label. A longer label must therefore contain a space
		// after the number.
		int endOfNumber = 2;
		if(area.length() > 2)
			endOfNumber = area.indexOf(" ");
		this.pNum = area.substring(0, endOfNumber);
		// This skips the first character, so "P10 North" gives pNum "P10" and place 10, and "P5"
		// gives pNum "P5" and place 5. This also replaces any value set through setpNum.
		this.setPlace(Integer.parseInt(area.substring(1, endOfNumber)));
		
		this.area = area;
	}
	
	public String getArea()
	{
		return area;
	}
	
	public void setPlace(int place)
	{
		this.place = place;
	}
	
	public int getPlace()
	{
		return place;
	}
	
	
}
