/*
 * Lets the user narrow a counselor search by state, country, zip code and, when the
 * showHighSchools string resource is true, high school. It then runs the search and opens the
 * screen that fits the result. Spinner and text listeners store each choice in fields. A change to
 * state or zip starts a school lookup, and its callback onSchoolRetreived refills the high school
 * spinner. performSearch disables the inputs and starts a counselor lookup with the stored values;
 * onCounselorsRetreived turns them back on and routes by result count.
 */
package com.talredex.Straxis.Admissions.Counselor.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.talredex.Straxis.Admissions.Counselor.CounselorListHolder;
import com.talredex.Straxis.Admissions.Counselor.Model.Counselor;
import com.talredex.Straxis.Admissions.Counselor.Model.School;
import com.talredex.Straxis.Admissions.Counselor.OnCounselorRetreivedListener;
import com.talredex.Straxis.Admissions.Counselor.OnSchoolRetrievedListener;
import com.talredex.Straxis.Admissions.Counselor.RetreiveCounselorTask;
import com.talredex.Straxis.Admissions.Counselor.RetreiveSchoolTask;
import com.talredex.Straxis.Common.Activity.BaseFrameActivity;
import com.talredex.Straxis.R;
import com.talredex.Straxis.UI.BottomBar;
import com.talredex.Straxis.Utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Acts as its own click handler and as the callback for both lookup tasks, which receive this
 * activity through their constructors.
 */
public class RefineSearch extends BaseFrameActivity implements View.OnClickListener,
        OnSchoolRetrievedListener, OnCounselorRetreivedListener {
    private static final String TAG = "RefineSearchActivity";

    private Spinner spinnerState;
    private Spinner spinnerCountry;
    private Spinner spinnerHighschool;
    private EditText zipCodeEdit;
    private ArrayAdapter<CharSequence> stateAdapter;
    private ArrayAdapter<CharSequence> countryAdapter;
    private ArrayAdapter<School> highschoolAdapter;
    private RetreiveCounselorTask retreiveCounselorTask;
    private RetreiveSchoolTask retreiveSchoolTask;
    /**
     * Starts empty and is replaced by the list from each successful school lookup.
     */
    private ArrayList<School> schoolList = new ArrayList<School>();
    /**
     * Set once in onCreate; when false the school spinner gets no adapter and getHighSchools
     * returns without doing anything.
     */
    private boolean showHighSchools;

    /**
     * These hold the item text last reported by the spinner listeners and stay null until a
     * listener fires.
     */
    private String state;
    private String country;
    private String highschool;
    /**
     * Ids passed to showDialog and matched in onCreateDialog.
     */
    private static final int DIALOG_NO_NET = 0;
    protected static final int DIALOG_NO_DATA = 1;
    protected static final int DIALOG_HIGHSCHOOL = 2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentPane(R.layout.admissions_counselor_refinesearch_main);
        setActivityTitle(R.string.refinedsearchheading);

        Bundle data = getIntent().getExtras();
        // The intent must carry extras with a "calledfrom" string, or this line fails; only the
        // value FindCounselor swaps the title text.
        if (data.getString("calledfrom").equalsIgnoreCase("FindCounselor")) {
            TextView title = (TextView) findViewById(R.id.Title);
            title.setText(getString(R.string.advancedsearchheading));
        }
        // Held until the zip field and its watcher are set up below.
        String zip = data.getString("zipcode");

        // Matching ignores case, so a resource value of "True" also enables the school selector.
        showHighSchools = getString(R.string.showHighSchools).equalsIgnoreCase("true")?true:false;

        spinnerState = (Spinner) findViewById(R.id.spinnerState);
        stateAdapter = ArrayAdapter.createFromResource(this, R.array.stateList,
                android.R.layout.simple_spinner_item);
        stateAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerState.setAdapter(stateAdapter);
        spinnerState
                .setOnItemSelectedListener(spinnerStateItemSelectedListener);
        // Focusable in touch mode so a tap gives the spinner focus, which fires the listener that
        // hides the keyboard.
        spinnerState.setFocusable(true);
        spinnerState.setFocusableInTouchMode(true);
        spinnerState.setOnFocusChangeListener(spinnerItemFocusedListener);

        spinnerCountry = (Spinner) findViewById(R.id.spinnerCountry);
        countryAdapter = ArrayAdapter.createFromResource(this, R.array.countries,
                android.R.layout.simple_spinner_item);
        countryAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCountry.setAdapter(countryAdapter);
        spinnerCountry
                .setOnItemSelectedListener(spinnerCountryItemSelectedListener);
        spinnerCountry.setFocusable(true);
        spinnerCountry.setFocusableInTouchMode(true);
        spinnerCountry.setOnFocusChangeListener(spinnerItemFocusedListener);

        spinnerHighschool = (Spinner) findViewById(R.id.spinnerHS);
        // Created even when schools are hidden, because getHighSchools and onSchoolRetreived refer
        // to it.
        highschoolAdapter = new ArrayAdapter<School>(this,
                android.R.layout.simple_spinner_item);

        if (showHighSchools) {
            highschoolAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerHighschool.setAdapter(highschoolAdapter);
            // Stays disabled until a school lookup returns at least one school.
            spinnerHighschool.setEnabled(false);
            spinnerHighschool
                    .setOnItemSelectedListener(spinnerHighschoolItemSelectedListener);
            spinnerHighschool.setFocusable(true);
            spinnerHighschool.setFocusableInTouchMode(true);
            spinnerHighschool.setOnFocusChangeListener(spinnerItemFocusedListener);
        } else {
            // Hide schools selector
            View schoolTable = findViewById(R.id.tableHS);
            // INVISIBLE hides the table but keeps its space in the layout.
            schoolTable.setVisibility(View.INVISIBLE);
        }

        zipCodeEdit = (EditText) findViewById(R.id.zipCodeEdit);
        zipCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        zipCodeEdit.setOnClickListener(this);
        // The watcher is attached before setText, so the incoming zip starts a school lookup at
        // once; for example, zip 12345 leads to getHighSchools("", "12345").
        zipCodeEdit.addTextChangedListener(zipcodeWatcher);
        zipCodeEdit.setText(zip);
        zipCodeEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        zipCodeEdit
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        boolean rval = false;
                        // The keyboard's Search key runs the same search as the button; returning
                        // true marks the action as handled.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            performSearch();

                            rval = true;

                        }
                        return rval;
                    }
                });
        // Keeps the keyboard closed when the screen first opens, even though the zip field can
        // take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        findViewById(R.id.buttonSearch).setOnClickListener(this);

        findViewById(R.id.buttonSearch).setOnFocusChangeListener(
                new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // When the button loses focus while bb already has it, bb is told so;
                        // gaining focus refreshes bb instead.
                        if (hasFocus == false) {
                            if (bb.hasFocus() == true) {
                                bb.onFocusChanged(true);
                            }
                        } else {
                            bb.refreshView();
                        }
                    }
                }
                );
        // Each whole row is a tap target that forwards to its control in onClick.
        findViewById(R.id.staterow).setOnClickListener(this);
        findViewById(R.id.zipcoderow).setOnClickListener(this);
        findViewById(R.id.countryrow).setOnClickListener(this);
        findViewById(R.id.highschoolrow).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels the latest counselor and school tasks that were started.
        if (retreiveCounselorTask != null) {
            retreiveCounselorTask.cancel(true);
        }
        if (retreiveSchoolTask != null) {
            retreiveSchoolTask.cancel(true);
        }
    }

    public void onClick(View v) {
        if (v.getId() == R.id.buttonSearch) {
            performSearch();
        } else if (v.getId() == R.id.zipCodeEdit) {
            // Restores numeric input and shows the cursor when the field is tapped.
            zipCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            zipCodeEdit.setCursorVisible(true);
        }else if (v.getId() == R.id.staterow) {
            spinnerState.performClick();
        }
        else if (v.getId() == R.id.zipcoderow) {
            zipCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            zipCodeEdit.setCursorVisible(true);
        }else if (v.getId() == R.id.countryrow) {
            spinnerCountry.performClick();
        }else if (v.getId() == R.id.highschoolrow) {
            // An enabled spinner means schools were loaded; otherwise a dialog explains why: no
            // state and no zip gives the missing-fields message, and any input gives the no-data
            // message.
            if(spinnerHighschool.isEnabled()) {
                spinnerHighschool.performClick();
            }
            else {
                if(state.equals("") && zipCodeEdit.getText().toString().equals("")) {
                    showDialog(DIALOG_NO_DATA);
                }
                else {
                    showDialog(DIALOG_HIGHSCHOOL);
                }
            }
        }
    }

    @Override
    protected void onBackButtonPressed(View v) {
        // Tells the caller nothing was chosen before closing.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onForwardButtonPressed(View v) {
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog ad = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // showDialog builds each id's dialog here once and the activity reuses it later; an
        // unknown id returns null.
        switch (id) {
            case DIALOG_NO_NET:
                builder.setMessage(getString(R.string.noNetworkErrorMessage))
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                ad = builder.create();
                break;
            case DIALOG_NO_DATA:
                builder.setMessage(getString(R.string.missingfields));
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                ad = builder.create();
                break;
            case DIALOG_HIGHSCHOOL:
                builder.setMessage(getString(R.string.nohsdata));
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                ad = builder.create();
                break;
            default:
                break;
        }
        return ad;
    }

    private void getHighSchools(String state, String zipcode) {

        if (showHighSchools) {
            // Cleared first so schools from the previous state or zip vanish even if the new
            // lookup fails.
            highschoolAdapter.clear();
            if (retreiveSchoolTask != null) {
                retreiveSchoolTask.cancel(true);
            }

            // With neither a state nor a zip there is nothing to query, so no request is sent.
            if (state.equalsIgnoreCase("")
                    && zipcode.equalsIgnoreCase("")) {
                // The spinner has no values to show.
                spinnerHighschool.setEnabled(false);
            } else {

                List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                nvps.add(new BasicNameValuePair("state", state));
                nvps.add(new BasicNameValuePair("zipcode", zipcode));

                // The request carries both pairs; in a zip-only lookup state is sent with an empty
                // value.
                String searchUrl = Utils.buildFeedUrl(this,
                        R.string.getHighSchools, nvps);
                // Each call cancels any earlier task, starts a new one and replaces the reference.
                // onDestroy cancels the latest one.
                retreiveSchoolTask = new RetreiveSchoolTask(this);
                retreiveSchoolTask.execute(searchUrl);
            }
        }
    }


    public void performSearch(){
        // Disable the input fields and the search button to avoid
        // multiple searches simultaneously.
        zipCodeEdit.setEnabled(false);
        spinnerCountry.setEnabled(false);
        spinnerHighschool.setEnabled(false);
        spinnerState.setEnabled(false);
        findViewById(R.id.buttonSearch).setEnabled(false);

        // progressBar comes from the base activity and is hidden again in onCounselorsRetreived.
        progressBar.setVisibility(View.VISIBLE);
        retreiveCounselorTask = new RetreiveCounselorTask(RefineSearch.this,
                RefineSearch.this);
        // The zip is passed only when something was typed; with an empty field setZip is never
        // called.
        if (zipCodeEdit.getText().length() > 0) {
            retreiveCounselorTask.setZip(zipCodeEdit.getText().toString());
        }
        // Country, state and high school are passed as the spinners last reported them, which may
        // be null if no selection event arrived.
        retreiveCounselorTask.setCountry(country);
        retreiveCounselorTask.setState(state);
        retreiveCounselorTask.setHighSchool(highschool);
        retreiveCounselorTask.execute();
    }

    private TextWatcher zipcodeWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            // Do nothing.
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        public void afterTextChanged(Editable s) {

            // Looks up by zip alone with an empty state, even if a state is selected. Each edit
            // fires a new lookup that cancels the one before; typing 123 starts three lookups, and
            // only the last one's result is used.
            String zipcode = s.toString();
            getHighSchools("", zipcode);
        }
    };

    private OnItemSelectedListener spinnerStateItemSelectedListener = new OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                   long row) {
            // Stores the item text, then reloads schools for the new state together with the
            // current zip text.
            state = parent.getItemAtPosition(pos).toString();
            getHighSchools(state, zipCodeEdit.getText().toString());
        }

        public void onNothingSelected(AdapterView<?> parent) {

        }
    };
    private OnFocusChangeListener spinnerItemFocusedListener = new OnFocusChangeListener() {

        public void onFocusChange(View v, boolean hasFocus) {
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard whenever any spinner gains or loses focus.
            imm.hideSoftInputFromWindow(zipCodeEdit.getWindowToken(), 0);

        }
    };
    private OnItemSelectedListener spinnerCountryItemSelectedListener = new OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                   long row) {
            // Only stored; changing the country starts no school lookup.
            country = parent.getItemAtPosition(pos).toString();

        }

        public void onNothingSelected(AdapterView<?> parent) {

        }
    };
    private OnItemSelectedListener spinnerHighschoolItemSelectedListener = new OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                   long row) {
            // The School's toString text is stored, including that of the blank first entry.
            highschool = parent.getItemAtPosition(pos).toString();
        }

        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    public void onSchoolRetreived(ArrayList<School> schoolList,
                                  int errorcode) {
        // An error code of -1 leaves the adapter as getHighSchools cleared it.
        if (errorcode != -1) {
            this.schoolList = schoolList;
            highschoolAdapter.clear();
            // A blank School goes first so the user can pick none; 3 schools give 4 entries and an
            // enabled spinner, while 0 schools give only the blank entry and a disabled spinner.
            School noSchool = new School();
            highschoolAdapter.add(noSchool);

            if (this.schoolList.size() > 0) {
                for (School school : this.schoolList) {
                    highschoolAdapter.add(school);
                }
                spinnerHighschool.setEnabled(true);
            } else {
                spinnerHighschool.setEnabled(false);
            }
            highschoolAdapter.notifyDataSetChanged();

        }
    }

    public void onCounselorsRetreived(
            ArrayList<Counselor> celectedCounselorList, int errorCode) {
        // Runs on both success and failure, so the form is always usable again after a search.
        progressBar.setVisibility(View.GONE);

        // Re-enable the input elements.
        zipCodeEdit.setEnabled(true);
        spinnerCountry.setEnabled(true);
        // The school spinner is turned back on with the other inputs, whatever its contents.
        spinnerHighschool.setEnabled(true);
        spinnerState.setEnabled(true);
        findViewById(R.id.buttonSearch).setEnabled(true);
        if (errorCode != -1) {
            // Results go into the shared holder so the next screens can read them from there.
            CounselorListHolder.getInstance().setSearchResults(celectedCounselorList);
            // Routing by count: 0 shows a toast, 1 opens the details screen, and 2 or more open
            // the list.
            if (CounselorListHolder.getInstance().getSearchResults().size() <= 0) {
                Toast.makeText(RefineSearch.this,
                        "No counselors found", Toast.LENGTH_LONG).show();
            } else if (CounselorListHolder.getInstance().getSearchResults().size() == 1) {
                Intent autoIntent = new Intent(RefineSearch.this,
                        CounselorDetails.class);
                // The single result's GUID is passed so the details screen can pick out that
                // counselor.
                String iServGUID = CounselorListHolder.getInstance().getSearchResults()
                        .get(0).getIServGUID();
                autoIntent.putExtra("counselorGuid", iServGUID);
                startActivityForResult(autoIntent, 0);

            } else {
                Intent listIntent = new Intent(RefineSearch.this,
                        CounselorSearchList.class);
                // The zip text is passed as the query even when the search used only state or
                // country.
                listIntent.putExtra("searchQuery", zipCodeEdit.getText().toString());
                startActivityForResult(listIntent, 0);
            }
        } else {
            // An error code of -1 is shown as the no-network dialog.
            showDialog(DIALOG_NO_NET);
        }

    }
}
