package no.ixsalio.osl.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;

import no.ixsalio.osl.R;

/**
 * Toggle button that shows an on or off text depending on its checked state.
 */
public class Switch extends CompoundButton {

    private String mTextOn;
    private String mTextOff;
    private OnClickListener mOnClickListener;

    public Switch(Context context) {
        super(context);

        init(context, null);
    }

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public Switch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

        boolean isChecked = false;

        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.Switch);

            mTextOn = ta.getString(R.styleable.Switch_textOn);
            mTextOff = ta.getString(R.styleable.Switch_textOff);
            isChecked = ta.getBoolean(R.styleable.Switch_checked, false);

            // Finished with the TypedArray, recycle it.
            ta.recycle();
        }

        setClickable(true);

        // CompoundButton toggles the checked state on a click itself; this passes the click on to
        // the listener set through setOnClickListener.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(v);
                }
            }
        });

        // The on and off texts are only assigned above, so any earlier setChecked call showed null
        // text. This call brings the text and gravity in line with the initial state.
        setChecked(isChecked);
    }

    /**
     * Register a callback to be invoked when this view is clicked
     *
     * @param onClickListener The callback that will run,
     *                        pass null to do nothing
     */
    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    /**
     * Changes the checked state of this button.
     *
     * @param checked true to check the button, false to uncheck it
     */
    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);

        // Without attributes both texts are null, so the button shows no text.
        setText(checked ? mTextOn : mTextOff);

        // Checked text sits on the right and unchecked text on the left.
        setGravity(checked ? Gravity.RIGHT : Gravity.LEFT);
    }
}
