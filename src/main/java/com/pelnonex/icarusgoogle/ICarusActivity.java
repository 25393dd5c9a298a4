/*
 * Activity that creates and starts the shared ARMEngine in onCreate and purges it in onDestroy. It
 * serves the engine's Native.EventListener callbacks: toasts, the finishing check, and log lines
 * under tag "Pelnonex" for the start and for bought items.
 */
package com.pelnonex.icarusgoogle;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

public class ICarusActivity extends Activity implements Native.EventListener {
	/**
	 * These static flags are shared by every instance and outlive the activity, so tests reset the
	 * plane flags themselves.
	 */
	public static boolean isARM = true, isPlane02, isPlane03;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ARMEngine engine = ARMEngine.sharedEngine(this, this);
		engine.InitValues();
		engine.confirmDate();
	}

	@Override
	protected void onDestroy() {
		ARMEngine.purgeSharedEngine();
		super.onDestroy();
	}

	// The game's native core and renderer are not part of this code: these hand on to it by logging.
	public void success_Start() {
		Log.e("Pelnonex", "success_Start");
	}

	public boolean isFinished() {
		return isFinishing();
	}

	public void ShowToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public void Buyitems(int item) {
		// ARMEngineTest finds purchases by matching this exact text, for example "Buyitems : 10".
		Log.e("Pelnonex", "Buyitems : " + item);
	}
}
