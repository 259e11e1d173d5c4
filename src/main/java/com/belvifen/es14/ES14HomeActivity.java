package com.belvifen.es14;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;

import com.belvifen.es14_2.R;
import com.belvifen.model.Club;
import com.belvifen.utils.Util;
import com.flurry.android.FlurryAgent;

/**
 * Home screen. Club.loadAllClubs runs in onCreate, so the club list is filled before screens
 * opened from here, such as ClubAverageActivity, read it.
 */
public class ES14HomeActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/**This line is added to keep screen ON */
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.activity_es14_home);
		
		// Loads all club data in array list
		Club.loadAllClubs();
		
		// Click Listener on Range Session button
		Button mBtnRangeSess = (Button) findViewById(R.id.btnRangeSessions);
		mBtnRangeSess.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(),RangeSessionSelectActivity.class);
				startActivity(i);
			}
		});
		
		// Click Listener on Club Avegares button
		Button mBtnClubAvg = (Button) findViewById(R.id.btnClubAvg);
		mBtnClubAvg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// "Per Session" first opens a session picker with session_type 3. Any other value
				// opens the club averages directly.
				if(Util.getAverageTypeToPreferences(getApplicationContext()).equals("Per Session")){
					Intent i = new Intent(getApplicationContext(),SessionLogsSelectActivity.class);
					Bundle b = new Bundle();
					b.putInt("session_type",Util.CLUB_AVERAGES);
					i.putExtras(b);
					startActivity(i);
				}
				else{
					// No session extra is passed, so ClubAverageActivity shows averages over all
					// sessions.
					Intent i = new Intent(getApplicationContext(),ClubAverageActivity.class);
					startActivity(i);
				}
			}
		});

		// Click Listener on Settings button
		Button mBtnSettings = (Button) findViewById(R.id.btnSettings);
		mBtnSettings.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(),SettingsActivity.class);
				startActivity(i);
			}
		});
		
		// Click Listener on Skills Challenge button
		Button mbtnSkillsChallenge = (Button) findViewById(R.id.btnSkillsChallenge);
		mbtnSkillsChallenge.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(),SkillsChallengeActivity.class);
				startActivity(i);
			}
		});
		
		// Click Listener on Tutorials button
		Button mbtnTutorials = (Button) findViewById(R.id.btnTutorials);
		mbtnTutorials.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(),TutorialsActivity.class);
				startActivity(i);
			}
		});
		
		// Click Listener on Session Logs button
		Button mbtnSesionLogs = (Button)findViewById(R.id.btnSessionLogs);
		mbtnSesionLogs.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(),SessionLogsSelectActivity.class);
				Bundle b = new Bundle();
				// session_type 2 opens the picker for session logs. Type 3 is used above for
				// per-session averages.
				b.putInt("session_type",Util.SESSION_LOGS_VIEW);
				i.putExtras(b);
				startActivity(i);
			}
		});
		
		//Hides Action Bar
		ActionBar actBar = getSupportActionBar();
		actBar.hide();
	}
	
	/**
	 * Ends the Flurry analytics session when the activity is no longer visible.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// Paired with onStartSession in onStart, so each time the screen becomes visible and then
		// hidden, one analytics session is started and ended.
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Starts the Flurry analytics session when the activity becomes visible.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	
}
