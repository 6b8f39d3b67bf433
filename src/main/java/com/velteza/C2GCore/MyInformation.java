package com.velteza.C2GCore;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * UI for viewing and editing personal information.
 */
public class MyInformation extends Mode
{

    /**
     * Simple holder for values from {@link MyInformation} for storage.
     */
    static class MyInfo
    {
        /**
         * All fields are nullable strings; null means the value was never stored.
         */
        public String firstName, lastName;

        public String phone, email;

        public String make, model, year, vin;

        private static final String PREFS_NAME_MY_INFO = "my_info";

        private static final String PREFS_KEY_FIRST = "first";

        private static final String PREFS_KEY_LAST = "last";

        private static final String PREFS_KEY_PHONE = "phone";

        private static final String PREFS_KEY_EMAIL = "email";

        private static final String PREFS_KEY_MAKE = "make";

        private static final String PREFS_KEY_MODEL = "model";

        private static final String PREFS_KEY_CAR_YEAR = "car_year";

        private static final String PREFS_KEY_VIN = "vin";

        /**
         * Stores the values of a {@link MyInfo} object in the {@link Context}'s
         * {@link SharedPreferences} and {@link Context#MODE_PRIVATE}.
         * 
         * @param context
         *            the context which holds the preferences layer.
         * @param info
         *            the bundle holding the preference values.
         */
        public static void storeMyInformation(Context context, MyInfo info)
        {
            SharedPreferences prefs = context.getSharedPreferences(
                    PREFS_NAME_MY_INFO, Context.MODE_PRIVATE);

            // A null info stores an empty MyInfo, so every key is written as null.
            if (info == null)
            {
                info = new MyInfo();
            }

            SharedPreferences.Editor editor = prefs.edit();

            // In SharedPreferences, putString with null removes the key.
            editor.putString(PREFS_KEY_FIRST, info.firstName);
            editor.putString(PREFS_KEY_LAST, info.lastName);
            editor.putString(PREFS_KEY_PHONE, info.phone);
            editor.putString(PREFS_KEY_EMAIL, info.email);
            editor.putString(PREFS_KEY_MAKE, info.make);
            editor.putString(PREFS_KEY_MODEL, info.model);
            editor.putString(PREFS_KEY_CAR_YEAR, info.year);
            editor.putString(PREFS_KEY_VIN, info.vin);

            // commit writes synchronously on the calling thread.
            editor.commit();
        }

        /**
         * Retrieves a {@link MyInfo} object from the {@link Context}'s
         * {@link SharedPreferences}.
         * 
         * @param context
         *            the context which holds the preferences layer.
         */
        public static MyInfo retrieveMyInformation(Context context)
        {
            SharedPreferences prefs = context.getSharedPreferences(
                    PREFS_NAME_MY_INFO, Context.MODE_PRIVATE);

            // Missing keys come back as null fields, never empty strings.
            MyInfo info = new MyInfo();

            info.firstName = prefs.getString(PREFS_KEY_FIRST, null);
            info.lastName = prefs.getString(PREFS_KEY_LAST, null);
            info.phone = prefs.getString(PREFS_KEY_PHONE, null);
            info.email = prefs.getString(PREFS_KEY_EMAIL, null);
            info.make = prefs.getString(PREFS_KEY_MAKE, null);
            info.model = prefs.getString(PREFS_KEY_MODEL, null);
            info.year = prefs.getString(PREFS_KEY_CAR_YEAR, null);
            info.vin = prefs.getString(PREFS_KEY_VIN, null);

            return info;
        }
    }

    private TextView mNameLabel;
    private EditText mFirstName;
    private EditText mLastName;
    private EditText mPhone;

    private EditText mEmail;

    private EditText mMake;
    private EditText mModel;
    private EditText mVin;
    private EditText mYear;

    private Button mSubmitBtn;
    private Button mClearBtn;

    /**
     * Class constructor which acts as a convenience for the inherited super
     * class.
     * 
     * @see Mode#Mode(Host, String, int)
     * @param host
     *            the parent object of this mode.
     * @param label
     *            the label of this mode.
     * @param background
     *            the drawable to use for the view of this mode.
     * */
    public MyInformation(Host host, String label, Drawable background)
    {
        this(host, label, R.layout.my_information);

        // Runs after chaining, so the view has already been inflated.
        this.getView().setBackgroundDrawable(background);
    }

    /**
     * {@inheritDoc}
     * 
     * @see Mode#Mode(Host, String, int)
     */
    public MyInformation(Host host, String label, int resourceId)
    {
        super(host, label, resourceId);
    }

    /**
     * {@inheritDoc} Shows and populates the UI with any {@link MyInfo} elements
     * that already exist.
     * 
     * @see Mode#show(Bundle)
     */
    @Override
    public void show(Bundle args)
    {
        super.show(args);

        // Reloads from preferences on every show, so unsaved edits in the fields are replaced.
        MyInfo savedInfo = MyInfo.retrieveMyInformation(getContext());

        // setText with null shows an empty field.
        mFirstName.setText(savedInfo.firstName);
        mLastName.setText(savedInfo.lastName);
        mPhone.setText(savedInfo.phone);
        mEmail.setText(savedInfo.email);
        mMake.setText(savedInfo.make);
        mModel.setText(savedInfo.model);
        mYear.setText(savedInfo.year);
        mVin.setText(savedInfo.vin);
    }

    /** @see Mode#load() */
    @Override
    public void load()
    {
        View v = getView();

        mNameLabel = (TextView) v.findViewById(R.id.my_info_name_label);
        mFirstName = (EditText) v.findViewById(R.id.my_info_first);
        mLastName = (EditText) v.findViewById(R.id.my_info_last);
        mPhone = (EditText) v.findViewById(R.id.my_info_phone);
        mEmail = (EditText) v.findViewById(R.id.my_info_email);
        mMake = (EditText) v.findViewById(R.id.my_info_make);
        mModel = (EditText) v.findViewById(R.id.my_info_model);
        mYear = (EditText) v.findViewById(R.id.my_info_year);
        mVin = (EditText) v.findViewById(R.id.my_info_vin);

        mClearBtn = (Button) v.findViewById(R.id.my_info_btn_clear);
        mClearBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The clear button only opens the clear-info dialog; it clears nothing itself.
                showDialog(MainActivity.CLEAR_INFO_DIALOG_ID);
            }
        });

        mSubmitBtn = (Button) v.findViewById(R.id.my_info_btn_save);
        mSubmitBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                submitForm();
            }
        });

        // Header click handler (go to contact)
        v.findViewById(R.id.header).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getHost().setCurrentMode("contact", null);
            }
        });

        // Set the "next" key to go to the next focused item
        mFirstName.setNextFocusDownId(R.id.my_info_last);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean handled = false;

        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Back always returns to the "service" mode and consumes the key.
            getHost().setCurrentMode("service", null);
            handled = true;
        }

        return handled;
    }

    /** Resets the form to be blank. */
    public void resetForm()
    {
        // Re-enables submit as well as blanking every field.
        mSubmitBtn.setEnabled(true);
        clearErrors();

        mFirstName.setText("");
        mLastName.setText("");
        mPhone.setText("");
        mEmail.setText("");
        mMake.setText("");
        mModel.setText("");
        mYear.setText("");
        mVin.setText("");
    }

    /** Utility method for determining if text field is empty. */
    private boolean isEmpty(EditText field)
    {
        // Whitespace-only text counts as filled in.
        return field.getText().toString().length() < 1;
    }

    /** Utility method for getting text from an EditText as String. */
    private String getText(EditText field)
    {
        return field.getText().toString();
    }

    /** Resets the color of the name label. */
    private void clearErrors()
    {
        // Black is the label's normal colour; isValid turns it red.
        mNameLabel.setTextColor(Color.BLACK);
    }

    /** Determines if the form is filled out correctly. */
    private boolean isValid()
    {
        // Only first and last names are required; the first name is checked first, and only one
        // field gets focus.
        boolean valid = true;

        if (isEmpty(mFirstName))
        {
            mNameLabel.setTextColor(Color.RED);
            mFirstName.requestFocus();
            valid = false;
        }
        else if (isEmpty(mLastName))
        {
            mNameLabel.setTextColor(Color.RED);
            mLastName.requestFocus();
            valid = false;
        }

        return valid;
    }

    /** Submits the form so it can be sent. */
    private void submitForm()
    {
        // Clears any red from an earlier attempt before validating again.
        clearErrors();

        if (isValid())
        {
            MyInfo myInfo = new MyInfo();
            myInfo.firstName = getText(mFirstName);
            myInfo.lastName = getText(mLastName);
            myInfo.phone = getText(mPhone);
            myInfo.email = getText(mEmail);
            myInfo.make = getText(mMake);
            myInfo.model = getText(mModel);
            myInfo.year = getText(mYear);
            myInfo.vin = getText(mVin);

            // Saved locally before sending, so the local copy survives a failed send.
            MyInfo.storeMyInformation(getContext(), myInfo);

            this.getHost().getProcessor()
                    .sendMyInformation(myInfo, new Handler()
                    {
                        @Override
                        public void handleMessage(Message msg)
                        {
                            // Any result but success is treated as failure.
                            if (msg.what == DataQueue.RESULT_SUCCESS)
                            {
                                Toast.makeText(getContext(),
                                        R.string.my_info_toast_success,
                                        Toast.LENGTH_SHORT).show();
                            }
                            else
                            {
                                Toast.makeText(getContext(),
                                        R.string.my_info_toast_failure,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
    }

    /**
     * Clears the form of user data and removes the information from the
     * {@link SharedPreferences} that the {@link Context} references.
     */
    public void clearInformation()
    {
        // The outcome of the clear request is ignored.
        this.getHost().getProcessor()
                .clearMyInformation(new Handler()
                {
                    @Override
                    public void handleMessage(Message msg)
                    {
                    }
                });

        // The form and the stored values are cleared whatever the clear request returns.
        resetForm();
        // A null info removes every stored key.
        MyInfo.storeMyInformation(getContext(), null);
    }
}
