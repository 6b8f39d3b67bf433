package com.velteza.C2GCore;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Mode is a utility class which is extended so {@link MainActivity} can
 * display pseudo-pages and windows in much the same way as Activities.
 * */
public abstract class Mode
{
    private String mLabel;
    private Host mHost;
    private View mView;

    /**
     * Class constructor.
     * @param host the host which owns this mode.
     * @param label the name which can be used to reference this mode.
     * @param resourceId resource id for the view which is loaded.
     * */
    public Mode(Host host, String label, int resourceId)
    {
        mHost = host;
        mLabel = label;
        // Inflated once, with no parent, and reused across every show and hide, so views found in
        // load stay valid.
        mView = host.getContext().getLayoutInflater()
                            .inflate(resourceId, null, false);
    }

    /** Gets the name of this mode. */
    public String getLabel()
    {
        return mLabel;
    }

    /** Sets the name of this mode. */
    public void setLabel(String label)
    {
        this.mLabel = label;
    }

    /** Gets the host that owns this mode. */
    public Host getHost()
    {
        return mHost;
    }

    /** Sets the host that owns this mode. */
    public void setHost(Host host)
    {
        this.mHost = host;
    }

    /** Gets the view associated with this mode. */
    public View getView()
    {
        return mView;
    }

    /** Sets the view associated with this mode. */
    public void setView(View view)
    {
        this.mView = view;
    }

    /**
     * The host's activity, used both for resources and for dialogs.
     */
    public FragmentActivity getContext()
    {
        return mHost.getContext();
    }

    /** Show a dialog for this mode. */
    public void showDialog(int id)
    {
        // The id is passed to the host activity's dialog handling.
        mHost.getContext().showDialog(id);
    }

    /** Callback for loading the mode at "onCreate" time. */
    public abstract void load();

    /** Callback for when the mode is shown (equivalent to "onResume"). */
    public void show(Bundle args)
    {
        // Must be paired with hide; adding a view that already has a parent throws
        // IllegalStateException.
        getHost().getModeWindow().addView(getView());
    }

    /** Callback for when the mode is hidden (equivalent to "onPause"). */
    public void hide()
    {
        getHost().getModeWindow().removeView(getView());
    }

    /** Callback for when the key is pressed (see "onKeyDown"). */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // By default the key is not consumed.
        return false;
    }

    /**
     * Interface to facilitate a candidate (e.g. {@link MainActivity})
     * acting as the host controlling the modes.
     * */
    interface Host
    {
        /** Gets the modes of the host. */
        public List<Mode> getModes();

        /** Gets the context in which the host resides. */
        public FragmentActivity getContext();

        /** Sets which mode is currently being shown. */
        public void setCurrentMode(String label, Bundle args);

        /** Gets the mode window in which the modes should be shown. */
        public ViewGroup getModeWindow();

        /** Gets the specific information associated with the host. */
        public Processor getProcessor();
    }
}
