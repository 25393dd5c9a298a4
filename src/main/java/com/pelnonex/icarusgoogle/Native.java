/*
 * Declares the callbacks the engine makes into the activity.
 */
package com.pelnonex.icarusgoogle;

import android.content.Context;

public class Native {
	public interface EventListener {
		void success_Start();
		boolean isFinished();
		void ShowToast(Context context, String msg);
		void Buyitems(int item);
	}
}
