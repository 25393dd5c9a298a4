/*
 * Base class for code that reacts to billing answers. A subclass implements the four callbacks and
 * registers itself with ResponseHandler. ResponseHandler wraps each answer in a Runnable and
 * queues it through post() on the handler given to the constructor.
 */
package com.pelnonex.icarusgoogle;

import android.app.Activity;
import android.os.Handler;

import com.pelnonex.icarusgoogle.BillingService.RequestPurchase;
import com.pelnonex.icarusgoogle.BillingService.RestoreTransactions;
import com.pelnonex.icarusgoogle.Consts.PurchaseState;
import com.pelnonex.icarusgoogle.Consts.ResponseCode;

// Receives the store's answers from ResponseHandler; each callback runs on the handler given here.
public abstract class PurchaseObserver {
	private final Handler mHandler;

	public PurchaseObserver(Activity activity, Handler handler) {
		mHandler = handler;
	}

	public abstract void onBillingSupported(boolean supported, String type);

	public abstract void onPurchaseStateChange(PurchaseState purchaseState, String itemId,
			int quantity, long purchaseTime, String developerPayload);

	public abstract void onRequestPurchaseResponse(RequestPurchase request, ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(RestoreTransactions request, ResponseCode responseCode);

	/**
	 * Handler runs the runnables posted here one at a time, in posting order, on its looper's
	 * thread.
	 */
	void post(Runnable runnable) {
		mHandler.post(runnable);
	}
}
