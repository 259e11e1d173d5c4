/*
 * Tests the settings list and the tutorials screen. Positions 1–2, 4–5 and 7–8 hold three pairs of
 * options. Ticking one option unticks its partner and stores the choice, which Util reads back and
 * the home screen and session logs follow. Rows 10 and 11 start a view intent. The tutorials test
 * checks that each help text's first enlarged span is doubled in size and holds the expected
 * label.
 */
package com.belvifen.es14;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.belvifen.es14_2.R;
import com.belvifen.model.Session;
import com.belvifen.model.SessionHits;
import com.belvifen.utils.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 14 and 15: settings and tutorials. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Builds a new settings activity on every call, so a second call shows what was stored rather
	 * than what the first screen still holds.
	 */
	private static ListView openSettings() {
		return (ListView) Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(android.R.id.list);
	}

	/**
	 * Asks the adapter for a fresh view with no convertView, so each call reflects the current
	 * stored state and needs no layout pass.
	 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** The ticked state of the six option rows: Overall, Per Session, Meters, Yards, Carry, Total. */
	private static List<Boolean> ticks(ListView list) {
		List<Boolean> ticks = new ArrayList<>();
		for (int position : new int[] { 1, 2, 4, 5, 7, 8 }) {
			ticks.add(((CheckBox) row(list, position).findViewById(R.id.chkBoxSetting)).isChecked());
		}
		return ticks;
	}

	@Test
	public void tickingAnOptionUnticksItsPartnerAndEveryScreenReadsIt() {
		ListView list = openSettings();
		assertEquals("Averages", ((TextView) row(list, 0).findViewById(R.id.txtViewSettingName)).getText().toString());
		// Defaults are Per Session, Yards and Carry.
		assertEquals(Arrays.asList(false, true, false, true, true, false), ticks(list));

		// Clicking positions 1, 4 and 8 picks Overall, Meters and Total, each clearing the other
		// option of its pair.
		for (int position : new int[] { 1, 4, 8 }) {
			row(list, position).findViewById(R.id.chkBoxSetting).performClick();
		}
		assertEquals(Arrays.asList(true, false, true, false, false, true), ticks(list));
		assertEquals("Overall", Util.getAverageTypeToPreferences(context));
		assertEquals("Meters", Util.getDistanceUnitToPreferences(context));
		assertEquals("Total", Util.getDistanceTypeToPreferences(context));
		// The ticks are read from a new screen, proving the choices come from preferences.
		assertEquals(Arrays.asList(true, false, true, false, false, true), ticks(openSettings()));

		// the other screens follow: overall averages open at once, a session log shows metres
		ES14HomeActivity home = Robolectric.buildActivity(ES14HomeActivity.class).setup().get();
		home.findViewById(R.id.btnClubAvg).performClick();
		assertEquals(ClubAverageActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		Session session = Session.addSession(context, "Log", 0);
		SessionHits.openDB(context);
		SessionHits.addSessionHit(context, new SessionHits(0, session.getId(), 14, 80, 120, 1.5f, 6000, 160, 150, "S", 20));
		SessionHits.closeDB();
		ListView log = (ListView) Robolectric.buildActivity(SessionLogsActivity.class,
				new Intent(context, SessionLogsActivity.class).putExtra("session", session)).setup().get()
				.findViewById(android.R.id.list);
		// The Total setting picks the 160-yard total over the 150-yard carry, and Meters converts
		// it: 160 × 0.9144 = 146.3, shown as 146.0.
		assertEquals("146.0", ((TextView) row(log, 0).findViewById(R.id.txtViewDistance)).getText().toString());

		// Clicking the partners 2, 5 and 7 on the first list switches all three choices back.
		for (int position : new int[] { 2, 5, 7 }) {
			row(list, position).findViewById(R.id.chkBoxSetting).performClick();
		}
		assertEquals("Per Session", Util.getAverageTypeToPreferences(context));
		assertEquals("Yards", Util.getDistanceUnitToPreferences(context));
		assertEquals("Carry", Util.getDistanceTypeToPreferences(context));
	}

	@Test
	public void linkRowsOpenTheBrowser() {
		ListView list = openSettings();
		SettingsActivity settings = (SettingsActivity) list.getContext();
		String[] addresses = { "http://www.vendor.example/user-manual/", "http://vendor.example/" };
		for (int position : new int[] { 10, 11 }) {
			// The position doubles as the item id, and the row view comes from row() since the
			// list is not laid out.
			list.performItemClick(row(list, position), position, position);
			Intent browser = shadowOf(settings).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			assertEquals(addresses[position - 10], browser.getDataString());
		}
	}

	@Test
	public void tutorialsShowTheirHelpTextsWithEnlargedLabels() {
		TutorialsActivity tutorials = Robolectric.buildActivity(TutorialsActivity.class).setup().get();
		int[] ids = { R.id.settingsDescription, R.id.sessionDescription, R.id.rangeSessionTxtView, R.id.sessionLogsTxtView,
				R.id.clubAvgTxtView, R.id.settingsTxtView2, R.id.tutorialTxtView, R.id.rangeSessionDetail,
				R.id.homeTextView, R.id.deleteTextView, R.id.viewTextView };
		List<String> labels = new ArrayList<>();
		for (int id : ids) {
			Spanned text = (Spanned) ((TextView) tutorials.findViewById(id)).getText();
			// Only the first RelativeSizeSpan is checked; it must scale by exactly 2 and cover the
			// label text.
			RelativeSizeSpan label = text.getSpans(0, text.length(), RelativeSizeSpan.class)[0];
			assertEquals(2f, label.getSizeChange(), 0);
			labels.add(text.subSequence(text.getSpanStart(label), text.getSpanEnd(label)).toString());
		}
		assertEquals(Arrays.asList("Settings", "Session Logs", "Range Session", "Session Logs", "Club Averages", "Settings",
				"Tutorial", "Range Session", "Home", "Delete", "View"), labels);
	}
}
