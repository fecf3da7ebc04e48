/*
 * A horizontal strip of text tabs, with one-pixel grey dividers between them. A click marks only
 * that tab as selected and reports its index to the listener. Tabs and dividers alternate as
 * children, so a tab's child position is twice its index.
 */
package ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import gr.evtabex.android.R;

import main.Data;

public class MainTab extends LinearLayout implements View.OnClickListener {

    private OnTabChanged _listener;

    public MainTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public MainTab(Context context) {
        super(context);
        initialize();
    }

    /**
     * Only the Black and White themes set a background here. Other themes keep the one from the
     * layout or style.
     */
    private void initialize() {
        // Background follows the theme
        if (Data.getTheme() == Data.Theme.Black) {
            setBackgroundColor(Color.BLACK);
        } else if (Data.getTheme() == Data.Theme.White) {
            setBackgroundColor(Color.WHITE);
        }
    }

    public void setTabs(String[] tabs) {
        // Each tab gets an equal share of the width. For example, 3 tabs get weight 0.333 each
        // with width 0, so the weights alone size them. An empty array adds nothing.
        float weight = 1.0f / tabs.length;
        int count = tabs.length;
        for (int i = 0; i < count; i++) {
            TextView tab = new EvtabexTextView(getContext(), null,
                    R.attr.main_tab_item);
            tab.setText(tabs[i]);
            tab.setSelected(false);
            tab.setGravity(Gravity.CENTER);
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, weight));
            tab.setOnClickListener(this);

            // Dividers go only between tabs, so n tabs make 2n-1 children.
            if (i < count - 1) {
                View v = new View(getContext());
                v.setBackgroundColor(getResources().getColor(R.color.evtabexGrey));
                LayoutParams lp = new LayoutParams(1, LayoutParams.MATCH_PARENT);
                lp.bottomMargin = 10;
                lp.topMargin = 10;
                lp.rightMargin = 1;
                lp.leftMargin = 1;
                addView(v, lp);
            }

        }
    }

    public void setSelectedTab(int index) {
        // Tab index 2 maps to child 4. An index past the last tab is ignored, and performClick
        // goes through onClick, so the listener fires as for a user tap.
        int selectedIndex = index * 2;
        if (selectedIndex < getChildCount()) {
            getChildAt(selectedIndex).performClick();
        }
    }

    @Override
    public void onClick(View v) {
        // Only tabs have this click listener, so v sits at an even position and i / 2 gives back
        // the tab index. Dividers are cleared too, which has no visible effect.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View tab = getChildAt(i);
            if (tab == v) {
                tab.setSelected(true);
                if (_listener != null) {
                    _listener.onTabChange(i / 2);
                }
            } else {
                tab.setSelected(false);
            }
        }
    }

    public OnTabChanged getTabListener() {
        return _listener;
    }

    public void setTabListener(OnTabChanged _listener) {
        this._listener = _listener;
    }

    public interface OnTabChanged {
        /**
         * @param selectedTab The selected Tab 0,1,2...
         */
        void onTabChange(int selectedTab);
    }
}
