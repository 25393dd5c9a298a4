/*
 * Sends billing requests to MarketBillingService and reports the answers through ResponseHandler's
 * static methods, which pass them on to the registered observer. Each public request binds first
 * if needed, sends one named request, and converts the int result to ResponseCode by its position
 * in the enum. A true return only means the store was reached; the store's verdict goes to the
 * observer. The connection stays cached in mService until unbind() clears it.
 */
package com.pelnonex.icarusgoogle;

import android.content.Context;
import android.util.Log;

import com.android.vending.billing.MarketBillingService;
import com.pelnonex.icarusgoogle.Consts.PurchaseState;
import com.pelnonex.icarusgoogle.Consts.ResponseCode;

import java.util.Map;

// Sends requests to the store's billing service and hands its answers to ResponseHandler.
public class BillingService {
	private static final String TAG = "BillingService";

	private Context mContext;
	private MarketBillingService mService;

	public static class RequestPurchase {
		public final String mProductId;

		public RequestPurchase(String productId) {
			mProductId = productId;
		}
	}

	public static class RestoreTransactions {
	}

	/**
	 * Must be called before the first request, because binding reads mContext.
	 */
	public void setContext(Context context) {
		mContext = context;
	}

	// Connects on the first request, and again after unbind(); false when the store can't be reached.
	private boolean bindToMarketBillingService() {
		if (mService == null) {
			try {
				mService = MarketBillingService.bind(mContext);
			} catch (SecurityException e) {
				Log.e(TAG, "cannot reach the store: " + e.getMessage());
				return false;
			}
		}
		return true;
	}

	public boolean checkBillingSupported(String itemType) {
		if (!bindToMarketBillingService()) {
			return false;
		}
		int code = mService.sendBillingRequest("CHECK_BILLING_SUPPORTED", itemType, null);
		// The observer gets supported=true only for RESULT_OK; for example, ARMEngineTest sends
		// type "other", gets billing unavailable and sees the not-supported dialog.
		ResponseHandler.checkBillingSupportedResponse(ResponseCode.valueOf(code) == ResponseCode.RESULT_OK, itemType);
		return true;
	}

	public boolean requestPurchase(String productId, String itemType, String developerPayload) {
		if (!bindToMarketBillingService()) {
			return false;
		}
		// The product id goes in the store's item-id argument.
		ResponseCode responseCode = ResponseCode.valueOf(mService.sendBillingRequest("REQUEST_PURCHASE", itemType, productId));
		ResponseHandler.responseCodeReceived(new RequestPurchase(productId), responseCode);
		// A purchase state is reported only on RESULT_OK, with quantity 1 and the purchase time
		// the store recorded for this product.
		if (responseCode == ResponseCode.RESULT_OK) {
			ResponseHandler.purchaseResponse(PurchaseState.PURCHASED, productId, 1,
					mService.getPurchases().get(productId), developerPayload);
		}
		return true;
	}

	public boolean restoreTransactions() {
		if (!bindToMarketBillingService()) {
			return false;
		}
		ResponseCode responseCode = ResponseCode.valueOf(mService.sendBillingRequest("RESTORE_TRANSACTIONS", null, null));
		// Purchases are posted before the restore's response code, so the observer's handler runs
		// every onPurchaseStateChange before onRestoreTransactionsResponse.
		for (Map.Entry<String, Long> purchase : mService.getPurchases().entrySet()) {
			ResponseHandler.purchaseResponse(PurchaseState.PURCHASED, purchase.getKey(), 1, purchase.getValue(), null);
		}
		ResponseHandler.responseCodeReceived(new RestoreTransactions(), responseCode);
		return true;
	}

	public void unbind() {
		// Dropping the reference makes the next request bind again.
		mService = null;
	}
}
