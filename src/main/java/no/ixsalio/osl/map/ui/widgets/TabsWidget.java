/*
 * A horizontal row of checkable text tabs, each tagged with an integer id chosen by the caller and
 * listening for its own clicks. A click goes through onClick into setChecked, which checks the
 * matching tab, unchecks the rest, swaps text colours and tells the listener when the selection
 * changed or when forced. getChecked scans the same list to report the current id. Tabs must first
 * be added with addTab, since setChecked and getChecked only see tabs in mTabViews.
 */
package no.ixsalio.osl.map.ui.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import no.ixsalio.osl.map.R;

public class TabsWidget extends LinearLayout implements View.OnClickListener {
  /**
   * Tabs in insertion order; setChecked and getChecked iterate this list, not the layout's child
   * views.
   */
  private List<CheckedTextView> mTabViews = new ArrayList<CheckedTextView>();
  private OnTabSelectedListener mOnTabSelectedListener;

  public TabsWidget(Context context) {
    super(context);
    init();
  }

  public TabsWidget(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public TabsWidget(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  private void init() {
    setOrientation(HORIZONTAL);
  }

  public void setOnTabSelectedListener(OnTabSelectedListener onTabSelectedListener) {
    mOnTabSelectedListener = onTabSelectedListener;
  }

  public void addTab(int id, int titleId) {
    LayoutInflater inflater = LayoutInflater.from(getContext());

    CheckedTextView tab = (CheckedTextView) inflater.inflate(R.layout.map_item_tab_layout, this, false);
    tab.setText(titleId);
    // The id is kept as an Integer tag, which setChecked, getChecked and onClick unbox.
    tab.setTag(id);
    tab.setOnClickListener(this);
    addView(tab);

    mTabViews.add(tab);
  }

  /**
   * If no tab has this id, every tab ends unchecked and the listener fires only when forced; with
   * duplicate ids the last matching tab decides isNotify.
   */
  public void setChecked(int id, boolean isForceNotifyListener) {
    Context context = getContext();
    boolean isNotify = false;

    for (CheckedTextView tv : mTabViews) {
      int tvId = (Integer) tv.getTag();

      if (tvId == id) {
        // True only when this tab was not already checked, so selecting the current tab again does
        // not notify unless forced.
        isNotify = !tv.isChecked();

        tv.setChecked(true);
        tv.setTextColor(ContextCompat.getColor(context, R.color.map_white));
      } else {
        tv.setChecked(false);
        tv.setTextColor(ContextCompat.getColor(context, R.color.map_white_transparent));
      }
    }

    if ((mOnTabSelectedListener != null) && (isNotify || isForceNotifyListener)) {
      mOnTabSelectedListener.onTabSelected(id);
    }
  }

  public int getChecked() {
    for (CheckedTextView tv : mTabViews) {
      if (tv.isChecked()) {
        return (Integer) tv.getTag();
      }
    }

    // -1 means no tab is checked, as before the first setChecked call.
    return -1;
  }

  @Override
  public void onClick(View view) {
    // Clicks never force notification, so the listener hears only real selection changes.
    setChecked((Integer) view.getTag(), false);
  }

  public static interface OnTabSelectedListener {
    public void onTabSelected(int id);
  }
}
