/*
 * Shows the items of one checklist received through the intent: its guid under "checklistguid" and
 * the items under "items". ChecklistDetailsAdapter records each item's tick in a preferences file
 * named after that guid. Both the hardware back key and the on-screen back button finish with
 * result code 1. The result carries "pos", whether every item is ticked, and the guid, which
 * CheckList stores as that checklist's done flag.
 */
package com.talredex.Straxis.Checklist.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.talredex.Straxis.Checklist.Adapters.ChecklistDetailsAdapter;
import com.talredex.Straxis.Checklist.Model.CheckListItem;
import com.talredex.Straxis.Common.Activity.BaseFrameActivity;
import com.talredex.Straxis.R;
import com.talredex.Straxis.Utils.Utils;

import java.util.List;

public class CheckListDetails extends BaseFrameActivity {

    private ListView listView;
    
    private List<CheckListItem> items;

    private String listguid;
    
    private SharedPreferences checklistPreferences;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentPane(R.layout.checklist_checklist_main);

        listView = (ListView) findViewById(R.id.list);
        listView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus)
				{
					if(bb.hasFocus())
						bb.onFocusChanged(true);
				}
				else
				{
					bb.refreshView();
				}
				
			}
		});
        Bundle b = getIntent().getExtras();
        listguid = b.getString("checklistguid");
        items = b.getParcelableArrayList("items");
        // The file name is the checklist guid itself, the same name ChecklistDetailsAdapter opens,
        // so both read and write one store.
        checklistPreferences = getSharedPreferences(listguid,Activity.MODE_PRIVATE);
        progressBar.setVisibility(View.GONE);
        setActivityTitle(R.string.checklistheading);
        setTitle(R.string.checklistheading);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(CheckListDetails.class.getSimpleName(), "Records found: " + items.size());
        if(items.size()>0)
        {
        	// A new adapter on every resume rereads the ticks from preferences.
        	listView.setAdapter(new ChecklistDetailsAdapter(CheckListDetails.this, R.layout.checklist_checklist_row, items, listguid));
        }
        Utils.enableFocusToList(this, listView);
        
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 makes a held back key send the result only once.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("pos", isAllChecked());
            returnIntent.putExtra("checklistguid", listguid);
            // CheckList.onActivityResult acts only on result code 1.
            setResult(1, returnIntent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * The first loop only logs each stored value. The second loop stops at the first item whose
     * value is "0" or missing (missing reads as "0"). For items ticked "1", "0", "1" it returns
     * false at index 1; an empty list returns true, and any value other than "0" counts as ticked.
     */
    private boolean isAllChecked()
    {
    	int len = items.size();
        String itemguid = "";
        boolean allChecked = true;
        for(int i=0,count=0;count<len;count++,i++)
        {
        	itemguid = items.get(count).getItemServId();
        	String value = checklistPreferences.getString(buildSettingId(listguid, itemguid),"0"); 
        	Log.d(" ", " " + i + " " + value);
        }
        for(int index=0;index<len&&allChecked;index++)
        {
        	itemguid = items.get(index).getItemServId();
        	if(checklistPreferences.getString(buildSettingId(listguid, itemguid),"0").equalsIgnoreCase("0"))
        	{
        		allChecked = false;
        		Log.d("", allChecked + " " + index);
        		break;
        	}
        }
        return allChecked;
    }

    /**
     * Must produce the same key as ChecklistDetailsAdapter.buildSettingId: guid "abc" and item "7"
     * give "abc|7".
     */
    private String buildSettingId(String listguid, String itemguid) {
        StringBuilder sb = new StringBuilder();
        
        sb.append(listguid);
        sb.append("|");

        sb.append(itemguid);
        
        return sb.toString();
    }

	@Override
	protected void onBackButtonPressed(View v) {
		// Sends the same result as the back-key path in onKeyDown.
		Intent returnIntent = new Intent();
        returnIntent.putExtra("pos", isAllChecked());
        returnIntent.putExtra("checklistguid", listguid);
        setResult(1, returnIntent);
        finish();
	}

	@Override
	protected void onForwardButtonPressed(View v) {
	}

}
