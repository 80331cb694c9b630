/*
 * Describes a departure search as a direction, one chosen station, a vehicle type and a day flag.
 * getFromStation and getToStation put the chosen station on one end of the trip. They put a fixed
 * station constant for the vehicle type on the other end, and toOSL decides which end is which.
 */
package no.ixsalio.osl.backend.entity;

import no.ixsalio.osl.backend.statics.AppConstants;

public class VehicleRequest {

	/**
	 * A new request searches today, heading toward OSL, over all services, with no empty result
	 * recorded.
	 */
	private boolean today = true, toOSL = true, airportExpressOnly = false,
			noResult = false;
	private int stationID;

	private VehicleItem.VehicleType vehicleType;

	public boolean isNoResult() {
		return noResult;
	}

	public void setNoResult(boolean noResult) {
		this.noResult = noResult;
	}

	public void setAirportExpressOnly(boolean checked) {
		this.airportExpressOnly = checked;
	}

	public boolean isAirportExpressOnly() {
		return this.airportExpressOnly;
	}

	public boolean isToday() {
		return today;
	}

	public boolean isToOSL() {
		return toOSL;
	}

	public int getFromStation() {
		int fromStationID = 0;

		// Example: toOSL true, stationID 42 and TRAIN give from 42, and getToStation gives
		// T_S_TRAINS_OSLO_STATION_ID. With toOSL false, the two are swapped.
		if (toOSL) {
			fromStationID = this.stationID;
		} else {
			// vehicleType must be set before asking for the fixed end. A null value makes the
			// switch throw NullPointerException.
			switch (this.vehicleType) {
			case BUS:
				fromStationID = AppConstants.T_S_BUS_OSLO_STATION_ID;
				break;

			case TRAIN:
				fromStationID = AppConstants.T_S_TRAINS_OSLO_STATION_ID;
				break;

			default:
				throw new RuntimeException("Unknown vehicle type");
			}
		}

		return fromStationID;
	}

	public int getToStation() {
		int toStationID = 0;

		// This mirrors getFromStation, so the two methods always return opposite ends for the same
		// settings.
		if (toOSL) {
			switch (this.vehicleType) {
			case BUS:
				toStationID = AppConstants.T_S_BUS_OSLO_STATION_ID;
				break;

			case TRAIN:
				toStationID = AppConstants.T_S_TRAINS_OSLO_STATION_ID;
				break;

			default:
				throw new RuntimeException("Unknown vehicle type");
			}
		} else {
			toStationID = this.stationID;
		}

		return toStationID;
	}

	public void setToOSL(boolean toOSL) {
		this.toOSL = toOSL;
	}

	public void setToday(boolean today) {
		this.today = today;
	}

	public int getStationID() {
		return stationID;
	}

	public void setStationID(int stationID) {
		this.stationID = stationID;
	}

	public VehicleItem.VehicleType getVehicleType() {
		return vehicleType;
	}

	public void setVehicleType(VehicleItem.VehicleType vehicleType) {
		this.vehicleType = vehicleType;
	}
}
