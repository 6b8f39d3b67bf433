/*
 * One form serves four roles, chosen from the arguments in show(). The role sets the title, the
 * address label, whether the header shows, where send() delivers and which report reportActivity()
 * files. load() must bind the views first, because show(), setRole() and resetForm() write to
 * them. show() empties the form, then refills the name, the phone and, except when sharing, the
 * sender address from the saved contact information. send() checks every field, builds the message
 * for the role, hands it to the processor and shows a dialog for the outcome.
 */
package com.velteza.C2GCore;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/***************************************************************
* This is the generic contact form that is displayed for the
* contact/share/service modes.
***************************************************************/
public class ContactForm extends Mode {
	
	// Roles
	public static final int SERVICE_FEEDBACK  = 0;
	public static final int SHARE_LISTING     = 1;
	public static final int EMAIL_DEALER      = 2;
	public static final int EMAIL_DEALER_LISTING	= 3;
	
	//  Input parameters
	public static final String KEY_ID = "id";
	/**
	 * Without this key, show() uses EMAIL_DEALER and ignores KEY_ID and KEY_AUTO_LISTING. A value
	 * outside the four roles leaves the title and labels unchanged, and send() then returns
	 * without sending.
	 */
	public static final String KEY_ROLE = "role";	
	public static final String KEY_AUTO_LISTING = "auto_listing";
	
	private View mHeader;
	private ViewGroup mLayout;
	
	private TextView mFormTitle;	
	private TextView mNameLabel;
	private TextView mPhoneLabel;
	private TextView mAddressLabel;
	private TextView mSubjectLabel;
	private TextView mMessageLabel;
	private EditText mName;
	private EditText mPhone;
	private EditText mAddress;
	private EditText mSubject;
	private EditText mMessage;	
	private Button mResetBtn;
	private Button mSendBtn;

	private MyInformation.MyInfo mMyInfo;
	
	private int mRole;	
	/**
	 * Used only by SHARE_LISTING, where it becomes the <listing> element of the message.
	 */
	private int mListingId;
	private int mDealerId;
	/**
	 * Handed on in EmailData on the direct send path. It is null when the arguments hold no parcel
	 * under KEY_AUTO_LISTING.
	 */
	private AutoListing mAutoListing;

	
	//-------------------------------------------------------------	
	// Public methods
	//-------------------------------------------------------------
	public ContactForm(Host host, String tag, Drawable background) {
		super(host, tag, R.layout.contact_form);
		getView().setBackgroundDrawable(background);
	}

	public ContactForm(Host host, String tag, int contentView) {
		super(host, tag, contentView);
	}

	/**
	 * The role is set before resetForm(), and the saved contact data is written after it, because
	 * resetForm() empties every field. super.show(args) runs last, once the form is filled.
	 */
	@Override
	public void show(Bundle args) {               
		// The dealer id is 0 when the args are null or lack "dealer_id". With 0, a tap on the header
		// opens "contact" mode instead of dialing.
		mDealerId = args != null ? args.getInt("dealer_id") : 0;
		if (args != null && args.containsKey(KEY_ROLE)) {
			mListingId = args.getInt(KEY_ID);
			mAutoListing = args.getParcelable(KEY_AUTO_LISTING);
			setRole(args.getInt(KEY_ROLE));
		} else {
			setRole(EMAIL_DEALER);
		}
		
		resetForm();
		
		// Retrieve contact info, if it exists.
		mMyInfo = MyInformation.MyInfo.retrieveMyInformation(getContext());
		
		// The name is filled only when a first name is saved. It is the first and last name joined
		// by a space: first A and last B gives "A B".
		if (!TextUtils.isEmpty(mMyInfo.firstName))
			mName.setText(mMyInfo.firstName + " " + mMyInfo.lastName);
		
		mPhone.setText(mMyInfo.phone);
		// When sharing, the address field holds the recipient, so the user's own email is not put
		// there.
		if (SHARE_LISTING != mRole) {
			mAddress.setText(mMyInfo.email);
		}
		
		super.show(args);
	}
	
	/**
	 * Needs the views bound in load(). SHARE_LISTING and EMAIL_DEALER_LISTING drop the layout
	 * background and hide the header. SHARE_LISTING labels the address field as the recipient; the
	 * other roles label it as the sender.
	 */
	private void setRole(int role) {
		// TODO: add share through different channels, perhaps share the url
		mRole = role;
		switch (mRole) {
			case SERVICE_FEEDBACK:
				mFormTitle.setText(getContext().getString(R.string.service_feedback));
				mAddressLabel.setText(getContext().getString(R.string.from_label));
			break;
			case SHARE_LISTING:
	    		// Reconfigure layout to look like a popup menu
	    		mLayout.setBackgroundDrawable(null);    		
	    		mHeader.setVisibility(View.GONE);			
	    		mFormTitle.setText(getContext().getString(R.string.share_listing));
				mAddressLabel.setText(getContext().getString(R.string.to_label));
			break;
			case EMAIL_DEALER:
				mFormTitle.setText(getContext().getString(R.string.send_email));
				mAddressLabel.setText(getContext().getString(R.string.from_label));
			break;
			case EMAIL_DEALER_LISTING:
	    		// Reconfigure layout to look like a popup menu
	    		mLayout.setBackgroundDrawable(null);    		
	    		mHeader.setVisibility(View.GONE);
				mFormTitle.setText(getContext().getString(R.string.send_email));
				mAddressLabel.setText(getContext().getString(R.string.from_label));
			break;
		}		
	}
	
	//---------------------------
	// Mode methods
	//---------------------------
	@Override
	public void load() {
		// View
		View v = getView();
		
		mLayout = (ViewGroup)v.findViewById(R.id.contact_form);
		mFormTitle = (TextView)v.findViewById(R.id.form_title);
		mNameLabel = (TextView)v.findViewById(R.id.form_name_label);
		mPhoneLabel = (TextView)v.findViewById(R.id.form_phone_label);
		mAddressLabel = (TextView)v.findViewById(R.id.form_address_label);
		mSubjectLabel = (TextView)v.findViewById(R.id.form_subject_label);
		mMessageLabel = (TextView)v.findViewById(R.id.form_message_label);		
		mName = (EditText)v.findViewById(R.id.form_name);
		mPhone = (EditText)v.findViewById(R.id.form_phone);
		mAddress = (EditText)v.findViewById(R.id.form_address);
		mSubject = (EditText)v.findViewById(R.id.form_subject);
		mMessage = (EditText)v.findViewById(R.id.form_message);		
					
		mResetBtn = (Button)v.findViewById(R.id.btn_reset);
		mResetBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				resetForm();			
			}
		});
		
		mSendBtn = (Button)v.findViewById(R.id.btn_send);
		mSendBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				send();				
			}
		});		
		
		mHeader = v.findViewById(R.id.header);
		mHeader.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// ACTION_DIAL only opens the dialer with the dealer's number filled in; the user
				// still places the call.
				if (mDealerId > 0) {
					Processor data = Processor.getInstance(getContext().getApplication());
					String number = "tel:" + data.getDealer(mDealerId).info.phone;
					getContext().startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(number)));
				} else {
					getHost().setCurrentMode("contact", null);
				}
			}
		});		
	}

	/**
	 * Back goes to "service" for feedback and to "contact" for EMAIL_DEALER, and returns true to
	 * mark the key as handled. Every other key, and Back in any other role, returns false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			switch (mRole) {
				case SERVICE_FEEDBACK:
					getHost().setCurrentMode("service", null);
				return true;
	
				case SHARE_LISTING:
				case EMAIL_DEALER_LISTING:
					// Do nothing for now, so you can't go back when this is showing as a popup
				return false;
	
				case EMAIL_DEALER:
					getHost().setCurrentMode("contact", null);
				return true;		
			}
		}
		return false;
	}
		
	//---------------------------
	// ContactForm methods
	//---------------------------
	public void resetForm() {
		// Also turns all labels black again and re-enables the send button, which the handler path
		// of send() disables.
		clearErrors();		
		mSendBtn.setEnabled(true);		
		mName.setText("");
		mPhone.setText("");
		mAddress.setText("");
		mSubject.setText("");
		mMessage.setText("");
	}
	
	/**
	 * A length below one means empty, so a field holding only spaces counts as filled.
	 */
	private boolean isEmpty(EditText field) {
		return (field.getText().toString().length() < 1);
	}
	
	private String getText(EditText field) {
		return field.getText().toString();
	}

	private void clearErrors() {
		mNameLabel.setTextColor(Color.BLACK);
		mPhoneLabel.setTextColor(Color.BLACK);
		mAddressLabel.setTextColor(Color.BLACK);
		mSubjectLabel.setTextColor(Color.BLACK);
		mMessageLabel.setTextColor(Color.BLACK);		
	}
	
	/**
	 * All five fields are required in every role. The checks run from message back to name so that
	 * the last requestFocus() wins: with phone and message both empty, both labels turn red and
	 * focus ends on the phone field.
	 */
	private boolean isValid() {
		boolean valid = true;
			
		if (isEmpty(mMessage)) {
			mMessageLabel.setTextColor(Color.RED);
			mMessage.requestFocus();
			valid = false;
		}
		
		if (isEmpty(mSubject)) {
			mSubjectLabel.setTextColor(Color.RED);
			mSubject.requestFocus();
			valid = false;
		}

		if (isEmpty(mAddress)) {
			mAddressLabel.setTextColor(Color.RED);
			mAddress.requestFocus();
			valid = false;
		}
		
		if (isEmpty(mPhone)) {
			mPhoneLabel.setTextColor(Color.RED);
			mPhone.requestFocus();
			valid = false;
		}

		if (isEmpty(mName)) {
			mNameLabel.setTextColor(Color.RED);
			mName.requestFocus();
			valid = false;
		}

		return valid;		
	}

	/**
	 * Hides the keyboard and clears the red labels before validating, so the only marks left are
	 * those from this attempt. A failed check returns before anything is sent.
	 */
	public void send() {
		
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mMessage .getWindowToken(), 0);
		
		Processor data = getHost().getProcessor();    	    		
		DealerInfo dealer = data.getDealer(mDealerId).info;
		
		clearErrors();		

		// Stays -1 for SHARE_LISTING, which therefore always takes the handler path below.
		int emailType = -1;  // older remove		
		String toAddress = new String();
		String fromAddress = new String();
		String message = new String();
		
		// Display errors to the user, abort if necessary.
		if (!isValid()) return;			    		
		
		// Send the message
		switch (mRole) {		
		
			case SERVICE_FEEDBACK:
				emailType = DealerInfo.EmailData.TYPE_FEEDBACK;  // older remove
				toAddress = dealer.emailFeed;
				fromAddress = getText(mAddress);
				message = getText(mMessage);
			break;
				
			case SHARE_LISTING:
				toAddress = getText(mAddress);
				fromAddress = "android@mailer.example"; // This has to be known to the server for validation.
				
				// The typed text and the listing id are wrapped in share_listing tags. For
				// example, text Hi and id 42 give
				// <share_listing><message>Hi</message><listing>42</listing></share_listing>, with
				// the text inserted as typed.
				message =
					"<share_listing>" +
						"<message>" + getText(mMessage) + "</message>" +
						"<listing>" + mListingId + "</listing>" +
					"</share_listing>"; 
			break;
				
			case EMAIL_DEALER:
				emailType = DealerInfo.EmailData.TYPE_CONTACT;  // older remove
				toAddress = dealer.email;
				fromAddress = getText(mAddress);
				message = getText(mMessage);
			break;
			
			// Same email type as EMAIL_DEALER, but addressed to the dealer's emailAlt instead of
			// email.
			case EMAIL_DEALER_LISTING:
				emailType = DealerInfo.EmailData.TYPE_CONTACT;  // older remove
				toAddress = dealer.emailAlt;
				fromAddress = getText(mAddress);
				message = getText(mMessage);
			break;				
												
			default:
			return;		
		}
				
		DealerInfo.EmailData emailData = new DealerInfo.EmailData(); 
		emailData.emailType = emailType;
		emailData.toEmail = toAddress;
		emailData.fromEmail = fromAddress;
		emailData.subject = getText(mSubject);
		emailData.message = message;
		emailData.name = getText(mName);
		emailData.phone = getText(mPhone);
		emailData.autoListing = mAutoListing;
		
		// TODO: Move this logic into the Data layer.
		if (emailType > 0) {
			data.sendEmail(getContext(), emailData, mDealerId);
			showDialog(MainActivity.MESSAGE_SENT_DIALOG_ID);
			reportActivity();
					
		} else {
			data.sendEmail(fromAddress, toAddress, getText(mSubject), message, getText(mName), new Handler() {
				public void handleMessage(Message msg) {
					if (msg.what == DataQueue.RESULT_SUCCESS) {
						showDialog(MainActivity.MESSAGE_SENT_DIALOG_ID);
						
						reportActivity();
						
					} else {
						showDialog(MainActivity.MESSAGE_ERROR_DIALOG_ID);					
					}
				}
			});
			mSendBtn.setEnabled(false);
		}
	}

	/**
	 * Files one report for the current role, with the form fields URL-encoded as query parameters;
	 * for example, subject "a b" becomes subject=a%20b. Dealer addresses come from the record for
	 * mDealerId. SHARE_LISTING reports the typed address as email_to and sends no email_from.
	 */
	private void reportActivity() {
    	Processor data = getHost().getProcessor();
    	
    	String name = Uri.encode(getText(mName));
    	String phone = Uri.encode(getText(mPhone));
    	String subject = Uri.encode(getText(mSubject));
    	String message = Uri.encode(getText(mMessage));
    	String address = Uri.encode(getText(mAddress));
    	
		// TODO: Remove this and brokert the email through c2g
		switch (mRole) {
		case SERVICE_FEEDBACK:
			data.reportActivity(MainActivity.REPORT_SERVICE_FEEDBACK,
				"name=" + name + 
				"&phone=" + phone  + 
				"&email_to=" + data.getDealer(mDealerId).info.emailFeed + 
				"&email_from=" + address + 
				"&subject=" + subject +
				"&message=" + message);
		break;

		case SHARE_LISTING:												
			data.reportActivity(MainActivity.REPORT_SHARE_LISTING,
				"name=" + name + 
				"&phone=" + phone  + 
				"&email_to=" + address + 
				"&subject=" + subject + 
				"&message=" + message);
		break;

		case EMAIL_DEALER:
			data.reportActivity(MainActivity.REPORT_EMAIL_DEALER,
				"name=" + name + 
				"&phone=" + phone  + 
				"&email_to=" + data.getDealer(mDealerId).info.email + 
				"&email_from=" + address + 
				"&subject=" + subject +
				"&message=" + message);							
		break;
		
		// Uses the same report code as EMAIL_DEALER; only email_to, taken from emailAlt, tells the
		// two apart.
		case EMAIL_DEALER_LISTING:
			data.reportActivity(MainActivity.REPORT_EMAIL_DEALER,
				"name=" + name + 
				"&phone=" + phone  + 
				"&email_to=" + data.getDealer(mDealerId).info.emailAlt + 
				"&email_from=" + address + 
				"&subject=" + subject +
				"&message=" + message);							
		break;		
		}
	}
	
}
