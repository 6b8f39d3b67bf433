/*
 * Hosts every screen ("mode") of a dealer app. It shows a splash while the Processor fetches
 * dealer content, then each dealer's info, then auto listings, and afterwards builds a list of
 * Mode objects for one dealer or for the multi-dealer context with id 0. All navigation ends in
 * setCurrentMode: tab clicks, the back key, new intents and links clicked in web pages.
 * setCurrentMode hides the current mode, shows the one whose label matches and reports the page
 * change. attemptUrlIntercept routes links to modes, to external intents or to a dealer switch
 * that rebuilds all modes. Dialogs are built by id and act on modes they look up by label, sharing
 * the current dealer id, the mode list and the current mode with the rest of the class.
 */
package com.velteza.C2GCore;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velteza.C2GCore.c2dm.C2DMessaging;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the Mode.Host for every mode, which calls back through getContext, getModeWindow,
 * getProcessor, setCurrentMode and getModes.
 */
public class MainActivity extends FragmentActivity implements Mode.Host
{
	/** Mode identifiers */
	public static final int MODE_NONE = 0;
	/**
	 * MODE_ values are page numbers sent as "page=N" with REPORT_PAGE_CHANGE. convertLabelToPage
	 * maps mode labels onto them. Some, such as MODE_FLASHLIGHT, MODE_SAVED_LISTINGS or
	 * MODE_ADD_TO_CONTACTS, are reported directly by attemptUrlIntercept for actions that open no
	 * mode here.
	 */
	public static final int MODE_HOME = 1;
	public static final int MODE_SALES = 2;
	public static final int MODE_SERVICE = 3;
	public static final int MODE_TOOLS = 4;
	public static final int MODE_MORE = 5;
	public static final int MODE_CONTACT = 15;
	public static final int MODE_SPECIALS = 16;
	public static final int MODE_MAKEMODEL = 17;
	public static final int MODE_COMPARISON = 18;
	public static final int MODE_SCHEDULE_APPT = 19;
	public static final int MODE_SHARE_LISTING = 20;
	public static final int MODE_SEND_EMAIL = 21;
	public static final int MODE_SAVED_LISTINGS = 22;
	public static final int MODE_FLASHLIGHT = 23;
	public static final int MODE_LOAN_CALC = 24;
	public static final int MODE_ADD_TO_CONTACTS = 25;
	public static final int MODE_SELL_YOUR_CAR = 26;
	public static final int MODE_SERVICE_FEEDBACK = 27;
	public static final int MODE_SALES_HOURS = 28;
	public static final int MODE_CELL_UR_CAR = 29;
	public static final int MODE_SERVICE_HISTORY = 30;
	public static final int MODE_SERVICE_CAR = 31;
	public static final int MODE_SERVICE_HELP = 32;
	public static final int MODE_PARKING_LOCATOR = 33;
	public static final int MODE_PARKING_METER = 34;
	public static final int MODE_PARKING_LOC_HELP = 35;
	public static final int MODE_MY_INFORMATION = 36;
	public static final int MODE_NOTIFICATIONS = 37;
	public static final int MODE_DISCLAIMER = 38;
	public static final int MODE_SCHEDULE_BODY = 39;
	
	/**
	 * These ids sit below MODE_CONTACT in value. MODE_MAP is reported directly for the map link;
	 * the other three come from convertLabelToPage.
	 */
	public static final int MODE_INVENTORY = 12;
	public static final int MODE_MAP = 11;
	public static final int MODE_INVENTORY_SEARCH = 13;
	public static final int MODE_INVENTORY_DETAIL = 14;
	
	/** Dialog identifiers */
	public static final int TIMEOUT_DIALOG_ID = 0;
	/**
	 * Dialog ids are passed to showDialog and switched on in onCreateDialog. The activity keeps
	 * each dialog after first creating it, so a dialog built from changing data has to be dropped
	 * with removeDialog to be rebuilt.
	 */
	public static final int SAVED_CONFIRM_DIALOG_ID = 1;
	public static final int MAX_COMPARE_DIALOG_ID = 2;
	public static final int MESSAGE_SENT_DIALOG_ID = 3;
	public static final int MESSAGE_ERROR_DIALOG_ID = 4;
	public static final int CLOSED_DIALOG_ID = 5;
	public static final int OLD_SDK_ERROR_DIALOG_ID = 6;
	public static final int DELETE_CAR_DIALOG_ID = 7;
	public static final int CONFIRM_NEW_PARKING_LOCATION_DIALOG_ID = 8;
	public static final int EDIT_PARKING_NOTATION_DIALOG_ID = 9;
	public static final int SET_METER_DIALOG_ID = 10;
	public static final int SET_METER_REMINDER_DIALOG_ID = 11;
	public static final int CONFIRM_RESET_METER_DIALOG_ID = 12;
	public static final int CURRENT_STARTUP_DIALOG_ID = 13;
	public static final int CHANGE_STARTUP_DIALOG_ID = 14;
	public static final int CLEAR_INFO_DIALOG_ID = 15;
	
	/** Report identifiers */
	public static final int REPORT_OPEN = 2;
	/**
	 * Report ids are the first argument of Processor.reportActivity. The second is an extra string
	 * such as "page=2" or "phone=..." or null.
	 */
	public static final int REPORT_CLOSE = 3;
	public static final int REPORT_PAGE_CHANGE = 4;
	public static final int REPORT_CELLURCAR = 5;
	public static final int REPORT_CLICK2CALL = 6;
	public static final int REPORT_SERVICE_FEEDBACK = 7;
	public static final int REPORT_SERVICE_APPT = 8;
	public static final int REPORT_EMAIL_DEALER = 9;
	public static final int REPORT_SHARE_LISTING = 10;
	
	/**
	 * Shared Processor from Processor.getInstance. Every fetch, report and dealer lookup in this
	 * class goes through it.
	 */
	private Processor mApp;
	/**
	 * Current dealer, where 0 means the multi-dealer context. Listeners and dialogs read this
	 * field when clicked, not when built, so they follow dealer switches.
	 */
	private int mDealerId;
	
	private ViewGroup mSplash;
	private TextView mProgressText;
	/**
	 * Background given to every mode; initActivity picks it per dealer.
	 */
	private Drawable mBackground;
	private ViewGroup mModeWindow;
	/**
	 * Only mHomeWebClient wraps unmatched links into the generic mode. This client returns false
	 * for them, so the WebView loads them in place.
	 */
	private WebViewClient mWebClient;
	private WebViewClient mHomeWebClient;
	/**
	 * Null until the first setCurrentMode; onKeyDown and onInventoryReady test it before use.
	 */
	private Mode mCurrentMode;
	/**
	 * Null until the first initActivity, which onNewIntent uses to tell whether startup has
	 * finished. Each dealer switch assigns a new list rather than clearing this one.
	 */
	private ArrayList<Mode> mModes;
	
	// Top navigation bar
	private ViewGroup mNavBar;
	private View mHomeBtn;
	private View mSalesBtn;
	private View mServiceBtn;
	private View mToolsBtn;
	private View mMoreBtn;
		
	/**
	 * True only when the dealer id is 0. It hides the service and more tabs and skips the modes
	 * tied to a single dealer.
	 */
	private boolean mMultiRoof;
	private String mContentDir; // C2G folder where content resides
	private String mSalesOverrideUrl; // URL shown in place of the native sales mode
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// The views are found before startup runs, because startup's handlers write progress text
		// into the splash.
		mApp = Processor.getInstance(this.getApplication());
		
		mSplash = (ViewGroup)findViewById(R.id.splash);
		mProgressText = (TextView)mSplash.findViewById(R.id.progress_text);
		mModeWindow = (ViewGroup)findViewById(R.id.mode_window);
		mNavBar = (ViewGroup)findViewById(R.id.nav);
		
		// Display the app version
		PackageInfo pInfo;
		// If the package lookup throws, the version label keeps its layout text.
		try {
			pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
			String version = pInfo.versionName;
			((TextView)mSplash.findViewById(R.id.app_version)).setText("v" + version);
		} catch (PackageManager.NameNotFoundException e) { }
		
		startup();
	}
	
	/**
	 * Rebuilds the whole mode list for dealerId, then setupViews loads the modes and opens
	 * launchMode, or home when launchMode is null or empty. Startup calls it once, and
	 * attemptUrlIntercept calls it again on each dealer switch, so state held in the old modes is
	 * dropped.
	 */
	private void initActivity(int dealerId, String launchMode)
	{
		// Instantiate the dealer and other UI-dependent objects
		
		mDealerId = dealerId;
		// The closed dialog lists the dealer's hours, so one made for another dealer is dropped.
		removeDialog(CLOSED_DIALOG_ID);
		
		// Id 0 uses its own content folder. Any other id is looked up with getDealer and its dir
		// is read without a check, so it must name a dealer the Processor knows.
		if (mDealerId == 0) { // C2GMR
			mMultiRoof = true;
			mContentDir = "/c2gMR/";
			mBackground = getResources().getDrawable(R.drawable.background);
		}
		else {
			mMultiRoof = false;
			mContentDir = mApp.getDealer(mDealerId).dir;
			// Support unique background images for each dealer!
			Resources r = getResources();
			// getIdentifier returns 0 when no resource matches. Dealer 7 therefore gets drawable
			// background7 if it exists, and the shared background otherwise.
			int res = r.getIdentifier("background"+Integer.toString(mDealerId), "drawable", this.getPackageName());
			mBackground = ((res > 0)? r.getDrawable(res) : r.getDrawable(R.drawable.background));
		}
		
		// Both clients send clicks through attemptUrlIntercept; they differ only in whether
		// unmatched links are wrapped.
		mWebClient = new WebClient(false);
		mHomeWebClient = new WebClient(true);
		
		// Old Sales sub-lists end their thumbnail threads before the list is replaced.
		releaseModes();
		mModes = new ArrayList<Mode>();
		// Labels are the keys every lookup in this class matches with equals. setCurrentMode and
		// the dialog handlers stop at the first mode with a matching label.
		mModes.add(new WebContent(this, mBackground, "home", mHomeWebClient, mApp.getLocalContentDirectory(mContentDir)+"home.html", R.layout.home));
		mModes.add(new WebContent(this, mBackground, "hours", mWebClient, mApp.getLocalContentDirectory(mContentDir)+"sales_hours.html"));
		mSalesOverrideUrl = mApp.getDealer(mDealerId).info.salesOverrideUrl;
		// With an override URL, the "sales" label belongs to a WebContent. The instanceof Sales
		// checks in onInventoryReady and releaseModes then skip it.
		if (!TextUtils.isEmpty(mSalesOverrideUrl))
			mModes.add(new WebContent(this, mBackground, "sales", mWebClient, mSalesOverrideUrl));
		else
			mModes.add(new Sales(this, "sales", mBackground));
		mModes.add(new WebContent(this, mBackground, "tools", mWebClient, mApp.getLocalContentDirectory(mContentDir)+"tools.html"));
		mModes.add(new WebContent(this, mBackground, "contact", mWebClient, mApp.getLocalContentDirectory(mContentDir)+"contact.html"));
		mModes.add(new WebContent(this, mBackground, "specials", mWebClient, mApp.getLocalContentDirectory(mContentDir)+"specials.html"));
		mModes.add(new WebContent(this, mBackground, "notifications", mWebClient, mApp.getLocalContentDirectory(mContentDir)+"notifications.html"));
		// The generic mode starts with no URL. attemptUrlIntercept loads each wrapped link into it
		// before showing it, and it is always present.
		mModes.add(new WebContent(this, mBackground, "generic", mWebClient, null));
		// Added only when the Processor reports a disclaimer. The multi-dealer context reads the
		// page from the shared folder instead of its own.
		if (getProcessor().hasDisclaimer())
			mModes.add(new WebContent(this, mBackground, "disclaimer", mWebClient, mApp.getLocalContentDirectory((mMultiRoof)? "/c2gShared/" : mContentDir)+"disclaimer.html"));
		mModes.add(new MyInformation(this, "my_info", mBackground));
		mModes.add(new LoanCalc(this, "loan_calc"));
		mModes.add(new ParkingMeterTimer(this, mBackground, "parking_meter"));
		// The parking locator and its help page are added only when the maps key string is
		// non-empty. Without them, the parking_locator links find no mode, and its dialogs have no
		// mode to act on.
		if (!TextUtils.isEmpty(getString(R.string.maps_v2_api_key))) {
			mModes.add(new ParkingLocator(this, mBackground, "parking_locator"));
			mModes.add(new WebContent(this, mBackground, "parking_locator_help", mWebClient, mApp.getLocalContentDirectory(mContentDir)+"parking_help.html"));
		}
		// Service, more, both forms, scheduling, service history and service help are built only
		// for a single dealer.
		if (! mMultiRoof) {
			mModes.add(new WebContent(this, mBackground, "service", mWebClient, mApp.getLocalContentDirectory(mContentDir)+"service.html"));
			// "More" tab
			mModes.add(new WebContent(this, mBackground, "more", mWebClient, mApp.getLocalContentDirectory(mContentDir)+"more.html"));
			mModes.add(new ContactForm(this, "contact_form", mBackground));
			mModes.add(new ContactForm(this, "service_feedback", mBackground));
			mModes.add(new ScheduleAppt(this, "schedule_service", mBackground));
			mModes.add(new ScheduleAppt(this, "schedule_body", mBackground));
			mModes.add(new ServiceHistory(this, "service_history", mBackground));
			mModes.add(new WebContent(this, mBackground, "service_help", mWebClient, mApp.getLocalContentDirectory(mContentDir)+"service_help.html"));
		}
		
		setupViews(launchMode);
	}
	
	private void startup()
	{
		// Activity startup flow:
		// 1. refresh dealer content
		// 2. fetch each dealerInfo
		// 3. fetch all automotive inventory
		
		mProgressText.setText("");
		
		// Each stage is driven by a Handler callback. Every callback returns early once the
		// activity is finishing, so replies that arrive after quitting change nothing.
		mApp.requestDealerContent(new Handler() {
			@Override public void handleMessage(Message m)
			{
				if (isFinishing()) return;
				Bundle b = m.getData();
				// Messages carrying "msg" are progress text only. A failure stops startup behind a
				// non-cancelable dialog whose only button quits.
				if (b!=null && b.containsKey("msg")) {
					mProgressText.setText(b.getString("msg"));
				}
				else if (m.what == DataQueue.RESULT_FAILURE) {
					showDialog(TIMEOUT_DIALOG_ID);
				}
				else {
					// REPORT_OPEN is sent once dealer content has loaded, before any dealer info
					// request starts.
					mApp.reportActivity(REPORT_OPEN, null);
					final ArrayList<DealerInfo.Dealer> dealers = mApp.getDealers();
					// One info request goes out per dealer, and each callback captures its own
					// index in the list.
					for (int i=0; i<dealers.size(); i++) {
						final int index = i;
						mApp.requestDealerInfo(dealers.get(i).info, new Handler() {
							@Override public void handleMessage(Message m)
							{
								if (isFinishing()) return;
								Bundle b = m.getData();
								if (b!=null && b.containsKey("msg")) {
									mProgressText.setText(b.getString("msg"));
								}
								else if (m.what == DataQueue.RESULT_SUCCESS) {
									// Only the callback whose index is the last in the list builds
									// the UI, so the UI appears when that request succeeds. With
									// an empty dealer list no request is made, and the splash is
									// never hidden.
									if (index == dealers.size()-1)
									{
										int dealerId;
										// With several dealers, the saved "startup" preference
										// picks the first context; its default 0 opens the
										// multi-dealer view. A single dealer uses its own id from
										// getDealerInfo.
										if (mApp.getDealers().size() > 1)
											dealerId = getSharedPreferences("c2g", MODE_PRIVATE).getInt("startup", 0);
										else
											dealerId = mApp.getDealerInfo().dealerId;
										// Reads the intent current at this moment, which
										// onNewIntent may have replaced while startup was running.
										initActivity(dealerId, getIntent().getStringExtra("mode"));
										mSplash.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.fade_out));
										mSplash.setVisibility(View.GONE);
										// Listings are fetched only after the UI exists, so
										// onInventoryReady can reach a current mode.
										postStartup();
									}
								}
								else {
									showDialog(TIMEOUT_DIALOG_ID);
								}
							}
						});
					}
				}
			}
		});
	}
	
	private void postStartup()
	{
		// Register for Android C2DM for push notifications
    	String senderId = getString(R.string.c2dm_sender_id);
		if (!TextUtils.isEmpty(senderId)) {
			String registrationId = C2DMessaging.getRegistrationId(this);
			// Registration is requested only when a sender id is configured and no registration id
			// is stored yet.
			if (TextUtils.isEmpty(registrationId)) {
				C2DMessaging.registerDevice(this, senderId);
				Log.i("C2G", "Attempting C2DM Registration");
			}
		}
		
		// Fetch auto listings for each dealer
		mApp.setInventoryReady(false);
		final ArrayList<DealerInfo.Dealer> dealers = mApp.getDealers();
		for (int i=0; i<dealers.size(); i++) {
			final int index = i;
			mApp.requestAutoListings(dealers.get(i).info.dealerId, new Handler() {
				@Override public void handleMessage(Message m)
				{
					if (isFinishing()) return;
					if (m.what == DataQueue.RESULT_SUCCESS) {
						if (index == dealers.size()-1)
						{
							for (DealerInfo.Dealer d : mApp.getDealers()) {
								Log.i("C2G", "Dealer "+d.info.dealerId+" ("+d.info.name+") has "+d.listings.size()+" auto listings");
							}
							mApp.setInventoryReady(true); // Tell the processor inventory is ready
							onInventoryReady(); // Tell current mode inventory is ready (sales mode)
						}
					}
					else {
						// Any failed listing request shows the timeout dialog, whose only button
						// quits.
						showDialog(TIMEOUT_DIALOG_ID);
					}
				}
			});
		}
	}
	
	// Ends the listing list's thumbnail thread before its modes are dropped
	private void releaseModes()
	{
		// Returns at once before the first initActivity. Only native Sales modes are checked, and
		// each ListingList among their sub-modes is released.
		if (mModes == null) return;
		for (Mode m : mModes) {
			if (m instanceof Sales) {
				for (Mode sub : ((Sales)m).getModes()) {
					if (sub instanceof ListingList) ((ListingList)sub).release();
				}
			}
		}
	}
	
	// Called when the auto listings of all dealers have loaded
	private void onInventoryReady()
	{
		// Runs once all dealers' listings have loaded. Only a current native sales mode is notified;
		// a sales override page under the same label is not.
		if (mCurrentMode instanceof Sales) ((Sales)mCurrentMode).onInventoryReady();
	}
	
	@Override
	public void onNewIntent(Intent newIntent)
	{
		super.onNewIntent(newIntent);
		// Intents without a "mode" extra leave the current mode unchanged. Before startup has built
		// the modes, the intent is kept instead, and startup opens its mode.
		String launchMode = newIntent.getStringExtra("mode");
		if (!TextUtils.isEmpty(launchMode) && mModes == null)
			setIntent(newIntent);
		else if (!TextUtils.isEmpty(launchMode))
			setCurrentMode(launchMode, null);
	}
	
	@Override
	protected void onDestroy() {
		// Order: report the close through the Processor, release listing threads, then destroy the
		// Processor, all before the framework teardown in super.
		mApp.reportActivity(REPORT_CLOSE, null);
		releaseModes();
		mApp.destroy();
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Called once per id, after which the framework reuses the dialog. Handlers that act on a
		// mode look it up through getModes at click time, so they reach the list current then.
		// Unknown ids return null.
		Dialog d;
		switch (id) {
			case TIMEOUT_DIALOG_ID:
				// Not cancelable, so back cannot dismiss it; the quit button finishing the
				// activity is the only way out.
				d = new AlertDialog.Builder(this)
					   .setCancelable(false)
					   .setTitle(getString(R.string.network_error))
					   .setMessage(getString(R.string.timeout_msg))
				       .setNegativeButton(getString(R.string.quit), new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				                MainActivity.this.finish();
				           }
				       }).create();
				break;
			case SAVED_CONFIRM_DIALOG_ID:
				d = new AlertDialog.Builder(this)
					   .setMessage(getString(R.string.saved_confirmation))
				       .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				                dialog.cancel();
				           }
				       }).create();
				break;
			case MAX_COMPARE_DIALOG_ID:
				d = new AlertDialog.Builder(this)
					   .setMessage(getString(R.string.max_compare))
				       .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				                dialog.cancel();
				           }
				       }).create();
				break;
			case MESSAGE_SENT_DIALOG_ID:
				d = new AlertDialog.Builder(this)
					   .setMessage(getString(R.string.send_success))
				       .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				                dialog.cancel();
				                // Send a back key event to go back
								onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
				           }
				       }).create();
				break;
			case MESSAGE_ERROR_DIALOG_ID:
				d = new AlertDialog.Builder(this)
					   .setMessage(getString(R.string.send_failure))
				       .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				                dialog.cancel();
				                // Send a back key event to go back
								onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
				           }
				       }).create();
				break;
			case CLOSED_DIALOG_ID:
				String msg = getString(R.string.hours_closed);
				for (DealerInfo.Hours hours : mApp.getDealer(mDealerId).info.hours) {
					if (hours.typeId == DealerInfo.Hours.SERVICE) {
						// Lists only the service hours entries, one per line, as shortDay
						// followed by "h:mm" times such as "9:00-6:00". The pattern is 12-hour
						// with no am/pm marker.
						msg += hours.shortDay+" "+new SimpleDateFormat("h:mm").format(hours.opensAt)+"-"+new SimpleDateFormat("h:mm").format(hours.closesAt)+"\n";
					}
				}
				d = new AlertDialog.Builder(this)
					   .setMessage(msg)
				       .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				                dialog.cancel();
				           }
				       }).create();
				break;
			case OLD_SDK_ERROR_DIALOG_ID:
				d = new AlertDialog.Builder(this)
					   .setTitle(getString(R.string.sorry))
					   .setMessage(getString(R.string.old_sdk))
				       .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				                dialog.cancel();
				           }
				       }).create();
				break;
			case DELETE_CAR_DIALOG_ID:
				d = new AlertDialog.Builder(this)
						.setTitle(getString(R.string.service_history))
						.setMessage(getString(R.string.service_history_dialog_msg_confirm_delete_car))
						.setPositiveButton(getString(R.string.service_history_btn_delete), 
								new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									// The service_history mode exists only outside the
									// multi-dealer context; the cast assumes the label belongs to
									// a ServiceHistory.
									for (Mode m : getModes()) {
										if (m.getLabel().equals("service_history")) {
											((ServiceHistory)m).deleteCurrentCar();
											break;
										}
									}
								}})
							.setNegativeButton(getString(R.string.service_history_btn_cancel), 
								new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}})
					    .create();
				break;
			case CONFIRM_NEW_PARKING_LOCATION_DIALOG_ID:
				d = new AlertDialog.Builder(this)
					   .setMessage(getString(R.string.parking_loc_confirm_new_loc))
					   		.setPositiveButton(getString(R.string.parking_loc_btn_yes), 
					   					new DialogInterface.OnClickListener() {
					   					public void onClick(DialogInterface dialog, int id) {
					   						for (Mode m : getModes()) {
					   							if (m.getLabel().equals("parking_locator")) {
					   								((ParkingLocator)m).setParkingLocation();
					   								break;
					   							}
					   						}
					   					}})
					   		.setNegativeButton(getString(R.string.parking_loc_btn_cancel), new DialogInterface.OnClickListener() {
					   					public void onClick(DialogInterface dialog, int id) {
					   						dialog.cancel();
					   					}})
					   		.create();
				break;
			case EDIT_PARKING_NOTATION_DIALOG_ID:
				// savedLoc is used without a null check below, so the parking_locator mode must
				// exist, and initActivity adds it only with a maps key.
				ParkingLocator savedLoc = null;
				for (Mode m : getModes()) {
					if (m.getLabel().equals("parking_locator")) {
						savedLoc = (ParkingLocator)m;
						break;
					}
				}
				
				LinearLayout parkingLayout = new LinearLayout(this);
				parkingLayout.setOrientation(LinearLayout.VERTICAL);
				// setPadding takes raw pixels, unlike the 18sp text size set on the message.
				parkingLayout.setPadding(10, 0, 10, 0);
				TextView msg1 = new TextView(this);
				msg1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				msg1.setTextColor(Color.WHITE);
				msg1.setPadding(0, 0, 0, 5);
				msg1.setText(getString(R.string.parking_loc_dialog_info_msg));
				parkingLayout.addView(msg1);
				final EditText edit = new EditText(this);
				edit.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
				// The prefill is read when the dialog is built, which happens once per cached
				// dialog.
				edit.setText(savedLoc.getSavedParkingInfo()); // display any previously saved info here
				parkingLayout.addView(edit);
				
				d = new AlertDialog.Builder(this)
						.setView(parkingLayout)
						.setPositiveButton(R.string.parking_loc_btn_save, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								for (Mode m : getModes()) {
									if (m.getLabel().equals("parking_locator")) {
										((ParkingLocator)m).saveParkingInfo(edit.getText().toString());
										break;
									}
								}
							}})
						.setNegativeButton(R.string.parking_loc_btn_cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}})
						.create();
				break;
			case SET_METER_DIALOG_ID:
				// Hours and minutes picked here are forwarded unchanged to the parking_meter
				// mode's setMeterTime.
				TimerPickerDialog meterDialog = new TimerPickerDialog(this, 0, 20);
				meterDialog.setTitle(getString(R.string.parking_meter_dialog_title_remaining));
				meterDialog.setOnTimeChosenListener(new TimerPickerDialog.OnTimeChosenListener() {
					public void onTimeChosen(int hrs, int mins) {
						for (Mode m : getModes()) {
							if (m.getLabel().equals("parking_meter")) {
								((ParkingMeterTimer)m).setMeterTime(hrs, mins);
								break;
							}
						}
					}});
				d = meterDialog;
				break;
			case SET_METER_REMINDER_DIALOG_ID:
				// Same flow as the meter dialog, but the picked time goes to setReminderTime.
				TimerPickerDialog reminderDialog = new TimerPickerDialog(this, 0, 5);
				reminderDialog.setTitle(getString(R.string.parking_meter_dialog_title_remind));
				reminderDialog.setOnTimeChosenListener(new TimerPickerDialog.OnTimeChosenListener() {
					public void onTimeChosen(int hrs, int mins) {
						for (Mode m : getModes()) {
							if (m.getLabel().equals("parking_meter")) {
								((ParkingMeterTimer)m).setReminderTime(hrs, mins);
								break;
							}
						}
					}});
				d = reminderDialog;
				break;
			case CONFIRM_RESET_METER_DIALOG_ID:
				d = new AlertDialog.Builder(this)
						.setMessage(getString(R.string.parking_meter_dialog_msg_confirm_reset))
						.setPositiveButton(getString(R.string.parking_meter_btn_reset),
								new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									for (Mode m : getModes()) {
										if (m.getLabel().equals("parking_meter")) {
											((ParkingMeterTimer)m).resetMeter();
											break;
										}
									}
								}})
						.setNegativeButton(getString(R.string.parking_meter_btn_cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									}})
						.create();
				break;
			case CURRENT_STARTUP_DIALOG_ID:
				// Shown by the c2gSetDefault link when the open dealer already matches the saved
				// startup dealer. It only informs.
				d = new AlertDialog.Builder(this)
						.setMessage(getString(R.string.current_startup_msg))
						.setPositiveButton(getString(R.string.continue_btn), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}})
						.create();
				break;
			case CHANGE_STARTUP_DIALOG_ID:
				// Yes stores mDealerId, read at click time, as the "startup" preference that
				// startup uses when several dealers exist. commit writes it before the dialog
				// closes, and 0 stores the multi-dealer view.
				d = new AlertDialog.Builder(this)
					.setMessage(getString(R.string.change_startup_msg))
					.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							SharedPreferences settings = getSharedPreferences("c2g", MODE_PRIVATE);
							settings.edit().putInt("startup", mDealerId).commit();
							dialog.cancel();
						}})
					.setNegativeButton(getString(R.string.no_change), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}})
					.create();
				break;
			case CLEAR_INFO_DIALOG_ID:
				d = new AlertDialog.Builder(this)
					.setTitle(getString(R.string.my_information))
					.setMessage(getString(R.string.my_info_dialog_clear_msg))
					.setPositiveButton(getString(R.string.my_info_dialog_clear_btn_clear), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Clears data only in the my_info mode; the cancel button does nothing
							// else.
							for (Mode m : getModes()) {
								if (m.getLabel().equals("my_info")) {
									((MyInformation)m).clearInformation();
									break;
								}
							}
						}})
					.setNegativeButton(getString(R.string.my_info_dialog_clear_btn_cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}})
					.create();
				break;
			default:
				d = null;
				break;
		}
		return d;
	}
	
	// Maps a mode label to the page identifier used in activity reports
	public static int convertLabelToPage(String label) {
		// Labels with no page, such as "generic", "hours"-free sub-pages, or a null label, give
		// MODE_NONE, 0. For example, "contact_form" gives MODE_SEND_EMAIL, so the report reads
		// "page=21". Several labels here, such as listing_list or compare, are not among the modes
		// initActivity builds.
		int page;
		if ("home".equals(label)) page = MODE_HOME;
		else if ("hours".equals(label)) page = MODE_SALES_HOURS;
		else if ("sales".equals(label)) page = MODE_SALES;
		else if ("service".equals(label)) page = MODE_SERVICE;
		else if ("tools".equals(label)) page = MODE_TOOLS;
		else if ("more".equals(label)) page = MODE_MORE;
		else if ("contact".equals(label)) page = MODE_CONTACT;
		else if ("specials".equals(label)) page = MODE_SPECIALS;
		else if ("loan_calc".equals(label)) page = MODE_LOAN_CALC;
		else if ("contact_form".equals(label)) page = MODE_SEND_EMAIL;
		else if ("service_feedback".equals(label)) page = MODE_SERVICE_FEEDBACK;
		else if ("schedule_service".equals(label)) page = MODE_SCHEDULE_APPT;
		else if ("schedule_body".equals(label)) page = MODE_SCHEDULE_BODY;
		else if ("inventory_search".equals(label)) page = MODE_INVENTORY_SEARCH;
		else if ("model_list".equals(label)) page = MODE_MAKEMODEL;
		else if ("compare".equals(label)) page = MODE_COMPARISON;
		else if ("share_listing".equals(label)) page = MODE_SHARE_LISTING;
		else if ("listing_list".equals(label)) page = MODE_INVENTORY;
		else if ("listing_detail".equals(label)) page = MODE_INVENTORY_DETAIL;
		else if ("service_history".equals(label)) page = MODE_SERVICE_HISTORY;
		else if ("service_help".equals(label)) page = MODE_SERVICE_HELP;
		else if ("parking_locator".equals(label)) page = MODE_PARKING_LOCATOR;
		else if ("parking_locator_help".equals(label)) page = MODE_PARKING_LOC_HELP;
		else if ("parking_meter".equals(label)) page = MODE_PARKING_METER;
		else if ("my_info".equals(label)) page = MODE_MY_INFORMATION;
		else if ("notifications".equals(label)) page = MODE_NOTIFICATIONS;
		else if ("disclaimer".equals(label)) page = MODE_DISCLAIMER;
		else page = MODE_NONE;
		return page;
	}
	
	/**
	 * Runs after every initActivity, so tab visibility and listeners are reset for the new dealer
	 * context.
	 */
	private void setupViews(String launchMode)
	{
		mHomeBtn = findViewById(R.id.btn_home);
		mHomeBtn.setOnClickListener(new OnTabClickListener("home"));
		mSalesBtn = findViewById(R.id.btn_sales);
		mSalesBtn.setOnClickListener(new OnTabClickListener("sales"));
		mToolsBtn = findViewById(R.id.btn_tools);
		mToolsBtn.setOnClickListener(new OnTabClickListener("tools"));
		mMoreBtn = findViewById(R.id.btn_more);
		mServiceBtn = findViewById(R.id.btn_service);
		// The service tab starts hidden and appears only for a single dealer with
		// include_service_tab set. The more tab depends on the multi-dealer flag alone.
		mServiceBtn.setVisibility(View.GONE);
		if (!mMultiRoof) {
			if (getResources().getBoolean(R.bool.include_service_tab)) {
				mServiceBtn.setVisibility(View.VISIBLE);
				mServiceBtn.setOnClickListener(new OnTabClickListener("service"));
			}
			mMoreBtn.setVisibility(View.VISIBLE);
			mMoreBtn.setOnClickListener(new OnTabClickListener("more"));
		}
		else {
			mMoreBtn.setVisibility(View.GONE);
		}
		
		// use_mobidrives_nav swaps all five tab backgrounds, including tabs that are hidden.
		if (getResources().getBoolean(R.bool.use_mobidrives_nav)) {
			mHomeBtn.setBackgroundResource(R.drawable.ic_nav_mobi_home);
			mSalesBtn.setBackgroundResource(R.drawable.ic_nav_mobi_sales);
			mToolsBtn.setBackgroundResource(R.drawable.ic_nav_mobi_tools);
			mServiceBtn.setBackgroundResource(R.drawable.ic_nav_mobi_service);
			mMoreBtn.setBackgroundResource(R.drawable.ic_nav_mobi_more);
		}
		
		// Every mode is loaded before any is shown.
		for (Mode m : mModes) {
			m.load();
		}
		
		// Set the initial mode (DO NOT just call show()... nav tabs must be set accordingly!)
		setCurrentMode(TextUtils.isEmpty(launchMode)? "home" : launchMode, null);
	}
	
	/**
	 * Returns true when this method handles the link. It returns false only for an unmatched link
	 * when wrapGenericLink is false, which lets the WebView load it. Checks run in order and the
	 * first match wins, so the contains checks for c2gdealer and youtube.com take precedence over
	 * the endsWith tests after them.
	 */
	public boolean attemptUrlIntercept(String url, boolean wrapGenericLink)
	{
		boolean intercepted = true;
		
		// Interface actions that require context and assumed dealer association
		if (url.contains("c2gdealer"))
		{
			// Example: ".../c2gdealer42.html" splits to "42.html". Dropping the last five
			// characters leaves "42", so initActivity(42) rebuilds every mode. A remainder that is
			// not an integer makes parseInt throw.
			String str = url.split("c2gdealer")[1];
			int dealerId = Integer.parseInt(str.substring(0, str.length()-5));
			initActivity(dealerId, null);
		}
		else if (url.endsWith("c2gSetDefault.html"))
		{
			SharedPreferences settings = getSharedPreferences("c2g", MODE_PRIVATE);
			// The default of 0 equals the multi-dealer id, so in that view with nothing saved the
			// current-startup notice is shown.
			int startupDealerId = settings.getInt("startup", 0);
			if (mDealerId == startupDealerId) {
				showDialog(CURRENT_STARTUP_DIALOG_ID);
			}
			else {
				showDialog(CHANGE_STARTUP_DIALOG_ID);
			}
		}
		else if (url.endsWith("c2gmrhome.html"))
		{
			// Switch to a multi-roof context
			initActivity(0, null);
		}
		
		// The following actions require a dealer association to display the data properly
		else if (url.endsWith("c2gsales.html"))
		{
			Bundle args = new Bundle();
			args.putInt("dealer_id", mDealerId);
			// The sales mode receives the dealer whose listings it should show.
			setCurrentMode("sales", args);
		}
		else if (url.endsWith("c2gservice.html"))
		{
			setCurrentMode("service", null);
		}
		else if (url.endsWith("c2gspecials.html"))
		{
			setCurrentMode("specials", null);
		}
		else if (url.endsWith("c2gnotifications.html"))
		{
			setCurrentMode("notifications", null);
		}
		else if (url.endsWith("c2gcontact.html"))
		{
			setCurrentMode("contact", null);
		}
		else if (url.endsWith("c2gsell_your_car.html"))
		{
			Intent i = new Intent(this, CUCWelcome.class);
			i.putExtra("dealer_id", mDealerId);
			// FLAG_ACTIVITY_NO_HISTORY keeps the sell-your-car activity out of the back stack once
			// the user leaves it.
			i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			
			mApp.reportActivity(REPORT_PAGE_CHANGE, "page="+Integer.toString(MODE_SELL_YOUR_CAR));
			Log.i("C2G", "Starting CUC for dealer "+mDealerId);
			startActivity(i);
		}
		else if (url.endsWith("c2gservicehistory.html"))
		{
			Bundle args = new Bundle();
			args.putInt("dealer_id", mDealerId);
			setCurrentMode("service_history", args);
		}
		else if (url.endsWith("c2gloancalculator.html"))
		{
			setCurrentMode("loan_calc", null);
		}
		else if (url.endsWith("c2gparkinglocator.html"))
		{
			setCurrentMode("parking_locator", null);
		}
		else if (url.endsWith("c2gparkingmeter.html"))
		{
			setCurrentMode("parking_meter", null);
		}
		else if (url.endsWith("c2gscheduleappt.html"))
		{
			Bundle args = new Bundle();
			args.putInt("dealer_id", mDealerId);
			// Service and body appointments share the ScheduleAppt class and differ here only by
			// appt_type, APPT_TYPE_SERVICE or APPT_TYPE_BODY.
			args.putInt("appt_type", ScheduleAppt.APPT_TYPE_SERVICE);
			setCurrentMode("schedule_service", args);
		}
		else if (url.endsWith("c2gschedulebody.html"))
		{
			Bundle args = new Bundle();
			args.putInt("dealer_id", mDealerId);
			args.putInt("appt_type", ScheduleAppt.APPT_TYPE_BODY);
			setCurrentMode("schedule_body", args);
		}
		else if (url.endsWith("c2gmyInformation.html"))
		{
			Bundle args = new Bundle();
			args.putInt("dealer_id", mDealerId);
			setCurrentMode("my_info", args);
		}
		else if (url.endsWith("c2gservicefeedback.html"))
		{
			Bundle args = new Bundle();
			// ContactForm is reused as SERVICE_FEEDBACK for service feedback and EMAIL_DEALER for the dealer
			// email form.
			args.putInt("role", ContactForm.SERVICE_FEEDBACK);
			args.putInt("dealer_id", mDealerId);
			setCurrentMode("service_feedback", args);
		}
		else if ((url.endsWith("c2gsavedlistings.html")))
		{
			// Reported as its own page here; setCurrentMode then reports the sales page as well.
			mApp.reportActivity(REPORT_PAGE_CHANGE, "page="+Integer.toString(MODE_SAVED_LISTINGS));
			
			// Go to sales mode and load saved listings
			Bundle args = new Bundle();
			args.putBoolean("saved", true);
			setCurrentMode("sales", args);
		}
		
		// Interface actions
		else if (url.contains("c2gclicktocall?num=")) {
			String tel = Uri.parse(url).getQueryParameter("num");
			mApp.reportActivity(REPORT_CLICK2CALL, "phone="+tel);
			Intent call = new Intent(Intent.ACTION_DIAL, Uri.parse("tel://"+tel));
			startActivity(call);
		}
		else if (url.startsWith("tel:"))
		{
			// Plain tel: links open the dialer without any report.
			Intent call = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
			startActivity(call);
		}
		else if (url.startsWith("mailto:"))
		{
			MailTo mt = MailTo.parse(url);
			Intent i = new Intent(Intent.ACTION_SEND);
            // To and cc are each wrapped in a one-element array for the send extras. The
            // message/rfc822 type marks the content as an email message.
            i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { mt.getTo() } );
            i.putExtra(android.content.Intent.EXTRA_TEXT, mt.getBody());
            i.putExtra(android.content.Intent.EXTRA_SUBJECT, mt.getSubject());
            i.putExtra(android.content.Intent.EXTRA_CC, new String[] { mt.getCc() } );
            i.setType("message/rfc822");
            startActivity(i);
		}
		else if (url.endsWith("c2gflashlight.html"))
		{
			mApp.reportActivity(REPORT_PAGE_CHANGE, "page="+Integer.toString(MODE_FLASHLIGHT));
			Intent flashlight = new Intent(this, Flashlight.class);
			startActivity(flashlight);
		}
		else if (url.endsWith("c2gaddtocontacts.html"))
		{
			// Inserting a contact this way requires Eclair or higher
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
			{
				// The contact takes the current dealer's name, phone and email, with phone and
				// email both typed as work.
				DealerInfo dInfo = mApp.getDealer(mDealerId).info;
				Intent contactAdd = new Intent(Intent.ACTION_INSERT);
				contactAdd.setType(ContactsContract.Contacts.CONTENT_TYPE);
				contactAdd.putExtra(ContactsContract.Intents.Insert.NAME, dInfo.name);
				contactAdd.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
				contactAdd.putExtra(ContactsContract.Intents.Insert.PHONE, dInfo.phone);
				contactAdd.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
				contactAdd.putExtra(ContactsContract.Intents.Insert.EMAIL, dInfo.email);
				
				mApp.reportActivity(REPORT_PAGE_CHANGE, "page="+Integer.toString(MODE_ADD_TO_CONTACTS));
				startActivity(contactAdd);
			}
			else
			{
				showDialog(OLD_SDK_ERROR_DIALOG_ID);
			}
		}
		else if (url.endsWith("c2gmaps.html"))
		{
			mApp.reportActivity(REPORT_PAGE_CHANGE, "page="+Integer.toString(MODE_MAP));
			// The dealer's map string is parsed as a URI and opened with ACTION_VIEW by whichever
			// app handles it.
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(mApp.getDealer(mDealerId).info.map));
			startActivity(i);
		}
		
		// YouTube links are handed to an external viewer
		else if (url.contains("youtube.com"))
		{
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(i);
		}
		else if (url.endsWith("c2gemail.html")) {
			// Same ContactForm class as service feedback, opened in the EMAIL_DEALER role under
			// the contact_form label.
			Bundle args = new Bundle();
			args.putInt("role", ContactForm.EMAIL_DEALER);
			args.putInt("dealer_id", mDealerId);
			setCurrentMode("contact_form", args);
		} else {
			// Load the generic URL
			if (wrapGenericLink) {
				// The URL is loaded into the generic mode before setCurrentMode shows it.
				for (Mode m : mModes) {
					if (m.getLabel().equals("generic")) {
						((WebContent)m).loadUrl(url);
						break;
					}
				}
				setCurrentMode("generic", null);
			}
			else {
				// Unmatched links from non-home pages fall through to the WebView itself.
				intercepted = false;
			}
		}
		
		return intercepted;
	}
	
	/**
	 * Returning true from shouldOverrideUrlLoading stops the WebView's own load, so each
	 * intercepted link stays out of the page that was clicked.
	 */
	private class WebClient extends WebViewClient {
		
		private boolean mWrapGenericLink;
		public WebClient(boolean wrapGenericLink) {
			mWrapGenericLink = wrapGenericLink;
		}
		
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return attemptUrlIntercept(url, mWrapGenericLink);
		}
	}

	@Override public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean ret;
		// Before any mode exists, back goes straight to the framework. After that, the current
		// mode is asked first. If it declines, hours goes to sales and any other non-home mode
		// goes to home; only home passes back to the framework.
		if (keyCode==KeyEvent.KEYCODE_BACK && mCurrentMode!=null) {
			if (mCurrentMode.onKeyDown(keyCode, event)) {
				ret = true; // do nothing
			}
			else if (mCurrentMode.getLabel().equals("hours")) {
				// If this is the sub-page of sales, then go back to sales
				setCurrentMode("sales", null);
				ret = true;
			}
			else if (!mCurrentMode.getLabel().equals("home")) {
				// Simulate pressing the home button
				setCurrentMode("home", null);
				ret = true;
			}
			else {
				ret = super.onKeyDown(keyCode, event);
			}
		}
		else {
			ret = super.onKeyDown(keyCode, event);
		}
		
		return ret;
	}
	
	/**
	 * Each tab holds the label it opens. The sales tab also passes the current dealer id, read at
	 * click time.
	 */
	private class OnTabClickListener implements View.OnClickListener
	{
		private String mTargetMode;
		
		OnTabClickListener(String targetLabel) {
			mTargetMode = targetLabel;
		}

		@Override
		public void onClick(View v) {
			// The sales tab needs the current dealer passed along
			if (mTargetMode.equals("sales")) {
				Bundle args = new Bundle();
				args.putInt("dealer_id", mDealerId);
				setCurrentMode("sales", args);
			} else {
				setCurrentMode(mTargetMode, null);
			}
		}
	};
	
	@Override
	public FragmentActivity getContext() {
		return this;
	}

	@Override
	public ViewGroup getModeWindow() {
		return mModeWindow;
	}

	@Override
	public Processor getProcessor() {
		return mApp;
	}

	@Override
	public void setCurrentMode(String label, Bundle args) {
		// Update the navigation bar updating the tab of currently selected mode
		for (int i=0; i<mNavBar.getChildCount(); i++) {
			mNavBar.getChildAt(i).setSelected(false);
		}
		for (Mode m : mModes) {
			if (m.getLabel().equals(label)) {
				// Only the five tab labels select a tab. Sub-pages such as contact or hours leave
				// every tab clear.
				if (label.equals("home")) mHomeBtn.setSelected(true);
				else if (label.equals("sales")) mSalesBtn.setSelected(true);
				else if (label.equals("service")) mServiceBtn.setSelected(true);
				else if (label.equals("tools")) mToolsBtn.setSelected(true);
				else if (label.equals("more")) mMoreBtn.setSelected(true);
				
				// The old mode is hidden before the new one is shown; on the first call there is
				// nothing to hide.
				if (mCurrentMode != null) {
					mCurrentMode.hide();
					// Example: going from specials to contact adds history="specials" to the args,
					// creating the Bundle if needed. Arriving from contact_form adds no history.
					if (label.equals("contact") && !mCurrentMode.getLabel().equals("contact_form")) {
						// save the current mode for later retrieval
						if (args == null)
							args = new Bundle();
						args.putString("history", mCurrentMode.getLabel());
					}
				}
				// mCurrentMode is assigned before show, so anything reached from show already sees
				// the new mode.
				mCurrentMode = m;
				m.show(args);
				// Reported after show. Labels with no page report "page=0".
				mApp.reportActivity(REPORT_PAGE_CHANGE, "page="+Integer.toString(convertLabelToPage(label)));
				break;
			}
		}
	}
	
	@Override
	public List<Mode> getModes() {
		// Returns the list object itself. A later dealer switch assigns mModes a new list, so a
		// reference kept across initActivity still holds the old modes.
		return mModes;
	}
}
