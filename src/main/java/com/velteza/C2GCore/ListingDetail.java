/*
 * Shows one vehicle listing: a headline with price and mileage, a photo gallery, and a slide-up
 * panel of specifications and feature lists. load must run first, because it looks up every view
 * and attaches the button handlers. show fills the headline from the listing found by id. It then
 * renders the panel at once when the listing already holds features; otherwise it requests the
 * detail and renders when the handler reports success. populateView clears the panel through
 * resetDetails and refills it from the listing's features, keyed by keyId, while hide releases the
 * photos and asks the processor to drop pending requests. mAutoListing and mDealerId are shared by
 * the click handlers, which read them at click time.
 */
package com.velteza.C2GCore;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.DecimalFormat;

public class ListingDetail extends Mode {
	/**
	 * DecimalFormat patterns. With PRICE_FORMAT, 15995 formats as "$15,995". With MILEAGE_FORMAT,
	 * 123456 gives "123,456" and 0 gives "0", because the last digit position is required.
	 */
	public final static String PRICE_FORMAT = "$##,##0";
	public final static String MILEAGE_FORMAT = "###,##0";

	/**
	 * True while the details panel is open. Only showDetails and hideDetails change it, and the
	 * details button reads it to choose between them.
	 */
	private boolean mShowingDetails = false;

	private PhotoPageView mGallery;
	private TextView mInfo;
	private TextView mExtColor;
	private TextView mPrice;
	private TextView mMileage;
	private TextView mDetailAuto;
	private TextView mDetailPrice;
	private TextView mBody;
	private TextView mDoors;
	private TextView mTrim;
	private TextView mExterior;
	private TextView mInterior;
	private TextView mEngine;
	private TextView mCylinders;
	private TextView mTrans;
	private TextView mSeats;
	private TextView mVin;
	private TextView mStock;

	private TextView mBodyLabel;
	private TextView mDoorsLabel;
	private TextView mTrimLabel;
	private TextView mExteriorLabel;
	private TextView mInteriorLabel;
	private TextView mEngineLabel;
	private TextView mCylindersLabel;
	private TextView mTransLabel;
	private TextView mSeatsLabel;
	private TextView mVinLabel;
	private TextView mStockLabel;

	private TextView mDealerFeatures;
	private TextView mStandardFeatures;
	private TextView mTechFeatures;
	private TextView mSafetyFeatures;
	private TextView mIntFeatures;
	private TextView mExtFeatures;
	private TextView mElecFeatures;
	private TextView mOtherFeatures;

	private TextView mDealerFeaturesLabel;
	private TextView mStandardFeaturesLabel;
	private TextView mTechFeaturesLabel;
	private TextView mSafetyFeaturesLabel;
	private TextView mIntFeaturesLabel;
	private TextView mExtFeaturesLabel;
	private TextView mElecFeaturesLabel;
	private TextView mOtherFeaturesLabel;

	private ProgressBar mProgressBar;
	private View mSaveBtn;
	private View mCallBtn;
	private View mShareBtn;
	private View mEmailBtn;

	private View mDetailsBtn;
	private ViewGroup mDetails;
	private TextView mDisclaimer;

	/**
	 * Null until the first populateView, which is why hide checks for null before invalidating it.
	 */
	private PhotoAdapter mAdapter;
	/**
	 * The listing and dealer being shown. Both are replaced on each show that carries args, and
	 * the button handlers read them when clicked.
	 */
	private AutoListing mAutoListing;
	private int mDealerId;

	/**
	 * Passed to each new PhotoAdapter along with the listing.
	 */
	public final static int PHOTO_BUFFER = 5;

	public ListingDetail(Host host, String name) {
		this(host, name, R.layout.listing_detail);
	}

	/**
	 * A fresh AutoListing gives show and the handlers a non-null listing before any args have
	 * arrived.
	 */
	public ListingDetail(Mode.Host host, String name, int resourceId) {
		super(host, name, resourceId);
		mAutoListing = new AutoListing();
	}

	@Override
	public void load() {
		// Must run before show, which writes to the views looked up here. The detail views are
		// searched inside mDetails rather than the whole layout.
		View v = getView();

		mInfo = (TextView) v.findViewById(R.id.auto_info);
		mExtColor = (TextView) v.findViewById(R.id.auto_ext_color);
		mPrice = (TextView) v.findViewById(R.id.auto_price);
		mMileage = (TextView) v.findViewById(R.id.auto_mileage);
		mGallery = (PhotoPageView) v.findViewById(R.id.auto_gallery);
		mProgressBar = (ProgressBar) v.findViewById(R.id.progress_bar);

		mSaveBtn = v.findViewById(R.id.btn_save_listing);
		mSaveBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Saves by listing id and then opens the saved-confirmation dialog; nothing here
				// checks the result of saveListing.
				getHost().getProcessor().saveListing(mAutoListing.id);
				showDialog(MainActivity.SAVED_CONFIRM_DIALOG_ID);
			}
		});

		mCallBtn = v.findViewById(R.id.btn_call_dealer);
		mCallBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Processor app = getHost().getProcessor();

				// The phone number comes from the dealer record for mDealerId, not from the
				// listing, and the click is reported before the dialer opens. ACTION_DIAL only
				// fills in the number; the user still places the call.
				String tel = app.getDealer(mDealerId).info.phone;
				app.reportActivity(MainActivity.REPORT_CLICK2CALL, "phone=" + tel);
				getContext().startActivity(
						new Intent(Intent.ACTION_DIAL, Uri.parse("tel://"
								+ tel)));

			}
		});

		mShareBtn = v.findViewById(R.id.btn_share_listing);
		mShareBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("text/plain");
				// The format arguments reach share_listing_msg in this order: app name, vehicle
				// type, model year, make, model, thumbnail URL.
				String text = getContext().getString(
						R.string.share_listing_msg,
						getContext().getString(R.string.app_name),
						mAutoListing.vehicleType, mAutoListing.modelYear,
						mAutoListing.make, mAutoListing.model,
						mAutoListing.thumbUrl);
				i.putExtra(Intent.EXTRA_TEXT, text);
				// Wrapping the intent in a chooser makes the user pick the sending app each time.
				getContext().startActivity(
						Intent.createChooser(
								i,
								getContext().getString(
										R.string.share_chooser_dialog_title)));
			}
		});

		mEmailBtn = v.findViewById(R.id.btn_email_us);
		mEmailBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The whole listing travels as a parcelable together with its id and the dealer
				// id, so the share_listing mode receives the listing itself.
				Bundle args = new Bundle();
				args.putInt("role", ContactForm.EMAIL_DEALER_LISTING);
				args.putInt("id", mAutoListing.id);
				args.putInt("dealer_id", mDealerId);
				args.putParcelable("auto_listing", mAutoListing);

				getHost().setCurrentMode("share_listing", args);
			}
		});

		mDetails = (ViewGroup) v.findViewById(R.id.auto_details);
		mDetailAuto = (TextView) mDetails.findViewById(R.id.detail_car);
		mDetailPrice = (TextView) mDetails.findViewById(R.id.detail_price);
		mBody = (TextView) mDetails.findViewById(R.id.detail_body);
		mDoors = (TextView) mDetails.findViewById(R.id.detail_doors);
		mTrim = (TextView) mDetails.findViewById(R.id.detail_trim);
		mExterior = (TextView) mDetails.findViewById(R.id.detail_ext);
		mInterior = (TextView) mDetails.findViewById(R.id.detail_int);
		mEngine = (TextView) mDetails.findViewById(R.id.detail_engine);
		mCylinders = (TextView) mDetails.findViewById(R.id.detail_cylinders);
		mTrans = (TextView) mDetails.findViewById(R.id.detail_trans);
		mSeats = (TextView) mDetails.findViewById(R.id.detail_seats);
		mVin = (TextView) mDetails.findViewById(R.id.detail_vin);
		mStock = (TextView) mDetails.findViewById(R.id.detail_stock);

		mBodyLabel = (TextView) mDetails.findViewById(R.id.detail_body_label);
		mDoorsLabel = (TextView) mDetails.findViewById(R.id.detail_doors_label);
		mTrimLabel = (TextView) mDetails.findViewById(R.id.detail_trim_label);
		mExteriorLabel = (TextView) mDetails
				.findViewById(R.id.detail_ext_label);
		mInteriorLabel = (TextView) mDetails
				.findViewById(R.id.detail_int_label);
		mEngineLabel = (TextView) mDetails
				.findViewById(R.id.detail_engine_label);
		mCylindersLabel = (TextView) mDetails
				.findViewById(R.id.detail_cylinders_label);
		mTransLabel = (TextView) mDetails
				.findViewById(R.id.detail_trans_label);
		mSeatsLabel = (TextView) mDetails
				.findViewById(R.id.detail_seats_label);
		mVinLabel = (TextView) mDetails.findViewById(R.id.detail_vin_label);
		mStockLabel = (TextView) mDetails
				.findViewById(R.id.detail_stock_label);

		mDealerFeatures = (TextView) mDetails.findViewById(R.id.detail_dealer);
		mStandardFeatures = (TextView) mDetails
				.findViewById(R.id.detail_standard);
		mTechFeatures = (TextView) mDetails.findViewById(R.id.detail_tech);
		mSafetyFeatures = (TextView) mDetails.findViewById(R.id.detail_safety);
		mIntFeatures = (TextView) mDetails
				.findViewById(R.id.detail_int_features);
		mExtFeatures = (TextView) mDetails
				.findViewById(R.id.detail_ext_features);
		mElecFeatures = (TextView) mDetails.findViewById(R.id.detail_elec);
		mOtherFeatures = (TextView) mDetails.findViewById(R.id.detail_other);

		mDealerFeaturesLabel = (TextView) mDetails
				.findViewById(R.id.detail_dealer_label);
		mStandardFeaturesLabel = (TextView) mDetails
				.findViewById(R.id.detail_standard_label);
		mTechFeaturesLabel = (TextView) mDetails
				.findViewById(R.id.detail_tech_label);
		mSafetyFeaturesLabel = (TextView) mDetails
				.findViewById(R.id.detail_safety_label);
		mIntFeaturesLabel = (TextView) mDetails
				.findViewById(R.id.detail_int_features_label);
		mExtFeaturesLabel = (TextView) mDetails
				.findViewById(R.id.detail_ext_features_label);
		mElecFeaturesLabel = (TextView) mDetails
				.findViewById(R.id.detail_elec_label);
		mOtherFeaturesLabel = (TextView) mDetails
				.findViewById(R.id.detail_other_label);

		mDetailsBtn = v.findViewById(R.id.btn_show_details);
		mDetailsBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The one button toggles the panel, animating in both directions.
				if (false == mShowingDetails) {
					showDetails(true);
				} else {
					hideDetails(true);
				}
			}
		});

		mDisclaimer = (TextView) mDetails.findViewById(R.id.detail_disclaimer);

		// The disclaimer is wired only when the processor reports one at load time; otherwise its
		// visibility stays as the layout sets it. Its args carry this listing's id and the dealer
		// id along with fixed history and submode values.
		if (getHost().getProcessor().hasDisclaimer()) {
			mDisclaimer.setVisibility(View.VISIBLE);
			mDisclaimer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle args = new Bundle();
					args.putInt("dealer_id", mDealerId);
					args.putString("history", "sales");
					args.putString("submode", "listing_detail");
					args.putInt("id", mAutoListing.id);

					getHost().setCurrentMode("disclaimer", args);
				}
			});
		}
	}

	@Override
	public void show(Bundle args) {
		super.show(args);

		// Each show starts with the panel collapsed, without animation.
		hideDetails(false);

		Processor data = getHost().getProcessor();

		// With null args, the listing from the previous show, or the empty one from the
		// constructor, is rendered again. Otherwise args must hold the listing id as an Integer
		// under "id"; the cast and unboxing fail if it is absent.
		if (null != args) {
			int autoId = ((Integer) args.get("id")).intValue();
			mAutoListing = data.findAutoListing(autoId);
			mDealerId = args.getInt("dealer_id");
		}

		mInfo.setText(mAutoListing.vehicleType + " "
				+ mAutoListing.modelYear + " " + mAutoListing.make + " "
				+ mAutoListing.model);

		mExtColor.setText(getContext().getString(R.string.ext_color) + " "
				+ mAutoListing.extColor);

		// A price of zero or less shows the call-dealer text instead of "$0".
		if (mAutoListing.price > 0) {
			mPrice.setText(new DecimalFormat(PRICE_FORMAT)
					.format(mAutoListing.price));
		} else {
			mPrice.setText(getContext().getString(R.string.price_call_dealer));
		}

		mMileage.setText(getContext().getString(R.string.mileage) + " "
				+ new DecimalFormat(MILEAGE_FORMAT)
						.format(mAutoListing.mileage));

		// The bar stays up until populateView hides it. It also stays up if the detail request
		// replies with anything but success.
		mProgressBar.setVisibility(View.VISIBLE);

		// A non-empty feature list means the detail is already loaded, so the panel is filled
		// right away; otherwise the detail is requested by id. The no-argument Handler is bound to
		// the looper of the thread running show, so populateView runs on that thread when the
		// reply arrives. Replies other than RESULT_SUCCESS are ignored.
		if (mAutoListing.features.size() > 0) {
			populateView();
		} else {
			data.requestListingDetail(mAutoListing.id, new Handler() {
				@Override
				public void handleMessage(Message m) {
					switch (m.what) {
					case DataQueue.RESULT_SUCCESS:
						populateView();
						break;
					default:
						break;
					}
				}
			});
		}
	}

	@Override
	public void hide() {
		super.hide();
		// Replacing photos with an empty array drops the bitmaps held by the listing. The adapter,
		// if one exists, is then told its data is no longer valid.
		mAutoListing.photos = new Bitmap[0];
		if (mAdapter != null)
			mAdapter.notifyDataSetInvalidated();

		// Asks the processor to remove its pending requests whenever this mode is hidden.
		getHost().getProcessor().removePendingRequests();
	}

	private void showDetails(boolean animate) {
		// The panel is made visible before the animation starts. The slide begins getView height
		// plus 48 pixels below its final spot and moves up to it in 250 ms; for an 800-pixel view,
		// it starts 848 pixels down.
		mDetails.setVisibility(View.VISIBLE);

		if (animate) {
			TranslateAnimation anim = new TranslateAnimation(0, 0,
					getView().getHeight() + 48, 0);
			anim.setDuration(250);
			mDetails.startAnimation(anim);
		}

		mShowingDetails = true;
	}

	private void hideDetails(boolean animate) {
		// The slide down by the view's height over 300 ms is started before visibility becomes
		// GONE. With animate false, the panel simply disappears, and mShowingDetails is cleared
		// either way.
		if (animate) {
			TranslateAnimation anim = new TranslateAnimation(0, 0, 0,
					getView().getHeight());
			anim.setDuration(300);
			mDetails.startAnimation(anim);
		}

		mDetails.setVisibility(View.GONE);
		mShowingDetails = false;
	}

	private void resetDetails() {
		// Returns the panel to its empty state: headline and price are cleared, and every value,
		// label and feature view is hidden. Without this, a field missing from the next listing
		// would keep the previous listing's text on screen.
		mDetailAuto.setText("");
		mDetailPrice.setText("");
		mBody.setVisibility(View.GONE);
		mDoors.setVisibility(View.GONE);
		mTrim.setVisibility(View.GONE);
		mExterior.setVisibility(View.GONE);
		mInterior.setVisibility(View.GONE);
		mEngine.setVisibility(View.GONE);
		mCylinders.setVisibility(View.GONE);
		mTrans.setVisibility(View.GONE);
		mSeats.setVisibility(View.GONE);
		mVin.setVisibility(View.GONE);
		mStock.setVisibility(View.GONE);

		mBodyLabel.setVisibility(View.GONE);
		mDoorsLabel.setVisibility(View.GONE);
		mTrimLabel.setVisibility(View.GONE);
		mExteriorLabel.setVisibility(View.GONE);
		mInteriorLabel.setVisibility(View.GONE);
		mEngineLabel.setVisibility(View.GONE);
		mCylindersLabel.setVisibility(View.GONE);
		mTransLabel.setVisibility(View.GONE);
		mSeatsLabel.setVisibility(View.GONE);
		mVinLabel.setVisibility(View.GONE);
		mStockLabel.setVisibility(View.GONE);

		mDealerFeatures.setVisibility(View.GONE);
		mStandardFeatures.setVisibility(View.GONE);
		mTechFeatures.setVisibility(View.GONE);
		mSafetyFeatures.setVisibility(View.GONE);
		mIntFeatures.setVisibility(View.GONE);
		mExtFeatures.setVisibility(View.GONE);
		mElecFeatures.setVisibility(View.GONE);
		mOtherFeatures.setVisibility(View.GONE);

		mDealerFeaturesLabel.setVisibility(View.GONE);
		mStandardFeaturesLabel.setVisibility(View.GONE);
		mTechFeaturesLabel.setVisibility(View.GONE);
		mSafetyFeaturesLabel.setVisibility(View.GONE);
		mIntFeaturesLabel.setVisibility(View.GONE);
		mExtFeaturesLabel.setVisibility(View.GONE);
		mElecFeaturesLabel.setVisibility(View.GONE);
		mOtherFeaturesLabel.setVisibility(View.GONE);

		mDealerFeatures.setVisibility(View.GONE);
		mTechFeatures.setVisibility(View.GONE);
		mSafetyFeatures.setVisibility(View.GONE);
		mIntFeatures.setVisibility(View.GONE);
		mExtFeatures.setVisibility(View.GONE);
		mElecFeatures.setVisibility(View.GONE);
		mOtherFeatures.setVisibility(View.GONE);

		// feature lists are appended to in populateView, so start them empty
		mDealerFeatures.setText("");
		mStandardFeatures.setText("");
		mTechFeatures.setText("");
		mSafetyFeatures.setText("");
		mIntFeatures.setText("");
		mExtFeatures.setText("");
		mElecFeatures.setText("");
		mOtherFeatures.setText("");
	}

	private void populateView() {
		// Resets first, so views from an earlier listing stay hidden unless this listing supplies
		// them, and builds a new adapter for the current listing each time. This is the only place
		// the progress bar is hidden.
		resetDetails();
		mAdapter = new PhotoAdapter(this, mAutoListing, PHOTO_BUFFER);
		mGallery.setAdapter(mAdapter);
		mProgressBar.setVisibility(View.GONE);

		// The panel repeats the headline and uses the same price rule as show: a positive price is
		// formatted, and anything else shows the call-dealer text.
		mDetailAuto.setText(mAutoListing.vehicleType + " "
				+ mAutoListing.modelYear + " " + mAutoListing.make + " "
				+ mAutoListing.model);
		if (mAutoListing.price > 0) {
			mDetailPrice.setText(new DecimalFormat(PRICE_FORMAT)
					.format(mAutoListing.price));
		} else {
			mDetailPrice.setText(getContext()
					.getString(R.string.price_call_dealer));
		}

		// The stock number comes from the listing field, not from a feature. A null or empty value
		// leaves the stock row hidden.
		if (!TextUtils.isEmpty(mAutoListing.stockNumber)) {
			mStock.setText(mAutoListing.stockNumber);
			mStock.setVisibility(View.VISIBLE);
			mStockLabel.setVisibility(View.VISIBLE);
		}

		String features = new String();
		// Each feature with a non-blank value is routed by keyId to one view. Values made only of
		// spaces are skipped, and so are keyIds with no case. Single-value keys overwrite, so when
		// such a keyId appears twice, the later value wins.
		for (AutoListing.Feature f : mAutoListing.features) {
			if (f.value != null && !TextUtils.isEmpty(f.value.trim())) {
				switch (f.keyId) {
				case 3:
					mBody.setText(f.value);
					mBody.setVisibility(View.VISIBLE);
					mBodyLabel.setVisibility(View.VISIBLE);
					break;
				case 4:
					mDoors.setText(f.value);
					mDoors.setVisibility(View.VISIBLE);
					mDoorsLabel.setVisibility(View.VISIBLE);
					break;
				case 5:
					mTrim.setText(f.value);
					mTrim.setVisibility(View.VISIBLE);
					mTrimLabel.setVisibility(View.VISIBLE);
					break;
				case 6:
					mExterior.setText(f.value);
					mExterior.setVisibility(View.VISIBLE);
					mExteriorLabel.setVisibility(View.VISIBLE);
					break;
				case 7:
					mInterior.setText(f.value);
					mInterior.setVisibility(View.VISIBLE);
					mInteriorLabel.setVisibility(View.VISIBLE);
					break;
				case 9:
					mEngine.setText(f.value);
					mEngine.setVisibility(View.VISIBLE);
					mEngineLabel.setVisibility(View.VISIBLE);
					break;
				case 12:
					mTrans.setText(f.value);
					mTrans.setVisibility(View.VISIBLE);
					mTransLabel.setVisibility(View.VISIBLE);
					break;
				case 1:
					mVin.setText(f.value);
					mVin.setVisibility(View.VISIBLE);
					mVinLabel.setVisibility(View.VISIBLE);
					break;
				case 27:
					mSeats.setText(f.value);
					mSeats.setVisibility(View.VISIBLE);
					mSeatsLabel.setVisibility(View.VISIBLE);
					break;
				case 29:
					mCylinders.setText(f.value);
					mCylinders.setVisibility(View.VISIBLE);
					mCylindersLabel.setVisibility(View.VISIBLE);
					break;
				// List keys append: each value is joined to the text already in the view with ",
				// ". For example, values "A" then "B" for the same key show as "A, B". This relies
				// on resetDetails having emptied the text first.
				case 32:
					mDealerFeaturesLabel.setVisibility(View.VISIBLE);
					mDealerFeatures.setVisibility(View.VISIBLE);
					features = mDealerFeatures.getText().toString();
					if (features.length() > 0) {
						mDealerFeatures.setText(features + ", " + f.value);
					} else {
						mDealerFeatures.setText(f.value);
					}
					break;
				case 33:
					mTechFeaturesLabel.setVisibility(View.VISIBLE);
					mTechFeatures.setVisibility(View.VISIBLE);
					features = mTechFeatures.getText().toString();
					if (features.length() > 0) {
						mTechFeatures.setText(features + ", " + f.value);
					} else {
						mTechFeatures.setText(f.value);
					}
					break;
				case 34:
					mSafetyFeaturesLabel.setVisibility(View.VISIBLE);
					mSafetyFeatures.setVisibility(View.VISIBLE);
					features = mSafetyFeatures.getText().toString();
					if (features.length() > 0) {
						mSafetyFeatures.setText(features + ", " + f.value);
					} else {
						mSafetyFeatures.setText(f.value);
					}
					break;
				case 35:
					mIntFeaturesLabel.setVisibility(View.VISIBLE);
					mIntFeatures.setVisibility(View.VISIBLE);
					features = mIntFeatures.getText().toString();
					if (features.length() > 0) {
						mIntFeatures.setText(features + ", " + f.value);
					} else {
						mIntFeatures.setText(f.value);
					}
					break;
				case 36:
					mExtFeaturesLabel.setVisibility(View.VISIBLE);
					mExtFeatures.setVisibility(View.VISIBLE);
					features = mExtFeatures.getText().toString();
					if (features.length() > 0) {
						mExtFeatures.setText(features + ", " + f.value);
					} else {
						mExtFeatures.setText(f.value);
					}
					break;
				case 37:
					mElecFeaturesLabel.setVisibility(View.VISIBLE);
					mElecFeatures.setVisibility(View.VISIBLE);
					features = mElecFeatures.getText().toString();
					if (features.length() > 0) {
						mElecFeatures.setText(features + ", " + f.value);
					} else {
						mElecFeatures.setText(f.value);
					}
					break;
				case 38:
					mOtherFeaturesLabel.setVisibility(View.VISIBLE);
					mOtherFeatures.setVisibility(View.VISIBLE);
					features = mOtherFeatures.getText().toString();
					if (features.length() > 0) {
						mOtherFeatures.setText(features + ", " + f.value);
					} else {
						mOtherFeatures.setText(f.value);
					}
					break;
				// Key 15 fills the standard features list, appending the same way as the other
				// list keys.
				case 15:
					mStandardFeaturesLabel.setVisibility(View.VISIBLE);
					mStandardFeatures.setVisibility(View.VISIBLE);
					features = mStandardFeatures.getText().toString();
					if (features.length() > 0) {
						mStandardFeatures.setText(features + ", " + f.value);
					} else {
						mStandardFeatures.setText(f.value);
					}
					break;
				default:
					break;
				}
			}
		}
	}
}
