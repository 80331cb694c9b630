package no.ixsalio.osl.backend.parsers;

import no.ixsalio.osl.backend.entity.StatusItem;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

//
//<?xml version="1.0" encoding="UTF-8" ?>
//<statusInfo>
//    <gateStatusList>
//      <gateStatus code="A1" gateStatusTextEn="Delivered from Flight #" gateStatusTextNo="Utlevert fra Flight #"/>
//    </gateStatusList>
//</statusInfo>

public class GateStatusesParser extends AbstractParser<StatusItem> {

    static final String GATE_STATUS = "gateStatus";
    static final String CODE = "code";
    static final String NAME_NO = "gateStatusTextNo";
    static final String NAME_ENG = "gateStatusTextEn";

    public GateStatusesParser() {
        super();
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, name, attributes);
        if (localName.equals(GATE_STATUS)) {
            currentItem = new StatusItem();
            currentItem.setCode(attributes.getValue(CODE));
            currentItem.setStatusTextEn(attributes.getValue(NAME_ENG));
            currentItem.setStatusTextNo(attributes.getValue(NAME_NO));
            messages.add(currentItem);
        }
    }
}
