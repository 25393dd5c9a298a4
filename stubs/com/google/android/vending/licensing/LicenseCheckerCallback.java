// Stand-in for the licensing library's LicenseCheckerCallback (the library is served by no registry here).
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {
	int ERROR_MISSING_PERMISSION = 1;

	void allow(int reason);

	void dontAllow(int reason);

	void applicationError(int errorCode);
}
