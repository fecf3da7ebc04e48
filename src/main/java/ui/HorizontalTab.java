/*
 * A horizontal row of equal-width text tabs in which one is selected at a time. setTabs builds the
 * tabs and selects the first. A tap selects that tab, deselects the rest and reports its index to
 * the listener, while setSelected(int) changes the selection without notifying anyone.
 */
package ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import gr.evtabex.android.R;

public class HorizontalTab extends LinearLayout implements View.OnClickListener {
	private OnTabChanged _listener;

	public HorizontalTab(Context context) {
		super(context);
		initialize(context);
	}

	private void initialize(Context context) {
		int minHeight = getResources().getDimensionPixelSize(R.dimen.horizontal_tab_default_height);
		this.setPadding(0, 0, 0, 0);
		this.setMinimumHeight(minHeight);
	}

	public void setTabs(String[] titles) {
		// Each tab gets an equal share; with four titles each weight is 0.25. The zero width lets
		// the weights alone divide the row. Tabs are appended, so a second call adds to the
		// existing ones.
		float weight = 1.0f / titles.length;
		for (int i = 0, len = titles.length; i < len; i++) {
			EvtabexTextView view = (EvtabexTextView) inflate(getContext(), R.layout.horizontal_tab_item, null);
			view.setText(titles[i].toUpperCase());
			view.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, weight);
			addView(view, params);
			view.setOnClickListener(this);
			if (i == 0) view.setSelected(true);
		}
	}

	@Override public void onClick(View v) {
		for (int i = 0, l = getChildCount(); i < l; i++) {
			View childAt = getChildAt(i);
			if (childAt == v) {
				childAt.setSelected(true);
				if (_listener != null) _listener.onTabChange(i);
			} else {
				childAt.setSelected(false);
			}
		}
	}

	public interface OnTabChanged {
		void onTabChange(int position);
	}

	public void setTabListener(OnTabChanged listener) {
		_listener = listener;
	}

	public HorizontalTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	/**
	 * Overloads View.setSelected(boolean). An index outside the range leaves every tab deselected.
	 */
	public void setSelected(int selected) {
		for (int i = 0; i < this.getChildCount(); i ++){
			View child = this.getChildAt(i);
			child.setSelected(i == selected);
		}
	}
}
