/*
 * An empty subclass of DialogFragment that behaves exactly like its parent.
 */
package ui;

import androidx.fragment.app.DialogFragment;

public class CustomDialogFragment extends DialogFragment {
}
