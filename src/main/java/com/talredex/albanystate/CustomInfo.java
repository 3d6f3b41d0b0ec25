/*
 * Extends the info screen so that tapping the table row row4 opens an email chooser pre-addressed
 * from the ask_email_address string.
 */
package com.talredex.albanystate;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TableRow;

import com.talredex.Straxis.Info.Activity.Info;

public class CustomInfo extends Info {

    private View.OnClickListener askalbanyListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_EMAIL, new String[] {getString(R.string.ask_email_address)});
            // The message/rfc822 type limits the chooser to apps that handle email messages;
            // EXTRA_EMAIL must be a String array, even for one recipient.
            i.setType("message/rfc822");
            startActivity(Intent.createChooser(i, getString(R.string.askalbany)));
            

        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TableRow askalbanyrow = (TableRow) findViewById(R.id.row4);
        askalbanyrow.setOnClickListener(askalbanyListener);
        
    }
}
