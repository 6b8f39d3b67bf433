/*
 * Wraps three SOAP 1.2 calls to a remote dealer web service: dealer login, a session status check,
 * and a service-history listing by VIN. Each public method builds its envelope by hand as a string
 * and queues it on a shared DataQueue as a SoapRequest. When the response stream arrives, the
 * method parses it with android.sax element listeners that fill values in and call the caller's
 * listener. login stores the returned token in mAuthToken and sets mIsAuthenticated. The other two
 * calls send that token, and fetchServiceList refuses to run until a login response has set the
 * flag.
 */
package com.velteza.C2GCore;

import android.sax.Element;
import android.sax.ElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Vector;

import org.apache.http.client.methods.HttpPost;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DealerVault
{
	private static final String TAG = "DealerVault";

	/**
	 * Namespace that the response Envelope and Body must carry for the parsers below to match
	 * them.
	 */
	public static final String NAMESPACE_SOAP12_ENVELOPE = "http://www.w3.org/2003/05/soap-envelope";
	/**
	 * Single endpoint that all three requests are posted to.
	 */
	public static final String URL_SERVICE = "https://www.authenticom.net/webservices/dealervaultwebservice/v2/Service.asmx";
	/**
	 * Response elements are matched against this namespace. The request bodies write the same URI
	 * literally inside their strings, so both must change together.
	 */
	public static final String NAMESPACE_SERVICE = "https://authenticom.net/WebServices/DealerVault/v1/Service.asmx";
	public static final String METHOD_LOGIN = "DealerLogin";
	public static final String METHOD_STATUS = "DealerActivityIDStatus";
	/**
	 * These three credentials go into the login body as they are, without escaping, so they must
	 * not contain XML special characters such as & or <.
	 */
	public static final String AC_CLIENT_CODE_ID = "YOUR_CLIENT_CODE_ID";
	public static final String AC_USERNAME = "user@client.example";
	public static final String AC_PASSWORD = "YOUR_PASSWORD";
	public static final String METHOD_LIST_SERVICE_BY_VIN = "ListServiceByVIN";
	/**
	 * Namespace of the diffgram element that wraps the rows inside a service-list result.
	 */
	public static final String NAMESPACE_SERVICE_LIST_DIFF = "urn:schemas-microsoft-com:xml-diffgram-v1";
	public static final String DEFAULT_DEALER_SERVICE_ID = "MD0010";
	public static final String TEST_VIN = "3VWSK69MX3M151521";
	
	/**
	 * One queue carries all requests from this instance.
	 */
	private DataQueue mQueue = new DataQueue();
	/**
	 * Text of DealerLoginResult from the last parsed login response. It is null until then, and it
	 * is sent as guidDealerActivityID by the status and list calls.
	 */
	private String mAuthToken;
	/**
	 * Set only when a login response yields a non-empty result. fetchServiceList checks it before
	 * sending anything.
	 */
	private boolean mIsAuthenticated = false;
	
	// Escapes a value for embedding in the SOAP body; null stays null
	private static String escapeXml( String value )
	{
		// htmlEncode escapes &, <, >, and quotes, so a dealer id of A&B is sent as A&amp;B.
		return value == null ? null : TextUtils.htmlEncode(value);
	}

	/**
	 * Sends DealerLogin with the fixed client code, user name and password plus the escaped dealer
	 * id. It returns at once; the outcome reaches the listener only after the queued response is
	 * parsed.
	 */
	public void login( final String dealerServiceId, final OnLoginListener listener )
	{
		
		// Define the SOAP message string
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
		sb.append("<soap12:Body>");
		sb.append("<DealerLogin xmlns=\"https://authenticom.net/WebServices/DealerVault/v1/Service.asmx\">");
		sb.append("<strACClientCodeID>");
		sb.append(AC_CLIENT_CODE_ID);
		sb.append("</strACClientCodeID>");
		sb.append("<strACDealerID>");
		sb.append(escapeXml(dealerServiceId));
		sb.append("</strACDealerID>");
		sb.append("<strUserName>");
		sb.append(AC_USERNAME);
		sb.append("</strUserName>");
		sb.append("<strPassword>");
		sb.append(AC_PASSWORD);
		sb.append("</strPassword>");
		sb.append("</DealerLogin>");
		sb.append("</soap12:Body>");
		sb.append("</soap12:Envelope>");
		
		mQueue.queueRequest(new SoapRequest(URL_SERVICE, sb.toString(), new DataQueue.OnResponseListener()
		{			
			@Override
			public void onResponse( InputStream response )
			{			
				
				// Each response gets a fresh RootElement, so listeners from earlier calls never
				// apply to it.
				RootElement root = new RootElement(NAMESPACE_SOAP12_ENVELOPE, "Envelope");
				
				// With requireChild, a response missing any element on this path fails the parse
				// with a SAXException, which lands in the catch below and reports false.
				Element result = root.requireChild(NAMESPACE_SOAP12_ENVELOPE, "Body").requireChild(NAMESPACE_SERVICE, "DealerLoginResponse").
					requireChild(NAMESPACE_SERVICE, "DealerLoginResult");
				
				result.setEndTextElementListener(new EndTextElementListener()
				{
					
					@Override
					public void end( String body )
					{
						// The token is overwritten even when the text is empty. A result of ""
						// leaves mAuthToken empty and, because isEmpty is true, sets
						// mIsAuthenticated to false.
						mAuthToken = body;
						mIsAuthenticated = !TextUtils.isEmpty(mAuthToken);
						// A null listener is allowed; every callback here checks for it.
						if(listener != null) listener.onLogin(mIsAuthenticated);
						Log.i(TAG, "Login successful");
					}
				});
				
				try {
					Log.i(TAG, "Logging in dealer " + dealerServiceId);
					// Xml.parse runs synchronously and fires the end listener when the
					// DealerLoginResult closing tag is read.
					Xml.parse(response, Xml.Encoding.UTF_8, root.getContentHandler());
				} catch(IOException e) {
					Log.e(TAG, "IOE on Login reponse parsing", e);
					// A parse failure is a failed login, even after an earlier successful one.
					if(listener != null) listener.onLogin(false);
				} catch(SAXException e) {
					Log.e(TAG, "SAXE on Login reponse parsing", e);
					if(listener != null) listener.onLogin(false);
				}
				
			}
		}));
		
	}
	
	/**
	 * Asks whether the stored token's session is still active. Unlike fetchServiceList, it does
	 * not check mIsAuthenticated first.
	 */
	public void checkSessionStatus( final StatusResponseListener listener )
	{
		// Define the SOAP request string
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
		sb.append("<soap12:Body>");
		sb.append("<DealerActivityIDStatus xmlns=\"https://authenticom.net/WebServices/DealerVault/v1/Service.asmx\">");
		sb.append("<guidDealerActivityID>");
		// Before any login, mAuthToken is null, and StringBuilder.append writes the four letters
		// null into this element.
		sb.append(escapeXml(mAuthToken));
		sb.append("</guidDealerActivityID>");
		sb.append("</DealerActivityIDStatus>");
		sb.append("</soap12:Body>");
		sb.append("</soap12:Envelope>");
		
		
		
		mQueue.queueRequest(new SoapRequest(URL_SERVICE, sb.toString(), new DataQueue.OnResponseListener()
		{			
			@Override
			public void onResponse( InputStream response )
			{				
				
				RootElement root = new RootElement(NAMESPACE_SOAP12_ENVELOPE, "Envelope");
				
				Element result = root.requireChild(NAMESPACE_SOAP12_ENVELOPE, "Body").requireChild(NAMESPACE_SERVICE, "DealerActivityIDStatusResponse").
					requireChild(NAMESPACE_SERVICE, "DealerActivityIDStatusResult");
				
				result.setEndTextElementListener(new EndTextElementListener()
				{
					
					@Override
					public void end( String body )
					{
						Log.i(TAG, "Status: " + body);
						// The match ignores case, so Active or ACTIVE gives true, while any other
						// text, including an empty result, gives false.
						if(listener != null) listener.onStatusResponse("Active".equalsIgnoreCase(body));
					}
				});
				
				try {
					Xml.parse(response, Xml.Encoding.UTF_8, root.getContentHandler());
				} catch(IOException e) {
					Log.e(TAG, "IOE on Status response parsing", e);
					// A read or parse failure is reported the same as an inactive session.
					if(listener != null) listener.onStatusResponse(false);
				} catch(SAXException e) {
					Log.e(TAG, "SAXE on Status reponse parsing", e);
					if(listener != null) listener.onStatusResponse(false);
				}
				
			}
		}));
		
	}
	
	
	/**
	 * Lists service records for one VIN, sending the stored token and the escaped VIN. Rows are
	 * collected into a list that the listener receives once the diffgram element closes.
	 */
	public void fetchServiceList( String vin, final ServiceListResponseListener listener )
	{
		// Thrown synchronously, before anything is queued. Only the flag is checked, not whether
		// the session is still active.
		if(!mIsAuthenticated) throw new IllegalStateException("Dealer must be logged in");
		
		// Define the SOAP request string
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
		sb.append("<soap12:Body>");
		sb.append("<ListServiceByVIN xmlns=\"https://authenticom.net/WebServices/DealerVault/v1/Service.asmx\">");
		sb.append("<guidDealerActivityID>");
		sb.append(escapeXml(mAuthToken));
		sb.append("</guidDealerActivityID>");
		sb.append("<strVIN>");
		sb.append(escapeXml(vin));
		sb.append("</strVIN>");
		sb.append("</ListServiceByVIN>");
		sb.append("</soap12:Body>");
		sb.append("</soap12:Envelope>");
		
		
		
		mQueue.queueRequest(new SoapRequest(URL_SERVICE, sb.toString(), new DataQueue.OnResponseListener()
		{			
			@Override
			public void onResponse( InputStream response )
			{
				// A new list is made per response, so each call's listener gets its own rows.
				final List<ServiceHistory.CarServiceEntry> entryList = new Vector<ServiceHistory.CarServiceEntry>();
				
				RootElement root = new RootElement(NAMESPACE_SOAP12_ENVELOPE, "Envelope");
				
				// diffgram is matched with getChild, not requireChild. A result without it parses
				// without error, fires no listener below, and the caller's listener is never
				// called.
				Element diff = root.requireChild(NAMESPACE_SOAP12_ENVELOPE, "Body").requireChild(NAMESPACE_SERVICE, "ListServiceByVINResponse").
					requireChild(NAMESPACE_SERVICE, "ListServiceByVINResult").getChild(NAMESPACE_SERVICE_LIST_DIFF, "diffgram");
				
				diff.setElementListener(new ElementListener()
				{
					
					@Override
					public void start( Attributes attributes )
					{
						// Reset the list for a new fetch, clearing old data
						entryList.clear();
					}
					
					@Override
					public void end()
					{
						// end fires even with no Service rows, so the listener then receives an
						// empty list.
						Log.i(TAG, "Service list fetch completed.  Total: " + entryList.size());
						if(listener != null) listener.onServiceListResponse(entryList);
					}
				});
				
				// DocumentElement, Service and the field elements are looked up with no namespace,
				// so they match only unqualified elements in the response.
				Element documentElement = diff.getChild("DocumentElement");
				Element service = documentElement.getChild("Service");
				service.setElementListener(new ElementListener()
				{
					@Override
					public void start( Attributes attributes )
					{
						// A fresh entry per Service row. The field listeners below write into it
						// through the mTempEntry field until the row's end tag.
						mTempEntry = new ServiceHistory.CarServiceEntry();
					}
					
					@Override
					public void end()
					{						
						// The entry is added at the row's end tag, so fields whose elements were
						// absent from that row keep whatever the CarServiceEntry constructor gave
						// them.
						entryList.add(mTempEntry);
						Log.i(TAG, mTempEntry.toString());
					}
				});
				
				service.getChild("VehicleVIN").setEndTextElementListener(new EndTextElementListener()
				{
					@Override
					public void end( String body )
					{
						// Every field is stored as the raw element text. Year, mileage and the
						// totals are not converted to numbers here.
						mTempEntry.car.vin = body;
					}
				});
				
				service.getChild("VehicleYear").setEndTextElementListener(new EndTextElementListener()
				{
					@Override
					public void end( String body )
					{
						mTempEntry.car.year = body;
					}
				});
				
				service.getChild("VehicleMake").setEndTextElementListener(new EndTextElementListener()
				{
					@Override
					public void end( String body )
					{
						mTempEntry.car.make = body;
					}
				});
				
				service.getChild("VehicleModel").setEndTextElementListener(new EndTextElementListener()
				{
					@Override
					public void end( String body )
					{
						mTempEntry.car.model = body;
					}
				});
				
				service.getChild("OperationDescription").setEndTextElementListener(new EndTextElementListener()
				{
					@Override
					public void end( String body )
					{
						mTempEntry.operationDesc = body;
					}
				});
				
				service.getChild("OpenDate").setEndTextElementListener(new EndTextElementListener()
				{
					@Override
					public void end( String body )
					{
						mTempEntry.openDate = body;
					}
				});
				
				service.getChild("VehicleMileage").setEndTextElementListener(new EndTextElementListener()
				{
					@Override
					public void end( String body )
					{
						mTempEntry.mileage = body;
					}
				});
				
				service.getChild("WarrantyRepairOrderTotal").setEndTextElementListener(new EndTextElementListener()
				{
					@Override
					public void end( String body )
					{
						mTempEntry.warrantyRepairTotal = body;
					}
				});
				
				service.getChild("CustomerPayRepairOrderTotal").setEndTextElementListener(new EndTextElementListener()
				{
					@Override
					public void end( String body )
					{
						mTempEntry.customerPayTotal = body;
					}
				});
				
				try {
					Xml.parse(response, Xml.Encoding.UTF_8, root.getContentHandler());
				} catch(IOException e) {
					Log.e(TAG, "IOE on List by vin reponse parsing", e);
					// On a failure the listener gets the rows parsed so far; an error after three
					// complete rows delivers a list of three.
					if(listener != null) listener.onServiceListResponse(entryList);
				} catch(SAXException e) {
					Log.e(TAG, "SAXE on List by vin reponse parsing", e);
					if(listener != null) listener.onServiceListResponse(entryList);
				}
				
			}
			
		}));
	}
	
	/**
	 * Row being filled between a Service start tag and its end tag. It is an instance field, so
	 * all list parses on this object share it.
	 */
	private ServiceHistory.CarServiceEntry mTempEntry;
	
	/**
	 * Request type for every call here. It passes the envelope as the post body and null as the
	 * third argument, and overrides setPostHeaders.
	 */
	public static class SoapRequest extends DataQueue.Request 
	{
		public SoapRequest(String url, String postBody, DataQueue.OnResponseListener listener) 
		{
			super(url, postBody, null, listener);
		}

		@Override
		protected void setPostHeaders(HttpPost post) 
		{
			// SOAP 1.2 media type, with utf-8 matching the encoding the envelopes declare.
			post.setHeader("Content-Type", "application/soap+xml; charset=utf-8");
		}
	}
	
	/**
	 * Receives true only when a login result with non-empty text was parsed.
	 */
	public interface OnLoginListener
	{
		public void onLogin( boolean success );
	}
	
	/**
	 * Receives the rows of one service-list response, possibly partial after a parse error.
	 */
	public interface ServiceListResponseListener
	{
		public void onServiceListResponse( List<ServiceHistory.CarServiceEntry> list );
	}
	
	/**
	 * Receives true only for a status result equal to Active, ignoring case.
	 */
	public interface StatusResponseListener
	{
		public void onStatusResponse( boolean isActive );
	}
}
