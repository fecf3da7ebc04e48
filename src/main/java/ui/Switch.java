/*
 * Android switch widget drawn 10% larger than its laid-out size, with thumb and track tinted from
 * theme attributes, so every instance looks alike without XML styling. All three constructors
 * funnel into the last one, where the scale and both tint lists are set once.
 */
package ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

import gr.evtabex.android.R;

public class Switch extends SwitchCompat {

    public Switch(Context context)
    {
        this(context, null);
    }

    public Switch(Context context, AttributeSet attrs)
    {
        this(context,attrs,0);
    }

    public Switch(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs);
        this.setScaleX(1.1f);
        this.setScaleY(1.1f);
        // ColorStateList uses the first state set that matches: a checked switch gets a
        // bright_blue thumb and an unchecked one gets warm_gray.
        this.setThumbTintList(new ColorStateList(
                new int[][] {
                        new int[] {  android.R.attr.state_checked },
                        new int[] { -android.R.attr.state_checked },
                        new int[] { }
                },
                new int[] {
                        /* android.R.attr.state_checked */     Helper.getColor(context, R.attr.bright_blue),
                        /* -android.R.attr.state_checked */    Helper.getColor(context, R.attr.warm_gray),
                        /* default */ Helper.getColor(context, R.attr.white)
                }
        ));
        // A single empty state set matches every state, so the track stays light gray whether the
        // switch is on or off.
        this.setTrackTintList(new ColorStateList(
                new int[][] {
                        new int[] { }
                },
                new int[] {
                        /* default */ Helper.getColor(context, R.attr.light_gray)
                }
        ));
    }
}
