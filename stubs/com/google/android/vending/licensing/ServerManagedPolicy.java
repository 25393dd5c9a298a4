// Stand-in for the licensing library's ServerManagedPolicy (the library is served by no registry here):
// it keeps the server's last response and allows access only when that response is LICENSED.
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy {
	private int mLastResponse = RETRY;

	public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
	}

	public void processServerResponse(int response) {
		mLastResponse = response;
	}

	public boolean allowAccess() {
		return mLastResponse == LICENSED;
	}
}
