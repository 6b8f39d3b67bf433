/*
 * Runs an appointment-request form for either service or body-shop work, chosen by appt_type in
 * the show arguments. show sets which fields are visible for that type and prefills them from the
 * stored personal information. A history button swaps the form in the holder for a list of past
 * appointments. A date from the date-time dialog is accepted only if the dealer's department is
 * open then. submitForm checks the required fields for the type, builds an Appointment and passes
 * it to the processor with a Handler that shows a sent or error dialog. mApptType and mDateIsSet
 * are shared by the dialog, the validation and the submission.
 */
package com.velteza.C2GCore;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ScheduleAppt extends Mode {

	private int mDealerId;
	private int mApptType;
	/**
	 * Set only when the date dialog accepts an open time and cleared by resetForm; isValid rejects
	 * the form while it is false.
	 */
	private boolean mDateIsSet = false;
	/**
	 * Records which of the form or the history list is the holder's child.
	 */
	private boolean mIsHistory = false;

	/**
	 * Month/day/year followed by 12-hour time and an AM/PM marker; used both for the date button
	 * text and for the submitted serviceDate.
	 */
	public static final String DATE_FORMAT = "MM/dd/yyyy h:mm a";

	// View that holds all other views
	private ViewGroup mHolder;
	// The form
	private ViewGroup mForm;
	// The history list
	private ListView mHistoryList;

	// Page title
	private TextView mTitle;

	// Input areas
	private EditText mFirst, mLast, mPhone, mEmail, mMake, mModel, mYear, mAddlInfo, mVin;
	private Spinner mServiceSpinner;
	private Button mDateBtn, mResetBtn, mSubmitBtn, mHistoryBtn;

	// Labels
	private TextView mNameLabel, mPhoneLabel, mServiceLabel, mDateLabel, mEmailLabel, mVinLabel;
	private TextView mMakeLabel, mModelLabel, mYearLabel;  
	
	private MyInformation.MyInfo mMyInfo;
	
	// Type constants
	public static final int APPT_TYPE_SERVICE = 1, APPT_TYPE_BODY = 2;
	
	public ScheduleAppt( Host host, String label, int resourceId ){
		super( host, label, resourceId );
	}
	
	public ScheduleAppt( Host host, String label, Drawable background ){
		this( host, label, R.layout.schedule_service );
		getView().setBackgroundDrawable( background );
	}
	
	@Override
	public void show( Bundle args ){
		super.show( args );
		
		// args must not be null. getInt returns 0 for a missing key, which matches neither type,
		// so the switch then leaves every visibility as it was.
		mDealerId = args.getInt("dealer_id");
		mApptType = args.getInt("appt_type");
		// A history list left open when the mode was last hidden gives way to the form.
		if( mIsHistory ) toggleHistory();
		
        switch (mApptType) {
        case APPT_TYPE_SERVICE:
			mTitle.setText( R.string.schedule_service );
			mVin.setVisibility(View.GONE);
			mVinLabel.setVisibility(View.GONE);
			mHistoryBtn.setVisibility( View.VISIBLE );
			mServiceSpinner.setVisibility(View.VISIBLE);
			mServiceLabel.setVisibility(View.VISIBLE);
        	break;
        case APPT_TYPE_BODY:
        	mTitle.setText( R.string.schedule_body_shop );
			mVin.setVisibility(View.VISIBLE);
			mVinLabel.setVisibility(View.VISIBLE);
			mHistoryBtn.setVisibility( View.INVISIBLE );
			mServiceSpinner.setVisibility(View.GONE);
			mServiceLabel.setVisibility(View.GONE);
			break;
        }
		
		// Every show overwrites the fields with stored values, dropping earlier edits; the
		// additional-info field is not refilled.
		mMyInfo = MyInformation.MyInfo.retrieveMyInformation(getContext());
		mFirst.setText(mMyInfo.firstName);
		mLast.setText(mMyInfo.lastName);
		mPhone.setText(mMyInfo.phone);
		mEmail.setText(mMyInfo.email);
		mMake.setText(mMyInfo.make);
		mModel.setText(mMyInfo.model);
		mYear.setText(mMyInfo.year);
		mVin.setText(mMyInfo.vin);		
	}
	
	@Override
	public void load(){
		View v = getView();
		mHolder = ( ViewGroup )v.findViewById( R.id.holder );
		mForm = ( ViewGroup )mHolder.findViewById( R.id.appt_form );
		mHistoryList = ( ListView )mHolder.findViewById( R.id.list_history );

		mTitle = ( TextView )v.findViewById( R.id.appt_title );
		mNameLabel = ( TextView )mForm.findViewById( R.id.appt_name_label );
		mPhoneLabel = ( TextView )mForm.findViewById( R.id.appt_phone_label );
		mServiceLabel = ( TextView )mForm.findViewById(R.id.appt_service_label);
		mDateLabel = ( TextView )mForm.findViewById( R.id.appt_date_label );
		mEmailLabel = ( TextView )mForm.findViewById( R.id.appt_email_label );

		mMakeLabel = ( TextView )mForm.findViewById( R.id.appt_make_label );
		mModelLabel = ( TextView )mForm.findViewById( R.id.appt_model_label );
		mYearLabel = ( TextView )mForm.findViewById( R.id.appt_year_label );
		mVinLabel = ( TextView )mForm.findViewById( R.id.appt_vin_label );
		
		mFirst = ( EditText )mForm.findViewById( R.id.appt_first );
		mLast = ( EditText )mForm.findViewById( R.id.appt_last );
		mPhone = ( EditText )mForm.findViewById( R.id.appt_phone );
		mEmail = ( EditText )mForm.findViewById( R.id.appt_email );
		mMake = ( EditText )mForm.findViewById( R.id.appt_make );
		mModel = ( EditText )mForm.findViewById( R.id.appt_model );
		mYear = ( EditText )mForm.findViewById( R.id.appt_year );
		mAddlInfo = ( EditText )mForm.findViewById( R.id.appt_addl );
		mVin = ( EditText )mForm.findViewById( R.id.appt_vin );

		mServiceSpinner = ( Spinner )mForm.findViewById( R.id.service_spinner );
		// Spinner entries come from the service_type array resource.
		ArrayAdapter<?> serviceAdapter = ArrayAdapter.createFromResource( 
			getContext(), R.array.service_type, android.R.layout.simple_spinner_item );
		serviceAdapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
		mServiceSpinner.setAdapter( serviceAdapter );
		
		mDateBtn = ( Button )mForm.findViewById( R.id.date_btn );
		mDateBtn.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick( View v ){
				showDateTimeDialog();
			}
		});

		mResetBtn = ( Button )mForm.findViewById( R.id.btn_reset );
		mResetBtn.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick( View v ){
				resetForm();
			}
		});
		
		mSubmitBtn = ( Button )mForm.findViewById( R.id.btn_send );
		mSubmitBtn.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick( View v ){
				submitForm();
			}
		});

		mHistoryBtn = ( Button )v.findViewById( R.id.history );
		mHistoryBtn.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick( View v ){
				toggleHistory();
			}
		});
		
		v.findViewById( R.id.header ).setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick( View v ){
				getHost().setCurrentMode( "contact", null );
			}
	    });
		
		mFirst.setNextFocusDownId( R.id.appt_last );
	}
	
	/**
	 * Each call fetches the history afresh when opening. removeAllViews runs first because a view
	 * can have only one parent at a time.
	 */
	private void toggleHistory(){
		mIsHistory = !mIsHistory;
		
		mHolder.removeAllViews();
		
		if( mIsHistory ){
			ArrayList<Appointment> history = getHost().getProcessor().getAppointmentHistory();
			mHistoryList.setAdapter( new AppointmentAdapter( getContext(), history ) );
			mHistoryList.setVisibility( View.VISIBLE );
			mHolder.addView( mHistoryList );
			mHistoryBtn.setText( getContext().getString( R.string.schedule_service ) );
			mTitle.setText( getContext().getString( R.string.history ) );
		}else{
			mHolder.addView( mForm );
			mHistoryBtn.setText( getContext().getString( R.string.history ) );
			mTitle.setText( getContext().getString( R.string.schedule_service ) );
		}
	}
	
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ){
		boolean handled = false;
		
    	if( keyCode == KeyEvent.KEYCODE_BACK ){
			// Back always leads to the service mode, for either appointment type and even while
			// the history list is showing.
			getHost().setCurrentMode( "service", null );

			handled = true;
    	}

    	return handled;		
	}
	
	public void resetForm() {
		// Re-enables the send button that submitForm disables after sending.
		mSubmitBtn.setEnabled(true);
		clearErrors();
		mFirst.setText( "" );
		mLast.setText( "" );
		mPhone.setText( "" );
		mEmail.setText( "" );
		mServiceSpinner.setSelection(-1);
		mDateBtn.setText( getContext().getString( R.string.set_date ) );
		mDateIsSet = false;
		mMake.setText("");
		mModel.setText("");
		mYear.setText("");
		mAddlInfo.setText("");
		mVin.setText( "" );
	}
	
	private boolean isEmpty( EditText field ){
		return getText( field ).length() < 1;
	}
	
	private boolean isEmpty( Spinner spinner ){
		// A position of -1 counts as no choice; resetForm requests that position.
		return spinner.getSelectedItemPosition() == -1;
	}
	
	private String getText( EditText field ){
		return field.getText().toString();
	}
	
	private void clearErrors(){
		mNameLabel.setTextColor( Color.BLACK );
		mPhoneLabel.setTextColor( Color.BLACK );
		mServiceLabel.setTextColor( Color.BLACK );
		mDateLabel.setTextColor( Color.BLACK );
		mEmailLabel.setTextColor(Color.BLACK );
		mMakeLabel.setTextColor( Color.BLACK );
		mModelLabel.setTextColor( Color.BLACK );
		mYearLabel.setTextColor( Color.BLACK );
	}

	/**
	 * Every check runs instead of stopping at the first failure, so all missing labels turn red.
	 * Focus ends on the last failing field in check order; for example, with both phone and first
	 * name empty, focus lands on first name. Service type is required only for service, and make,
	 * model, year and email only for body shop. VIN and additional info are never required.
	 */
	private boolean isValid() {
		boolean isValid = true;
		
		if( !mDateIsSet ){
			mDateLabel.setTextColor( Color.RED );
			mDateBtn.requestFocus();
			isValid = false;
		}
		
		if( mApptType == APPT_TYPE_SERVICE ){
			if( isEmpty( mServiceSpinner ) ){
				mServiceLabel.setTextColor( Color.RED );
				mServiceSpinner.requestFocus();
				isValid = false;
			}
		}
		
		if( isEmpty( mPhone ) ){
			mPhoneLabel.setTextColor( Color.RED );
			mPhone.requestFocus();
			isValid = false;
		}
		
		if( isEmpty( mLast ) ){
			mNameLabel.setTextColor( Color.RED );
			mLast.requestFocus();
			isValid = false;
		}
		
		if( isEmpty( mFirst ) ){
			mNameLabel.setTextColor( Color.RED );
			mFirst.requestFocus();
			isValid = false;
		}
		
		if( mApptType == APPT_TYPE_BODY ){
			if( isEmpty( mYear ) ){
				mYearLabel.setTextColor( Color.RED );
				mYear.requestFocus();
				isValid = false;
			}
		}
		
		if( mApptType == APPT_TYPE_BODY ){
			if( isEmpty( mModel ) ){
				mModelLabel.setTextColor( Color.RED );
				mModel.requestFocus();
				isValid = false;
			}
		}
		
		if( mApptType == APPT_TYPE_BODY ){
			if( isEmpty( mMake ) ){
				mMakeLabel.setTextColor( Color.RED );
				mMake.requestFocus();
				isValid = false;
			}
		}
		
		if( mApptType == APPT_TYPE_BODY ){
			if( isEmpty( mEmail ) ){
				mEmailLabel.setTextColor( Color.RED );
				mEmail.requestFocus();
				isValid = false;
			}
		}
		
		return isValid;
	}

	private void submitForm() {
		
		// Clears the red labels first, so fields fixed since the last attempt turn black again.
		clearErrors();
		
		if( isValid() ){
			DealerInfo.Dealer d = getHost().getProcessor().getDealer( mDealerId );
			Appointment appt = new Appointment();

			// First and last name are joined with a single space.
			appt.name = getText( mFirst ) + " " + getText( mLast );
			appt.phone = getText( mPhone );
			appt.fromEmail = getText( mEmail );
			switch (mApptType) {
			case APPT_TYPE_SERVICE:
				appt.serviceType = ( String )mServiceSpinner.getSelectedItem();
				// The recipient depends on the type: the dealer's emailApp for service, emailBody
				// for body shop.
				appt.toEmail = d.info.emailApp;
				break;
			case APPT_TYPE_BODY:
				appt.serviceType = "Body Shop";
				appt.toEmail = d.info.emailBody;
			}
			
			// The button text is already in DATE_FORMAT here, because the dialog is the only code
			// besides resetForm that sets it, and isValid required mDateIsSet.
			appt.serviceDate = ( String )mDateBtn.getText();
			appt.make = getText(mMake);
			appt.model = getText(mModel);
			appt.year = getText(mYear);
			appt.additionalInfo = getText( mAddlInfo );
			appt.vin = getText( mVin );
			
			// A Handler created with no arguments is bound to the current thread's Looper; here
			// that is the UI thread running the click listener.
			getHost().getProcessor().scheduleAppointment(getContext(), d.info, appt, new Handler(){
				@Override
				public void handleMessage( Message msg ){
					// Success shows the message-sent dialog, any other result the message-error dialog.
					if( msg.what == DataQueue.RESULT_SUCCESS ){
						showDialog( MainActivity.MESSAGE_SENT_DIALOG_ID );
					}else{
						showDialog( MainActivity.MESSAGE_ERROR_DIALOG_ID );
					}
				}
			});
			
			//disable send button to prevent double-send
			mSubmitBtn.setEnabled(false);
		}
		
	}

	private void showDateTimeDialog(){
		final Dialog dateTimeDialog = new Dialog(getContext());
		
		RelativeLayout dateTimeDialogView = (RelativeLayout)getContext().getLayoutInflater().inflate( R.layout.date_time_dialog, null, false);
		
		final DateTimePicker dateTimePicker = (DateTimePicker)dateTimeDialogView.findViewById(R.id.DateTimePicker);	
		String timeS = Settings.System.getString(getContext().getContentResolver(), Settings.System.TIME_12_24);
		// A null setting counts as 12-hour, like "12"; any other value gives a 24-hour picker.
		boolean is24h = timeS != null && ! timeS.equals( "12" );

		Button setDateTime = (Button)dateTimeDialogView.findViewById(R.id.SetDateTime);
		setDateTime.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View v) {
				SimpleDateFormat sdf = new SimpleDateFormat( DATE_FORMAT );
		          
		        String currentDateTimeString = sdf.format( new Date( dateTimePicker.getDateTimeMillis() ) );

		        //get day of week and check if dealership is open
		    	int dept = 0;
		    	// dept stays 0 for any type other than the two constants.
		    	switch( mApptType ){
		    		case APPT_TYPE_SERVICE:
		    			dept = DealerInfo.Hours.SERVICE;
		    			break;
		    		case APPT_TYPE_BODY:
		    			dept = DealerInfo.Hours.BODY;
		    			break;		    			
		    	}
		    	
		    	DealerInfo info = getHost().getProcessor().getDealer( mDealerId ).info;
		        // A closed time keeps the picker open and shows the closed dialog, so the user can
		        // choose again.
		        if( info.isOpen(dept, new Date( dateTimePicker.getDateTimeMillis() ) ) ) {
		        	mDateBtn.setText(currentDateTimeString);
		        	mDateIsSet = true;
		        	dateTimeDialog.dismiss();
		        } else {
		        	showDialog( MainActivity.CLOSED_DIALOG_ID );
		        } 
			}
		});

		Button cancelDialog = (Button)dateTimeDialogView.findViewById(R.id.CancelDialog);
		cancelDialog.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View v) {
				// Cancelling leaves the date button text and mDateIsSet unchanged.
				dateTimeDialog.cancel();
			}
		});	

		Button resetDateTime = (Button)dateTimeDialogView.findViewById(R.id.ResetDateTime);
		resetDateTime.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				dateTimePicker.reset();
			}
		});
		
		dateTimePicker.setIs24HourView(is24h);
		
		dateTimeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dateTimeDialog.setContentView(dateTimeDialogView);

		dateTimeDialog.show();
	}

	/**
	 * Holds one request's values as filled by submitForm. serviceType is the spinner text for
	 * service, or the fixed "Body Shop".
	 */
	static class Appointment {
		public String serviceType;
		public String serviceDate;
		public String name;
		public String phone;
		public String make;
		public String model;
		public String year;
		public String fromEmail;
		public String toEmail;
		public String additionalInfo;
		public String vin;
	}
}
