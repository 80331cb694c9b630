/*
 * Turns a SAX stream of product elements into PromotionItem objects. startElement opens a fresh
 * item at each product tag, endElement copies the text held in builder into the field that matches
 * the closing tag, and the closing product tag appends the item to messages. Tags are matched by
 * localName, and builder is cleared after every end tag so each field sees only its own text.
 */
package no.ixsalio.osl.backend.parsers;

import no.ixsalio.osl.backend.entity.PromotionItem;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PromotionsParser extends AbstractParser<PromotionItem> {

	static final String PRODUCT = "product";
	static final String TITLE = "title";
	static final String STORE_NAME = "storename";
	static final String IMAGEURL = "imageurl";
	static final String PRICE = "price";
	static final String NICEPRICE = "niceprice";
	static final String DESC = "description";
	static final String ISDUTY = "isdutyfree";

    /**
     * True between a product start tag and its end tag; niceprice is taken only while it is set.
     */
    private boolean in_product_tag = false;

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);

		if(currentItem != null){

			final String tagName = localName;

            if(tagName.equals(TITLE)){
                currentItem.setTitle(builder.toString());
            }
            else if(tagName.equals(STORE_NAME)){
                currentItem.setStoreName(builder.toString());
            }
            else if(tagName.equals(IMAGEURL)){
                currentItem.setImageUrl(builder.toString());
            }
            else if(tagName.equals(NICEPRICE) && in_product_tag){
                currentItem.setNiceprice(builder.toString());
            }
            else if(tagName.equals(PRICE)){
                currentItem.setPrice(builder.toString());
            }
            else if(tagName.equals(DESC)){
                currentItem.setDescription(builder.toString());
            }
            else if(tagName.equals(ISDUTY)){
                currentItem.setIsdutyfree(builder.toString());
            }
            else if(tagName.equals(PRODUCT)){
                messages.add(currentItem);
                in_product_tag = false;
            }
		}

		builder.setLength(0);
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);

        if(localName.equals(PRODUCT)){
            in_product_tag = true;
            currentItem = new PromotionItem();
        }
	}
}
