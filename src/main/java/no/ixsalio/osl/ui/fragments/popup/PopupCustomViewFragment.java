/*
 * A general popup made of a frame and up to two buttons. The frame holds either the PopupItem's
 * own layout or a default layout built here from its title and message. Text fields and
 * visibilities stored in the item are then applied by view id. Either button reports OK or cancel
 * through returnResult and then dismisses. With no item, onCreateView returns null and
 * onActivityCreated dismisses the empty fragment.
 */
package no.ixsalio.osl.ui.fragments.popup;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.Locale;

import no.ixsalio.osl.R;
import no.ixsalio.osl.utilities.PopupItem;
import no.ixsalio.osl.utilities.TypefaceUtils;

public class PopupCustomViewFragment extends BasePopupDialogFragment {

    private Button leftBtn;
    private Button rightBtn;

    public static void show(FragmentActivity activity, int requestCode, PopupItem popupItem) {
        // Does nothing when the activity is finishing, so no popup is added to a host that is
        // closing.
        if (!activity.isFinishing()) {
            PopupCustomViewFragment frag = new PopupCustomViewFragment();
            frag.setPopupItem(popupItem);
            frag.setRequestCode(requestCode);
            frag.show(activity.getSupportFragmentManager(), null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.popup_custom_dialog, container, false);
        ViewGroup customViewFrame = (ViewGroup) view.findViewById(R.id.customView);
        leftBtn = (Button) view.findViewById(R.id.positiveBtn);
        rightBtn = (Button) view.findViewById(R.id.negativeBtn);
        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
        PopupItem popupItem = getPopupItem();

        if(popupItem == null) {
            return null;
        }

        // Button count 0 hides both buttons, 1 keeps only the left (positive) one, and 2 or more
        // shows both.
        if(popupItem.getButtonsNumber() < 2) {
            rightBtn.setVisibility(View.GONE);

        }
        if(popupItem.getButtonsNumber() < 1) {
            leftBtn.setVisibility(View.GONE);
        }

        // For items without their own layout, the default layout is chosen and its title and
        // message are written into the item. An empty title hides the title view; otherwise it is
        // upper-cased in the device locale.
        if (!popupItem.hasCustomLayout()) {
            popupItem.setCustomLayout(R.layout.popup_dialog_default);

            String title = popupItem.getTitle(getActivity());
            if(TextUtils.isEmpty(title)) {
                popupItem.putCustomVisibility(R.id.popupTitle,  View.GONE);
            }else {
                popupItem.putCustomField(R.id.popupTitle, title.toUpperCase(Locale.getDefault()));
            }
            popupItem.putCustomField(R.id.popupMessage, popupItem.getMessage(getActivity()));
        }
        // The frame is passed as parent so layout params resolve, but attaching is done by hand on
        // the next line.
        View customView = inflater.inflate(popupItem.getCustomLayoutId(), customViewFrame, false);
        customViewFrame.addView(customView);
        // Runs after the custom view is added, so its text views get the typefaces too.
        TypefaceUtils.setTypefaces(view);
        bindItem(customView, popupItem);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getView() == null) {
            dismiss();
        }
    }

    private void bindItem(View layout, PopupItem popupItem) {
        // Every field id must name a TextView inside the custom layout, or the cast or the setText
        // call fails.
        for (int viewId: popupItem.getCustomFieldsIds()) {
            setText((TextView) layout.findViewById(viewId), popupItem.getCustomFieldValue(viewId));
        }

        for (int viewId: popupItem.getCustomVisibilitiesIds()) {
            setViewVisibility(layout, viewId, popupItem.getCustomVisibilityValue(viewId));
        }

        leftBtn.setText(popupItem.getPositiveBtnTextId());
        rightBtn.setText(popupItem.getNegativeBtnTextId());
    }

    private void setViewVisibility(View layout, int viewId, int visibility) {
        layout.findViewById(viewId).setVisibility(visibility);
    }

    private static void setText(TextView view, String text) {
        // Any text containing '<' is parsed as HTML; for example "a < b" also goes through
        // Html.fromHtml.
        if (text != null && text.contains("<")) {
            view.setText(Html.fromHtml(text));
        } else {
            view.setText(text);
        }
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.positiveBtn) {
            returnResult(true);
        }else if(view.getId() == R.id.negativeBtn) {
            returnResult(false);
        }
        // Both buttons dismiss after reporting, so the host gets exactly one result for each
        // button press.
        dismiss();
    }
}
