/*
 * A font-tuning dialog with three text fields (size in sp, letter spacing, horizontal scale) and a
 * spinner of typefaces, all applied live to one sample TextView. Every edit goes through the
 * TextWatcher to updateTextView, which reparses all three fields. The spinner gets its fonts and
 * selection listener in onResume. getInstance makes the dialog non-cancelable with the app dialog
 * theme, and onResume stretches its window to the whole screen.
 */
package ui;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;

import gr.evtabex.android.R;

import java.util.ArrayList;
import java.util.List;

import main.Data;

public class DebuggingDialog extends CustomDialogFragment implements TextWatcher {

    /**
     * These views are found in onCreateView; fontTypes is filled only in onResume.
     */
    EditText textSizeEditor;
    TextView textView;
    EditText textLetterSpacing;
    EditText textScaleX;
    AppCompatSpinner fontTypes;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.debugging_dialog, null);
        textView = v.findViewById(R.id.debugging_dialog_text);
        textSizeEditor = v.findViewById(R.id.debugging_dialog_text_size_edit);
        // Each setText below fires afterTextChanged and so updateTextView. Calls made before all
        // three fields are found throw inside the try and are only logged. The sample first gets
        // all values when textScaleX is set to 1.0.
        textSizeEditor.addTextChangedListener(this);
        textSizeEditor.setText("18.0");
        textLetterSpacing = v.findViewById(R.id.debugging_dialog_text_letter_spacing_edit);
        textLetterSpacing.addTextChangedListener(this);
        textLetterSpacing.setText("0.1");
        textScaleX = v.findViewById(R.id.debugging_dialog_text_scale_edit);
        textScaleX.addTextChangedListener(this);
        textScaleX.setText("1.0");
        fontTypes = v.findViewById(R.id.debugging_dialog_font_type);
        return v;
    }

    /**
     * Reads all three fields on every call, so editing one field does not lose the others. Empty
     * or non-numeric text, such as a lone minus sign, makes parseFloat throw. The catch then keeps
     * the earlier values on the view and skips the later setters in this call.
     */
    void updateTextView() {
        try {
            getContext();
            // getTextSize reports pixels, while the new size is set in sp.
            Log.d("D", "TextSize : " + textView.getTextSize() + "LetterSpacing : " + textView.getLetterSpacing());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(textSizeEditor.getText().toString()));

            textView.setLetterSpacing(Float.parseFloat(textLetterSpacing.getText().toString()));
            textView.setTextScaleX(Float.parseFloat(textScaleX.getText().toString()));

            // Runs after every edit, so the font picked in the spinner is kept. The spinner has
            // no item before onResume sets its adapter.
            if (fontTypes != null && fontTypes.getSelectedItem() != null)
                textView.setTypeface(((Item) fontTypes.getSelectedItem()).typeface);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The window attributes are changed in place and then set back, which makes the window
        // fill the screen both ways.
        ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes((WindowManager.LayoutParams) params);
        // The adapter and listener are rebuilt on every resume. Spinner rows show each Item's name
        // through toString.
        fontTypes.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, getFonts()));
        fontTypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                textView.setTypeface(((Item)adapterView.getAdapter().getItem(position)).typeface);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Neither the back key nor taps outside the window (see onCreateDialog) dismiss this dialog.
     */
    public static DebuggingDialog getInstance() {
        DebuggingDialog mDebuggingDialog = new DebuggingDialog();
        mDebuggingDialog.setStyle(STYLE_NORMAL, Data.getDialogThemeStyle());
        mDebuggingDialog.setCancelable(false);
        return mDebuggingDialog;
    }

    /**
     * Reads the static CustomTypeFaces fields at call time. An entry's typeface is null if those
     * fields have not been loaded.
     */
    List<Item> getFonts() {
        List<Item> items = new ArrayList<>();
        items.add(new Item("UbuntuBold", CustomTypeFaces.UbuntuBold));
        items.add(new Item("UbuntuMedium", CustomTypeFaces.UbuntuMedium));
        items.add(new Item("UbuntuRegular", CustomTypeFaces.UbuntuRegular));
        items.add(new Item("RobotoBold", CustomTypeFaces.RobotoBold));
        items.add(new Item("RobotoMedium", CustomTypeFaces.RobotoMedium));
        items.add(new Item("RobotoRegular", CustomTypeFaces.RobotoRegular));
        return items;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        updateTextView();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    /**
     * Pairs a display name with a typeface; ArrayAdapter shows toString, which returns the name.
     */
    class Item {
        String name;
        Typeface typeface;

        Item(String name, Typeface typeface) {
            this.name = name;
            this.typeface = typeface;
        }

        @NonNull
        @Override
        public String toString() {
            return name;
        }
    }
}
