/*
 * Robolectric tests that drive ICarusActivity and the shared ARMEngine through start-up, the
 * licence check, purchase, restore, unsupported billing and shutdown. They check dialogs, toasts,
 * preferences and the "Pelnonex" log. Work posted to the main looper runs only when idle() drains
 * it, so each step that causes a callback is followed by idle() before the asserts. Static state
 * outlives a single test: setUp resets the engine field, tearDown turns paid purchases off, and
 * start() clears the plane flags.
 */
package com.pelnonex.icarusgoogle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.android.vending.billing.MarketBillingService;
import com.google.android.vending.licensing.LicenseCheckerCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ARMEngineTest {
	private ActivityController<ICarusActivity> controller;
	private ICarusActivity activity;

	@Before
	public void setUp() {
		// Resets the static engine field so nothing from an earlier test carries over.
		ARMEngine._sharedEngine = null;
	}

	@After
	public void tearDown() {
		// The paid flag is static, so it is switched back off for the tests that follow.
		MarketBillingService.setPaid(false);
	}

	private void start() {
		// setup() takes the activity through create, start and resume, so onCreate's engine
		// start-up has run before idle() drains what it posted.
		controller = Robolectric.buildActivity(ICarusActivity.class).setup();
		activity = controller.get();
		idle();
		// The store keeps what earlier tests bought, and the start restores it: clear the planes' flags.
		ICarusActivity.isPlane02 = false;
		ICarusActivity.isPlane03 = false;
	}

	private static void idle() {
		// Runs every task queued on the main looper, including the Runnables that ResponseHandler
		// posts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AlertDialog latestDialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	// The manifest asks for no permission: neither the store nor the licensing service will serve the app.
	private static void withoutPermissions() {
		Context app = RuntimeEnvironment.getApplication();
		// Both arrays are emptied together so they keep the same length in the package record the
		// shadow PackageManager answers from.
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		info.requestedPermissions = new String[0];
		info.requestedPermissionsFlags = new int[0];
	}

	private boolean bought(int item) {
		// A purchase can only be seen through ICarusActivity.Buyitems' log line, so this text must
		// match that line exactly.
		for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("Pelnonex")) {
			if (log.msg.equals("Buyitems : " + item)) {
				return true;
			}
		}
		return false;
	}

	private void buy(int item, int button) {
		// Engine item codes map to logged items: the tests pair 300 with 10 and isPlane02, and 301
		// with 11 and isPlane03.
		ARMEngine.sharedEngine().PaymentDialogOne(item);
		idle();
		latestDialog().getButton(button).performClick();
		idle();
	}

	@Test
	public void startShowsExpiryDialogAfterBillingSetUp() {
		start();
		AlertDialog dialog = latestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("경고", shadowOf(dialog).getTitle());
		assertEquals("프로그램 사용기간이 만료되었습니다.", shadowOf(dialog).getMessage());
		assertEquals("확인", dialog.getButton(BUTTON_POSITIVE).getText());
		assertTrue(activity.getPreferences(Context.MODE_PRIVATE).getBoolean("db_initialized", false));
	}

	@Test
	public void shutDownUnregistersBilling() {
		start();
		ARMEngine.sharedEngine().confirmARM();
		// After destroy, a fresh BillingService still reaches the store, but with the preferences
		// cleared, db_initialized can only come back if the destroyed engine's observer is still
		// registered.
		controller.pause().stop().destroy();
		assertFalse(ARMEngine.isLive());

		activity.getPreferences(Context.MODE_PRIVATE).edit().clear().commit();
		BillingService billing = new BillingService();
		billing.setContext(activity);
		assertTrue(billing.checkBillingSupported("inapp"));
		idle();
		assertFalse(activity.getPreferences(Context.MODE_PRIVATE).getBoolean("db_initialized", false));
	}

	@Test
	public void licenceServerRefusal() {
		start();
		ARMEngine.sharedEngine().confirmARM();
		// The refusal toast is already recorded when confirmARM returns; the dialog is looked for
		// only after idle().
		assertEquals(activity.getString(R.string.dont_allow), ShadowToast.getTextOfLatestToast());
		idle();
		AlertDialog dialog = latestDialog();
		assertEquals(activity.getString(R.string.unlicensed_dialog_title), shadowOf(dialog).getTitle());
		assertEquals(activity.getString(R.string.unlicensed_dialog_body), shadowOf(dialog).getMessage());
		assertEquals(activity.getString(R.string.buy_button), dialog.getButton(BUTTON_POSITIVE).getText());
		assertEquals(activity.getString(R.string.quit_button), dialog.getButton(BUTTON_NEGATIVE).getText());
	}

	@Test
	public void licenceCheckWithoutPermissionShowsApplicationError() {
		withoutPermissions();
		start();
		ARMEngine.sharedEngine().confirmARM();
		idle();
		AlertDialog dialog = latestDialog();
		assertEquals("Message", shadowOf(dialog).getTitle());
		// This is the code applicationError receives when CHECK_LICENSE is not granted.
		assertEquals("Application error: " + LicenseCheckerCallback.ERROR_MISSING_PERMISSION, shadowOf(dialog).getMessage());
	}

	@Test
	public void paidPurchaseGrantsPlane() {
		start();
		MarketBillingService.setPaid(true);
		ARMEngine.sharedEngine().PaymentDialogOne(300);
		idle();
		AlertDialog dialog = latestDialog();
		assertEquals("Purchase Information", shadowOf(dialog).getTitle());
		assertEquals("Do you want to buy this item for $0.99?", shadowOf(dialog).getMessage());
		dialog.getButton(BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(bought(10));
		assertTrue(ICarusActivity.isPlane02);
	}

	@Test
	public void cancelledOrUnpaidPurchaseGrantsNothing() {
		start();
		MarketBillingService.setPaid(true);
		buy(301, BUTTON_NEGATIVE);
		// The negative button only closes the dialog and buys nothing.
		assertFalse(latestDialog().isShowing());
		assertFalse(bought(11));
		// Unpaid, the store answers user cancelled, so no purchase state is reported and nothing
		// is logged.
		MarketBillingService.setPaid(false);
		buy(301, BUTTON_POSITIVE);
		assertFalse(bought(11));
		assertFalse(ICarusActivity.isPlane03);
	}

	@Test
	public void restoreGivesBackBoughtPlane() {
		start();
		MarketBillingService.setPaid(true);
		buy(300, BUTTON_POSITIVE);
		// The flag is cleared so that only RestoreIAP can set it again from the store's kept
		// purchase.
		ICarusActivity.isPlane02 = false;
		ARMEngine.sharedEngine().RestoreIAP();
		idle();
		assertTrue(ICarusActivity.isPlane02);
	}

	@Test
	public void unsupportedBillingWarnsWithHelpLink() {
		start();
		// Only "inapp" and "subs" are answered RESULT_OK, so "other" makes the observer hear
		// supported=false.
		ARMEngine.mBillingService.checkBillingSupported("other");
		idle();
		AlertDialog dialog = latestDialog();
		assertEquals(activity.getString(R.string.billing_not_supported_title), shadowOf(dialog).getTitle());
		dialog.getButton(BUTTON_NEGATIVE).performClick();
		idle();
		// getNextStartedActivity returns the intent the negative button tried to start.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://support.google.com/googleplay/?hl=en_us", intent.getDataString());
	}

	@Test
	public void unreachableStoreWarnsAtStart() {
		withoutPermissions();
		start();
		// Without the billing permission, binding throws SecurityException and start-up shows this
		// dialog.
		assertEquals(activity.getString(R.string.subscriptions_not_supported_title), shadowOf(latestDialog()).getTitle());
	}
}
