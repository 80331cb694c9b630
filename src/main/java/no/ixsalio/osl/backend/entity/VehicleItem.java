/*
 * Describes one journey as arrival and departure times, an ordered list of stages and an optional
 * deviation message. The broad vehicle type is derived from the stages: getType picks a stage
 * type, and getVehicleType folds it into BUS or TRAIN. Nothing is computed until asked, so setting
 * the stages changes both answers.
 */
package no.ixsalio.osl.backend.entity;

import java.util.Date;
import java.util.List;

public class VehicleItem
{
	public static enum VehicleType
	{
		BUS, TRAIN
	}

	public static enum TransportationType
	{
		BUS_AIRPORT, BUS_REGIONAL, TRAIN_AIRPORT, TRAIN_REGIONAL, UNKNOWN
	}

	private Date arrivalTime, departureTime;

	private List<VehicleStage> stages;

	private String deviationMessage;

	public Date getArrivalTime()
	{
		return arrivalTime;
	}

	public void setArrivalTime(Date arrivalTime)
	{
		this.arrivalTime = arrivalTime;
	}

	public Date getDepartureTime()
	{
		return departureTime;
	}

	public void setDepartureTime(Date departureTime)
	{
		this.departureTime = departureTime;
	}

	public void setStages(List<VehicleStage> stages)
	{
		this.stages = stages;
	}

	public List<VehicleStage> getStages()
	{
		return stages;
	}

	public String getDeviationMessage()
	{
		return deviationMessage;
	}

	public void setDeviationMessage(String deviationMessage)
	{
		this.deviationMessage = deviationMessage;
	}

	public boolean hasDeviations()
	{
		// Null and the empty string both mean no deviation.
		return (this.deviationMessage != null && this.deviationMessage.length() > 0);
	}

	public boolean hasTransfers()
	{
		// One stage is a direct trip, so a transfer needs at least two stages. A null list counts
		// as none.
		return (this.stages != null && this.stages.size() > 1);
	}

	// Type of the first stage whose type is known
	public TransportationType getType()
	{
		// With no stages, or only UNKNOWN ones, the result is UNKNOWN.
		if (stages != null)
		{
			for (VehicleStage stage : stages)
			{
				if (stage.getType() != TransportationType.UNKNOWN)
					return stage.getType();
			}
		}

		return TransportationType.UNKNOWN;
	}

	public VehicleType getVehicleType()
	{
		VehicleType vehicleType = null;

		// UNKNOWN matches no case, so the method returns null rather than a vehicle type.
		switch (getType())
		{
		case BUS_AIRPORT:
		case BUS_REGIONAL:
			vehicleType = VehicleType.BUS;
			break;

		case TRAIN_AIRPORT:
		case TRAIN_REGIONAL:
			vehicleType = VehicleType.TRAIN;
			break;
		}

		return vehicleType;
	}

}
