/*
 * Lets the user either start a new named range session or go on to join an existing one. Starting
 * creates a Session through Session.addSession, stamped with the current time, and hands it to
 * RangeSessionActivity as the "session" parcelable. It then clears the name field. Joining opens
 * SessionLogsSelectActivity with only "session_type" set to Util.SESSION_JOIN. The screen stays on
 * while this activity is shown, and an analytics session spans each onStart to onStop period.
 */
package com.belvifen.es14;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.belvifen.es14_2.R;
import com.belvifen.model.Session;
import com.belvifen.utils.Util;
import com.flurry.android.FlurryAgent;

public class RangeSessionSelectActivity extends ActionBarActivity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake for as long as this window is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_range_session_select);

        Button mBtnStartSession = (Button) findViewById(R.id.btnStartSession);
        mBtnStartSession.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EditText edtTxtSessName = (EditText) findViewById(R.id.edtTextSessionName);

                String sessionName = edtTxtSessName.getText().toString();

                // Names are checked after trimming, so "   " counts as empty and shows the
                // centered toast instead of creating a session. The untrimmed text is what gets
                // stored.
                if (!sessionName.trim().equals("")) {
                    Session session = Session.addSession(
                            getApplicationContext(), sessionName,
                            System.currentTimeMillis());

                    // Intent to launch RangeSessionActivity
                    Intent i = new Intent(getApplicationContext(),
                            RangeSessionActivity.class);
                    Bundle bund = new Bundle();
                    bund.putParcelable("session", session);
                    i.putExtras(bund);
                    startActivity(i);
                    // Cleared after launching, so coming back shows an empty field, and pressing
                    // start again without typing shows the toast instead of making a second
                    // session.
                    edtTxtSessName.setText("");

                } else {
                    Toast toast = Toast.makeText(getApplicationContext(),
                            getString(R.string.str_enter_session_name),
                            Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
        Button mBtnJoinSession = (Button) findViewById(R.id.btnJoinSession);
        mBtnJoinSession.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Intent i = new Intent(getApplicationContext(),SessionLogsSelectActivity.class);
            	Bundle b = new Bundle();
            	// No session is created on this path. Only the mode flag travels in the extras.
            	b.putInt("session_type", Util.SESSION_JOIN);
            	i.putExtras(b);
            	startActivity(i);
            }
        });
    }

    /** start analytics session */
    protected void onStart() {
        super.onStart();

        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

    }

    /** end analytics session */
    @Override
    protected void onStop() {
        super.onStop();

        // Paired with the start call in onStart, so each time the activity is visible it counts as
        // one analytics session.
        FlurryAgent.onEndSession(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        System.out.println("onResume called");
    }

}
