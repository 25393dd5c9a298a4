/*
 * A manual probe rather than a check. It starts ICarusActivity through Robolectric and drains the
 * main looper. It then prints to standard output the latest dialog's title, message and visible
 * buttons, followed by the latest toast. It asserts nothing, so it passes whatever the screen
 * shows.
 */
package com.pelnonex.icarusgoogle;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

// Starts the app as Android would and prints what the screen shows: mvn -q test -Dtest=Launch
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void start() {
		Robolectric.buildActivity(ICarusActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// getLatestDialog returns null when no dialog was shown, and a dismissed dialog is
		// skipped.
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog: " + shadowOf(dialog).getTitle());
			System.out.println("  " + shadowOf(dialog).getMessage());
			for (int which : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE }) {
				Button button = dialog.getButton(which);
				// AlertDialog hides buttons that were given no text, so only the buttons that are
				// set get printed.
				if (button != null && button.getVisibility() == Button.VISIBLE) {
					System.out.println("  [" + button.getText() + "]");
				}
			}
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		}
	}
}
