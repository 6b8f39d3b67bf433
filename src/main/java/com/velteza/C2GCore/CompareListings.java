/*
 * Shows two car listings side by side: column index 0 holds the listing named by KEY_AUTO_1 and
 * index 1 the one named by KEY_AUTO_2. load() finds one text view per column for each attribute,
 * plus one button per column. show() looks both listings up in the host's processor, blanks every
 * column and fills the summary fields at once. It then asks the processor for each listing's
 * details, and updateDetails() fills a column when that column's reply reports success. Each
 * button opens the "listing_detail" mode for its car.
 */
package com.velteza.C2GCore;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.text.DecimalFormat;

public class CompareListings extends Mode {

	//  Input parameters
	public static final String KEY_AUTO_1 = "auto1";
	public static final String KEY_AUTO_2 = "auto2";	
		
	/**
	 * Both slots are replaced on each show() that has arguments. The button listeners and the
	 * detail handlers read them when they run, not when they are created.
	 */
	private AutoListing[] mAuto = new AutoListing[2];
	
	private Button[] mBtn = new Button[2];

	/**
	 * Each attribute has one view per column, bound in load(): index 0 uses the car1_* ids and
	 * index 1 the car2_* ids.
	 */
	private TextView[] mMake = new TextView[2];
	private TextView[] mModel = new TextView[2];
	private TextView[] mYear = new TextView[2];
	private TextView[] mPrice = new TextView[2];
	private TextView[] mMileage = new TextView[2];
	private TextView[] mType = new TextView[2];
	private TextView[] mBody = new TextView[2];
	private TextView[] mDoors = new TextView[2];
	private TextView[] mTrim = new TextView[2];
	private TextView[] mExt = new TextView[2];
	private TextView[] mInt = new TextView[2];
	private TextView[] mEngine = new TextView[2];
	private TextView[] mCylinders = new TextView[2];
	private TextView[] mTrans = new TextView[2];
	private TextView[] mSeats = new TextView[2];

	public CompareListings(Host host, String tag) {
		this(host, tag, R.layout.compare);
	}

    public CompareListings(Host host, String tag, int contentView) {
        super(host, tag, contentView);
    }	
    
    /**
     * With null arguments only the base show() runs, and the columns keep their old text. A key
     * missing from the bundle reads as id 0.
     */
    @Override
    public void show(Bundle args) {
    	super.show(args);
    	    	
    	if (args != null) {
    		// Blanking first removes the detail text of the previous pair. populateView() does not
    		// touch that text, and it stays empty until this pair's replies arrive.
    		clearDetails();

    		Processor data = getHost().getProcessor();
	    	mAuto[0] = data.findAutoListing(args.getInt(KEY_AUTO_1));
	    	mAuto[1] = data.findAutoListing(args.getInt(KEY_AUTO_2));
	    	
	    	populateView(0);    	
	    	populateView(1);
	    	
			// Details arrive later through the handler, and only success fills them. Each
			// handler carries its own index, so the two replies may arrive in either order.
			data.requestListingDetail(mAuto[0].id, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == DataQueue.RESULT_SUCCESS)
						updateDetails(0);
				}	
			});
			
			data.requestListingDetail(mAuto[1].id, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == DataQueue.RESULT_SUCCESS)
						updateDetails(1);
				}	
			});		    	
    	}
    }
  
    
	// Fill the view with the listing data.
	private void populateView(int c) {
		// Fills make, model, year, price, mileage, type and exterior colour straight from the
		// listing. The other eight fields stay blank from clearDetails() until updateDetails()
		// runs.
		mMake[c].setText(mAuto[c].make);
		mModel[c].setText(mAuto[c].model);
		mYear[c].setText(mAuto[c].modelYear);
		// Formatting example: a price of 15250 shows as "$15,250" and 1234567 as "$1,234,567". Any
		// fraction is rounded to a whole number.
		mPrice[c].setText(new DecimalFormat(PRICE_FORMAT).format(mAuto[c].price));
		mMileage[c].setText(Long.toString(mAuto[c].mileage));
		mType[c].setText(mAuto[c].vehicleTypeCode);
		mExt[c].setText(mAuto[c].extColor);
	}

	private void clearDetails() {
		for (int i = 0; i < mAuto.length; i++) {
			mMake[i].setText("");
			mModel[i].setText("");
			mYear[i].setText("");
			mPrice[i].setText("");
			mMileage[i].setText("");
			mType[i].setText("");
			mBody[i].setText("");
			mDoors[i].setText("");
			mTrim[i].setText("");
			mExt[i].setText("");
			mInt[i].setText("");
			mEngine[i].setText("");
			mCylinders[i].setText("");
			mTrans[i].setText("");
			mSeats[i].setText("");
		}
	}
	
	// Fill the detail fields from the listing's feature key ids.
	private void updateDetails(int c) {
		// Each feature's keyId chooses the field it fills. Ids not in the switch are ignored. If
		// an id occurs twice, the later feature's value is the one left showing.
		for (AutoListing.Feature f : mAuto[c].features) {
			
			switch (f.keyId) {

			case 7:
				mInt[c].setText(f.value);
				break;
				
			case 3:
				mBody[c].setText(f.value);
				break;
				
			case 4:
				mDoors[c].setText(f.value);
				break;
				
			case 5:
				mTrim[c].setText(f.value);
				break;
			
			case 9:
				mEngine[c].setText(f.value);				
				break;

			case 12:
				mTrans[c].setText(f.value);				
				break;		

			case 27:
				mSeats[c].setText(f.value);				
				break;	

			case 29:
				mCylinders[c].setText(f.value);				
				break;				
			}		
		}			
	}		
	
	/**
	 * Binds every view that show(), populateView(), clearDetails() and updateDetails() write to,
	 * so those calls need this to have run first. The button listeners read mAuto only when
	 * tapped, so each opens the listing showing at that moment.
	 */
	@Override
	public void load() {
		View v = getView();
		mBtn[0] = (Button) v.findViewById(R.id.btn_car1);
		mBtn[0].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle args = new Bundle();
				args.putInt("id", mAuto[0].id);				
				getHost().setCurrentMode("listing_detail", args);	    				
			}
		});		

		mBtn[1] = (Button) v.findViewById(R.id.btn_car2);
		mBtn[1].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	    			
				Bundle args = new Bundle();
				args.putInt("id", mAuto[1].id);				
				getHost().setCurrentMode("listing_detail", args);	    				
			}
		});	

		mMake[0] = (TextView) v.findViewById(R.id.car1_make);
		mMake[1] = (TextView) v.findViewById(R.id.car2_make);
		mModel[0] = (TextView) v.findViewById(R.id.car1_model);
		mModel[1] = (TextView) v.findViewById(R.id.car2_model);		
		mYear[0] = (TextView) v.findViewById(R.id.car1_year);
		mYear[1] = (TextView) v.findViewById(R.id.car2_year);
		mPrice[0] = (TextView) v.findViewById(R.id.car1_price);
		mPrice[1] = (TextView) v.findViewById(R.id.car2_price);		
		mMileage[0] = (TextView) v.findViewById(R.id.car1_mileage);
		mMileage[1] = (TextView) v.findViewById(R.id.car2_mileage);
		mType[0] = (TextView) v.findViewById(R.id.car1_type);
		mType[1] = (TextView) v.findViewById(R.id.car2_type);		
		mBody[0] = (TextView) v.findViewById(R.id.car1_body);
		mBody[1] = (TextView) v.findViewById(R.id.car2_body);
		mDoors[0] = (TextView) v.findViewById(R.id.car1_doors);
		mDoors[1] = (TextView) v.findViewById(R.id.car2_doors);
		mTrim[0] = (TextView) v.findViewById(R.id.car1_trim);
		mTrim[1] = (TextView) v.findViewById(R.id.car2_trim);
		mExt[0] = (TextView) v.findViewById(R.id.car1_exterior);
		mExt[1] = (TextView) v.findViewById(R.id.car2_exterior);
		mInt[0] = (TextView) v.findViewById(R.id.car1_interior);
		mInt[1] = (TextView) v.findViewById(R.id.car2_interior);
		mEngine[0] = (TextView) v.findViewById(R.id.car1_engine);
		mEngine[1] = (TextView) v.findViewById(R.id.car2_engine);
		mCylinders[0] = (TextView) v.findViewById(R.id.car1_cylinders);
		mCylinders[1] = (TextView) v.findViewById(R.id.car2_cylinders);
		mTrans[0] = (TextView) v.findViewById(R.id.car1_trans);
		mTrans[1] = (TextView) v.findViewById(R.id.car2_trans);
		mSeats[0] = (TextView) v.findViewById(R.id.car1_seats);
		mSeats[1] = (TextView) v.findViewById(R.id.car2_seats);
	}

	/**
	 * In DecimalFormat, "$" is a literal prefix, "," makes groups of three digits, and the final
	 * "0" forces at least one digit, so zero shows as "$0".
	 */
	private static final String PRICE_FORMAT = "$##,##0";
}
