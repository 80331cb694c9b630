package no.ixsalio.osl.backend.entity;

/**
 * A stop or place of the public transport service: its id, name and district.
 */
public class VehicleStation
{
	private int id;
	private String name;
	private String district;

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getDistrict()
	{
		return district;
	}

	public void setDistrict(String district)
	{
		this.district = district;
	}
}
