/*
 * Shows the sales screen as a set of labeled sub-modes and switches among them by label. Labels it
 * does not hold are passed up to its own host. show picks the first sub-mode from its arguments:
 * "saved" opens listing_list, a submode key opens that sub-mode directly, and anything else opens
 * inventory_search. When the processor's inventory is not ready yet, a cancelable progress dialog
 * is also shown until onInventoryReady runs. Back-key handling walks a fixed path between
 * sub-modes, and mCurrentSubMode is the state that path and setCurrentMode share.
 */
package com.velteza.C2GCore;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Being both a Mode and a Mode.Host lets each sub-mode take this object as its host and call back
 * into setCurrentMode, getModeWindow and getProcessor.
 */
public class Sales extends Mode implements Mode.Host {

	public static final String KEY_SUBMODE = "submode";
	
	private ViewGroup mSubModeWindow;
	/**
	 * Searched in order by setCurrentMode, so the first sub-mode with a matching label wins.
	 */
	private ArrayList<Mode> mSubModes;
	private Mode mCurrentSubMode;
	
	private int mDealerId;
	
	private ProgressDialog mProgressDialog;
	private Bundle mSavedArgs;
	private boolean mSavedListings;
	
	public Sales( Mode.Host host, String label, int layoutId ){
		super( host, label, layoutId );
		mSavedListings = false;
		mDealerId = 0;
		mSubModes = new ArrayList<Mode>();
		mSubModes.add( new InventorySearch( this, "inventory_search" ) );
		mSubModes.add( new ModelList( this, "model_list" ) );
		mSubModes.add( new ListingList( this, "listing_list" ) );
		mSubModes.add( new ListingDetail( this, "listing_detail" ) ); 
		mSubModes.add( new CompareListings( this, "compare" ) );
	}
	
	/**
	 * Only this constructor adds the share_listing sub-mode; back from share_listing returns to
	 * listing_detail.
	 */
	public Sales( Mode.Host host, String label, Drawable background ){
		this( host, label, R.layout.sales );
		getView().setBackgroundDrawable( background );
		mSubModes.add( new ContactForm( this, "share_listing", background ) );
	}
	
	@Override
	public void hide(){
		super.hide();
		
		if( mProgressDialog != null ){
			mProgressDialog.dismiss();
		}
	}
	
	/**
	 * Reshows inventory_search with the arguments that show stored in mSavedArgs when it found the
	 * inventory not ready.
	 */
	public void onInventoryReady(){
		if( mProgressDialog != null ){
			mProgressDialog.dismiss();
		}
		
		setCurrentMode( "inventory_search", mSavedArgs );
	}
	
	@Override
	public void show( Bundle args ){
		super.show( args );
		
		if( args != null ){
			// The dealer id persists across shows, so a show without this key keeps the previous
			// value.
			if( args.containsKey( "dealer_id" ) ){
				mDealerId = args.getInt( "dealer_id" );
			}
			
			// Sets mSavedListings so that back from listing_list leaves for tools instead of
			// returning to the search.
			if( args.containsKey( "saved" ) ){
				setCurrentMode( "listing_list", args );
				mSavedListings = true;
				return;
			}
			
			if( args.containsKey( KEY_SUBMODE ) ){
				// The jump passes null arguments, and both early returns leave mSavedListings
				// unchanged.
				setCurrentMode( args.getString( KEY_SUBMODE ), null );
				return;
			}
		}
		
		setCurrentMode( "inventory_search", args );
		
		if( ! getHost().getProcessor().isInventoryReady() ){
			
			mSavedArgs = args;
			
			mProgressDialog = new ProgressDialog( getContext() );
			mProgressDialog.setMessage( getContext().getString( R.string.loading_inventory ) );
			mProgressDialog.setCancelable( true );
			// Cancelling the dialog sends a synthetic back key to the host; the cast requires the
			// host to be an Activity.
			mProgressDialog.setOnCancelListener( new DialogInterface.OnCancelListener(){
				@Override 
				public void onCancel( DialogInterface dialog ){
					( (Activity)getHost() ).onKeyDown( KeyEvent.KEYCODE_BACK, new KeyEvent( KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK ) );			
				}
			});
			
			mProgressDialog.show();
		}
		
		mSavedListings = false;
		
	}
	
	@Override
	public void load(){
		mSubModeWindow = (ViewGroup)getView().findViewById( R.id.submode_window );
		
        getView().findViewById( R.id.header ).setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick( View v ){
				// With a dealer id the header dials that dealer's phone as a "tel:" URI; without
				// one it opens contact and passes the current sub-mode's label under "submode".
				if( mDealerId > 0 ){
					Processor data = Processor.getInstance( getContext().getApplication() );
					String phoneNumber = "tel:" + data.getDealer( mDealerId ).info.phone;
					getContext().startActivity( new Intent( Intent.ACTION_DIAL, Uri.parse( phoneNumber ) ) );
				}else{
					Bundle args = new Bundle();
					args.putString( "submode", mCurrentSubMode.getLabel() );
					getHost().setCurrentMode( "contact", args );
				}
			}
        });
        
		for( Mode m : mSubModes ){
			m.load();
		}
	}
	
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ){
		boolean handled = false;
		
		if( keyCode == KeyEvent.KEYCODE_BACK ){
			
			String mode = mCurrentSubMode.getLabel();
			
			// Checked before the plain listing_list case, so the saved-listings flag takes
			// priority.
			if( mSavedListings && mode.equals( "listing_list" ) ){
				getHost().setCurrentMode( "tools", null );
				handled = true;
			}else if( mode.equals( "model_list" )
				|| mode.equals( "hours" ) ){
				
				setCurrentMode( "inventory_search", null );
				handled = true;
			}else if( mode.equals( "listing_list" ) ){
				
				// Back from listing_list goes to model_list when the search query has no model,
				// passing that query along; otherwise it goes to inventory_search.
				for( Mode m : mSubModes ){
					if( m.getLabel().equals( "inventory_search" ) ){
						InventorySearch is = (InventorySearch)m;
						
						if( is.getQuery().model == null ){
							Bundle args = new Bundle();
							args.putParcelable( "query", is.getQuery() );
							
							setCurrentMode( "model_list", args );
						}else{
							setCurrentMode( "inventory_search", null );
						}
						
						handled = true;
						break;
					}
				}
				
			}else if( mode.equals( "listing_detail" )
				|| mode.equals( "compare" ) ){
				
				setCurrentMode( "listing_list", null );
				handled = true;
			}else if( mode.equals( "share_listing" ) ){
				setCurrentMode( "listing_detail", null );
				handled = true;
			}
		}
			
		// Returns false for any other key, and for back from inventory_search, leaving it to the
		// caller.
		return handled;
	}
	
	public ViewGroup getModeWindow(){
		return mSubModeWindow;
	}
	
	public List<Mode> getModes(){
		return mSubModes;
	}
	
	public Processor getProcessor(){
		return getHost().getProcessor();
	}
	
	/**
	 * Hides the old sub-mode before showing the new one and reports a page change. An unknown
	 * label such as "tools" or "contact" goes to the host without hiding the current sub-mode.
	 */
	public void setCurrentMode( String label, Bundle args ){
		for( Mode m : mSubModes ){
			if( m.getLabel().equals( label ) ){
				if( mCurrentSubMode != null ){
					mCurrentSubMode.hide();
				}
				mCurrentSubMode = m;
				mCurrentSubMode.show( args );
				
				getProcessor().reportActivity( MainActivity.REPORT_PAGE_CHANGE
					, "page=" + Integer.toString( MainActivity.convertLabelToPage( label ) ) );
				
				return;
			}
		}
		
		getHost().setCurrentMode( label, args );
	}
	
}
