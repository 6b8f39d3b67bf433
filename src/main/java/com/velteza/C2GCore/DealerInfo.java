package com.velteza.C2GCore;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

/**
 * DealerInfo contains the information about a dealer
 */

public class DealerInfo {
	//Old DealerInformation Keys
	public static final String KEY_ROOT = "c2did";
	public static final String KEY_DEALER = "vcddi";
	public static final String KEY_EMAIL = "de";
	public static final String KEY_EMAIL_BODY = "deb";
	public static final String KEY_EMAIL_CUC = "dec";
	public static final String KEY_EMAIL_ALT = "dea";
	public static final String KEY_EMAIL_APP = "deapp";	
	public static final String KEY_EMAIL_FEED = "def";
	public static final String KEY_ZIP = "dz";
	public static final String KEY_PHONE = "dph";
	
	
	public static final String KEY_STATE = "ds";
	public static final String KEY_CITY = "dc";
	public static final String KEY_ADD = "da";
	public static final String KEY_NAME = "dn";
	//Vendor Information
	public static final String KEY_VENDOR_TAG = "vcdv";
	public static final String KEY_VENDOR_NAME = "vn";
	public static final String KEY_VENDOR_CONTACT = "vcon";
	public static final String KEY_VENDOR_PHONE = "vph";
	public static final String KEY_VENDOR_EMAIL = "vem";
	public static final String KEY_VENDOR_ADDRESS = "vadd";
	public static final String KEY_VENDOR_CITY = "vct";
	public static final String KEY_VENDOR_STATE = "vst";
	public static final String KEY_VENDOR_ZIP = "vz";
	public static final String KEY_VENDOR_COUNTRY = "vcou";
	public static final String KEY_VENDOR_URL = "vu";
	public static final String KEY_VENDOR_VENDOR_ID = "vid";
	public static final String KEY_VENDOR_DEALER_ID = "did";
	public static final String KEY_VENDOR_SERVICE = "vsvc";		
	
	
	//Old Hours Key
	public static final String KEY_HOUR_TYPE = "tid";
	public static final String KEY_HOUR_ORDER = "do";
	public static final String KEY_HOUR_DAY = "dow";
	/**
	 * Same string as KEY_STATE.
	 */
	public static final String KEY_HOUR_SHORT = "ds";
	public static final String KEY_HOUR_START = "st";
	public static final String KEY_HOUR_END = "en";
	public static final String KEY_HOUR_EMAIL = "e";
	public static final String KEY_HOUR_TAG = "vcddt";
	public static final String KEY_PARTNER_ID = "pid";
	/**
	 * DealerInfo.Hours contains the hours information for a dealership
	 */
	static class Hours {
		public static final int SALES = 1;
		public static final int SERVICE = 2;
		public static final int PARTS = 3;
		public static final int BODY = 4;
		
		int typeId;
		int order;
		int dayOfWeek;
		String shortDay;
		Date opensAt;
		Date closesAt;
		String email;
		/**
		 * Closed entries carry no opensAt or closesAt; isOpen skips them before reading times.
		 */
		boolean closed = false;
	}
	
	/**
	 * Vendor contains the vendor information for the dealership
	 */
	public static class Vendor
	{
		public int vendorId;
		public int dealerId;
		public String name;
		public String contact;
		public String phone;
		public String email;
		public String address;
		public String city;
		public String state;
		public String zip;
		public String country;
		public String url;
		public String service;
	}	
	
	public int dealerId;
	public int partnerId;
	public String name;
	public String address;
	public String city;
	public String state;
	public String zip;
	public String map;
	public String phone;
	public String email;
	public String emailAlt;
	public String emailBody;
	public String emailCellUrCar;
	public String emailFeed;
	public String emailApp;
	
	public String salesOverrideUrl;
	public String serviceHistoryId;
	
	public Vendor vendor = new Vendor();
	public Vector<Hours> hours = new Vector<Hours>();	
	
	/**
	 * Gets the most specific email for a department
	 * @param department The department type to retrieve the email for
	 * @return The associated department email address if available, or the default email if not
	 */
	public String getDeptEmail(int department) {
		String deptEmail = email;
		if(hours != null && hours.size() >0) {
			for(Hours h : hours) {
				// The first entry of the department with an email decides. The default is used
				// when no entry of this type has one, e.g. only closed days.
				if(h.typeId == department && h.email != null && h.email.length() > 0) {
					deptEmail = h.email;
					break;
				}
			}
		}
		return deptEmail;
	}
	
	/**
	 * Adds a closed day to the hours for the type
	 * @param department The department type of hours
	 */
	public void addClosedDays(int department) {
		Vector<Integer> closedTimes = new Vector<Integer>();
		
		// Day codes 1 to 8, including the weekday block.
		for(int i = 1; i < 9; i++) {
			closedTimes.add(i);
		}		
		
		for(Hours item:hours) {	
			if(item.typeId == department) {
				if(closedTimes.contains(item.dayOfWeek)) 
				{
					closedTimes.remove(closedTimes.indexOf(item.dayOfWeek));
				}
			}
		}
		
		// A weekday-block entry covers Monday to Friday, so none of them are closed.
		if (!closedTimes.contains(8))
		{
			// Weekday hours are given, so Monday to Friday are not closed
			for(int i = 2; i < 7; i++) {
				if(closedTimes.contains(i)) {
					closedTimes.remove(closedTimes.indexOf(i));
				}
			}			
		}
		else
		{
			Boolean allWeekDays = true;
			
			if(!closedTimes.contains(2))
			{	allWeekDays = false;	}
			if(!closedTimes.contains(3))
			{	allWeekDays = false;	}
			if(!closedTimes.contains(4))
			{	allWeekDays = false;	}
			if(!closedTimes.contains(5))
			{	allWeekDays = false;	}
			if(!closedTimes.contains(6))
			{	allWeekDays = false;	}	
			
			// Some weekday has its own hours, so the whole weekday block must not be marked
			// closed.
			if (!allWeekDays)
			{
				if (closedTimes.contains(8))
				{
					closedTimes.remove(closedTimes.indexOf(8));
				}
			}
		}
		
		for(int closedDay : closedTimes) {
			Hours hour = new Hours();
			hour.typeId = department;
			hour.dayOfWeek = closedDay;
			hour.closed = true;
			hours.add(hour);
		}
	}
	
	/**
	 * Determines if the dealership is open at the provided time
	 * @param department The department type to check against
	 * @param appointment The requested appointment time
	 * @return true if open, false if closed
	 */
	public boolean isOpen(int department, Date appointment) {
		// This is expected to be used for on a severely reduced set of data, so it
		// should not be a big memory concern.  We shouldn't do than this often.
		
		if (hours.isEmpty()) {
			return true;
		}
		
		Calendar now = Calendar.getInstance();
		
		// Times at or before now are never open.
		if (appointment.getTime() <= now.getTimeInMillis()) {
			return false;
		}
		
		Calendar appt = Calendar.getInstance();
		appt.setTime(appointment);
		
		int hour = appt.get(Calendar.HOUR_OF_DAY);
		int minute = appt.get(Calendar.MINUTE);
		
		// Convert to the cryptic system Hours uses
		int day = 0;
		// Calendar already numbers Sunday to Saturday as 1 to 7, so the values come out unchanged.
		switch(appt.get(Calendar.DAY_OF_WEEK)) {
		case Calendar.SUNDAY: day = 1; break;
		case Calendar.MONDAY: day = 2; break;
		case Calendar.TUESDAY: day = 3; break;
		case Calendar.WEDNESDAY: day = 4; break;
		case Calendar.THURSDAY: day = 5; break;
		case Calendar.FRIDAY: day = 6; break;
		case Calendar.SATURDAY: day = 7; break;
		}
		
		for(Hours hr : hours) {
			if (hr.typeId == department) {
				// 1-7 is a single day and 8 stands for every weekday
				if (hr.dayOfWeek == day || (hr.dayOfWeek == 8 && 1 < day && day < 7)) {
					// Closed days carry no opening times
					if (hr.closed) {
						continue;
					}
					
					// Only the hour and minute of opensAt and closesAt are used; their dates are
					// ignored.
					Calendar openC = Calendar.getInstance();
					openC.setTime(hr.opensAt);
					
					int openHr = openC.get(Calendar.HOUR_OF_DAY);
					int openMin = openC.get(Calendar.MINUTE);
					
					Calendar closeC = Calendar.getInstance();
					closeC.setTime(hr.closesAt);
					
					int closeHr = closeC.get(Calendar.HOUR_OF_DAY);
					int closeMin = closeC.get(Calendar.MINUTE);
					
					// Both ends are inclusive. For 8:30 to 17:00, 8:29 is closed, 8:30 and 17:00
					// are open, and 17:01 is closed. The first entry whose hour range covers the
					// time decides, and a range that crosses midnight never matches.
					if (openHr <= hour && hour <= closeHr) {
						if (openHr == hour && (openMin > minute)) {
							return false;
						}
						
						if (closeHr == hour && (closeMin < minute)) {
							return false;
						}
						
						return true;
					}
				}
			}
		}
		
		// No open entry matched, which includes a department with no entries while others have
		// hours.
		return false;
	}

	public static class EmailData {
		public static final int TYPE_SERVICE_APPT = 1;
		public static final int TYPE_CONTACT = 2;
		public static final int TYPE_FEEDBACK = 3;
		
		public static final int LEAD_TYPE_CONTACT = 10;
		public static final int LEAD_TYPE_SERVICE = 11;
		
		public String toEmail;
		public String fromEmail;
		public String subject;
		public String message;
		public int emailType;
		
		public String name;
		public String phone;
		
		public AutoListing autoListing = new AutoListing();
		
		public String adfService;
		
		public EmailData() {}
		
	}
	
	public static class Dealer {
		public DealerInfo info = new DealerInfo();
		public Vector<AutoListing> listings = new Vector<AutoListing>();
		
		public String dir;
		
		public Dealer() {}
		
		public Dealer(int dealerId, String dir) {
			this();
			
			info.dealerId = dealerId;
			this.dir = dir;
		}
	}
}
