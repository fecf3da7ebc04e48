/*
 * A TextView that picks one of the preloaded CustomTypeFaces from the customTypeface XML
 * attribute. The shorter constructors chain down to the three-argument one, so views built in code
 * have no attributes and get the default face.
 */
package ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import gr.evtabex.android.R;

public class EvtabexTextView extends AppCompatTextView {

    public EvtabexTextView(Context context) {
        this(context, null);
    }

    public EvtabexTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EvtabexTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Styled values come from the XML attrs, then from the defStyle theme attribute. The array
        // is recycled as soon as the single int is read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomTypeface, defStyle, 0);
        // 13 selects Regular when the attribute is absent, which is also the case for new
        // EvtabexTextView(context).
        final int typeIndex = a.getInt(R.styleable.CustomTypeface_customTypeface, 13);
        a.recycle();
        // Values 0 to 15 choose the asset-root Roboto faces, 16 to 18 the Ubuntu faces and 19 to
        // 21 the fonts/ Roboto faces. Any other value matches no case and leaves the inherited
        // typeface. Values 2 to 5 follow the order BoldCondensedItalic, BoldCondensed, BoldItalic,
        // Bold, unlike the field order, so the attribute's declared values must follow this
        // switch. If CustomTypeFaces has not been constructed, the chosen field is null.
        switch (typeIndex) {
            case 0: {
                setTypeface(CustomTypeFaces.BlackItalic);
                break;
            }
            case 1: {
                setTypeface(CustomTypeFaces.Black);
                break;
            }
            case 2: {
                setTypeface(CustomTypeFaces.BoldCondensedItalic);
                break;
            }
            case 3: {
                setTypeface(CustomTypeFaces.BoldCondensed);
                break;
            }
            case 4: {
                setTypeface(CustomTypeFaces.BoldItalic);
                break;
            }
            case 5: {
                setTypeface(CustomTypeFaces.Bold);
                break;
            }
            case 6: {
                setTypeface(CustomTypeFaces.CondensedItalic);
                break;
            }
            case 7: {
                setTypeface(CustomTypeFaces.Condensed);
                break;
            }
            case 8: {
                setTypeface(CustomTypeFaces.Italic);
                break;
            }
            case 9: {
                setTypeface(CustomTypeFaces.LightItalic);
                break;
            }
            case 10: {
                setTypeface(CustomTypeFaces.Light);
                break;
            }
            case 11: {
                setTypeface(CustomTypeFaces.MediumItalic);
                break;
            }
            case 12: {
                setTypeface(CustomTypeFaces.Medium);
                break;
            }
            case 13: {
                setTypeface(CustomTypeFaces.Regular);
                break;
            }
            case 14: {
                setTypeface(CustomTypeFaces.ThinItalic);
                break;
            }
            case 15: {
                setTypeface(CustomTypeFaces.Thin);
                break;
            }
            case 16: {
                setTypeface(CustomTypeFaces.UbuntuBold);
                break;
            }
            case 17: {
                setTypeface(CustomTypeFaces.UbuntuMedium);
                break;
            }
            case 18: {
                setTypeface(CustomTypeFaces.UbuntuRegular);
                break;
            }
            case 19: {
                setTypeface(CustomTypeFaces.RobotoBold);
                break;
            }
            case 20: {
                setTypeface(CustomTypeFaces.RobotoMedium);
                break;
            }
            case 21: {
                setTypeface(CustomTypeFaces.RobotoRegular);
                break;
            }
        }
    }
}
