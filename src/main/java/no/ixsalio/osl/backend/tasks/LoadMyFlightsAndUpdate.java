/*
 * Concrete refresher for every saved flight; it adds nothing, so UpdateFlightStatuses.doTheTask
 * does all the work.
 */
package no.ixsalio.osl.backend.tasks;

import no.ixsalio.osl.backend.entity.FlightItem;
import no.ixsalio.osl.backend.interfaces.TaskUpdateInterface;

public class LoadMyFlightsAndUpdate extends UpdateFlightStatuses {
    public LoadMyFlightsAndUpdate(TaskUpdateInterface<FlightItem> taskFace) {
        super(taskFace);
    }
}
