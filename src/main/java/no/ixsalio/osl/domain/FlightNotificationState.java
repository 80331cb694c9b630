/*
 * Stores, through ORMLite in the flight_notification_state table, whether notifications are
 * switched on for one flight, along with a grace period. The convenience constructor copies the
 * flight id, direction and scheduled time from a FlightItem. Identity for equals and hashCode
 * rests on those three fields alone, so two rows for the same flight compare equal even when their
 * enabled flag, grace period or generated key differ.
 */
package no.ixsalio.osl.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import no.ixsalio.osl.backend.entity.FlightDirection;
import no.ixsalio.osl.backend.entity.FlightItem;

@DatabaseTable(tableName = "flight_notification_state") 
public class FlightNotificationState
{
	/**
	 * Assigned by the database on insert; it stays 0 until the row is created or setId is called.
	 */
	@DatabaseField(columnName = "fns_pk", generatedId = true)
	private int id;
	
	@DatabaseField(columnName = "fns_flight_id")
	private String flightId;
	
	@DatabaseField(columnName = "fns_is_arrival")	
	private FlightDirection direction;
	
	@DatabaseField(columnName = "fns_scheduled_date")	
	private long scheduledDate;
	
	@DatabaseField(columnName = "fns_is_notification_enabled")
	private boolean isNotificationEnabled;
	
	@DatabaseField(columnName = "fns_grace_period")
	private int gracePeriod;

	/**
	 * No-argument constructor so ORMLite can build an instance before filling its fields from a
	 * row.
	 */
	public FlightNotificationState() { }
	
	public FlightNotificationState(FlightItem flight, boolean isNotificationEnabled, int gracePeriod) {
		flightId = flight.getFlightId();
		direction = flight.getDirection();
		scheduledDate = flight.getScheduleDateTime();
		this.isNotificationEnabled = isNotificationEnabled;
		this.gracePeriod = gracePeriod;
	}

	public int getId()  {
		return id;
	}
	
	public void setId(int id)  {
		this.id = id;
	}

	public String getFlightId() {
		return flightId;
	}	

	public FlightDirection getDirection() {
		return direction;
	}
	
	public long getScheduledDate() {
		return scheduledDate;
	}

	public boolean isNotificationEnabled() {
		return isNotificationEnabled;
	}	

	public void setNotificationEnabled(boolean isNotificationEnabled) {
		this.isNotificationEnabled = isNotificationEnabled;
	}

	public int getGracePeriod() {
		return gracePeriod;
	}	

	/**
	 * Mixes only direction, flightId and scheduledDate, matching equals; the long is folded by XOR
	 * of its high and low 32 bits, so 0x100000001 becomes 0x100000000, whose int cast is 0.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((direction == null) ? 0 : direction.hashCode());
		result = prime * result + ((flightId == null) ? 0 : flightId.hashCode());
		result = prime * result + (int) (scheduledDate ^ (scheduledDate >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		FlightNotificationState other = (FlightNotificationState) obj;
		if (direction != other.direction)
			return false;
		// A null flightId equals only another null flightId.
		if (flightId == null) {
			if (other.flightId != null)
				return false;
		} else if (!flightId.equals(other.flightId))
			return false;
		if (scheduledDate != other.scheduledDate)
			return false;
		return true;
	}
}
