package no.ixsalio.osl.backend.parsers;

import no.ixsalio.osl.backend.entity.ParkingCalculator;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parses the parking calculator's answer for one car park; the ServiceResponse element holds:
 * <Facility_No>  facility
 * <P-Hus_No>  pNum, the car park's number as asked for, e.g. "1102"
 * <Fra_dato>  fromTime
 * <Til_dato>  toTime
 * <Sum_pris>  sumPrice, with a decimal comma, e.g. "250,00"
 */
public class ParkingCalculatorParser extends AbstractParser<ParkingCalculator> {

    private static final String SERVICE_RESPONSE = "ServiceResponse";
    private static final String FACILITY = "Facility_No";
    private static final String P_NUMBER = "P-Hus_No";
    private static final String FROM = "Fra_dato";
    private static final String TO = "Til_dato";
    private static final String SUM = "Sum_pris";

    public ParkingCalculatorParser() {
        super();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        // An answer without a ServiceResponse element gives no calculation.
        if (localName.equals(SERVICE_RESPONSE)) {
            currentItem = new ParkingCalculator();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);

        if (currentItem != null) {
            if (localName.equals(FACILITY)) {
                currentItem.setFacility(getTag());
            } else if (localName.equals(P_NUMBER)) {
                currentItem.setpNum(getTag());
            } else if (localName.equals(FROM)) {
                currentItem.setFromTime(getTag());
            } else if (localName.equals(TO)) {
                currentItem.setToTime(getTag());
            } else if (localName.equals(SUM)) {
                currentItem.setSumPrice(getTag());
            } else if (localName.equals(SERVICE_RESPONSE)) {
                messages.add(currentItem);
            }
        }

        // Empty the collected text after every element, so each tag's text is read on its own.
        builder.setLength(0);
    }

}
