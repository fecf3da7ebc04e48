/*
 * Shows a full-screen consent dialog that asks whether ads may be personalized. Its text comes
 * from an HTML string resource, with clickable links that are drawn without underlines. Pressing
 * either button stores the answer through Data.setPersonalizedAds and closes the dialog. The
 * instance from getInstance cannot be cancelled, and onCreateDialog also ignores taps outside the
 * window, so only the two buttons close it.
 */
package ui;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import gr.evtabex.android.R;

import main.Data;

public class PersonalizationDialog extends CustomDialogFragment
        implements View.OnClickListener
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The view is inflated without a parent, so its size comes from the window stretch done in
        // onResume.
        View v = inflater.inflate(R.layout.personalization_dialog,null);

        TextView text = v.findViewById(R.id.personalization_dialog_text);
        // The cast requires the parsed text to be mutable, because removeUnderlines edits its
        // spans in place.
        Spannable span = (Spannable) Html.fromHtml(getString(R.string.personalization_text));
        text.setText(removeUnderlines(span));
        Linkify.addLinks(text, Linkify.WEB_URLS);
        // Without LinkMovementMethod, taps on the link spans would not open their URLs.
        text.setMovementMethod(LinkMovementMethod.getInstance());

        v.findViewById(R.id.personalization_dialog_btn_yes).setOnClickListener(this);
        v.findViewById(R.id.personalization_dialog_btn_no).setOnClickListener(this);

        return v;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Both window dimensions are set to MATCH_PARENT, so the dialog fills the screen instead
        // of wrapping its content.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width   = WindowManager.LayoutParams.MATCH_PARENT;
        params.height  = WindowManager.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(params);
    }

    public static PersonalizationDialog getInstance()
    {
        PersonalizationDialog dialog = new PersonalizationDialog();
        dialog.setStyle(STYLE_NORMAL, Data.getDialogThemeStyle());
        // setCancelable(false) blocks the back key from closing the dialog.
        dialog.setCancelable(false);
        return dialog;
    }


    @Override
    public void onClick(View v)
    {
        // Only the yes and no buttons have this listener, so any id other than the yes button
        // counts as a no.
        Data.setPersonalizedAds(v.getId() == R.id.personalization_dialog_btn_yes);

        try
        {
            // dismiss throws IllegalStateException once the host's state is saved, so
            // dismissAllowingStateLoss is tried next. A second failure is ignored, and the choice
            // stored above stands either way.
            dismiss();
        }
        catch (IllegalStateException e)
        {
            try
            {
                dismissAllowingStateLoss();
            }
            catch (IllegalStateException ignore) { }
        }
    }


    /**
     * Strip underlines from clickable spans
     */
    Spannable removeUnderlines(Spannable spannable)
    {
        // Each URLSpan is replaced by a URLSpanNoUnderline with the same URL over the same start
        // and end.
        URLSpan[] spans = spannable.getSpans(0, spannable.length(), URLSpan.class);
        for(URLSpan span:spans) {
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            spannable.removeSpan(span);
            span = new URLSpanNoUnderline(span.getURL());
            spannable.setSpan(span, start, end, 0);
        }

        return spannable;
    }


    /**
     * Class extending URLSpan to remove span underline.
     */
    public static class URLSpanNoUnderline extends URLSpan
    {
        public URLSpanNoUnderline(String url) { super(url); }

        @Override
        public void updateDrawState(TextPaint ds)
        {
            super.updateDrawState(ds);
            // super sets the link colour and underline first, then the underline is turned off and
            // the colour is kept.
            ds.setUnderlineText(false);
        }
    }
}
