/*
 * Holds one leg of a journey: its transportation type, an optional deviation id, and its departure
 * and arrival stops. Every field stays null until set. VehicleItem keeps these in order and reads
 * their types to classify the whole trip.
 */
package no.ixsalio.osl.backend.entity;

public class VehicleStage
{
	/**
	 * VehicleItem.getType takes the first stage whose type is not UNKNOWN, so the stage order
	 * matters.
	 */
	private VehicleItem.TransportationType type;
	private String deviationId;
	private VehicleStation departureStop, arrivalStop;

	public VehicleItem.TransportationType getType()
	{
		return type;
	}

	public void setType(VehicleItem.TransportationType type)
	{
		this.type = type;
	}

	public String getDeviationId()
	{
		return deviationId;
	}

	public void setDeviationId(String deviationId)
	{
		this.deviationId = deviationId;
	}

	public VehicleStation getDepartureStop()
	{
		return departureStop;
	}

	public void setDepartureStop(VehicleStation departureStop)
	{
		this.departureStop = departureStop;
	}

	public VehicleStation getArrivalStop()
	{
		return arrivalStop;
	}

	public void setArrivalStop(VehicleStation arrivalStop)
	{
		this.arrivalStop = arrivalStop;
	}
}
