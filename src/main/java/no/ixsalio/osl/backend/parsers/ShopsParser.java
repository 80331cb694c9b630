/*
 * Builds ShopItem objects from a SAX stream of shop elements. startElement starts a new item at
 * each shop tag and raises in_shop_tag, characters passes text on to the base parser only while
 * that flag is up, and endElement routes each closed tag's value through getTag into the matching
 * setter. Closing the shop tag adds the item to messages and lowers the flag, and builder is
 * emptied after every end tag.
 */
package no.ixsalio.osl.backend.parsers;

import no.ixsalio.osl.backend.entity.ShopItem;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ShopsParser extends AbstractParser<ShopItem> {

	/**
	 * The map URL comes from an element named small, not map.
	 */
	static final String SHOP = "shop", LOCATION = "location",
	CATEGORY = "category", NAME = "name", PHONE = "phone",
	OPENINGHOUR = "openinghour", DAY = "day", TIME = "time",
	ID = "id", PRODUCTIMAGE = "productimage", MAP = "small", LOGO = "logo",
	PRODUCTS = "products", PRODUCT = "product", DESCRIPTION = "description";

    /**
     * Guards text collection: outside a shop element characters are dropped, so text between shops
     * never reaches the base parser.
     */
    private boolean in_shop_tag = false;

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);

		if(currentItem != null){

			final String tagName = localName;

            if(tagName.equals(CATEGORY)){
                currentItem.setCategory(getTag());
            }
            else if(tagName.equals(ID)){
                currentItem.setId(getTag());
            }
            else if(tagName.equals(LOCATION)){
                currentItem.setLocation(getTag());
            }
            else if(tagName.equals(NAME)){
                currentItem.setName(getTag());
            }
            else if(tagName.equals(PHONE)){
                currentItem.setPhoneNumber(getTag());
            }
            else if(tagName.equals(PRODUCTIMAGE)){
                currentItem.setProductImage(getTag());
            }
            else if(tagName.equals(DAY)){
                currentItem.setWorkDays(getTag());
            }
            else if(tagName.equals(TIME)){
                currentItem.setWorkTime(getTag());
            }
            else if(tagName.equals(DESCRIPTION)){
                currentItem.setDescription(getTag());
            }
            else if(tagName.equals(MAP)){
                currentItem.setMapUrl(getTag());
            }
            else if(tagName.equals(LOGO)){
                currentItem.setLogoUrl(getTag());
            }
            else if(tagName.equals(SHOP)){
                messages.add(currentItem);
                in_shop_tag = false;
            }
		}

		builder.setLength(0);
	}
	
	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		
		if(localName.equals(SHOP)){
			in_shop_tag = true;
            currentItem = new ShopItem();

		}

	}

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // text is only collected inside a shop element
        if(in_shop_tag) super.characters(ch, start, length);
    }
}
