/*
 * Holds one promotion shown to the user: image link, title, prices, store, description and a
 * duty-free flag, plus a turned flag that can be read or written as a boolean or as 0/1. Setters
 * that take server text convert it on the way in, so getters return display-ready values.
 */
package no.ixsalio.osl.backend.entity;

import android.text.Html;
import no.ixsalio.osl.ws.ServerSetting;

public class PromotionItem
{
	private String imageUrl = "", title = "", price = "", niceprice = "", storeName="";
	private final StringBuilder description = new StringBuilder(); 
	private boolean turned = false;
	
	private boolean isdutyfree = false;
	
	public boolean isIsdutyfree()
	{
		return isdutyfree;
	}

	public void setIsdutyfree(String isdutyfree)
	{
		// The text must be an integer. Any value above zero means true, so "1" gives true and "0"
		// gives false, while non-numeric text throws NumberFormatException.
		this.isdutyfree = Integer.parseInt(isdutyfree) > 0 ? true : false;
	}

	public boolean isTurned()
	{
		return turned;
	}
	
	public void setTurned(boolean turned)
	{
		this.turned = turned;
	}
	
	/**
	 * Converts the turned flag to 1 or 0, and setIntTurned reads it back with any positive value
	 * as true.
	 */
	public int isIntTurned()
	{
		return this.turned ? 1 : 0; 
	}
	
	public void setIntTurned(int int_turned)
	{
		this.turned = int_turned > 0 ? true : false;
	}
	
	public void toggleTurned()
	{
		this.turned = !this.turned;
	}
	
	public String getImageUrl()
	{
		return imageUrl;
	}

	public void setImageUrl(String imageurl)
	{
		// Null keeps the previous value, starting as the empty string. Otherwise the path is
		// joined to a fixed host and passed through ServerSetting.url.
		if(imageurl != null)
			this.imageUrl =ServerSetting.url("http://www.avinor.no" + imageurl);
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getPrice()
	{
		return price;
	}

	public void setPrice(String price)
	{
		this.price = price;
	}
	
	public String getNiceprice()
	{
		return niceprice;
	}
	
	public void setNiceprice(String niceprice)
	{
		this.niceprice = niceprice;
	}

	public String getDescription()
	{
		return description.toString();
	}

	public void setDescription(String description)
	{
		// Html.fromHtml strips markup to plain text. The text is appended rather than replaced, so
		// repeated calls build up one description.
		if(description != null)
			this.description.append(Html.fromHtml(description).toString());
	}
	
	public String getStoreName()
	{
		return storeName;
	}

	public void setStoreName(String storeName)
	{
		this.storeName = storeName;
	}
	
}
