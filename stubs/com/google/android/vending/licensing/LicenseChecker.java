// Stand-in for the licensing library's LicenseChecker (the library is served by no registry here).
// The licensing server is not here either: its stand-in, askServer(), always answers NOT_LICENSED.
// An app whose manifest does not ask for CHECK_LICENSE gets applicationError instead.
package com.google.android.vending.licensing;

import android.content.Context;
import android.content.pm.PackageManager;

public class LicenseChecker {
	private final Context mContext;
	private final Policy mPolicy;

	public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
		mContext = context;
		mPolicy = policy;
	}

	public synchronized void checkAccess(LicenseCheckerCallback callback) {
		if (mContext.getPackageManager().checkPermission("com.android.vending.CHECK_LICENSE", mContext.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
			callback.applicationError(LicenseCheckerCallback.ERROR_MISSING_PERMISSION);
			return;
		}
		int response = askServer();
		mPolicy.processServerResponse(response);
		if (mPolicy.allowAccess()) {
			callback.allow(response);
		} else {
			callback.dontAllow(response);
		}
	}

	private int askServer() {
		return Policy.NOT_LICENSED;
	}

	// The stand-in binds to no service, so there is nothing to let go.
	public synchronized void onDestroy() {
	}
}
