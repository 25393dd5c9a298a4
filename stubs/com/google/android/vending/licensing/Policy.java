// Stand-in for the licensing library's Policy (the library is served by no registry here).
package com.google.android.vending.licensing;

public interface Policy {
	int LICENSED = 0;
	int NOT_LICENSED = 1;
	int RETRY = 2;

	// Takes the licensing server's response.
	void processServerResponse(int response);

	boolean allowAccess();
}
