/*
 * Fills the tutorial screen's text views with fixed English descriptions, each starting with a
 * title drawn at twice the normal size. onCreate looks up every view from the layout, then for
 * each one builds a SpannableString from its text, spans the leading title characters and sets the
 * result on the view. The single ss1 field is reused for every string, and each assignment
 * replaces the previous one. The Home, Delete and View entries also make their title bold.
 */
package com.belvifen.es14;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.WindowManager;
import android.widget.TextView;

import com.belvifen.es14_2.R;

public class TutorialsActivity extends ActionBarActivity {

	TextView settingsDescriptionTxtView;
	TextView sessionDescriptionTxtView;
	TextView rangeSessionTxtView;
	TextView sessionLogsTxtView;
	TextView settingsTextView2;
	TextView clubAvgTxtView;
	TextView tutorialTxtView;
	TextView rangeSessionDetailTxtView;
	/**
	 * Scratch holder reused for every formatted string built in onCreate.
	 */
	SpannableString ss1;
	TextView homeTextView;
	TextView deleteTextView;
	TextView viewTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.activity_tutorials);

		settingsDescriptionTxtView = (TextView) findViewById(R.id.settingsDescription);
		sessionDescriptionTxtView = (TextView) findViewById(R.id.sessionDescription);
		rangeSessionTxtView = (TextView) findViewById(R.id.rangeSessionTxtView);
		sessionLogsTxtView = (TextView) findViewById(R.id.sessionLogsTxtView);
		clubAvgTxtView = (TextView) findViewById(R.id.clubAvgTxtView);
		settingsTextView2 = (TextView) findViewById(R.id.settingsTxtView2);
		tutorialTxtView = (TextView) findViewById(R.id.tutorialTxtView);
		rangeSessionDetailTxtView = (TextView) findViewById(R.id.rangeSessionDetail);
		homeTextView = (TextView) findViewById(R.id.homeTextView);
		deleteTextView = (TextView) findViewById(R.id.deleteTextView);
		viewTextView = (TextView) findViewById(R.id.viewTextView);

		// Each span below ends at the length of the title before " - ". For example, "Settings" is
		// 8 characters, so the span covers indices 0 through 7.
		String settingDescString = "Settings - Allows you to change settings for Averages, Units, Distance type and links.";
		String sessionDescString = "Session Logs - Allows the fitter to view old sessions that already exist.";
		String rangeSessionString = "Range Session - Start new range sessions or join that already exist.";
		String clubAvgString = "Club Averages - Records sessions and gives you an average of each.";
		String tutorialString = "Tutorial - Visual tutorial on how to use the ES14 App.";
		String rangeSessionDetailString = "Range Session\nThe Club Test screen is active while the customer tests clubs. Shot data is sent via Bluetooth from the ES14 to the club.\n\nClick on the \"View\" button to change session layout views.";

		String homeString = "Home - Start new range sessions or join that aleady exists.";
		String deleteString = "Delete - Allows the fitter to view old sessions that already exist.";
		String viewString = "View - Allows the fitter to add custom clubs and shafts to the selection wheels.";

		ss1 = new SpannableString(settingDescString);
		// RelativeSizeSpan(2f) doubles the text size over characters 0 to 8 (end exclusive); the
		// flags argument is 0.
		ss1.setSpan(new RelativeSizeSpan(2f), 0, 8, 0);
		settingsDescriptionTxtView.setText(ss1);

		ss1 = new SpannableString(sessionDescString);
		// "Session Logs" is 12 characters.
		ss1.setSpan(new RelativeSizeSpan(2f), 0, 12, 0);
		sessionDescriptionTxtView.setText(ss1);

		ss1 = new SpannableString(rangeSessionString);
		// "Range Session" is 13 characters.
		ss1.setSpan(new RelativeSizeSpan(2f), 0, 13, 0);
		rangeSessionTxtView.setText(ss1);

		// The session logs view reuses the Session Logs description, with the same 12-character
		// title span.
		ss1 = new SpannableString(sessionDescString);
		ss1.setSpan(new RelativeSizeSpan(2f), 0, 12, 0);
		sessionLogsTxtView.setText(ss1);

		ss1 = new SpannableString(clubAvgString);
		// "Club Averages" is 13 characters.
		ss1.setSpan(new RelativeSizeSpan(2f), 0, 13, 0);
		clubAvgTxtView.setText(ss1);

		ss1 = new SpannableString(settingDescString);
		ss1.setSpan(new RelativeSizeSpan(2f), 0, 8, 0);
		settingsTextView2.setText(ss1);

		ss1 = new SpannableString(tutorialString);
		// "Tutorial" is 8 characters.
		ss1.setSpan(new RelativeSizeSpan(2f), 0, 8, 0);
		tutorialTxtView.setText(ss1);

		ss1 = new SpannableString(rangeSessionDetailString);
		// The heading "Range Session" is 13 characters and ends at the first newline, so only the
		// heading line is enlarged.
		ss1.setSpan(new RelativeSizeSpan(2f), 0, 13, 0);
		rangeSessionDetailTxtView.setText(ss1);

		ss1 = new SpannableString(homeString);
		// "Home" is 4 characters, and it gets both the doubled size and a bold style.
		ss1.setSpan(new RelativeSizeSpan(2f), 0, 4, 0);
		ss1.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, 4, 0);
		homeTextView.setText(ss1);

		ss1 = new SpannableString(deleteString);
		// "Delete" is 6 characters, with the same size and bold treatment.
		ss1.setSpan(new RelativeSizeSpan(2f), 0, 6, 0);
		ss1.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, 6, 0);
		deleteTextView.setText(ss1);

		ss1 = new SpannableString(viewString);
		ss1.setSpan(new RelativeSizeSpan(2f), 0, 4, 0);
		ss1.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, 4, 0);
		viewTextView.setText(ss1);
	}
}
