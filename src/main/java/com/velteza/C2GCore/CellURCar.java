/*
 * Walks the user through an ordered list of steps that fill in one CellListing for a car. The
 * steps are make, model, trim, engine and transmission choices, then year and mileage, insurance,
 * mechanical, photo steps, and finally the future and contact steps. Steps move between each other
 * by label through setCurrentMode, which also keeps the progress bar at the one-based position of
 * the shown step. The back key relies on that position. The listing and dealer id are shared with
 * the Processor and saved with the instance state, so a recreated activity shows the same step
 * again. Camera results arrive in onActivityResult, which records each photo's path and moves to
 * the next step.
 */
package com.velteza.C2GCore;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CellURCar extends FragmentActivity implements Mode.Host {
	/**
	 * Holds the answers as public fields and parcels them through a single Bundle. Every key
	 * written in writeToParcel must be read back under the same name in the Parcel constructor.
	 */
	public static class CellListing implements Parcelable {
		public static final Parcelable.Creator<CellListing> CREATOR
        	= new Parcelable.Creator<CellListing>() {
			public CellListing createFromParcel(Parcel in) {
				return new CellListing(in);
			}
			
			public CellListing[] newArray(int size) {
				return new CellListing[size];
			}
		};
		
		public Uri[] photos;
		public String[] photoUrls;
		public boolean insurance = false;
		public boolean mechanical = false;
		public boolean extDamage = false;
		public boolean intDamage = false;
		public boolean vin = false;
		public boolean sales = false;
		public String name;
		public String email;
		public String make;
		public String model;
		public String trim;
		public String engine;
		public String trans;
		public String mechanicalProblem;
		public String timing;
		public int year;
		public long mileage;
		public long phone;
		public float claim;
		
		/**
		 * Eight slots, one per photo request code. A photo with code n is stored at index n - 1.
		 */
		public CellListing() {
			photos = new Uri[8];
			photoUrls = new String[8];
			insurance = false;
			mechanical = false;
			extDamage = false;
			intDamage = false;
			vin = false;
		}
		
		public CellListing(Parcel in) {
			Bundle b = in.readBundle();
			// The array comes back typed as Parcelable[], so it is copied element by element into
			// a new Uri[] of the same length.
			Parcelable[] pArray = b.getParcelableArray("photos");
			photos = new Uri[pArray.length];
			for (int i = 0; i < pArray.length; i++) {
				photos[i] = (Uri) pArray[i];
			}
			photoUrls = b.getStringArray("photoUrls");
			insurance = b.getBoolean("insurance");
			mechanical = b.getBoolean("mechanical");
			extDamage = b.getBoolean("extDamage");
			intDamage = b.getBoolean("intDamage");
			vin = b.getBoolean("vin");
			sales = b.getBoolean("sales");
			make = b.getString("make");
			model = b.getString("model");
			trim = b.getString("trim");
			engine = b.getString("engine");
			trans = b.getString("trans");
			mechanicalProblem = b.getString("mechanicalProblem");
			timing = b.getString("timing");
			name = b.getString("name");
			email = b.getString("email");
			year = b.getInt("year");
			mileage = b.getLong("mileage");
			phone = b.getLong("phone");
			claim = b.getFloat("claim");
		}
		
		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			Bundle b = new Bundle();
			b.putParcelableArray("photos", photos);
			b.putStringArray("photoUrls", photoUrls);
			b.putBoolean("insurance", insurance);
			b.putBoolean("mechanical", mechanical);
			b.putBoolean("extDamage", extDamage);
			b.putBoolean("intDamage", intDamage);
			b.putBoolean("vin", vin);
			b.putBoolean("sales", sales);
			b.putString("make", make);
			b.putString("model", model);
			b.putString("trim", trim);
			b.putString("engine", engine);
			b.putString("trans", trans);
			b.putString("mechanicalProblem", mechanicalProblem);
			b.putString("timing", timing);
			b.putString("name", name);
			b.putString("email", email);
			b.putInt("year", year);
			b.putLong("mileage", mileage);
			b.putLong("phone", phone);
			b.putFloat("claim", claim);
			
			dest.writeBundle(b);
		}
	}
	
	public static class MakeModel {
		public static final String KEY_ROOT = "c2am";
		public static final String KEY_TAG = "vcdam";
		public static final String KEY_MAKE = "mak";
		public static final String KEY_MOD = "mod";
		public static final String KEY_TRIM = "trim";
		public String make;
		public String model;
		public String trim;
	}
	
	public static final String CUC_DIR = "cell_ur_car/";
	/**
	 * These are also the request codes that onActivityResult switches on. Each one doubles as a
	 * one-based photo slot, so FRONT_PHOTO (1) fills photos[0] and VIN_PHOTO (8) fills photos[7].
	 */
	public static final int FRONT_PHOTO = 1;
	public static final int DRIVER_PHOTO = 2;
	public static final int BACK_PHOTO = 3;
	public static final int PASS_PHOTO = 4;
	public static final int FRONT_INT_PHOTO = 5;
	public static final int EXT_DAMAGE_PHOTO = 6;
	public static final int INT_DAMAGE_PHOTO = 7;
	public static final int VIN_PHOTO = 8;
	
	private Processor mData;
	private CellListing mListing;
	private int mDealerId;
	/**
	 * List order fixes each step's progress position and the step that back returns to.
	 */
	private ArrayList<Mode> mSteps;
	private Mode mCurrentStep;
	
	private ViewGroup mModeWindow;
	private ProgressBar mProgress;
	private TextView mTitle;
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.i("C2G", "CUC onSaveInstanceState");
		super.onSaveInstanceState(outState);
		
		// The keys must match those read in onCreate. The label lets a recreated activity show the
		// same step again, and a list step's args give it the same choices.
		outState.putString("current_mode_label", mCurrentStep.getLabel());
		if (mCurrentStep instanceof CellListStep) {
			outState.putBundle("current_mode_args", ((CellListStep) mCurrentStep).getArgs());
		}
		// The listing goes in whole as a Parcelable and is rebuilt by CellListing's Parcel
		// constructor.
		outState.putParcelable("cell_listing", mListing);
		outState.putInt("dealer_id", mDealerId);
	}
	
	@Override
	protected void onDestroy() {
		Log.i("C2G", "CUC onDestroy");
		
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		Log.i("C2G", "CUC onPause");
		
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		Log.i("C2G", "CUC onResume");
		
		super.onResume();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.cell_ur_car);
		
		mData = Processor.getInstance(getApplication());
		String showMode = null;
		
		if (savedInstanceState != null && !savedInstanceState.isEmpty()) {
			mListing = savedInstanceState.getParcelable("cell_listing");
			mDealerId = savedInstanceState.getInt("dealer_id");
			// The restored listing and dealer id are pushed back into the Processor, so the
			// Processor and this activity work on the same listing object again.
			mData.setCellListing(mListing);
			mData.getDealerInfo().dealerId = mDealerId;
			showMode = savedInstanceState.getString("current_mode_label");
		}
		else {
			mListing = mData.getCellListing();
			// A dealer_id intent extra wins. Without one, the Processor's current dealer id is
			// kept.
			mDealerId = getIntent().getIntExtra("dealer_id", mData.getDealerInfo().dealerId);
		}
		
		mModeWindow = (ViewGroup) findViewById(R.id.mode_window);
		mProgress = (ProgressBar) findViewById(R.id.progress);
		mTitle = (TextView) findViewById(R.id.title);
		mSteps = new ArrayList<Mode>();
		
		// Each list step's listener stores its choice in the listing, builds the next list step's
		// args and jumps to that step by its title. The make choice, for example, fetches the
		// models for that make from the Processor.
		mSteps.add(new CellListStep(this, getString(R.string.make_title), new CellListStep.OnChoiceListener() {
			@Override
			public void onChoice(String selection) {
				mListing.make = selection;
				Bundle args = new Bundle();
				args.putStringArrayList(CellListStep.KEY_CHOICES, mData.getModels(selection));
				args.putString(CellListStep.KEY_HEADLINE, getContext().getString(R.string.model_headline));
				setCurrentMode(getString(R.string.model_title), args);
			}
		}));
		
		mSteps.add(new CellListStep(this, getString(R.string.model_title), new CellListStep.OnChoiceListener() {
			@Override
			public void onChoice(String selection) {
				mListing.model = selection;
				Bundle args = new Bundle();
				args.putStringArrayList(CellListStep.KEY_CHOICES, mData.getTrims(mListing.make, selection));
				args.putString(CellListStep.KEY_HEADLINE, getContext().getString(R.string.trim_headline));
				setCurrentMode(getString(R.string.trim_title), args);
			}
		}));
		
		mSteps.add(new CellListStep(this, getString(R.string.trim_title), new CellListStep.OnChoiceListener() {
			@Override
			public void onChoice(String selection) {
				mListing.trim = selection;
				Bundle args = new Bundle();
				// Engine and transmission choices come from resource arrays, not from the
				// Processor. They are copied into an ArrayList because the Bundle takes only
				// ArrayList<String>.
				args.putStringArrayList(CellListStep.KEY_CHOICES, new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.engine_size))));
				args.putString(CellListStep.KEY_HEADLINE, getContext().getString(R.string.engine_headline));
				setCurrentMode(getString(R.string.engine_title), args);
			}
		}));
		
		mSteps.add(new CellListStep(this, getString(R.string.engine_title), new CellListStep.OnChoiceListener() {
			@Override
			public void onChoice(String selection) {
				mListing.engine = selection;
				Bundle args = new Bundle();
				args.putStringArrayList(CellListStep.KEY_CHOICES, new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.trans))));
				args.putString(CellListStep.KEY_HEADLINE, getContext().getString(R.string.trans_headline));
				setCurrentMode(getString(R.string.trans_title), args);
			}
		}));
		
		mSteps.add(new CellListStep(this, getString(R.string.trans_title), new CellListStep.OnChoiceListener() {
			@Override
			public void onChoice(String selection) {
				mListing.trans = selection;
				// The year and mileage step gets null args.
				setCurrentMode(getString(R.string.year_mileage_title), null);
			}
		}));
		
		mSteps.add(new YearMileageStep(this, getString(R.string.year_mileage_title)));
		mSteps.add(new InsuranceStep(this, getString(R.string.insurance_title)));
		mSteps.add(new MechanicalStep(this, getString(R.string.mechanical_title)));
		
		// In each of these three steps, the third string is the title of the step that follows it
		// in the list. The file names match those onActivityResult uses to build the photo paths.
		mSteps.add(new PhotoQuestionStep(this, getString(R.string.ext_damage_title), getString(R.string.ext_damage_headline), getString(R.string.int_damage_title), "ext_damage.jpg", null, EXT_DAMAGE_PHOTO));
		mSteps.add(new PhotoQuestionStep(this, getString(R.string.int_damage_title), getString(R.string.int_damage_headline), getString(R.string.vin_title), "int_damage.jpg", null, INT_DAMAGE_PHOTO));
		mSteps.add(new PhotoQuestionStep(this, getString(R.string.vin_title), getString(R.string.vin_headline), getString(R.string.front_title), "vin.jpg", getString(R.string.vin_details), VIN_PHOTO));
		mSteps.add(new PhotoStep(this, getString(R.string.front_title), getString(R.string.front_headline), "front.jpg", FRONT_PHOTO));
		mSteps.add(new PhotoStep(this, getString(R.string.driver_side_title), getString(R.string.driver_side_headline), "driver.jpg", DRIVER_PHOTO));
		mSteps.add(new PhotoStep(this, getString(R.string.back_title), getString(R.string.back_headline), "back.jpg", BACK_PHOTO));
		mSteps.add(new PhotoStep(this, getString(R.string.pass_side_title), getString(R.string.pass_side_headline), "pass.jpg", PASS_PHOTO));
		mSteps.add(new PhotoStep(this, getString(R.string.front_int_title), getString(R.string.front_int_headline), "front_int.jpg", FRONT_INT_PHOTO));
		mSteps.add(new FutureStep(this, getString(R.string.future_title)));
		mSteps.add(new ContactStep(this, getString(R.string.contact_title)));
		
		// With the 18 steps added above, the bar runs from 1 on the make step to 18 on the contact
		// step.
		mProgress.setMax(mSteps.size());
		// Every step is loaded before any is shown, since the setCurrentMode calls below call
		// show, and a list step's show writes into the views its load looked up.
		for (Mode step : mSteps) {
			step.load();
		}

		// These args hold the list of makes for the first step. A restored label receives them
		// unless it is a list step whose own args were saved.
		Bundle args = new Bundle();
		args.putStringArrayList(CellListStep.KEY_CHOICES, mData.getMakes());
		args.putString(CellListStep.KEY_HEADLINE, getContext().getString(R.string.make_headline));
		
		// showMode is set only on the restore path, so savedInstanceState is non-null here.
		if (!TextUtils.isEmpty(showMode)) {
			Bundle stepArgs = savedInstanceState.getBundle("current_mode_args");
			setCurrentMode(showMode, stepArgs != null ? stepArgs : args);
		}
		else {
			setCurrentMode(getString(R.string.make_title), args);
		}
	}
	
	public CellListing getCellListing() {
		return mListing;
	}
	
	@Override
	public void setCurrentMode(String label, Bundle args) {
		for (int i = 0; i < mSteps.size(); ++i) {
			Mode m = mSteps.get(i);
			
			if (m.getLabel().equalsIgnoreCase(label)) {
				mProgress.setProgress(i + 1);
				mTitle.setText(m.getLabel());
				
				if (mCurrentStep != null) {
					mCurrentStep.hide();
				}
				
				mCurrentStep = m;
				m.show(args);
				
				break;
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// progress is one-based, so this is the zero-based index of the current step
			int currentPos = mProgress.getProgress() - 1;
			
			// The current step gets the first chance to consume back.
			if (mCurrentStep.onKeyDown(keyCode, event)) {
				return true;
			}
			else if (currentPos > 0) {
				// Otherwise back goes to the previous step in list order, with null args. From the
				// engine step (progress 4, currentPos 3), this shows the trim step at index 2, and
				// a list step keeps the choices it last showed. On the make step (currentPos 0),
				// the key falls through to the default handling.
				setCurrentMode(mSteps.get(currentPos - 1).getLabel(), null);
				return true;
			}
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("C2G", "CUC onActivityResult " + requestCode + " result code: " + resultCode);
		
		// The directory is created before any case runs, for every request code. Each path is
		// built from the same folder and file name that was given to the matching photo step.
		File sdcard = Environment.getExternalStorageDirectory();
    	File dir = new File(sdcard, CUC_DIR);
		dir.mkdirs();
		
		// A photo is recorded only when the result is RESULT_OK; otherwise the current step stays.
		// Each case then moves to the step after it in mSteps. The damage and VIN cases also set
		// their flags, so a listing's flag is true only once its photo came back. Codes outside 1
		// to 8 are ignored.
		switch (requestCode) {
			case FRONT_PHOTO: {
				if (resultCode == Activity.RESULT_OK) {
			        mListing.photos[requestCode - 1] = Uri.parse(new File(dir, "front.jpg").getAbsolutePath());
			        setCurrentMode(getString(R.string.driver_side_title), null);
				}
			}
			break;
			
			case DRIVER_PHOTO: {
				if (resultCode == Activity.RESULT_OK) {
			        mListing.photos[requestCode - 1] = Uri.parse(new File(dir, "driver.jpg").getAbsolutePath());
			        setCurrentMode(getString(R.string.back_title), null);
				}
			}
			break;
			
			case BACK_PHOTO: {
				if (resultCode == Activity.RESULT_OK) {
			        mListing.photos[requestCode - 1] = Uri.parse(new File(dir, "back.jpg").getAbsolutePath());
			        setCurrentMode(getString(R.string.pass_side_title), null);
				}
			}
			break;
			
			case PASS_PHOTO: {
				if (resultCode == Activity.RESULT_OK) {
					mListing.photos[requestCode - 1] = Uri.parse(new File(dir, "pass.jpg").getAbsolutePath());
			        setCurrentMode(getString(R.string.front_int_title), null);
				}
			}
			break;
			
			case FRONT_INT_PHOTO: {
				if (resultCode == Activity.RESULT_OK) {
					mListing.photos[requestCode - 1] = Uri.parse(new File(dir, "front_int.jpg").getAbsolutePath());
			        // After the last exterior photo, the future step comes next.
			        setCurrentMode(getString(R.string.future_title), null);
				}
			}
			break;
			
			case EXT_DAMAGE_PHOTO: {
				if (resultCode == Activity.RESULT_OK) {
			        mListing.photos[requestCode - 1] = Uri.parse(new File(dir, "ext_damage.jpg").getAbsolutePath());
			        mListing.extDamage = true;
			        setCurrentMode(getString(R.string.int_damage_title), null);
				}
			}
			break;
			
			case INT_DAMAGE_PHOTO: {
				if (resultCode == Activity.RESULT_OK) {
			        mListing.photos[requestCode - 1] = Uri.parse(new File(dir, "int_damage.jpg").getAbsolutePath());
			        mListing.intDamage = true;
			        setCurrentMode(getString(R.string.vin_title), null);
				}
			}
			break;
			
			case VIN_PHOTO: {
				if (resultCode == Activity.RESULT_OK) {
			        mListing.photos[requestCode - 1] = Uri.parse(new File(dir, "vin.jpg").getAbsolutePath());
			        mListing.vin = true;
			        // After the VIN photo, the exterior photos start at the front shot.
			        setCurrentMode(getString(R.string.front_title), null);
				}
			}
			break;
		}
	}
	
	@Override
	public ViewGroup getModeWindow() {
		return mModeWindow;
	}

	@Override
	public Processor getProcessor() {
		return mData;
	}

	@Override
	public List<Mode> getModes() {
		// Returns the activity's own list, so changes made through it change the step order used
		// here.
		return mSteps;
	}
	
	@Override
	public FragmentActivity getContext() {
		return this;
	}
	
	public int getDealerId() {
		return mDealerId;
	}
}
