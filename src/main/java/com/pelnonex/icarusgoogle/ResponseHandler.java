/*
 * Relays billing answers from BillingService to a single observer kept in a static field, so a
 * later register() replaces an earlier one. Each relay method is synchronized, reads the field
 * once, and posts a Runnable that calls the matching callback. The callback therefore runs later
 * on the observer's handler, not inside the BillingService call. Answers that arrive with no
 * observer are not kept for one that registers later.
 */
package com.pelnonex.icarusgoogle;

import com.pelnonex.icarusgoogle.BillingService.RequestPurchase;
import com.pelnonex.icarusgoogle.BillingService.RestoreTransactions;
import com.pelnonex.icarusgoogle.Consts.PurchaseState;
import com.pelnonex.icarusgoogle.Consts.ResponseCode;

// Hands the store's answers to the one registered PurchaseObserver; with none registered an answer is dropped.
public class ResponseHandler {
	private static PurchaseObserver sPurchaseObserver;

	public static synchronized void register(PurchaseObserver observer) {
		sPurchaseObserver = observer;
	}

	public static synchronized void unregister(PurchaseObserver observer) {
		sPurchaseObserver = null;
	}

	public static synchronized void checkBillingSupportedResponse(final boolean supported, final String type) {
		// The final local lets the Runnable capture the observer that was registered at posting
		// time, even if unregister() runs before the Runnable does.
		final PurchaseObserver observer = sPurchaseObserver;
		if (observer != null) {
			observer.post(new Runnable() {
				public void run() {
					observer.onBillingSupported(supported, type);
				}
			});
		}
	}

	public static synchronized void purchaseResponse(final PurchaseState purchaseState, final String productId,
			final int quantity, final long purchaseTime, final String developerPayload) {
		final PurchaseObserver observer = sPurchaseObserver;
		if (observer != null) {
			observer.post(new Runnable() {
				public void run() {
					observer.onPurchaseStateChange(purchaseState, productId, quantity, purchaseTime, developerPayload);
				}
			});
		}
	}

	/**
	 * Overloads are chosen by the request's static type: a RequestPurchase reaches
	 * onRequestPurchaseResponse, a RestoreTransactions reaches onRestoreTransactionsResponse.
	 */
	public static synchronized void responseCodeReceived(final RequestPurchase request, final ResponseCode responseCode) {
		final PurchaseObserver observer = sPurchaseObserver;
		if (observer != null) {
			observer.post(new Runnable() {
				public void run() {
					observer.onRequestPurchaseResponse(request, responseCode);
				}
			});
		}
	}

	public static synchronized void responseCodeReceived(final RestoreTransactions request, final ResponseCode responseCode) {
		final PurchaseObserver observer = sPurchaseObserver;
		if (observer != null) {
			observer.post(new Runnable() {
				public void run() {
					observer.onRestoreTransactionsResponse(request, responseCode);
				}
			});
		}
	}
}
