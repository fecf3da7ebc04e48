/*
 * Callback interface for passing an activity result's request code, result code and data Intent.
 */
package main;

import android.content.Intent;

public interface OnActivityResult {
	void onActivityResult(int requestCode, int resultCode,Intent data);
}
