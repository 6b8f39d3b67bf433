/*
 * Acts as the single hub between the app's screens and its servers. It loads dealer content,
 * inventory, listing details, images and make/model data through one DataQueue, and parses the
 * responses (mostly zipped XML) with android.sax listeners into in-memory DealerInfo.Dealer and
 * AutoListing records. It also sends lead emails with an ADF-style XML attachment, uploads
 * sell-your-car photos one after another before posting that form, and reports events through
 * background HTTP GETs. Saved listings, appointments and service-history cars go through
 * C2GDatabase and DealerVault. requestDealerContent must run before anything that uses mDatabase
 * or mDealers, because its parse creates both. Async results reach callers as Handler messages
 * whose what is DataQueue.RESULT_SUCCESS or RESULT_FAILURE.
 */
package com.velteza.C2GCore;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.webkit.WebView;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipInputStream;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public final class Processor
{
   public static final String URL_BASE = "http://appserver.example/";
   /**
    * Callers append a command name right after the trailing cmd= and then their own &-joined
    * parameters, as in URL_SERVLET + "GetC2GDealerInfo&rce=zip&and=1&dealerId=" + id.
    */
   public static final String URL_SERVLET = URL_BASE + "jkc-cc/JKCPDAChannelServlet?cmd=";
   public static final String URL_IMAGE_SERVLET = URL_BASE + "jkc-cc/ImageServlet?";
   /**
    * Ends with a question mark, so reportActivity appends its first parameter, udid=, with no
    * separator of its own.
    */
   public static final String URL_APP_REPORTING =
         "http://reporting.example/HTTPlistener/app_reports.php?";

   /**
    * Pattern for the opening and closing times in dealer hours records, so a value such as
    * "08:30:00" parses to a Date holding only a time of day.
    */
   public static final String HOURS_FORMAT = "HH:mm:ss";
   /**
    * Joined with the master dealer id by getDataDirectory, so dealer 42 gets the private directory
    * name "html_42".
    */
   public static final String DATA_DIR_PREFIX = "html_";
   /**
    * Context.getDir puts named directories under the app's data folder with an app_ prefix, so
    * this prefix lets getLocalContentDirectory point at the same folder that fetchDealerContent
    * unzips into.
    */
   public static final String APP_PREFIX = "app_";
   public static final String INTERNAL_PREFIX = "file:///data/data/";
   /**
    * Used as a dealer's data directory when its dealer tag in version.xml has no dir attribute or
    * an empty one.
    */
   public static final String DEFAULT_CONTENT_DIR = "/c2g/";

   /**
    * Every network request in this class goes through this queue. destroy interrupts it and sets
    * it to null, so no request method may be called after destroy.
    */
   private DataQueue mQueue;

   /**
    * Written and read only through setInventoryReady and isInventoryReady. Nothing else in this
    * class changes it.
    */
   private boolean mInventoryReady;
   private static Processor sInstance = null;
   private Context mContext;
   private String mPackage;
   /**
    * Starts as a blank record whose id comes from R.integer.multi_dealer_id. requestDealerContent
    * swaps it for the parsed dealer with that id, or for the only dealer when exactly one is
    * listed. getDealer(0) and getDataDirectory both read it.
    */
   private DealerInfo.Dealer mMasterDealer;// main or 'selected' dealer
   /**
    * Filled by the dealer tags in version.xml. Each record's listings list is filled later by
    * requestAutoListings for that dealer.
    */
   private ArrayList<DealerInfo.Dealer> mDealers;// one record per dealer data

   /**
    * Recomputed from the files on disk after each version check that finds content, and again
    * after each unzip.
    */
   private boolean mHasDisclaimer;
   /**
    * Null until requestDealerContent parses a dealer tag, and then replaced for each dealer tag.
    * Every database-backed method here needs that call to have happened first.
    */
   private C2GDatabase mDatabase;
   /**
    * Chooses whether the version tag's fileAnd attribute or its file attribute names the content
    * zip.
    */
   private boolean mUseAndroidContent;

   /**
    * Base URL that version.xml and the content zip are fetched from; mContentFileName is appended
    * after a slash.
    */
   private String mContentUrl;
   private String mContentFileName;
   /**
    * Server content version taken from the chosen version tag. It is compared with the version
    * stored in mDatabase to decide whether to download new content.
    */
   private int mContentNewestVersion = 0;

   public static final String DEFAULT_LOCALE = "en";

   /**
    * Null until the first requestMakeModels. Each call replaces it with a new empty list, which
    * the parser then fills one record at a time.
    */
   private ArrayList<CellURCar.MakeModel> mMakeModels;

   /**
    * Holds the sell-your-car form and its photo Uris. uploadPhoto writes each returned image URL
    * into its photoUrls slot, and submitCellListing reads everything back when it builds the post.
    */
   private CellURCar.CellListing mCellListing;

   /**
    * Device id read once at construction. It is sent with reports and photo uploads.
    */
   private String mUDID;

   private DealerVault mDealerVault;

   /**
    * Path relative to URL_BASE of a zip whose first entry holds the make, model and trim XML.
    */
   public static final String MAKE_MODEL = "cars2go/make_model.zip";

   /**
    * Cache of service-history entries keyed by upper-cased VIN, so lookups ignore VIN case.
    * fetchCarServiceList skips the network when a non-empty list is already cached.
    */
   private Map<String, List<ServiceHistory.CarServiceEntry>> mServiceHistory;

   /**
    * Creates the instance lazily under the class lock. The Context passed on the first call is
    * kept, and later arguments are ignored until destroy clears sInstance.
    */
   public static synchronized Processor getInstance (final Context c)
   {
      if (sInstance == null)
      {
         sInstance = new Processor(c);
      }
      return sInstance;
   }

   /**
    * Reads the dealer id, content URL and content-type flag from resources and creates the queue,
    * vault and empty collections. No network work starts here.
    */
   private Processor (final Context c)
   {
      mContext = c;
      mQueue = new DataQueue();
      mDealerVault = new DealerVault();
      mDealers = new ArrayList<DealerInfo.Dealer>();
      mMasterDealer = new DealerInfo.Dealer();
      try
      {
         mMasterDealer.info.dealerId = c.getResources().getInteger(R.integer.multi_dealer_id);
      }
      catch (final Resources.NotFoundException nfe)
      {
         // resource missing: keep the default dealer id
      }
      mCellListing = new CellURCar.CellListing();
      // Base URL for version.xml and the content zip; requestDealerContent appends "/version.xml"
      // or the chosen file name.
      mContentUrl = c.getResources().getString(R.string.content_url);

      mPackage = c.getPackageName();
      mUseAndroidContent = c.getResources().getBoolean(R.bool.use_android_content);

      // Computed once and reused for reporting and uploads. sendMyInformation and
      // clearMyInformation call Installation.id again instead of using this field.
      mUDID = Installation.id(mContext);
      mServiceHistory = new HashMap<String, List<ServiceHistory.CarServiceEntry>>();
   }

   /**
    * Clean up after use to avoid leaks, destroy the singleton, and reset for a possible
    * re-start.
    */
   public void destroy ()
   {
      // mDatabase is null if requestDealerContent never parsed a dealer, so it is closed only when
      // it exists.
      if (mDatabase != null)
      {
         mDatabase.close();
      }

      // Interrupts the queue thread before the reference is dropped, so its worker thread is told
      // to stop and not left running with no owner.
      mQueue.interrupt();
      mQueue = null;
      mDealers.clear();
      mDealers = null;
      // Clearing the singleton lets the next getInstance build a new Processor with fresh state
      // and the new Context.
      sInstance = null;

      Log.i("C2G", "Processor destroyed.");
   }

   public String getDataDirectory ()
   {
      // Example: with master dealer id 42 this returns "html_42". The same name is passed to
      // Context.getDir for unzipping, disclaimer search and the missing-content check.
      return DATA_DIR_PREFIX + Integer.toString(mMasterDealer.info.dealerId);
   }

   public String getLocalContentDirectory (final String contentPageUrl)
   {
      return INTERNAL_PREFIX + mPackage + "/" + APP_PREFIX + getDataDirectory()
            + contentPageUrl;
   }

   public boolean hasDisclaimer ()
   {
      return mHasDisclaimer;
   }

   /**
    * Get dealer data by ID
    * 
    * @param dealerId if zero, main dealer record is returned
    * @return Dealer record, or null
    */
   public DealerInfo.Dealer getDealer (final int dealerId)
   {
      if (dealerId == 0)
      {
         return mMasterDealer;
      }
      else
      {
         // Linear search of the parsed dealers. The first record with a matching id wins, and the
         // result is null before requestDealerContent has run.
         for (DealerInfo.Dealer d : mDealers)
         {
            if (d.info.dealerId == dealerId)
            {
               return d;
            }
         }
      }
      return null;
   }

   /**
    * Returns all registered dealers
    */
   public ArrayList<DealerInfo.Dealer> getDealers ()
   {
      // Returns the live list, not a copy, so changes made by the caller change this Processor's
      // dealer set.
      return mDealers;
   }

   /**
    * Get the listing data
    * 
    * @return a cell listing
    */
   public CellURCar.CellListing getCellListing ()
   {
      return mCellListing;
   }

   /**
    * Replace the cell listing data with the specified object
    * 
    * @param listing a new listing object
    */
   public void setCellListing (final CellURCar.CellListing listing)
   {
      // Replaces the reference outright. Upload callbacks that are already queued read
      // mCellListing when they run, so they see the new object.
      mCellListing = listing;
   }

   /**
    * Report an event for the main dealer to the reporting server.
    * 
    * @param event the event id
    * @param params additional query parameters
    */
   public void reportActivity (final int event, final String params)
   {
      reportActivity(mMasterDealer.info.dealerId, event, params);
   }

   /**
    * Builds the GET URL from the device id, dealer id and event code. The request runs on an
    * AsyncTask, so the caller never waits for it and never learns whether it worked.
    */
   public void reportActivity (final int dealerId, final int event, final String params)
   {
      final StringBuilder url = new StringBuilder();
      url.append(URL_APP_REPORTING);
      url.append("udid=").append(mUDID);
      url.append("&app_id=").append(Integer.toString(dealerId));
      url.append("&event=").append(Integer.toString(event));
      if (!TextUtils.isEmpty(params))
      {
         try
         {
            // The whole params string is encoded as a single unit, so its own & and = characters
            // are percent-encoded too; for example "a=b" is appended as "&a%3Db".
            String encoded = URLEncoder.encode(params, "UTF-8");
            url.append("&").append(encoded);
         }
         catch (final UnsupportedEncodingException uee)
         {
            // If encoding fails, the report is still sent, just without the extra params.
            Log.w("C2G", "error encoding reporting params", uee);
         }
      }

      new AsyncTask<String, Void, Void>()
      {
         // Runs off the main thread. The response body is never read, and every exception,
         // including network failures, is only logged.
         protected Void doInBackground (final String... urls)
         {
            String logUrl = urls[0];
            try
            {
               DefaultHttpClient httpClient = new DefaultHttpClient();
               HttpGet httpGet = new HttpGet(logUrl);
               httpClient.execute(httpGet);
            }
            catch (Exception e)
            {
               Log.e("C2G", "Error during reporting", e);
            }
            return null;
         }
      }.execute(url.toString());
   }

   /**
    * Reads the stream in 8192-byte chunks into a growable buffer until read returns zero or -1. It
    * then closes the stream and decodes the bytes with the platform default charset.
    */
   final public static String streamToString (final InputStream is) throws IOException
   {
      int bufferSize = 8192;
      byte[] buffer = new byte[bufferSize];

      final ByteArrayBuffer uncompBuffer = new ByteArrayBuffer(bufferSize);
      int bytesRead;
      while ((bytesRead = is.read(buffer, 0, bufferSize)) > 0)
      {
         uncompBuffer.append(buffer, 0, bytesRead);
      }

      // Closes the caller's stream, so callers must not read from it afterwards.
      is.close();
      return new String(uncompBuffer.toByteArray());
   }

   /**
    * Submit the data held by the internal CellListing object. It is assumed the caller has already
    * verified the validity of this data. The caller must also supply a handler object that receives a
    * message indicating the result of the operation (0 for success and any other value for failure).
    * 
    * @param handler a handler object
    * @param dealerId the dealer id
    */
   public void submitCellListing (final int dealerId, final Handler handler)
   {
      // upload photos in order and email when done
      uploadPhoto(0, dealerId, mUDID, new Handler()
      {
         // Runs once the upload chain ends. On success it builds the pipe-separated post body from
         // the listing and the uploaded image URLs. On any other code it passes RESULT_FAILURE to
         // the caller's handler and sends no email.
         public void handleMessage (final Message msg)
         {
            if (msg.what == DataQueue.RESULT_SUCCESS)
            {
               String imageFields = new String();
               // Form field names taken from resources. formInputs[i] names photoUrls[i], so the
               // array must have at least as many entries as photoUrls.
               String[] formInputs =
                     Processor.this.mContext.getResources().getStringArray(R.array.photo_files);

               for (int i = 0; i < Processor.this.mCellListing.photoUrls.length; ++i)
               {
                  String url = Processor.this.mCellListing.photoUrls[i];
                  // Photos that were skipped, or whose upload reply was not ok, have no URL and
                  // are left out. Example: URLs {"u0", null, "u2"} with names {"f0","f1","f2"}
                  // give "f0=u0|f2=u2|".
                  if (url != null && url.length() > 0)
                  {
                     imageFields = imageFields.concat(formInputs[i] + "=" + url + "|");
                  }
               }

               // formulate post message data containing url and photo urls
               final StringBuilder buff = new StringBuilder();
               // Each field is written as name=value with a pipe before the next one. Values go in
               // as they are, and booleans become "yes" or "none".
               buff.append("email=").append(Processor.this.mCellListing.email);
               buff.append("|phone=").append(Processor.this.mCellListing.phone);
               buff.append("|name=").append(Processor.this.mCellListing.name);
               buff.append("|make=").append(Processor.this.mCellListing.make);
               buff.append("|model=").append(Processor.this.mCellListing.model);
               buff.append("|trim=").append(Processor.this.mCellListing.trim);
               buff.append("|engine=").append(Processor.this.mCellListing.engine);
               buff.append("|trans=").append(Processor.this.mCellListing.trans);
               buff.append("|year=").append(Integer.toString(Processor.this.mCellListing.year));
               buff.append("|mileage=").append(Long.toString(Processor.this.mCellListing.mileage));
               buff.append("|insur=").append(Processor.this.mCellListing.insurance ? "yes" : "none");
               buff.append("|claims=").append(Float.toString(Processor.this.mCellListing.claim));
               buff.append("|mech=").append(Processor.this.mCellListing.mechanical ? "yes" : "none");
               buff.append("|mechDesc=").append(Processor.this.mCellListing.mechanicalProblem);
               buff.append("|extDam=").append(Processor.this.mCellListing.extDamage ? "yes" : "none");
               buff.append("|intDam=").append(Processor.this.mCellListing.intDamage ? "yes" : "none");
               buff.append("|vin=").append(Processor.this.mCellListing.vin ? "yes" : "none");
               buff.append("|sales=").append(Processor.this.mCellListing.sales ? "yes" : "none");
               buff.append("|timing=").append(Processor.this.mCellListing.timing);
               // Image fields come last. When at least one photo uploaded, the body ends with a
               // trailing pipe.
               buff.append("|").append(imageFields);
               final String postData = buff.toString();

               Log.i("CUC", postData);

               // Queued as a POST of postData with no response listener. The caller's handler
               // receives the queue's own success or failure for this request.
               Processor.this.mQueue.queueRequest(Processor.URL_SERVLET + "SendCUCEmail&dealerId="
                     + dealerId, postData, handler, null);

               final StringBuilder params = new StringBuilder();
               params.append("email_to=").append(mCellListing.email);
               params.append("&phone=").append(mCellListing.phone);
               params.append("&name=").append(mCellListing.name);
               // Reports are credited to the resource dealer id. Only when that resource is 0 is
               // the listing's own dealerId used instead.
               int dealerReportingId =
                     mContext.getResources().getInteger(R.integer.multi_dealer_id);
               if (dealerReportingId == 0)
               {
                  dealerReportingId = dealerId;
               }
               // Uri.encode keeps & and = so the params keep their shape at this step;
               // reportActivity then encodes the whole string again.
               reportActivity(
                     dealerReportingId,
                     MainActivity.REPORT_CELLURCAR,
                     Uri.encode(params.toString(), "&="));
            }
            else
            {
               handler.sendEmptyMessage(DataQueue.RESULT_FAILURE);
            }
         }
      });
   }

   /**
    * Uploads photos strictly one at a time. Each successful upload queues index + 1, and the chain
    * ends with RESULT_SUCCESS once index passes the last photo slot. Any failure stops the chain
    * and passes its code to the handler.
    */
   private void uploadPhoto (final int index, final int dealerId, final String deviceId,
         final Handler handler)
   {
      if (index >= mCellListing.photos.length)
      {
         handler.sendEmptyMessage(DataQueue.RESULT_SUCCESS);
      }
      else
      {
         // Expects a reply shaped like <ir><response status=".." url=".."/></ir>. A status of ok
         // (in any case) stores the url into photoUrls[index]; any other status is only logged.
         RootElement root = new RootElement("ir");
         Element response = root.getChild("response");
         response.setStartElementListener(new StartElementListener()
         {
            public void start (final Attributes attrs)
            {
               if (attrs.getValue("", "status").equalsIgnoreCase("ok"))
               {
                  Processor.this.mCellListing.photoUrls[index] = attrs.getValue("", "url");
                  Log.i("CUC", "Image uploaded to: " + Processor.this.mCellListing.photoUrls[index]);
               }
               else
               {
                  Log.i("CUC", "Image error: " + Integer.toString(index));
               }
            }
         });

         Uri photo = mCellListing.photos[index];
         // An empty slot is skipped with a direct call rather than a network round trip, so
         // trailing empty slots finish the chain right away.
         if (photo == null)
         {
            // skip to next photo, no need for callback recursion
            uploadPhoto(index + 1, dealerId, deviceId, handler);
         }
         else
         {
            final android.graphics.BitmapFactory.Options options =
                  new android.graphics.BitmapFactory.Options();
            // A sample size of 2 halves the width and height, so the bitmap has a quarter of the
            // pixels; a 3264x2448 photo decodes to 1632x1224.
            options.inSampleSize = 2;
            Bitmap b;
            try
            {
               // The Uri's string form is passed as a file path, so only plain path Uris decode. A
               // null result stops the chain with RESULT_FAILURE.
               b = BitmapFactory.decodeFile(photo.toString(), options);
               if (b == null)
               {
                  Log.i("CUC", "Photo not found: " + photo.toString());
                  handler.sendEmptyMessage(DataQueue.RESULT_FAILURE);
                  return;
               }
            }
            catch (OutOfMemoryError e)
            {
               Log.e("C2G", "OutOfMemory on photo upload", e);
               // Drops this photo's memory, asks for a garbage collection and ends the chain with
               // RESULT_FAILURE instead of letting the error crash the app.
               System.gc();
               handler.sendEmptyMessage(DataQueue.RESULT_FAILURE);
               return;
            }
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Re-encodes as JPEG at quality 90 into memory. These bytes are the request body.
            b.compress(Bitmap.CompressFormat.JPEG, 90, baos);
            // The timestamp takes the form yyyyMMdd_HHmmss. The date part and the time part come
            // from two separate Date objects.
            String ts = new SimpleDateFormat("yyyyMMdd").format(new Date());
            ts += "_";
            ts += new SimpleDateFormat("HHmmss").format(new Date());

            // Identifies the upload by dealer, device, timestamp and photo position, so the server
            // can tell apart several photos from the same submission.
            String requestUrl = URL_IMAGE_SERVLET + "dealerId=" + Integer.toString(dealerId)
                  + "&udid=" + deviceId + "&ts=" + ts + "&index=" + Integer.toString(index);
            mQueue.queueRequest(requestUrl, baos.toByteArray(), new Handler()
            {
               public void handleMessage (final Message msg)
               {
                  // Only success moves on to the next photo. Any other code is passed on unchanged
                  // and the rest of the photos are not sent.
                  if (msg.what == DataQueue.RESULT_SUCCESS)
                  {
                     uploadPhoto(index + 1, dealerId, deviceId, handler);
                  }
                  else
                  {
                     handler.sendEmptyMessage(msg.what);
                  }
               }
            }, new DataQueue.OnResponseListener()
            {
               public void onResponse (final InputStream in)
               {
                  try
                  {
                     // Parse errors are only printed. A reply that cannot be parsed leaves
                     // photoUrls[index] empty, but the chain still moves on if the queue reports
                     // success.
                     Xml.parse(in, Xml.Encoding.UTF_8, root.getContentHandler());
                  }
                  catch (IOException e)
                  {
                     e.printStackTrace();
                  }
                  catch (SAXException e)
                  {
                     e.printStackTrace();
                  }
               }
            });
         }
      }
   }

   /**
    * Resets the list before queueing, so getMakes, getModels and getTrims see an empty or partly
    * filled list until this request's handler is called.
    */
   public void requestMakeModels (final Handler handler)
   {
      mMakeModels = new ArrayList<CellURCar.MakeModel>();
      RootElement root = new RootElement("c2am");
      Element mmTag = root.getChild("vcdam");
      mmTag.setStartElementListener(new StartElementListener()
      {
         public void start (final Attributes attrs)
         {
            // Each vcdam tag becomes one record from its mak, mod and trim attributes. Repeats are
            // kept here and removed later by the getters.
            CellURCar.MakeModel mm = new CellURCar.MakeModel();
            mm.make = attrs.getValue("", "mak");
            mm.model = attrs.getValue("", "mod");
            mm.trim = attrs.getValue("", "trim");
            mMakeModels.add(mm);
         }
      });

      mQueue.queueRequest(URL_BASE + MAKE_MODEL, handler, new DataQueue.OnResponseListener()
      {
         public void onResponse (final InputStream in)
         {
            try
            {
               BufferedInputStream buffer = new BufferedInputStream(in, 8192);
               ZipInputStream zipStream = new ZipInputStream(buffer);
               // Only the first entry of the zip is parsed; any other entries are ignored.
               zipStream.getNextEntry();
               Xml.parse(zipStream, Xml.Encoding.UTF_8, root.getContentHandler());
            }
            catch (IOException e)
            {
               e.printStackTrace();
            }
            catch (SAXException e)
            {
               e.printStackTrace();
            }
         }
      });
   }

   /**
    * Returns an empty list when requestMakeModels has never run. Otherwise it returns every make,
    * with repeats removed and sorted by Util.sortedUnique.
    */
   public ArrayList<String> getMakes ()
   {
      ArrayList<String> makes = new ArrayList<String>();
      if (mMakeModels != null)
      {
         for (CellURCar.MakeModel mm : mMakeModels)
         {
            makes.add(mm.make);
         }

         makes = Util.sortedUnique(makes);
      }
      return makes;
   }

   /**
    * Matches make ignoring case. It iterates mMakeModels without a null check, so
    * requestMakeModels must have run first.
    */
   public ArrayList<String> getModels (final String make)
   {
      ArrayList<String> models = new ArrayList<String>();
      for (CellURCar.MakeModel mm : mMakeModels)
      {
         if (mm.make.equalsIgnoreCase(make))
         {
            models.add(mm.model);
         }
      }
      return Util.sortedUnique(models);
   }

   /**
    * Keeps trims whose make and model both match, ignoring case, and removes repeats through
    * Util.sortedUnique.
    */
   public ArrayList<String> getTrims (final String make, final String model)
   {
      ArrayList<String> trims = new ArrayList<String>();
      for (CellURCar.MakeModel mm : mMakeModels)
      {
         if (mm.make.equalsIgnoreCase(make) && mm.model.equalsIgnoreCase(model))
         {
            trims.add(mm.trim);
         }
      }
      return Util.sortedUnique(trims);
   }

   public void removePendingRequests ()
   {
      mQueue.removePendingRequests();
   }

   public DealerInfo getDealerInfo ()
   {
      return mMasterDealer.info;
   }

   /**
    * Finds a matching Auto Listing by ID
    * 
    * @param id
    */
   public AutoListing findAutoListing (final int id)
   {
      // Searches every dealer's listings, because dealer id 0 means all dealers. When the same id
      // appears under two dealers, the first one found is returned.
      return findAutoListing(0, id);
   }

   /**
    * Finds a matching Auto Listing by dealer and listing ID
    * 
    * @param dealerId
    * @param id
    */
   public AutoListing findAutoListing (final int dealerId, final int id)
   {
      // Iterates a fresh list built by getAutoListings, so the dealers' own lists are not walked
      // directly.
      for (final AutoListing auto : getAutoListings(dealerId))
      {
         if (auto.id == id)
         {
            return auto;
         }
      }
      return null;
   }

   /**
    * Returns ALL dealer's Auto listings, if 1 or more exist. Returns empty, non-null list otherwise
    */
   public ArrayList<AutoListing> getAutoListings ()
   {
      // Concatenates the dealers' lists in dealer order. A listing held by two dealers appears
      // twice.
      final ArrayList<AutoListing> result = new ArrayList<AutoListing>();
      for (final DealerInfo.Dealer d : mDealers)
      {
         result.addAll(d.listings);
      }
      return result;
   }

   /**
    * Returns all Auto listings for the specified dealer, if at least 1 exists. If dealerId is zero
    * all registered dealers will contribute listings to the result. If a matching dealer is not found,
    * the return value is an empty list.
    */
   public ArrayList<AutoListing> getAutoListings (final int dealerId)
   {
      // Any id below 1, including negative ones, falls through to the all-dealers list. A positive
      // id with no matching dealer gives an empty list.
      if (dealerId >= 1)
      {
         for (DealerInfo.Dealer d : mDealers)
         {
            if (d.info.dealerId == dealerId)
            {
               // Returns a copy, so the caller can sort or filter it without touching the dealer's
               // own list.
               return new ArrayList<AutoListing>(d.listings);
            }
         }
         return new ArrayList<AutoListing>();
      }
      else
      {
         return getAutoListings();
      }
   }

   /**
    * Each non-null query field must equal the matching listing field exactly (case-sensitive);
    * query.status is compared with auto.vehicleType. A maxPrice of zero or less turns the price
    * ceiling off.
    */
   public ArrayList<AutoListing> getAutoListings (final AutoListing.Query query)
   {
      final ArrayList<AutoListing> result = new ArrayList<AutoListing>();
      final List<AutoListing> listings = getAutoListings(query.dealerId);
      for (AutoListing auto : listings)
      {
         if ((query.status != null && !auto.vehicleType.equals(query.status))
               || (query.vehicleType != null && !auto.vehicleTypeCode.equals(query.vehicleType))
               || (query.make != null && !auto.make.equals(query.make))
               || (query.model != null && !auto.model.equals(query.model))
               || (query.maxPrice > 0f && auto.price > query.maxPrice)
               || (query.year != null && !auto.modelYear.equals(query.year)))
         {
            continue;
         }

         // Skips any listing that result.contains already reports as present, so a listing held by
         // two dealers is returned once.
         if (!result.contains(auto))
         {
            result.add(auto);
         }
      }

      return result;
   }

   /**
    * Applies every filter except the vehicle type itself, so the type choices follow the other
    * selections. With make "X" chosen, only types found among X listings are returned.
    */
   public ArrayList<String> getAutoTypes (final AutoListing.Query query)
   {
      final ArrayList<String> result = new ArrayList<String>();
      final List<AutoListing> listings = getAutoListings(query.dealerId);
      for (AutoListing auto : listings)
      {
         if ((query.status != null && !auto.vehicleType.equals(query.status))
               || (query.make != null && !auto.make.equals(query.make))
               || (query.model != null && !auto.model.equals(query.model))
               || (query.maxPrice > 0f && auto.price > query.maxPrice)
               || (query.year != null && !auto.modelYear.equals(query.year)))
         {
            continue;
         }

         result.add(auto.vehicleTypeCode);
      }

      return Util.sortedUnique(result);
   }

   /**
    * Same filters as the listing query except make, so the make choices follow type, model, price
    * and year while leaving every make open.
    */
   public ArrayList<String> getAutoMakes (final AutoListing.Query query)
   {
      final ArrayList<String> result = new ArrayList<String>();
      final List<AutoListing> listings = getAutoListings(query.dealerId);
      for (AutoListing auto : listings)
      {
         if ((query.status != null && !auto.vehicleType.equals(query.status))
               || (query.vehicleType != null && !auto.vehicleTypeCode.equals(query.vehicleType))
               || (query.model != null && !auto.model.equals(query.model))
               || (query.maxPrice > 0f && auto.price > query.maxPrice)
               || (query.year != null && !auto.modelYear.equals(query.year)))
         {
            continue;
         }

         result.add(auto.make);
      }

      return Util.sortedUnique(result);
   }

   /**
    * Same filters except model, so the model choices follow the other selections; repeats are
    * removed and the rest sorted by Util.sortedUnique.
    */
   public ArrayList<String> getAutoModels (final AutoListing.Query query)
   {
      final ArrayList<String> result = new ArrayList<String>();
      final List<AutoListing> listings = getAutoListings(query.dealerId);
      for (AutoListing auto : listings)
      {
         if ((query.status != null && !auto.vehicleType.equals(query.status))
               || (query.vehicleType != null && !auto.vehicleTypeCode.equals(query.vehicleType))
               || (query.make != null && !auto.make.equals(query.make))

               || (query.maxPrice > 0f && auto.price > query.maxPrice)
               || (query.year != null && !auto.modelYear.equals(query.year)))
         {
            continue;
         }

         result.add(auto.model);
      }

      return Util.sortedUnique(result);
   }

   /**
    * Filters on everything except year, so every year that still has a matching listing is
    * offered.
    */
   public ArrayList<String> getAutoYears (final AutoListing.Query query)
   {
      final ArrayList<String> result = new ArrayList<String>();
      final List<AutoListing> listings = getAutoListings(query.dealerId);
      for (AutoListing auto : listings)
      {
         if ((query.status != null && !auto.vehicleType.equals(query.status))
               || (query.vehicleType != null && !auto.vehicleTypeCode.equals(query.vehicleType))
               || (query.make != null && !auto.make.equals(query.make))
               || (query.model != null && !auto.model.equals(query.model))
               || (query.maxPrice > 0f && auto.price > query.maxPrice))
         {
            continue;
         }

         result.add(auto.modelYear);
      }

      // Removes repeats through a HashSet, then sorts by comparing in reverse order, so "2015"
      // comes before "2009". This matches numeric order as long as every year has four digits.
      final ArrayList<String> set = new ArrayList<String>(new HashSet<String>(result));
      Collections.sort(set, new Comparator<String>()
      {
         @Override
         public int compare (final String year1, final String year2)
         {
            return year2.compareTo(year1);
         }
      });
      return set;
   }

   /**
    * Fills the DealerInfo passed in, in place, from one zipped reply. The single vcddi and vcdv
    * records set its scalar and vendor fields, and each vcddt record is appended to its hours
    * list.
    */
   public void requestDealerInfo (final DealerInfo dealerInfo, final Handler handler)
   {
      // response container -- to be filled in by 'parse' method of root document
      final RootElement root = new RootElement("c2did");

      // received as a single record
      final Element dealerTag = root.getChild("vcddi");
      dealerTag.setStartElementListener(new StartElementListener()
      {
         @Override
         public void start (final Attributes attrs)
         {
            // Numeric attributes go through Util.safeInt. Text attributes are stored as returned
            // and may be null when missing.
            dealerInfo.partnerId = Util.safeInt(attrs.getValue("", "pid"));
            dealerInfo.name = attrs.getValue("", "dn");
            dealerInfo.address = attrs.getValue("", "da");
            dealerInfo.city = attrs.getValue("", "dc");
            dealerInfo.state = attrs.getValue("", "ds");
            dealerInfo.zip = attrs.getValue("", "dz");
            dealerInfo.email = attrs.getValue("", "de");
            // Only the main email is trimmed; the other email attributes are stored exactly as
            // received.
            if (!TextUtils.isEmpty(dealerInfo.email))
            {
               dealerInfo.email = dealerInfo.email.trim();
            }
            dealerInfo.emailAlt = attrs.getValue("", "dea");
            dealerInfo.emailApp = attrs.getValue("", "deapp");
            dealerInfo.emailFeed = attrs.getValue("", "def");
            dealerInfo.emailCellUrCar = attrs.getValue("", "dec");
            dealerInfo.emailBody = attrs.getValue("", "deb");
            dealerInfo.phone = attrs.getValue("", "dph");
         }
      });

      // received as N hours-related records
      final Element hoursTag = root.getChild("vcddt");
      hoursTag.setStartElementListener(new StartElementListener()
      {
         @Override
         public void start (final Attributes attrs)
         {
            DealerInfo.Hours hour = new DealerInfo.Hours();
            hour.typeId = Util.safeInt(attrs.getValue("", "tid"));
            hour.dayOfWeek = Util.safeInt(attrs.getValue("", "dow"));
            try
            {
               // Times are parsed with HOURS_FORMAT, so the Dates hold only a time of day. A
               // missing or empty attribute leaves that field as it was.
               String s = attrs.getValue("", "st");
               if (!TextUtils.isEmpty(s))
               {
                  hour.opensAt = new SimpleDateFormat(HOURS_FORMAT).parse(s);
               }
               s = attrs.getValue("", "en");
               if (!TextUtils.isEmpty(s))
               {
                  hour.closesAt = new SimpleDateFormat(HOURS_FORMAT).parse(s);
               }
            }
            catch (ParseException pe)
            {
               // If either time fails to parse, both are set to the current moment, so a bad
               // record never keeps just one of its two times.
               hour.opensAt = new Date();
               hour.closesAt = new Date();
            }
            // The do attribute gives the sort key that the root end listener uses to order the
            // hours.
            hour.order = Util.safeInt(attrs.getValue("", "do"));
            hour.email = attrs.getValue("", "e");
            hour.shortDay = attrs.getValue("", "ds");
            dealerInfo.hours.add(hour);
         }
      });

      // received as a single dealer vendor record
      final Element vendorTag = root.getChild("vcdv");
      vendorTag.setStartElementListener(new StartElementListener()
      {
         @Override
         public void start (final Attributes attrs)
         {
            dealerInfo.vendor.dealerId = Util.safeInt(attrs.getValue("", "did"));
            dealerInfo.vendor.vendorId = Util.safeInt(attrs.getValue("", "vid"));
            dealerInfo.vendor.service = attrs.getValue("", "vsvc");
            dealerInfo.vendor.name = attrs.getValue("", "vn");
            dealerInfo.vendor.email = attrs.getValue("", "vem");
            dealerInfo.vendor.url = attrs.getValue("", "vu");
            dealerInfo.vendor.phone = attrs.getValue("", "vph");
            dealerInfo.vendor.contact = attrs.getValue("", "vcon");
            dealerInfo.vendor.address = attrs.getValue("", "vadd");
            dealerInfo.vendor.city = attrs.getValue("", "vct");
            dealerInfo.vendor.state = attrs.getValue("", "vst");
            dealerInfo.vendor.zip = attrs.getValue("", "vz");
            dealerInfo.vendor.country = attrs.getValue("", "vcou");
         }
      });

      // Runs after the whole document is parsed and sorts the hours by ascending order value, so
      // records can arrive in any order.
      root.setEndElementListener(new EndElementListener()
      {
         public void end ()
         {
            // sort the hours by order
            if (dealerInfo.hours != null && dealerInfo.hours.size() > 0)
            {
               Collections.sort(dealerInfo.hours, new Comparator<DealerInfo.Hours>()
               {
                  public int compare (final DealerInfo.Hours hours1, final DealerInfo.Hours hours2)
                  {
                     return Integer.valueOf(hours1.order).compareTo(Integer.valueOf(hours2.order));
                  }
               });
            }
         }
      });

      // Sends a progress message first, with the loading text in the "msg" bundle entry and what
      // left at its default. The handler gets it before the queued result.
      final Message msg = handler.obtainMessage();
      final Bundle b = new Bundle();
      b.putString("msg", mContext.getString(R.string.loading_dealer));
      msg.setData(b);
      handler.sendMessage(msg);

      // rce=zip asks for a zipped reply, which is why the listener unwraps the first zip entry
      // before parsing.
      final String requestUrl = URL_SERVLET + "GetC2GDealerInfo&rce=zip&and=1&dealerId="
            + Integer.toString(dealerInfo.dealerId);
      mQueue.queueRequest(requestUrl, handler, new DataQueue.OnResponseListener()
      {
         public void onResponse (final InputStream in)
         {
            try
            {
               BufferedInputStream buffer = new BufferedInputStream(in, 8192);
               ZipInputStream zipStream = new ZipInputStream(buffer);
               zipStream.getNextEntry();
               Xml.parse(zipStream, Xml.Encoding.UTF_8, root.getContentHandler());
            }
            catch (IOException e)
            {
               e.printStackTrace();
            }
            catch (SAXException e)
            {
               e.printStackTrace();
            }
         }
      });
   }

   /**
    * Request a list of auto listings for specified dealer. If dealerId parameter is 0, the returned
    * listing will hold the master inventory, which is a combination of all individual dealers'
    * inventories.
    * 
    * @param dealerId
    * @param handler
    */
   public void requestAutoListings (final int dealerId, final Handler handler)
   {
      // Dealer id 0 gives the master dealer, so its listings list receives the combined inventory.
      // The listeners below write into the record found here.
      final DealerInfo.Dealer d = getDealer(dealerId);
      // The response handler for inventory request.
      final RootElement root = new RootElement("c2ald");
      root.setStartElementListener(new StartElementListener()
      {
         @Override
         public void start (final Attributes attrs)
         {
            // when the root document tag is encountered, this clears the main listing array
            // in the case that the same listing request is made more than once during a single
            // session with the server.
            d.listings.clear();
         }
      });

      // child tag is expected to contain N tags having attributes representing dealer data
      final Element listingTag = root.getChild("vcdal");
      listingTag.setStartElementListener(new StartElementListener()
      {
         @Override
         public void start (final Attributes attrs)
         {
            AutoListing listing = new AutoListing();
            listing.id = Util.safeInt(attrs.getValue("", "aid"));
            // The duplicate check uses a listing that holds only its id, so it depends on how
            // AutoListing compares instances.
            if (!d.listings.contains(listing))// avoid duplicate entries
            {
               listing.dealerId = Util.safeInt(attrs.getValue("", "did"));
               listing.nImages = Util.safeInt(attrs.getValue("", "ic"));
               listing.mileage = Util.safeLong(attrs.getValue("", "mil"));
               listing.price = Util.safeFloat(attrs.getValue("", "lc"));
               listing.vin = attrs.getValue("", "vin");
               listing.stockNumber = attrs.getValue("", "sn");
               listing.vehicleType = attrs.getValue("", "vt");
               listing.vehicleTypeCode = attrs.getValue("", "vtc");
               listing.make = attrs.getValue("", "mak");
               listing.model = attrs.getValue("", "mod");
               listing.modelYear = attrs.getValue("", "my");
               listing.thumbUrl = attrs.getValue("", "ol");
               listing.extColor = attrs.getValue("", "ec");
               // The replace runs twice, so one level of double escaping is also undone:
               // "A&amp;amp;B" becomes "A&amp;B" and then "A&B".
               listing.model = listing.model.replace("&amp;", "&");
               listing.model = listing.model.replace("&amp;", "&");
               d.listings.add(listing);
            }
         }
      });

      // Asks the servlet for one dealer's inventory. Dealer id 0 is sent as it is, which gives the
      // combined inventory described above.
      final String requestUrl = URL_SERVLET + "GetC2GAutoListings&rce=zip&and=1&dealerId="
            + Integer.toString(dealerId);
      mQueue.queueRequest(requestUrl, handler, new DataQueue.OnResponseListener()
      {
         public void onResponse (final InputStream in)
         {
            try
            {
               BufferedInputStream buffer = new BufferedInputStream(in, 8192);
               ZipInputStream zipStream = new ZipInputStream(buffer);
               zipStream.getNextEntry();
               Xml.parse(zipStream, Xml.Encoding.UTF_8, root.getContentHandler());
            }
            catch (IOException e)
            {
               e.printStackTrace();
            }
            catch (SAXException e)
            {
               e.printStackTrace();
            }
         }
      });
   }

   public void requestListingDetail (final int listingId, final Handler handler)
   {
      // Searches every dealer's listings, so the listing must already be loaded by
      // requestAutoListings before its detail is requested.
      final AutoListing auto = findAutoListing(listingId);
      // replace entire collection with server copy
      auto.photoUrls.clear();
      auto.features.clear();

      // response container -- to be filled in by 'parse' method of root document
      final RootElement root = new RootElement("c2ald");

      // attributes contain photo URLs
      final Element photoTag = root.getChild("vcdali");
      photoTag.setStartElementListener(new StartElementListener()
      {
         public void start (Attributes attrs)
         {
            // One vcdali tag gives one photo URL, kept in document order, and requestPhoto later
            // uses those positions.
            auto.photoUrls.add(attrs.getValue("", "loc"));
         }
      });

      // attributes contain data for features
      final Element featureTag = root.getChild("vcdalv");
      featureTag.setStartElementListener(new StartElementListener()
      {
         public void start (Attributes attrs)
         {
            AutoListing.Feature f = new AutoListing.Feature();
            f.keyId = Util.safeInt(attrs.getValue("", "kid"));
            f.label = attrs.getValue("", "d");
            f.value = attrs.getValue("", "v");
            // Turns &amp; into & first and then &quot; into a double quote, matching how the
            // server escapes feature values.
            f.value = f.value.replace("&amp;", "&");
            f.value = f.value.replace("&quot;", "\"");
            auto.features.add(f);
         }
      });

      // Uses the same servlet command as the inventory request but keyed by listingId, which
      // returns that listing's photos and features.
      final String requestUrl = URL_SERVLET + "GetC2GAutoListings&rce=zip&and=1&listingId="
            + Integer.toString(listingId);
      mQueue.queueRequest(requestUrl, handler, new DataQueue.OnResponseListener()
      {
         @Override
         public void onResponse (final InputStream in)
         {
            try
            {
               BufferedInputStream buffer = new BufferedInputStream(in, 8192);
               ZipInputStream zipStream = new ZipInputStream(buffer);
               zipStream.getNextEntry();
               Xml.parse(zipStream, Xml.Encoding.UTF_8, root.getContentHandler());
            }
            catch (IOException e)
            {
               e.printStackTrace();
            }
            catch (SAXException e)
            {
               e.printStackTrace();
            }
         }
      });
   }

   /**
    * Returns all saved auto listings. IDs without a matching listing are skipped.
    * 
    * @return A list of AutoListing objects, or empty list if none saved.
    */
   public ArrayList<AutoListing> getSavedListings ()
   {
      ArrayList<AutoListing> savedListings = new ArrayList<AutoListing>();
      // Needs mDatabase, which exists only after requestDealerContent. Saved ids whose listing is
      // not loaded in memory are dropped from the result.
      ArrayList<Integer> savedIds = mDatabase.getSavedListings();

      for (int id : savedIds)
      {
         AutoListing auto = findAutoListing(id);
         if (auto != null)
         {
            savedListings.add(auto);
         }
      }

      return savedListings;
   }

   /**
    * Saves an auto listing into the database.
    * 
    * @param listingId the {@link AutoListing} ID
    * @return The row id of the inserted listing
    */
   public long saveListing (final int listingId)
   {
      // Stores only the listing id. getSavedListings later matches it against whatever inventory
      // is loaded at the time.
      return mDatabase.saveAutoListing(listingId);
   }

   /**
    * Request a list of dealer content records, each of which corresponding to a zip file with
    * dealer info.
    * 
    * @param handler a handler object to process the request
    */
   public void requestDealerContent (final Handler handler)
   {
      // Fetches version.xml and parses it, so the version tag picks the content file and version
      // and each dealer tag adds a Dealer. It then downloads and unzips the content if the server
      // version is newer or the directory is empty, and otherwise reports success.
      final RootElement root = new RootElement("content");

      root.setEndElementListener(new EndElementListener()
      {
         public void end ()
         {
            // When exactly one dealer is listed, it becomes the master whatever its id, which
            // overrides the match made against the resource id.
            if (mDealers.size() == 1)
            {
               mMasterDealer = mDealers.get(0);
            }
         }
      });

      // get newest content version for specific locale
      final Element versionTag = root.getChild("version");
      versionTag.setStartElementListener(new StartElementListener()
      {
         public void start (Attributes attrs)
         {
            final String currentLocale = mContext.getResources().getConfiguration().locale
                  .getLanguage();
            Log.i("C2G", "Current locale: " + currentLocale);
            String contentLocale = attrs.getValue("", "lang");
            if (TextUtils.isEmpty(contentLocale))
            {
               // A version tag with no lang attribute is treated as the default language.
               contentLocale = DEFAULT_LOCALE;
            }
            // Reads as (language matches) || (no file chosen yet && tag is en). A matching
            // language always wins, even over an earlier choice. Device "fr" with tags en then fr
            // picks fr; with tags fr then en, en is skipped because a file is already set.
            if (!TextUtils.isEmpty(currentLocale) && currentLocale.equals(contentLocale)
                  || (TextUtils.isEmpty(mContentFileName) && DEFAULT_LOCALE.equals(contentLocale)))
            {
               Log.i("C2G", "Using locale: " + contentLocale);
               mContentNewestVersion = Util.safeInt(attrs.getValue("", "num"));
               // The Android-specific attribute is used when the use_android_content resource is
               // true.
               String fileAttr = mUseAndroidContent ? "fileAnd" : "file";
               mContentFileName = attrs.getValue("", fileAttr);
            }
         }
      });

      // get each dealer id
      final Element dealerTag = root.getChild("dealer");
      dealerTag.setStartElementListener(new StartElementListener()
      {
         public void start (Attributes attrs)
         {
            int id = Util.safeInt(attrs.getValue("", "id"));
            String dataDir = attrs.getValue("", "dir");
            // A missing dir falls back to DEFAULT_CONTENT_DIR, so every Dealer gets a non-empty
            // data directory.
            if (TextUtils.isEmpty(dataDir))
            {
               dataDir = DEFAULT_CONTENT_DIR;
            }
            String salesOverrideUrl = attrs.getValue("", "salesOverrideUrl");
            String map = attrs.getValue("", "map");
            String servHistId = attrs.getValue("", "servHistId");

            if (TextUtils.isEmpty(servHistId))
            {
               // fallback service history id
               servHistId = "MD0010";
            }

            DealerInfo.Dealer d = new DealerInfo.Dealer(id, dataDir);
            d.info.salesOverrideUrl = salesOverrideUrl;
            d.info.map = map;
            d.info.serviceHistoryId = servHistId;
            mDealers.add(d);

            Log.i("C2G", "Dealer " + Integer.toString(d.info.dealerId) + "; Service History ID: "
                  + servHistId + "; Map url: " + d.info.map);

            // Swapping in the parsed record makes getDealer(0) and getDealer(id) return the same
            // object, so data loaded through either is shared.
            if (d.info.dealerId == mMasterDealer.info.dealerId)
            {
               mMasterDealer = d;
            }

            // The database is reopened for each dealer tag, so after the parse mDatabase belongs
            // to the last dealer listed in version.xml.
            if (mDatabase != null)
            {
               mDatabase.close();
            }

            mDatabase = new C2GDatabase(mContext, d.info.dealerId);
         }
      });

      final Message msg = handler.obtainMessage();
      Bundle b = new Bundle();
      b.putString("msg", mContext.getString(R.string.loading_version));
      msg.setData(b);
      handler.sendMessage(msg);

      final String requestUrl = mContentUrl + "/version.xml";
      // This wrapper passes on only failures. On success the response listener decides what the
      // caller hears, since the outcome depends on the version comparison.
      mQueue.queueRequest(requestUrl, new Handler()
      {
         public void handleMessage (Message msg)
         {
            if (msg.what == DataQueue.RESULT_FAILURE)
            {
               handler.sendEmptyMessage(DataQueue.RESULT_FAILURE);
            }
         }
      }, new DataQueue.OnResponseListener()
      {
         public void onResponse (final InputStream in)
         {
            try
            {
               BufferedInputStream buffer = new BufferedInputStream(in, 8192);
               // version.xml is read as plain XML, not zipped like the servlet replies.
               Xml.parse(buffer, Xml.Encoding.UTF_8, root.getContentHandler());

               // version check, or missing HTML content?
               int currentVersion = mDatabase.getContentVersion();
               Log.i("C2G", "Current HTML: v" + currentVersion + ", Server HTML: v"
                     + mContentNewestVersion);

               // getDir creates the directory if it is absent, so a first run sees an empty
               // listing and counts the content as missing.
               File internal = mContext.getDir(getDataDirectory(), Context.MODE_PRIVATE);
               boolean htmlMissing = internal.listFiles().length == 0;
               if (htmlMissing)
               {
                  Log.i("C2G", "HTML content is missing.");
               }
               else
               {
                  mHasDisclaimer = hasDisclaimerFile();
               }

               // Example: stored version 3 and server version 4 means a download. Both at 4 with
               // files present means RESULT_SUCCESS at once. An empty directory forces a download
               // whatever the versions.
               if (mContentNewestVersion > currentVersion || htmlMissing)
               {
                  Log.i("C2G", "Fetching new HTML content.");
                  // Passes the caller's handler along, so the zip request's queue result becomes
                  // the final result of the whole content check.
                  fetchDealerContent(mContentUrl + '/' + mContentFileName, handler);
               }
               else
               {
                  handler.sendEmptyMessage(DataQueue.RESULT_SUCCESS);
               }
            }
            catch (IOException e)
            {
               // A network or parse error in version.xml is reported as RESULT_FAILURE, and no
               // content is downloaded.
               handler.sendEmptyMessage(DataQueue.RESULT_FAILURE);
            }
            catch (SAXException e)
            {
               handler.sendEmptyMessage(DataQueue.RESULT_FAILURE);
            }
         }
      });
   }

   /**
    * Searches the current master dealer's content directory.
    */
   private boolean hasDisclaimerFile ()
   {
      File src = mContext.getDir(getDataDirectory(), Context.MODE_PRIVATE);

      return hasDisclaimerFile(src);
   }

   /**
    * Walks the tree depth-first and returns true on the first file or directory whose name
    * contains "disclaimer"; the match is case-sensitive.
    */
   private boolean hasDisclaimerFile (final File src)
   {
      Log.v("C2G", "Searching " + src.getAbsolutePath());
      if (src != null && src.exists())
      {
         for (File f : src.listFiles())
         {
            // Subdirectories are searched first, then the directory's own name is checked like a
            // file name.
            if (f.isDirectory())
            {
               if (hasDisclaimerFile(f))
               {
                  return true;
               }
            }

            String filename = f.getName();
            if (filename.contains("disclaimer"))
            {
               Log.v("C2G", "Disclaimer found");
               return true;
            }
         }
      }
      return false;
   }

   /**
    * Sends a loading message, then queues the zip download. Its response listener replaces the
    * dealer's files with the new content and records the new version.
    */
   private void fetchDealerContent (final String requestUrl, final Handler handler)
   {
      final Message msg = handler.obtainMessage();
      final Bundle b = new Bundle();
      b.putString("msg", mContext.getString(R.string.loading_content));
      msg.setData(b);
      handler.sendMessage(msg);

      // get the zip file from the server
      this.mQueue.queueRequest(requestUrl, handler, new DataQueue.OnResponseListener()
      {
         public void onResponse (final InputStream in)
         {
            File zipUnpackDir = mContext.getDir(getDataDirectory(), Context.MODE_PRIVATE);

            // remove old files
            Log.i("C2G", "Deleting old files...");
            // Util.delete is given the whole unpack directory before unzipping, so files missing
            // from the new zip do not remain from the old content.
            Util.delete(zipUnpackDir);

            // The WebView cache clear is posted to the handler's thread instead of running on the
            // thread that delivers the response.
            handler.post(new Runnable()
            {
               public void run ()
               {
                  Log.i("C2G", "Clearing Webview cache...");
                  WebView wv = new WebView(mContext);
                  wv.clearCache(true);
               }
            });

            // now unzip contents received from the server into internal storage
            Log.i("C2G", "Unzipping new files...");
            BufferedInputStream buffer = new BufferedInputStream(in, 1024 * 16);
            // Uses a 16 KB buffer for the zip stream and unpacks every entry into the dealer's
            // private directory.
            Util.unzip(new ZipInputStream(buffer), zipUnpackDir);

            // update local record with retrieved content version
            mDatabase.updateContentVersion(mContentNewestVersion);
            Log.i("C2G", "Updated HTML to v" + mDatabase.getContentVersion());

            // now that the disclaimer actually exists (if it wasn't present before):
            mHasDisclaimer = hasDisclaimerFile();
         }
      });
   }

   /**
    * Dealer id 0 searches every dealer's listings for the id.
    */
   public void requestThumbnail (final int id, final Handler handler)
   {
      requestThumbnail(0, id, handler);
   }

   /**
    * Only the first listing with the id gets a request. When none matches, nothing is queued and
    * the handler is never sent a message.
    */
   public void requestThumbnail (final int dealerId, final int id, final Handler handler)
   {
      for (final AutoListing auto : getAutoListings(dealerId))
      {
         if (auto.id == id)
         {
            this.mQueue.queueRequest(auto.thumbUrl, handler, new DataQueue.OnResponseListener()
            {
               public void onResponse (final InputStream in)
               {
                  try
                  {
                     BitmapFactory.Options options = new BitmapFactory.Options();
                     // Gives the decoder a 16 KB scratch buffer.
                     options.inTempStorage = new byte[1024 * 16];
                     // The decoded bitmap is stored on the listing itself, so screens read
                     // auto.thumbNail once the handler reports the request done.
                     auto.thumbNail = BitmapFactory
                           .decodeStream(new FlushedInputStream(in), null, options);
                  }
                  catch (OutOfMemoryError e)
                  {
                     Log.i("C2G", "Caught OutOfMemoryError " + e.getMessage());
                     System.gc();
                     return;
                  }
               }
            });
            break;
         }
      }
   }

   /**
    * Wraps a stream so that skip keeps going until the full count is skipped or the end of the
    * stream is reached, instead of returning early when the wrapped stream skips nothing.
    */
   public static class FlushedInputStream extends FilterInputStream
   {
      public FlushedInputStream (InputStream inputStream)
      {
         super(inputStream);
      }

      @Override
      public long skip (long n) throws IOException
      {
         long totalBytesSkipped = 0L;
         while (totalBytesSkipped < n)
         {
            long bytesSkipped = in.skip(n - totalBytesSkipped);
            // When the wrapped skip returns 0, one byte is read to tell a stall from the end of
            // the stream. Example: n=100, first skip 60, then 0, read gives a byte, total 61, and
            // the loop goes on.
            if (bytesSkipped == 0L)
            {
               int b = read();
               if (b < 0)
               {
                  break;
               }
               else
               {
                  bytesSkipped = 1;
               }
            }
            totalBytesSkipped += bytesSkipped;
         }
         return totalBytesSkipped;
      }
   }

   public void requestPhoto (final int id, final String url, final int position,
         final Handler handler)
   {
      requestPhoto(0, id, url, position, handler);
   }

   /**
    * Decodes the image at url into auto.photos[position] for the first listing with the id. No
    * request is queued when no listing matches.
    */
   public void requestPhoto (final int dealerId, final int id, final String url,
         final int position, final Handler handler)
   {
      for (final AutoListing auto : getAutoListings(dealerId))
      {
         if (auto.id == id)
         {
            this.mQueue.queueRequest(url, handler, new DataQueue.OnResponseListener()
            {
               public void onResponse (final InputStream in)
               {
                  BitmapFactory.Options options = new BitmapFactory.Options();
                  options.inTempStorage = new byte[1024 * 16];
                  // A position past the end of the photos array means the reply is not decoded at
                  // all, which avoids writing out of bounds.
                  if (auto.photos.length > position)
                  {
                     try
                     {
                        // prevents images from not rendering entirely
                        auto.photos[position] = BitmapFactory.decodeStream(
                              new FlushedInputStream(in),
                              null,
                              options);
                     }
                     catch (OutOfMemoryError e)
                     {
                        Log.e("C2G", "OutOfMemory: " + e.getMessage());
                        System.gc();
                        return;
                     }
                  }
               }
            });
            break;
         }
      }
   }

   @SuppressLint("DefaultLocale")
   public void sendEmail (final Context context, final DealerInfo.EmailData emailData,
         final int dealerId)
   {
      // Writes the ADF XML, launches a send intent with that file attached, and then reports the
      // lead in the background. These steps run in this order on the calling thread.
      Log.v("C2G", "send email type " + emailData.emailType);
      String body = null;
      String subject = null;
      // An emailType that matches no case keeps this code, leaves the subject and body null, and
      // writes no XML, so any earlier adfData.xml is what gets attached.
      int appCode = DealerInfo.EmailData.LEAD_TYPE_CONTACT;// default is contact email
      String url = null;
      switch (emailData.emailType)
      {
      case DealerInfo.EmailData.TYPE_SERVICE_APPT:
         // Service appointments send emailData.adfService as the ADF comments instead of the
         // message.
         appCode = DealerInfo.EmailData.LEAD_TYPE_SERVICE;// appt email
         // build email content
         body = context.getString(R.string.email_service_appt_body, emailData.name,
               emailData.phone, emailData.subject, emailData.adfService);
         // subject
         subject =
               context.getString(R.string.email_service_appt_subject, getDealer(dealerId).info.vendor.name);
         generateXmlForEmail(context, emailData, dealerId, emailData.adfService);
         break;
      case DealerInfo.EmailData.TYPE_CONTACT:
         appCode = DealerInfo.EmailData.LEAD_TYPE_CONTACT;// contact email
         // build email content
         body = context.getString(R.string.email_contact_body, emailData.name, emailData.phone,
               emailData.subject, emailData.message);
         // subject
         subject =
               context.getString(R.string.email_contact_subject, getDealer(dealerId).info.vendor.name);

         generateXmlForEmail(context, emailData, dealerId, emailData.message);
         break;
      case DealerInfo.EmailData.TYPE_FEEDBACK:
         // Feedback uses the service lead code, not the contact code, in the report.
         appCode = DealerInfo.EmailData.LEAD_TYPE_SERVICE;// feedback email
         // build email content
         body = context.getString(R.string.email_feedback_body, emailData.name, emailData.phone,
               emailData.subject, emailData.message);
         // subject
         subject =
               context.getString(R.string.email_feedback_subject, getDealer(dealerId).info.vendor.name);
         generateXmlForEmail(context, emailData, dealerId, emailData.message);
         break;
      }

      // set up an email intent
      Intent sendIntent = new Intent(Intent.ACTION_SEND);
      sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]
      { emailData.toEmail });
      sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
      sendIntent.putExtra(Intent.EXTRA_TEXT, body);
      // The MIME type describes the attached ADF file, not the plain-text body.
      sendIntent.setType("text/xml");

      File email = getEmailXmlFile(context);
      sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + email.getAbsolutePath()));

      // fire off email intent
      context.startActivity(sendIntent);

      // report email on behalf of dealer
      int vehicleId = 1;
      try
      {
         if (emailData.autoListing != null)
         {
            vehicleId = emailData.autoListing.id;
         }
         // The reporting URL is built with positional format arguments and the four user fields
         // are URL-encoded. An encoding failure leaves url null, which skips the report.
         url =
               String.format(
                     "http://reporting.example/services/email_api/index.php?partner_id=%1$d&vehicle_id=%2$d&dealer_id=%3$d&lead_id=%4$d&client_name=%5$s&client_email=%6$s&client_phone=%7$s&client_message=%8$s",
                     getDealer(dealerId).info.partnerId,
                     vehicleId,
                     dealerId,
                     appCode,
                     URLEncoder.encode(emailData.name, "UTF-8"),
                     URLEncoder.encode(emailData.fromEmail, "UTF-8"),
                     URLEncoder.encode(emailData.phone, "UTF-8"),
                     URLEncoder.encode(emailData.message, "UTF-8"));
      }
      catch (UnsupportedEncodingException e)
      {
         Log.w("C2G", "unable to encode email report url", e);
      }

      if (url != null)
      {
         // The report is fire-and-forget, like reportActivity: the response is ignored and errors
         // are only logged.
         new AsyncTask<String, Void, Void>()
         {
            protected Void doInBackground (final String... urls)
            {
               String emailUrl = urls[0];
               try
               {
                  DefaultHttpClient httpClient = new DefaultHttpClient();
                  HttpGet httpGet = new HttpGet(emailUrl);
                  httpClient.execute(httpGet);
               }
               catch (Exception e)
               {
                  Log.e("C2G", "Error during email reporting", e);
               }
               return null;
            }
         }.execute(url);
      }

   }

   /**
    * Every email reuses one fixed path, Android/data/<package>/email/adfData.xml under external
    * storage, and the parent directories are created on demand.
    */
   private File getEmailXmlFile (final Context context)
   {
      final String sdRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
      final String xmlLocation =
            sdRoot + File.separator + "Android/data" + File.separator + context.getPackageName()
                  + File.separator + "email";

      File email = new File(xmlLocation + File.separator + "adfData.xml");
      email.getParentFile().mkdirs();
      return email;
   }

   /**
    * Adds a vehicle block only when a listing is attached, and returns the same builder so it can
    * be chained. The model fills both model and bodystyle, and vehicleTypeCode fills trim.
    */
   public StringBuilder generateAutoListingXml (StringBuilder xml, DealerInfo.EmailData emailData)
   {
      if (emailData.autoListing != null)
      {
         AutoListing al = emailData.autoListing;
         openXmlTag(xml, "vehicle", "interest=\"buy\" status=\"Used\"");
         openXmlTag(xml, "id", "sequence=\"1\" source=\"\"");
         closeXmlTag(xml, "id");
         appendTagToXml(xml, "year", null, al.modelYear, true);
         appendTagToXml(xml, "make", null, al.make, true);
         appendTagToXml(xml, "model", null, al.model, true);
         appendTagToXml(xml, "odometer", null, Long.toString(al.mileage), true);
         appendTagToXml(xml, "stock", null, al.stockNumber, true);
         appendTagToXml(xml, "vin", null, al.vin, true);
         appendTagToXml(xml, "bodystyle", null, al.model, true);
         appendTagToXml(xml, "trim", null, al.vehicleTypeCode, true);
         openXmlTag(xml, "colorcombination", null);
         appendTagToXml(xml, "interiorcolor", null, "", true);
         appendTagToXml(xml, "exteriorcolor", null, al.extColor, true);
         appendTagToXml(xml, "preference", null, null, false);
         closeXmlTag(xml, "colorcombination");
         openXmlTag(xml, "option", null);
         appendTagToXml(xml, "optionname", null, null, false);
         appendTagToXml(xml, "manufacturercode", null, null, false);
         closeXmlTag(xml, "option");
         closeXmlTag(xml, "vehicle");
      }
      return xml;
   }

   /**
    * Rebuilds adfData.xml from scratch with a prospect holding the request date, the optional
    * vehicle, the customer contact and comments, the dealer as vendor, and the dealer's vendor
    * record as provider.
    */
   private void generateXmlForEmail (final Context context, final DealerInfo.EmailData emailData,
         final int dealerId, final String comments)
   {
      DealerInfo di = getDealer(dealerId).info;
      // Formats the request date as date and time to the minute plus a numeric zone offset such as
      // -0500.
      SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm Z");
      FileOutputStream out = null;

      try
      {
         File email = getEmailXmlFile(context);
         // delete last email generated
         email.delete();
         email.createNewFile();
         out = new FileOutputStream(email);

         StringBuilder xml = new StringBuilder();
         // Writes the XML declaration followed by the ADF processing instruction, before any
         // element.
         xml.append("<?xml version=\"1.0\"?><?adf version=\"1.0\"?>");
         openXmlTag(xml, "adf", null);
         openXmlTag(xml, "prospect", null);
         appendTagToXml(xml, "requestdate", null, formatter.format(new Date()), false);
         appendTagToXml(xml, "id", "sequence=\"1\" source=\"Powerlinks More Info\"", null, false);
         generateAutoListingXml(xml, emailData);

         openXmlTag(xml, "customer", null);
         openXmlTag(xml, "contact", "primarycontact=\"1\"");

         // contact info
         appendTagToXml(xml, "name", "part=\"full\"", emailData.name, true);
         appendTagToXml(xml, "email", null, emailData.fromEmail, true);

         appendTagToXml(xml, "phone", "type=\"voice\" time=\"morning\"", emailData.phone, true);
         appendTagToXml(xml, "phone", "type=\"voice\" time=\"evening\"", null, true);
         appendTagToXml(xml, "phone", "type=\"fax\" time=\"morning\"", null, false);
         openXmlTag(xml, "address", null);
         appendTagToXml(xml, "street", "line=\"1\"", null, true);

         appendTagToXml(xml, "city", null, null, true);
         appendTagToXml(xml, "regioncode", null, null, true);
         appendTagToXml(xml, "postalcode", null, null, true);
         appendTagToXml(xml, "country", null, null, false);
         closeXmlTag(xml, "address");
         closeXmlTag(xml, "contact");

         // comments
         openXmlTag(xml, "timeframe", null);
         appendTagToXml(xml, "description", null, "Optional", false);
         closeXmlTag(xml, "timeframe");
         appendTagToXml(xml, "comments", null, comments, true);
         closeXmlTag(xml, "customer");

         openXmlTag(xml, "vendor", null);
         appendTagToXml(xml, "vendorname", null, di.name, true);
         appendTagToXml(xml, "url", null, null, true);
         openXmlTag(xml, "contact", "primarycontact=\"1\"");
         appendTagToXml(xml, "name", "part=\"full\"", null, true);
         appendTagToXml(xml, "phone", "type=\"voice\" time=\"day\"", di.phone, true);

         openXmlTag(xml, "address", null);
         appendTagToXml(xml, "street", "line=\"1\"", di.address, true);
         appendTagToXml(xml, "city", null, di.city, true);
         appendTagToXml(xml, "regioncode", null, di.state, true);
         appendTagToXml(xml, "postalcode", null, di.zip, true);
         appendTagToXml(xml, "country", null, "United States of America", true);
         closeXmlTag(xml, "address");
         closeXmlTag(xml, "contact");
         appendTagToXml(xml, "id", null, null, true);
         closeXmlTag(xml, "vendor");

         openXmlTag(xml, "provider", null);
         appendTagToXml(xml, "name", "part=\"full\"", di.vendor.name, true);
         appendTagToXml(xml, "service", null, di.vendor.service, true);
         appendTagToXml(xml, "url", null, di.vendor.url, true);
         appendTagToXml(xml, "email", null, di.vendor.email, true);
         appendTagToXml(xml, "phone", null, di.vendor.phone, true);
         openXmlTag(xml, "contact", "primarycontact=\"1\"");
         appendTagToXml(xml, "name", "part=\"full\"", di.vendor.contact, true);
         appendTagToXml(xml, "email", null, di.vendor.email, true);
         appendTagToXml(xml, "phone", "type=\"voice\" time=\"day\"", null, true);
         appendTagToXml(xml, "phone", "type=\"fax\" time=\"day\"", null, false);

         openXmlTag(xml, "address", null);
         appendTagToXml(xml, "street", null, di.vendor.address, true);
         appendTagToXml(xml, "city", null, di.vendor.city, true);
         appendTagToXml(xml, "regioncode", null, di.vendor.state, true);
         appendTagToXml(xml, "postalcode", null, di.vendor.zip, true);
         appendTagToXml(xml, "country", null, di.vendor.country, true);
         closeXmlTag(xml, "address");
         closeXmlTag(xml, "contact");
         closeXmlTag(xml, "provider");
         closeXmlTag(xml, "prospect");
         closeXmlTag(xml, "adf");

         // getBytes uses the platform default charset, while the declaration names no encoding.
         out.write(xml.toString().getBytes());
         out.close();

         Log.i("C2G", "Wrote email xml");
      }
      catch (IOException e)
      {
         // On a write failure the error is logged and the stream closed. The calling sendEmail
         // still launches the intent with whatever file exists.
         Log.e("C2G", "Unable write email file", e);
         try { if (out != null) out.close(); } catch (IOException closing) { }
         return;
      }

   }

   /**
    * Writes <tag attrs>, an optional CDATA wrapper, the value if it is non-empty, and the close
    * tag. ("name", "part=\"full\"", "Al", true) gives <name part="full"><![CDATA[Al]]></name>;
    * ("preference", null, null, false) gives <preference></preference>.
    */
   public void appendTagToXml (final StringBuilder sb, final String tag, final String attrValues,
         final String value, final boolean cdata)
   {
      sb.append("<" + tag);
      if (!TextUtils.isEmpty(attrValues))
      {
         // The attribute text is inserted exactly as given, so callers must supply it already
         // quoted and escaped.
         sb.append(" " + attrValues);
      }
      sb.append(">");// end tag

      if (cdata)
      {
         sb.append("<![CDATA[");// start cdata
      }
      if (!TextUtils.isEmpty(value))
      {
         sb.append(value);
      }
      if (cdata)
      {
         sb.append("]]>");// end cdata
      }
      sb.append("</" + tag + ">");
   }

   /**
    * Opens an element without closing it. Every call must be paired with closeXmlTag for the same
    * tag, in reverse order, to keep the document well formed.
    */
   public void openXmlTag (final StringBuilder sb, final String tag, final String attrValues)
   {
      sb.append("<" + tag);
      if (!TextUtils.isEmpty(attrValues))
      {
         sb.append(" " + attrValues);
      }
      sb.append(">");// end tag
   }

   public void closeXmlTag (final StringBuilder sb, final String tag)
   {
      sb.append("</" + tag + ">");
   }

   /**
    * Send an email using the specified parameters as query fields and the message as POST data.
    * 
    * @param from sender address
    * @param to destination address
    * @param subject the email subject line
    * @param body the email body
    * @param name the sender name
    * @param handler a handler object to catch the response from the server
    */
   public void sendEmail (final String from, final String to, final String subject,
         final String body, final String name, final Handler handler)
   {
      // query parameters
      String eSubject = subject;
      // The raw values are kept as defaults, so if encoding fails the request still goes out with
      // unencoded parameters.
      String eName = name;
      String eTo = to;
      String eFrom = from;
      try
      {
         eSubject = URLEncoder.encode(subject, "UTF-8");
         eName = URLEncoder.encode(name, "UTF-8");
         eTo = URLEncoder.encode(to, "UTF-8");
         eFrom = URLEncoder.encode(from, "UTF-8");
      }
      catch (UnsupportedEncodingException e)
      {
         e.printStackTrace();
      }
      // Address, subject and name travel in the query string, while the body is sent as POST data
      // so its length is not limited by the URL.
      final String queryParams =
            "GetC2GSendEmail&to=" + eTo + "&from=" + eFrom + "&subj=" + eSubject + "&name="
                  + eName;

      // queue request using post header
      mQueue.queueRequest(URL_SERVLET + queryParams, body, handler, null);
   }

   /**
    * Builds an appointment message, sends it as a service-appointment email, saves the appointment
    * locally, reports success right away and then reports the event. Success is sent without
    * waiting for the email or the report.
    */
   public void scheduleAppointment (final Context context, final DealerInfo dealer,
         final ScheduleAppt.Appointment appt, final Handler handler)
   {
      // Empty or null extra info is set to "" so the message and ADF text do not show the word
      // null.
      if (TextUtils.isEmpty(appt.additionalInfo))
      {
         appt.additionalInfo = "";
      }

      String subject = "Service Request";
      StringBuilder appMessage = new StringBuilder();
      // Values are concatenated into the tags without escaping.
      appMessage.append("<appt_request>");
      appMessage.append("<phone>" + appt.phone + "</phone>");
      appMessage.append("<email>" + appt.fromEmail + "</email>");
      appMessage.append("<make>" + appt.make + "</make>");
      appMessage.append("<model>" + appt.model + "</model>");
      appMessage.append("<year>" + appt.year + "</year>");
      appMessage.append("<vin>" + appt.vin + "</vin>");
      appMessage.append("<service>" + appt.serviceType + "</service>");
      appMessage.append("<time>" + appt.serviceDate + "</time>");
      appMessage.append("<addtl>" + appt.additionalInfo + "</addtl>");
      appMessage.append("</appt_request>");

      String message = appMessage.toString();
      DealerInfo.EmailData emailData = new DealerInfo.EmailData();
      emailData.emailType = DealerInfo.EmailData.TYPE_SERVICE_APPT; // appointment email
      emailData.fromEmail = appt.fromEmail;
      emailData.toEmail = appt.toEmail;
      emailData.subject = subject;
      emailData.message = message;
      emailData.name = appt.name;
      emailData.phone = appt.phone;
      // The ADF service text comes from a resource format filled with the vehicle, service type,
      // date and extra info.
      emailData.adfService =
            mContext.getString(R.string.email_service_appt_adf_service, appt.make, appt.model,
                  appt.year, appt.vin, appt.serviceType, appt.serviceDate, appt.additionalInfo);

      // The email is credited to the DealerInfo's own dealerId, which decides the vendor name in
      // the subject and the partner id in the report.
      sendEmail(context, emailData, dealer.dealerId);

      // save to local db
      mDatabase.saveAppointment(appt);

      // Sent before the report, and without any result from the email app, so success means only
      // that the intent was launched and the record saved.
      handler.sendEmptyMessage(DataQueue.RESULT_SUCCESS);

      // report to server
      final StringBuilder params = new StringBuilder();
      params.append("phone=").append(appt.phone);
      params.append("&service=").append(appt.serviceType);
      params.append("&req_date=").append(appt.serviceDate);
      params.append("&make=").append(appt.make);
      params.append("&model=").append(appt.model);
      params.append("&year=").append(appt.year);
      params.append("&name=").append(appt.name);
      // Credited to the master dealer through the single-argument reportActivity, whichever dealer
      // the appointment went to.
      reportActivity(MainActivity.REPORT_SERVICE_APPT, Uri.encode(params.toString(), "&="));
   }

   public ArrayList<ScheduleAppt.Appointment> getAppointmentHistory ()
   {
      // Needs mDatabase, so requestDealerContent must have run first.
      return mDatabase.getSavedAppointments();
   }

   public long saveServiceHistoryCar (final ServiceHistory.ServiceHistoryCar car, final int dealerId)
   {
      // Returns the database row id. fetchCarServiceList treats any value below 1 as a failed
      // save.
      return mDatabase.saveServiceHistoryCar(dealerId, car.vin, car.make, car.model, car.year);
   }

   /**
    * Removes a car from the local database, if the vin exists
    * 
    * @param vin VIN of car to remove
    * @return true if successful, false otherwise
    */
   public boolean removeServiceHistoryCar (final String vin, final int dealerId)
   {
      if (mServiceHistory != null)
      {
         // The cache key is the upper-cased VIN, while the database removal below receives the VIN
         // as given.
         List<ServiceHistory.CarServiceEntry> entries = mServiceHistory.get(vin.toUpperCase());
         if (entries != null)
         {
            entries.clear();
         }
         mServiceHistory.remove(vin.toUpperCase());
      }

      return mDatabase.removeServiceHistoryCar(dealerId, vin);
   }

   /**
    * Get saved Service History cars
    * 
    * @param dealerId id of the source dealer
    * @return list of saved cars
    */
   public ArrayList<ServiceHistory.ServiceHistoryCar> getSavedServiceHistoryCars (final int dealerId)
   {
      // Opens the database before the query.
      mDatabase.open();
      return mDatabase.getSavedServiceHistoryCars(dealerId);
   }

   /**
    * Gets a saved service history entry.
    * 
    * @param vin vin of car to fetch
    * @param dealerId dealer id for source dealer
    * @return a {@link ServiceHistory.ServiceHistoryCar} object, or null if none found
    */
   public ServiceHistory.ServiceHistoryCar getSavedServiceHistoryCar (final String vin, final int dealerId)
   {
      return mDatabase.getSavedServiceHistoryCar(dealerId, vin);
   }

   /**
    * Fetch the car's service history from server, unless it is already cached.
    * 
    * @param dealerServiceId dealer service id used to log in
    * @param dealerId id of the source dealer
    * @param vin unique vehicle identifier
    * @param saveCars whether the matching car is saved locally
    * @param handler handler object for receiving response message
    */
   public void fetchCarServiceList (final String dealerServiceId, final int dealerId, final String vin,
         final boolean saveCars, final Handler handler)
   {
      // An empty cached list counts as a miss, so a VIN whose last fetch returned nothing is
      // fetched again on the next call.
      List<ServiceHistory.CarServiceEntry> serviceList = mServiceHistory.get(vin.toUpperCase());

      // fetch the data from the server
      if (serviceList == null || serviceList.isEmpty())
      {
         // Logs into DealerVault with the dealer's service id before every uncached fetch. A
         // failed login sends RESULT_FAILURE, and only when a handler was given.
         mDealerVault.login(dealerServiceId, new DealerVault.OnLoginListener()
         {
            @Override
            public void onLogin (boolean success)
            {
               if (!success)
               {
                  Log.w("C2G", "Service history login failed");
                  if (handler != null)
                  {
                     handler.sendEmptyMessage(DataQueue.RESULT_FAILURE);
                  }
               }
               else
               {
                  final DealerVault.ServiceListResponseListener serviceListResponseListener =
                        new DealerVault.ServiceListResponseListener()
                        {
                           @Override
                           public void onServiceListResponse (
                                 final List<ServiceHistory.CarServiceEntry> serviceList)
                           {
                              final List<ServiceHistory.CarServiceEntry> entryList =
                                    new ArrayList<ServiceHistory.CarServiceEntry>();
                              // Copies every entry into a new list. When saveCars is set, each
                              // entry whose car VIN matches the requested one, ignoring case, is
                              // saved to the database.
                              for (ServiceHistory.CarServiceEntry entry : serviceList)
                              {
                                 entryList.add(entry);
                                 if (saveCars)
                                 {
                                    if (vin.equalsIgnoreCase(entry.car.vin))
                                    {
                                       // save only the specified car
                                       long carId = saveServiceHistoryCar(entry.car, dealerId);
                                       if (carId < 1)
                                       {
                                          Log.i("C2G", "Error saving car");
                                       }
                                    }
                                 }
                              }

                              // The copied list is cached even when empty. An empty reply then
                              // reports RESULT_FAILURE, and the next call fetches again.
                              mServiceHistory.put(vin.toUpperCase(), entryList);
                              if (handler != null)
                              {
                                 if (serviceList.isEmpty())
                                 {
                                    handler.sendEmptyMessage(DataQueue.RESULT_FAILURE);
                                 }
                                 else
                                 {
                                    handler.sendEmptyMessage(DataQueue.RESULT_SUCCESS);
                                 }
                              }
                           }
                        };

                  mDealerVault.fetchServiceList(vin, serviceListResponseListener);
               }
            }
         });
      }
      else if (handler != null)
      {
         // A cache hit reports success at once without touching the network.
         handler.sendEmptyMessage(DataQueue.RESULT_SUCCESS);
      }
   }

   public List<ServiceHistory.CarServiceEntry> getServiceHistoryEntries (final String vin)
   {
      // Returns the cached list itself, so changes the caller makes affect the cache. An unknown
      // VIN gets a new empty list.
      List<ServiceHistory.CarServiceEntry> serviceList = mServiceHistory.get(vin.toUpperCase());
      if (serviceList == null)
      {
         return new ArrayList<ServiceHistory.CarServiceEntry>();
      }
      else
      {
         return serviceList;
      }
   }

   public void setInventoryReady (final boolean ready)
   {
      mInventoryReady = ready;
   }

   public boolean isInventoryReady ()
   {
      return mInventoryReady;
   }

   /**
    * Upload the user's information to the server for push purposes
    * 
    * @param myInfo The data in a {@link MyInformation.MyInfo}
    * @param handler a handler instance
    */
   public void sendMyInformation (final MyInformation.MyInfo myInfo, final Handler handler)
   {
      // Every user field is URL-encoded into the query string and nothing is posted. If encoding
      // fails, the method returns before queueing and the handler is never sent a message.
      String postUrl;
      try
      {
         StringBuilder postUrlBuilder = new StringBuilder();
         postUrlBuilder.append(URL_SERVLET).append("SetPushUserData");
         // Calls Installation.id again instead of using mUDID.
         postUrlBuilder.append("&udid=").append(Installation.id(mContext));
         postUrlBuilder.append("&app=").append(mContext.getString(R.string.c2dm_app_name));
         postUrlBuilder.append("&platform=android");
         postUrlBuilder.append("&firstName=").append(URLEncoder.encode(myInfo.firstName, "UTF-8"));
         postUrlBuilder.append("&lastName=").append(URLEncoder.encode(myInfo.lastName, "UTF-8"));
         postUrlBuilder.append("&email=").append(URLEncoder.encode(myInfo.email, "UTF-8"));
         postUrlBuilder.append("&phone=").append(URLEncoder.encode(myInfo.phone, "UTF-8"));
         postUrlBuilder.append("&carMake=").append(URLEncoder.encode(myInfo.make, "UTF-8"));
         postUrlBuilder.append("&carModel=").append(URLEncoder.encode(myInfo.model, "UTF-8"));
         postUrlBuilder.append("&carYear=").append(URLEncoder.encode(myInfo.year, "UTF-8"));
         postUrlBuilder.append("&vin=").append(URLEncoder.encode(myInfo.vin, "UTF-8"));

         postUrl = postUrlBuilder.toString();
      }
      catch (UnsupportedEncodingException e)
      {
         Log.e("C2G", "unable to encode myinfo send url", e);
         return;
      }

      mQueue.queueRequest(postUrl, handler, new DataQueue.OnResponseListener()
      {
         @Override
         public void onResponse (InputStream in)
         {
            try
            {
               // The response body is read only to be logged; the handler gets the queue's own
               // result.
               final String response = streamToString(in);
               Log.v("C2G", "MyInfo send response: " + response);
            }
            catch (IOException e)
            {
               Log.e("C2G", "Error sending my info", e);
            }
         }
      });
   }

   /**
    * Clears user's information from server
    * 
    * @param handler
    */
   public void clearMyInformation (final Handler handler)
   {
      // Sends only the device, app and platform, which the server uses to find the record to
      // clear; the response is logged and not parsed.
      final StringBuilder postUrl = new StringBuilder();
      postUrl.append(URL_SERVLET).append("ClearPushUserData");
      postUrl.append("&udid=").append(Installation.id(mContext));
      postUrl.append("&app=").append(mContext.getString(R.string.c2dm_app_name));
      postUrl.append("&platform=android");

      mQueue.queueRequest(postUrl.toString(), handler, new DataQueue.OnResponseListener()
      {
         @Override
         public void onResponse (InputStream in)
         {
            try
            {
               final String response = streamToString(in);
               Log.v("C2G", "MyInfo clear response: " + response);
            }
            catch (IOException e)
            {
               Log.e("C2G", "Error clearing my info", e);
            }
         }
      });
   }
}
