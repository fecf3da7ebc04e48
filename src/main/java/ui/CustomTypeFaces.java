/*
 * Keeps the app's typefaces in static fields so any view can reach them without a Context.
 * Building an instance loads all 22 from the app's assets and overwrites the fields. Until that
 * happens, every field is null. EvtabexTextView and DebuggingDialog read these fields directly, so
 * a view made before construction gets null.
 */
package ui;

import android.content.Context;
import android.graphics.Typeface;

public class CustomTypeFaces
{
    /**
     * These Roboto faces are loaded from the asset root. EvtabexTextView maps its attribute values
     * 0 to 15 onto them, in an order that differs from this declaration order (for example, 2 is
     * BoldCondensedItalic).
     */
    public static Typeface BlackItalic;
    public static Typeface Black;
    public static Typeface BoldItalic;
    public static Typeface BoldCondensedItalic;
    public static Typeface BoldCondensed;
    public static Typeface Bold;
    public static Typeface CondensedItalic;
    public static Typeface Condensed;
    public static Typeface Italic;
    public static Typeface LightItalic;
    public static Typeface Light;
    public static Typeface MediumItalic;
    public static Typeface Medium;
    public static Typeface Regular;
    public static Typeface ThinItalic;
    public static Typeface Thin;

    /**
     * These are loaded from the fonts/ asset folder. Attribute values 16 to 18 and the debugging
     * font picker use them.
     */
    public static Typeface UbuntuRegular;
    public static Typeface UbuntuBold;
    public static Typeface UbuntuMedium;

    /**
     * These are loaded from fonts/, which are separate files from the asset-root Roboto-Bold,
     * Roboto-Medium and Roboto-Regular above. They serve attribute values 19 to 21.
     */
    public static Typeface RobotoRegular;
    public static Typeface RobotoBold;
    public static Typeface RobotoMedium;

    /**
     * Each call decodes every file again and replaces all the fields, so one construction is
     * enough.
     */
    public CustomTypeFaces(Context context)
    {
        BlackItalic = Typeface.createFromAsset(context.getAssets(), "Roboto-BlackItalic.ttf");

        Black = Typeface.createFromAsset(context.getAssets(), "Roboto-Black.ttf");

        BoldCondensedItalic = Typeface.createFromAsset(context.getAssets(), "Roboto-BoldCondensedItalic.ttf");

        BoldCondensed  = Typeface.createFromAsset(context.getAssets(), "Roboto-BoldCondensed.ttf");

        BoldItalic  = Typeface.createFromAsset(context.getAssets(), "Roboto-BoldItalic.ttf");

        Bold  = Typeface.createFromAsset(context.getAssets(), "Roboto-Bold.ttf");

        CondensedItalic  = Typeface.createFromAsset(context.getAssets(), "Roboto-CondensedItalic.ttf");

        Condensed  = Typeface.createFromAsset(context.getAssets(), "Roboto-Condensed.ttf");

        Italic  = Typeface.createFromAsset(context.getAssets(), "Roboto-Italic.ttf");

        LightItalic  = Typeface.createFromAsset(context.getAssets(), "Roboto-LightItalic.ttf");

        Light  = Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf");

        MediumItalic  = Typeface.createFromAsset(context.getAssets(), "Roboto-MediumItalic.ttf");

        Medium  = Typeface.createFromAsset(context.getAssets(), "Roboto-Medium.ttf");

        Regular  = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");

        ThinItalic  = Typeface.createFromAsset(context.getAssets(), "Roboto-ThinItalic.ttf");

        Thin  = Typeface.createFromAsset(context.getAssets(), "Roboto-Thin.ttf");

        UbuntuBold = Typeface.createFromAsset(context.getAssets(), "fonts/Ubuntu-B.ttf");

        UbuntuMedium = Typeface.createFromAsset(context.getAssets(), "fonts/Ubuntu-M.ttf");

        UbuntuRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Ubuntu-R.ttf");

        RobotoBold = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf");

        RobotoMedium = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");

        RobotoRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
    }
}
