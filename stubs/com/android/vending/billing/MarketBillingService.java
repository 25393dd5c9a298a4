// Stand-in for the store's billing service, which on a device is another app and is not part of this code.
// It takes a request and answers with the store's result code. Every purchase is answered unpaid (user
// cancelled) unless a test calls setPaid(true); a paid purchase is kept as bought, and restore gives those back.
package com.android.vending.billing;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.LinkedHashMap;
import java.util.Map;

public class MarketBillingService {
	private static final int RESULT_OK = 0;
	private static final int RESULT_USER_CANCELED = 1;
	private static final int RESULT_BILLING_UNAVAILABLE = 3;
	private static final int RESULT_DEVELOPER_ERROR = 5;

	private static boolean sPaid = false;
	private static final Map<String, Long> sPurchases = new LinkedHashMap<String, Long>();

	public static void setPaid(boolean paid) {
		sPaid = paid;
	}

	// The store lets only apps that hold the billing permission bind to it.
	public static MarketBillingService bind(Context context) {
		if (context.getPackageManager().checkPermission("com.android.vending.BILLING", context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
			throw new SecurityException("com.android.vending.BILLING is not granted");
		}
		return new MarketBillingService();
	}

	public int sendBillingRequest(String request, String itemType, String itemId) {
		if (request.equals("CHECK_BILLING_SUPPORTED")) {
			return itemType.equals("inapp") || itemType.equals("subs") ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
		} else if (request.equals("REQUEST_PURCHASE")) {
			if (!sPaid) {
				return RESULT_USER_CANCELED;
			}
			sPurchases.put(itemId, System.currentTimeMillis());
			return RESULT_OK;
		} else if (request.equals("RESTORE_TRANSACTIONS")) {
			return RESULT_OK;
		}
		return RESULT_DEVELOPER_ERROR;
	}

	// The items kept as bought, with the time each was bought.
	public Map<String, Long> getPurchases() {
		return new LinkedHashMap<String, Long>(sPurchases);
	}
}
