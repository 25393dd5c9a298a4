/*
 * Runs the game's startup gate and its in-app purchases through one shared singleton. confirmDate
 * compares today with a fixed limit date, then either starts a license check or tells the listener
 * to start; the license callbacks then start the game or show a blocking dialog. InitValues must
 * run before purchases, dialogs or purgeSharedEngine, because it builds the handlers, billing
 * service and purchase observer they use. A purchase flows from PaymentDialogOne to a billing
 * request to the observer, which maps the product ID back to an item index for the listener or
 * sets a plane flag. Most state sits in static fields shared by every caller.
 */
package com.pelnonex.icarusgoogle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.pelnonex.icarusgoogle.BillingService.RequestPurchase;
import com.pelnonex.icarusgoogle.BillingService.RestoreTransactions;
import com.pelnonex.icarusgoogle.Consts.PurchaseState;
import com.pelnonex.icarusgoogle.Consts.ResponseCode;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ARMEngine {
	public static final String PackageName = "com.pelnonex.icarusgoogle";
	
	/**
	 * Public key handed to LicenseChecker, which uses it to verify signed license responses.
	 */
	public static final String BASE64_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAhhH8tlcSSNWD3d5a7vIJJL3YnsiaSZz42xNNuBGVaQXfri78cJeFZ3jen1LONm83ZRQr/qyifiFKiLollFiqRiIvRd8fXIYpoL9I+mgHDd1ROEWPCjgrdW5JCiGqhRaMaypleQmgn/FTl8zy9u2qBtkk1DmhLuh5ROy5w5HzUwATW6jAWdLXaXEwccPvLuKecflbJuy7ms1e5vnbNk4bhVunDm9AjljJCD637U49L3yALyFtaOwMlgoqpJqRtOZbcn/xZaRJ6QBAoqyZtRltDx+44Qk/l823aVpwtyhHyXknbFk5TxxusKifcqnTJ27mes7+mlIrekxLeOZk0N01UwIDAQAB";
    
	private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	
	/**
	 * Handler given to the purchase observer; created in InitValues and cleared in
	 * purgeSharedEngine.
	 */
	public static Handler mInHandler = null;
	public static BillingService mBillingService;
	public static MaluchiPurchaseObserver mDungeonsPurchaseObserver;
	private static final String TAG = "maluchi";
	/**
	 * These three ids only select the title and message that WarningDialog shows.
	 */
	private static final int DIALOG_CANNOT_CONNECT_ID = 1;
	private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
	private static final int DIALOG_SUBSCRIPTIONS_NOT_SUPPORTED_ID = 3;

	/**
	 * Preferences key set to true once a restore-transactions request returns RESULT_OK.
	 */
	private static final String DB_INITIALIZED = "db_initialized";

	/**
	 * Requested for item code 14; a successful response calls Buyitems(8).
	 */
	private static final String IAP_FULLVERSION = "android.test.purchased";

	
	/**
	 * Coin products requested for item codes 5 to 8 and reported back as Buyitems 0 to 3, in that
	 * order.
	 */
	private static final String IAP_01 = "10000coins_0001";
	private static final String IAP_02 = "22000coins_0001";
	private static final String IAP_03 = "36000coins_0001";
	private static final String IAP_04 = "80000coins_0001";
	
	/**
	 * Wing products requested for item codes 9 to 12 and reported back as Buyitems 4 to 7.
	 */
	private static final String IAP_05 = "100wings_0001";
	private static final String IAP_06 = "200wings_0001";
	private static final String IAP_07 = "300wings_0001";
	private static final String IAP_08 = "500wings_0001";
	
	/**
	 * Plane products for item codes 300 and 301; a fresh buy reports Buyitems 10 or 11, and a
	 * purchased state sets ICarusActivity.isPlane02 or isPlane03.
	 */
	private static final String IAP_Plane02 = "ares_0001";
	private static final String IAP_Plane03 = "poseidon_0001";
	
	/**
	 * The single instance; null means the engine is not live, as isLive reports.
	 */
	static ARMEngine _sharedEngine = null;
	static Context mContext = null;
	/**
	 * Receives the start signal, toasts, the finished check and item grants from the license and
	 * billing callbacks.
	 */
	static Native.EventListener mListener = null;
	/**
	 * Created in InitValues; the license, warning, error and payment dialogs are posted through
	 * it, so they show on the thread that ran InitValues.
	 */
	static Handler mHandler = null;
	
	/**
	 * Static so purgeSharedEngine can destroy it; set only by initialization.
	 */
	private static LicenseChecker mChecker;
	/**
	 * Limit date for confirmDate; its month is compared with the formatted month of today, so both
	 * sides use the same numbering.
	 */
	private int LIMIT_YEAR = 2012;
	private int LIMIT_MONTH = 9;
	private int LIMIT_DAY = 15;
	
	/**
	 * Never sets mContext or mListener, so if this overload creates the instance first, later
	 * calls with a context will not store one.
	 */
	public static ARMEngine sharedEngine() {
		
		synchronized (ARMEngine.class) {
			if(_sharedEngine != null){
	            // 이미 인스턴스가 해소되지 않았으므로, 해당 인스턴스를 반환한다.
			}
			else{
		        // 처음으로 호출된 경우로, 이 경우에만 인스턴스를 생성한다.
				_sharedEngine = new ARMEngine();
			}
		}
		return _sharedEngine;
	}

	/**
	 * Context and listener are stored only when this call creates the instance; if one already
	 * exists, both arguments are ignored.
	 */
	public static ARMEngine sharedEngine(Context _context, Native.EventListener _listener) {
		
		synchronized (ARMEngine.class) {
			if(_sharedEngine != null){
	            // 이미 인스턴스가 해소되지 않았으므로, 해당 인스턴스를 반환한다.
			}
			else{
		        // 처음으로 호출된 경우로, 이 경우에만 인스턴스를 생성한다.
				_sharedEngine = new ARMEngine();
			
				mContext = _context;
				
				mListener = _listener;
			}
		}
		return _sharedEngine;
	}
	
	
	public static boolean isLive() {
		return (_sharedEngine != null);
	}

	
	/**
	 * Expects InitValues and initialization to have run, since it unbinds the billing service,
	 * unregisters the observer and destroys the checker without checks.
	 */
	public static void purgeSharedEngine() {
		
		synchronized (ARMEngine.class) {
			_sharedEngine = null;
			
			mBillingService.unbind();
			mBillingService = null;
			
			ResponseHandler.unregister(mDungeonsPurchaseObserver);
			mDungeonsPurchaseObserver = null;
			
			mInHandler = null;
			
			mChecker.onDestroy();
		}
	}
	
	/**
	 * Must run on a thread with a Looper, because new Handler() binds to the calling thread's
	 * looper.
	 */
	public void InitValues(){
		//InGame IAP
		mHandler = new Handler();
		mInHandler = new Handler();
		mDungeonsPurchaseObserver = new MaluchiPurchaseObserver(mInHandler);
		mBillingService = new BillingService();
		mBillingService.setContext(mContext);

		ResponseHandler.register(mDungeonsPurchaseObserver);
		// A false result from the subscription support check only shows a warning; in-app
		// purchases remain available.
		if (!mBillingService.checkBillingSupported("subs")) {
			WarningDialog(DIALOG_SUBSCRIPTIONS_NOT_SUPPORTED_ID);
		}
	}
	
	public String getPackageName(){
		return PackageName;
	}
	
	
	/**
	 * Example: today 2012/09/10 gives c2 = (2012, 9, 10) against c1 = (2012, 9, 15), so c1 is
	 * after c2 and startup goes on; any day past the limit shows TimeLimit.
	 */
	public void confirmDate(){
		Date today = new Date();
		SimpleDateFormat date = new SimpleDateFormat("yyyy/MM/dd");
		
		Calendar c1 = Calendar.getInstance();
		Calendar c2 = Calendar.getInstance();
		// Formatting then splitting on "/" yields year, month and day as strings, for example
		// ["2012", "09", "10"].
		String _Today[] = date.format(today).split("/");
		
		c1.set(LIMIT_YEAR, LIMIT_MONTH, LIMIT_DAY);
		
		// set changes only the date fields; the time of day kept from getInstance is nearly the
		// same in c1 and c2, so the comparison turns on the date.
		c2.set(Integer.parseInt(_Today[0]), Integer.parseInt(_Today[1]), Integer.parseInt(_Today[2]));
		
		if(c1.after(c2)){
			
			
			// When isARM is set the game starts only after a license check; otherwise it starts at
			// once.
			if(ICarusActivity.isARM){
			
				confirmARM();
			
			}else{
			
				mListener.success_Start();
			
			}

			
		}else{
			TimeLimit();
		}

		
		
	}
	
	/**
	 * Shown right away on the calling thread rather than posted; its only button ends the process.
	 */
	public void TimeLimit() {

		final AlertDialog.Builder dlg = new AlertDialog.Builder(mContext);
		
		dlg.setTitle("경고");
		dlg.setMessage("프로그램 사용기간이 만료되었습니다.");
		dlg.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                System.exit(0);                                   
            }
        });
        
		// Consumes search, menu and back so none of them can close the dialog; other keys get
		// default handling.
		dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode==KeyEvent.KEYCODE_SEARCH || keyCode==KeyEvent.KEYCODE_MENU || keyCode==KeyEvent.KEYCODE_BACK ) {
		                return true; //Do nothing
		            }
		            return false;
				}
			});
		
		dlg.show();
		
	}
	
	public void confirmARM(){
		initialization();
	}
	
	/**
	 * Builds a new checker on every call and replaces the one kept in mChecker.
	 */
	public void initialization(){
	
		String deviceId = Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        
		mChecker = new LicenseChecker(mContext, new ServerManagedPolicy(mContext,
                new AESObfuscator(SALT, mContext.getPackageName(), deviceId)), BASE64_PUBLIC_KEY);

		doCheckAccess();
	}
	
	private void doCheckAccess() {

        mChecker.checkAccess(mClientListener);

    }
	
	/**
	 * The retry flag travels to Notlicensed as 1 or 0 and is turned back into a boolean there.
	 */
	private void displayDialog(final boolean showRetry) {
		
		mHandler.post(new Runnable() {
            public void run() {                	
            	Notlicensed((showRetry ? 1 : 0));
            }
		});
    }
	
	/**
	 * Each callback does nothing once the listener reports it has finished, so a late license
	 * result cannot start the game or show a dialog.
	 */
	private LicenseCheckerCallback mClientListener = new LicenseCheckerCallback() {
        public void allow(int policyReason) {
        	
        	if (!mListener.isFinished()){
        		mListener.ShowToast(mContext.getApplicationContext(), mContext.getString(R.string.allow));
        		
        		// Starting the game after a successful license check is the same result
        		// confirmDate gives directly when isARM is false.
        		mListener.success_Start();
        	}
        }

        public void dontAllow(int policyReason) {

        	if (!mListener.isFinished()){
        		
        		mListener.ShowToast(mContext.getApplicationContext(), mContext.getString(R.string.dont_allow));
        		
        		// A RETRY policy result leads to a dialog whose main button checks again; any
        		// other denial leads to the buy-and-exit dialog.
        		displayDialog(policyReason == Policy.RETRY);
        		
        		Log.e("Pelnonex" , "dontAllow : " + policyReason);
        	}
        }

        public void applicationError(int errorCode) {

        	if (!mListener.isFinished()){

        		// The application_error string gets the error code through String.format, and the
        		// message then ends the process on OK.
        		String result = String.format(mContext.getString(R.string.application_error), errorCode);
        		
        		ErrorMessage(result);
            	Log.e("Pelnonex" , result);
        	}
        }
    };
    
    private void WarningDialog(int id) {

        // The help URL may contain %lang% and %region% placeholders, which are filled from the
        // default locale.
        String helpUrl = replaceLanguageAndRegion(mContext.getString(R.string.help_url));
        final Uri helpUri = Uri.parse(helpUrl);

        final AlertDialog.Builder dlg = new AlertDialog.Builder(mContext);

        // An unknown id leaves the title and message unset, but the dialog is still shown.
        switch (id) {
        case DIALOG_CANNOT_CONNECT_ID:
        	
        	dlg.setTitle(mContext.getString(R.string.cannot_connect_title));
            dlg.setMessage(mContext.getString(R.string.cannot_connect_message));
        
        	break;
        case DIALOG_BILLING_NOT_SUPPORTED_ID:
        	
        	dlg.setTitle(mContext.getString(R.string.billing_not_supported_title));
            dlg.setMessage(mContext.getString(R.string.billing_not_supported_message));
            
            break;
            
        case DIALOG_SUBSCRIPTIONS_NOT_SUPPORTED_ID:
        	
        	dlg.setTitle(mContext.getString(R.string.subscriptions_not_supported_title));
            dlg.setMessage(mContext.getString(R.string.subscriptions_not_supported_message));
            
            break;               

        }

        dlg.setIcon(android.R.drawable.stat_sys_warning);
        // Not cancelable and with back swallowed below, so only the two buttons close it.
        dlg.setCancelable(false);
        dlg.setPositiveButton(android.R.string.ok, null);
        // Opens the help URL in a viewer activity; the OK button only closes the dialog.
        dlg.setNegativeButton(R.string.learn_more,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW, helpUri);
                mContext.startActivity(intent);
            }
        });
    
        dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode==KeyEvent.KEYCODE_SEARCH || keyCode==KeyEvent.KEYCODE_MENU || keyCode==KeyEvent.KEYCODE_BACK ) {
		                return true; //Do nothing
		            }
		            return false;
				}
			});
        
        mHandler.post(new Runnable() {
            public void run() {
            	dlg.show();
            }
		});
    }

    /**
     * Example: with locale en_US, "x/%lang%/%region%" becomes "x/en/us"; a string with neither
     * placeholder is returned as is.
     */
    private String replaceLanguageAndRegion(String str) {
        // Substitute language and or region if present in string
        if (str.contains("%lang%") || str.contains("%region%")) {
            Locale locale = Locale.getDefault();
            str = str.replace("%lang%", locale.getLanguage().toLowerCase());
            str = str.replace("%region%", locale.getCountry().toLowerCase());
        }
        return str;
    }
    
    /**
     * Any message shown here ends in an exit, since the OK button calls System.exit(0).
     */
    public void ErrorMessage(String msg) {

		final AlertDialog.Builder dlg = new AlertDialog.Builder(mContext);
		
		dlg.setTitle("Message");
		dlg.setMessage(msg);
		dlg.setPositiveButton(mContext.getResources().getString(R.string.textOK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                System.exit(0);                                   
            }
        });
        
		dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode==KeyEvent.KEYCODE_SEARCH || keyCode==KeyEvent.KEYCODE_MENU || keyCode==KeyEvent.KEYCODE_BACK ) {
		                return true; //Do nothing
		            }
		            return false;
				}
			});
        
		mHandler.post(new Runnable() {
            public void run() {                	
            	dlg.show();
            }
		});
		
	}
        
    private void Notlicensed(int id){
    	
    	// Inverts displayDialog's encoding: 1 means retry, any other value means buy.
    	final boolean bRetry = (id==1) ? true : false;

    	final AlertDialog.Builder dlg = new AlertDialog.Builder(mContext);
        dlg.setTitle(R.string.unlicensed_dialog_title)
            .setMessage(bRetry ? R.string.unlicensed_dialog_retry_body : R.string.unlicensed_dialog_body)
               .setPositiveButton(R.string.buy_button, 
               new DialogInterface.OnClickListener() {
           			
           			// Copy of bRetry held by the listener and set in its initializer block.
           			boolean mRetry;
           			{mRetry = bRetry;}
                    public void onClick(DialogInterface dialog, int which) {
                       if (mRetry) {
                            // Retry reruns the check with the same mChecker and callback, so a new
                            // result arrives through mClientListener again.
                            doCheckAccess();
                        } else {
                            // The buy path opens the store page for this package and then ends the
                            // process.
                            Intent marketIntent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://market.android.com/details?id=" + mContext.getPackageName()));
                            
                            mContext.startActivity(marketIntent);
                            System.exit(0);
                        }
                    }
                })
            .setNegativeButton(R.string.quit_button, 
            		new DialogInterface.OnClickListener() {
				
                @Override
                public void onClick(DialogInterface dialog, int which) {
                   System.exit(0);
                }})
                .create();

        dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode==KeyEvent.KEYCODE_SEARCH || keyCode==KeyEvent.KEYCODE_MENU || keyCode==KeyEvent.KEYCODE_BACK ) {
		                return true; //Do nothing
		            }
		            return false;
				}
			});
        
        mHandler.post(new Runnable() {
            public void run() {                	
            	dlg.show();
            }
		});
        
    }
    
    /**
     * Item codes 5 to 12, 14, 300 and 301 each request one product when OK is pressed; getItem
     * gives the matching price text.
     */
    public void PaymentDialogOne(final int item){
        final AlertDialog.Builder dlg = new AlertDialog.Builder(mContext);
        dlg.setTitle("Purchase Information");
        dlg.setMessage(getItem(item));
        dlg.setPositiveButton(mContext.getResources().getString(R.string.textOK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	
            	// Example: code 7 requests IAP_03, and a RESULT_OK response later calls
            	// Buyitems(2); codes not listed here do nothing on OK.
            	switch(item){
            		case 5:
            			// A false return means the request could not be made, and the
            			// billing-not-supported warning is shown.
            			if (!mBillingService.requestPurchase(IAP_01, "inapp", null)) {
            	            WarningDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
            	        }
    
            			break;
            			
            		case 6:
            			if (!mBillingService.requestPurchase(IAP_02, "inapp", null)) {
            	            WarningDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
            	        }
            			
            			break;
            			
            		case 7:
            			if (!mBillingService.requestPurchase(IAP_03, "inapp", null)) {
            	            WarningDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
            	        }
            			
            			break;
            			
            		case 8:
            			if (!mBillingService.requestPurchase(IAP_04, "inapp", null)) {
            	            WarningDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
            	        }
            			
            			break;
            			
            		case 9:
            			if (!mBillingService.requestPurchase(IAP_05, "inapp", null)) {
            	            WarningDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
            	        }
            			
            			break;
            			
            		case 10:
            			if (!mBillingService.requestPurchase(IAP_06, "inapp", null)) {
            	            WarningDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
            	        }
            			
            			break;
            			
            		case 11:
            			if (!mBillingService.requestPurchase(IAP_07, "inapp", null)) {
            	            WarningDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
            	        }
            			
            			break;
            			
            		case 12:
            			if (!mBillingService.requestPurchase(IAP_08, "inapp", null)) {
            	            WarningDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
            	        }
            			
            			break;
            			
            		case 14:
            			if (!mBillingService.requestPurchase(IAP_FULLVERSION, "inapp", null)) {
            	            WarningDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
            	        }
            			
            			break;
            			
            		case 300:
            			if (!mBillingService.requestPurchase(IAP_Plane02, "inapp", null)) {
            	            WarningDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
            	        }
            			
            			break;
            			
            		case 301:
            			if (!mBillingService.requestPurchase(IAP_Plane03, "inapp", null)) {
            	            WarningDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
            	        }
            			
            			break;
            			
            	}
            }
        });
        
        dlg.setNegativeButton(mContext.getResources().getString(R.string.textCancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();                                    
            }
        });
        
        dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode==KeyEvent.KEYCODE_SEARCH || keyCode==KeyEvent.KEYCODE_MENU || keyCode==KeyEvent.KEYCODE_BACK ) {
		                return true; //Do nothing
		            }
		            return false;
				}
			});
        
        mHandler.post(new Runnable() {
            public void run() {                	
            	dlg.show();
            }
		});
    }
    
    /**
     * Builds text100 + price + text101 for each known code; any other code returns null.
     */
    public String getItem(int item){

		String returnString = null;
		
		switch (item) {
		
			case 5:
				returnString = mContext.getResources().getString(R.string.text100) + "$0.99" + mContext.getResources().getString(R.string.text101);
				break;
		
			case 6:
				returnString = mContext.getResources().getString(R.string.text100) + "$1.99" + mContext.getResources().getString(R.string.text101);
				break;
		
			case 7:
				returnString = mContext.getResources().getString(R.string.text100) + "$2.99" + mContext.getResources().getString(R.string.text101);
				break;
		
			case 8:
				returnString = mContext.getResources().getString(R.string.text100) + "$4.99" + mContext.getResources().getString(R.string.text101);
				break;	
			
			case 9:
				returnString = mContext.getResources().getString(R.string.text100) + "$0.99" + mContext.getResources().getString(R.string.text101);
				break;
		
			case 10:
				returnString = mContext.getResources().getString(R.string.text100) + "$1.99" + mContext.getResources().getString(R.string.text101);
				break;
		
			case 11:
				returnString = mContext.getResources().getString(R.string.text100) + "$2.99" + mContext.getResources().getString(R.string.text101);
				break;
		
			case 12:
				returnString = mContext.getResources().getString(R.string.text100) + "$3.99" + mContext.getResources().getString(R.string.text101);
				break;
			
			case 14:
				returnString = mContext.getResources().getString(R.string.text100) + "$6.99" + mContext.getResources().getString(R.string.text101);
				break;
			
			case 300:
				returnString = mContext.getResources().getString(R.string.text100) + "$0.99" + mContext.getResources().getString(R.string.text101);
				break;
			
			case 301:
				returnString = mContext.getResources().getString(R.string.text100) + "$0.99" + mContext.getResources().getString(R.string.text101);
				break;
		}
	
		return returnString;
	}
	
	/**
	 * Replays past purchases, which arrive as purchase state changes in the observer.
	 */
	public void RestoreIAP(){
		mBillingService.restoreTransactions();
	}
	
	/**
	 * Casts mContext to Activity here and in onRestoreTransactionsResponse, so the engine's
	 * context must be an Activity.
	 */
	private class MaluchiPurchaseObserver extends PurchaseObserver {
		
		public MaluchiPurchaseObserver(Handler handler) {
			super((Activity) mContext, handler);
		}

		@Override
		public void onBillingSupported(boolean supported, String type) {
			Log.e(TAG, "supported: " + supported);
			if (supported) {
				// Billing support triggers a restore, so owned planes are flagged again through
				// onPurchaseStateChange.
				mBillingService.restoreTransactions();
			} else {
				WarningDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
			}
		}

		@Override
		public void onPurchaseStateChange(PurchaseState purchaseState, String itemId,
				int quantity, long purchaseTime, String developerPayload) {
			Log.e(TAG, "onPurchaseStateChange() itemId: " + itemId + " "
					+ purchaseState);
		
			// Only the two plane products are acted on here; coin, wing and full-version grants
			// come from onRequestPurchaseResponse.
			if(purchaseState == PurchaseState.PURCHASED){
				Log.e(TAG, "itemID : " + itemId + "purchased");
				
				if(itemId.contains("ares_0001")){
					Log.e("Pelnonex", "reStore Item : " + itemId);
					ICarusActivity.isPlane02 = true;
				}else if(itemId.contains("poseidon_0001")){
					Log.e("Pelnonex", "reStore Item : " + itemId);
					ICarusActivity.isPlane03 = true;
				}
			}
		}

		@Override
		public void onRequestPurchaseResponse(RequestPurchase request,
				ResponseCode responseCode) {
			Log.e("ICarus", "onRequestPurchaseResponse");
			Log.d(TAG, request.mProductId + ": " + responseCode);
			// Items are granted as soon as the request is accepted, not when its purchase state
			// changes.
			if (responseCode == ResponseCode.RESULT_OK) {
				Log.e(TAG, "purchase was successfully sent to server");
				
				// IDs are matched with contains and checked in this order, and the first match
				// wins; an ID matching none grants nothing.
				if(request.mProductId.contains(IAP_FULLVERSION)){
					
					mListener.Buyitems(8);
					
				}else if(request.mProductId.contains(IAP_01)){
					
					mListener.Buyitems(0);
					
				}else if(request.mProductId.contains(IAP_02)){
					
					mListener.Buyitems(1);
					
				}else if(request.mProductId.contains(IAP_03)){
					
					mListener.Buyitems(2);
					
				}else if(request.mProductId.contains(IAP_04)){
					
					mListener.Buyitems(3);
					
				}else if(request.mProductId.contains(IAP_05)){
					
					mListener.Buyitems(4);
					
				}else if(request.mProductId.contains(IAP_06)){
					
					mListener.Buyitems(5);
					
				}else if(request.mProductId.contains(IAP_07)){
					
					mListener.Buyitems(6);
					
				}else if(request.mProductId.contains(IAP_08)){
					
					mListener.Buyitems(7);
					
				}else if(request.mProductId.contains(IAP_Plane02)){
					
					mListener.Buyitems(10);
					
				}else if(request.mProductId.contains(IAP_Plane03)){
					
					mListener.Buyitems(11);
					
				}
				
			} else if (responseCode == ResponseCode.RESULT_USER_CANCELED) {
				Log.e(TAG, "user canceled purchase");
			} else {
				Log.e(TAG, "purchase failed : " + responseCode);
			}
		}

		
		@Override
		public void onRestoreTransactionsResponse(RestoreTransactions request,
				ResponseCode responseCode) {
			if (responseCode == ResponseCode.RESULT_OK) {
				Log.d(TAG, "completed RestoreTransactions request");
				// Remember in the shared preferences that the transactions were restored.
				SharedPreferences prefs = ((Activity) mContext).getPreferences(Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = prefs.edit();
				edit.putBoolean(DB_INITIALIZED, true);
				edit.commit();
				
			} else {
				// On a failed restore the flag stays as it was.
				Log.d(TAG, "RestoreTransactions error: " + responseCode);
			}
		}
		
	}
	
}
