/*
 * Holds a station name and vehicle mode for a search by name. readyToStart decides whether the
 * search may run.
 */
package no.ixsalio.osl.backend.entity;

public class VehicleSearchByNameRequest
{
	private String stationName;
	private VehicleItem.VehicleType vehicleMode;

	public void setStationName(String stationName)
	{
		this.stationName = stationName;
	}

	public String getStationName()
	{
		return this.stationName;
	}

	public void setVehicleMode(VehicleItem.VehicleType vehicleMode)
	{
		this.vehicleMode = vehicleMode;
	}

	public VehicleItem.VehicleType getVehicleType()
	{
		return vehicleMode;
	}

	public boolean readyToStart()
	{
		// The name needs at least two characters. A case-sensitive "tog" in it rules out BUS, so
		// "ab" with TRAIN passes and "tog" with BUS fails.
		return (this.stationName != null && this.stationName.length() > 1 && !(this.stationName.contains("tog") && vehicleMode == VehicleItem.VehicleType.BUS));
	}
}
