/*
 * A compound search field that inflates its own layout and reports queries to an optional
 * listener. Each text change shows or hides the cancel button and reports the live text through
 * onSearchType. The keyboard action, or a tap on the icon while the field has focus, goes through
 * notifySearch, which hides the keyboard and reports through onSearch. The cancel button clears
 * the text and submits null. Empty text is always reported as null, and neither callback runs
 * while no listener is set.
 */
package no.ixsalio.osl.map.ui.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alexvasilkov.android.commons.utils.KeyboardHelper;

import no.ixsalio.osl.map.R;

public class SearchWidget extends RelativeLayout implements View.OnClickListener {

    /**
     * onSearchType fires on every edit and onSearch only on submit; both receive null instead of
     * an empty string.
     */
    public static interface OnSearchListener {
        public void onSearch(String query);
        public void onSearchType(String query);
    }

    private EditText mSearchText;
    private View mCancelButton;

    private OnSearchListener mOnSearchListener;

    public SearchWidget(Context context) {
        super(context);
        init(context);
    }

    public SearchWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SearchWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Inflating with attachToRoot true makes the layout's views children of this widget, so
        // the findViewById calls below must run after this line.
        LayoutInflater.from(context).inflate(R.layout.map_search_field, this, true);

        findViewById(R.id.map_search_icon).setOnClickListener(this);
        mCancelButton = findViewById(R.id.map_search_cancel_button);
        mCancelButton.setOnClickListener(this);

        mSearchText = (EditText) findViewById(R.id.map_search_edit_text);
        mSearchText.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mCancelButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
                if (mOnSearchListener != null) {
                    // If the cancel button clears a non-empty field, this runs with length 0, so
                    // the listener gets onSearchType(null) before the onSearch(null) that onClick
                    // sends.
                    mOnSearchListener.onSearchType(s.length() == 0 ? null : s.toString());
                }
            }

            @Override public void afterTextChanged(Editable s) { }
        });
        mSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Every editor action submits, whatever its action id, and returning true consumes
                // the event.
                notifySearch(v.getText().toString());
                return true;
            }
        });
    }

    public void setOnSearchListener(OnSearchListener listener) {
        mOnSearchListener = listener;
    }

    public void hideKeyboard() {
        if (mSearchText != null) KeyboardHelper.hideSoftKeyboard(mSearchText.getContext(), mSearchText);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.map_search_cancel_button) {
            mSearchText.setText(null);
            notifySearch(null);

        } else if (id == R.id.map_search_icon) {
            // The first tap on the icon only brings up the keyboard; a tap while the field has
            // focus submits the current text.
            if (mSearchText.hasFocus()) {
                notifySearch(mSearchText.getText().toString());
            } else {
                KeyboardHelper.showSoftKeyboard(mSearchText.getContext(), mSearchText);
            }
        }
    }

    private void notifySearch(String query) {
        KeyboardHelper.hideSoftKeyboard(mSearchText.getContext(), mSearchText);
        if (mOnSearchListener != null) {
            // For example, "" and null both arrive as null, while "gate" is passed through
            // unchanged.
            mOnSearchListener.onSearch(query == null || query.length() == 0 ? null : query);
        }
    }

}
