package no.ixsalio.osl.backend.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A shop or restaurant of the shops list. Product images and opening hours are added one by one,
 * so the lists grow with every call; day i of workDays goes with time i of workTime.
 */
public class ShopItem implements Comparable<ShopItem>
{
	private String id = "", location = "", category = "", name = "", phoneNumber = "",
			description = "", mapUrl = "", logoUrl = "";
	private final List<String> productImages = new ArrayList<String>();
	private final List<String> workDays = new ArrayList<String>();
	private final List<String> workTime = new ArrayList<String>();

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getLocation()
	{
		return location;
	}

	public void setLocation(String location)
	{
		this.location = location;
	}

	public String getCategory()
	{
		return category;
	}

	public void setCategory(String category)
	{
		this.category = category;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getPhoneNumber()
	{
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber)
	{
		this.phoneNumber = phoneNumber;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getMapUrl()
	{
		return mapUrl;
	}

	public void setMapUrl(String mapUrl)
	{
		this.mapUrl = mapUrl;
	}

	public String getLogoUrl()
	{
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl)
	{
		this.logoUrl = logoUrl;
	}

	public List<String> getProductImages()
	{
		return productImages;
	}

	/**
	 * Adds one more product image.
	 */
	public void setProductImage(String productImage)
	{
		productImages.add(productImage);
	}

	public List<String> getWorkDays()
	{
		return workDays;
	}

	/**
	 * Adds the day of one more opening hour.
	 */
	public void setWorkDays(String workDay)
	{
		workDays.add(workDay);
	}

	public List<String> getWorkTime()
	{
		return workTime;
	}

	/**
	 * Adds the time of one more opening hour.
	 */
	public void setWorkTime(String time)
	{
		workTime.add(time);
	}

	/**
	 * Orders by name, ignoring case.
	 */
	@Override
	public int compareTo(ShopItem another)
	{
		return name.compareToIgnoreCase(another.name);
	}
}
