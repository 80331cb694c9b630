/*
 * Mutable description of a dialog. It holds a title and a message, each as either a string
 * resource id or a literal string, plus the button count and labels, an optional custom layout,
 * and text and visibility values keyed by view id. The two setters of each text pair clear each
 * other, so the getter returns the resource text when the id is non-zero and the literal string
 * otherwise.
 */
package no.ixsalio.osl.utilities;

import android.annotation.SuppressLint;
import android.content.Context;

import java.util.HashMap;
import java.util.Set;

import no.ixsalio.osl.R;

/**
 * The maps are Integer-keyed HashMaps instead of SparseArray, so the lint warning that would
 * suggest SparseArray is suppressed.
 */
@SuppressLint("UseSparseArrays")
public class PopupItem {
	private int messageId;
	private String message;
	private int titleId;
	private String title;
	/**
	 * By default there are two buttons, labelled with the cancel and okay strings.
	 */
	private int buttonsNumber = 2;
	private int customLayoutId;
	private HashMap<Integer, String> customFields = new HashMap<>();
	private HashMap<Integer, Integer> customVisibilities = new HashMap<>();
	private int negativeBtnTextId = R.string.cancel;
	private int positiveBtnTextId = R.string.okay;

	public int getPositiveBtnTextId() {
		return positiveBtnTextId;
	}

	public void setPositiveBtnTextId(int posBtnTextId) {
		this.positiveBtnTextId = posBtnTextId;
	}

	public int getNegativeBtnTextId() {
		return negativeBtnTextId;
	}

	public void setNegativeBtnTextId(int negBtnTextId) {
		this.negativeBtnTextId = negBtnTextId;
	}

	public int getButtonsNumber() {
		return buttonsNumber;
	}

	public void setButtonsNumber(int buttonsNumber) {
		this.buttonsNumber = buttonsNumber;
	}

	public String getTitle(Context context) {
		return titleId != 0 ? context.getString(titleId) : title;
	}

	public void setTitle(String title) {
		this.title = title;
		this.titleId = 0;
	}

	public void setTitle(int titleId) {
		this.titleId = titleId;
		this.title = null;
	}

	public String getMessage(Context context) {
		return messageId != 0 ? context.getString(messageId) : message;
	}

	public void setMessage(String message) {
		this.message = message;
		this.messageId = 0;
	}

	public void setMessage(int messageId) {
		this.messageId = messageId;
		this.message = null;
	}

	public void setCustomLayout(int layoutId) {
		customLayoutId = layoutId;
	}

	public boolean hasCustomLayout() {
		// Zero means no custom layout, which is also the value before setCustomLayout is called.
		return customLayoutId != 0;
	}

	public int getCustomLayoutId() {
		return customLayoutId;
	}

	public void putCustomField(int textViewId, String value) {
		customFields.put(textViewId, value);
	}

	public Set<Integer> getCustomFieldsIds() {
		return customFields.keySet();
	}

	public String getCustomFieldValue(int id) {
		return customFields.get(id);
	}

	public void putCustomVisibility(int textViewId, int value) {
		customVisibilities.put(textViewId, value);
	}

	public Set<Integer> getCustomVisibilitiesIds() {
		return customVisibilities.keySet();
	}

	public int getCustomVisibilityValue(int id) {
		// The stored Integer is unboxed, so asking for an id that was never put throws
		// NullPointerException.
		return customVisibilities.get(id);
	}

}
