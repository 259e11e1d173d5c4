/*
 * Checks the club-average screens against four stored hits: three in session First (two with club
 * id 1 and one with club id 14) and one club-1 hit in session Second. The setup stores the rows
 * before it builds the home screen. pressClubAverages then follows whatever screen the home button
 * starts, so one path serves both the session picker (per-session averages) and the direct screen
 * (Overall preference). averagesOf reads one club's dialog and closes it. The email tests run the
 * export, which ends either in a send intent carrying a CSV on external storage or in the
 * attachment error alert.
 */
package com.belvifen.es14;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvifen.es14_2.R;
import com.belvifen.model.Session;
import com.belvifen.model.SessionHits;
import com.belvifen.utils.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** Job 13: club averages per session and overall, from the home screen's Club Averages button. */
@RunWith(RobolectricTestRunner.class)
public class ClubAverageTest {

	/**
	 * The same application context is used by the database helpers and the Util preference
	 * writers, so the screens under test see the same rows and settings.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	private ES14HomeActivity home;

	@Before
	public void storeTwoSessions() {
		// Both sessions are stored with time 0, which is why the first test expects
		// Util.millisecondsToDate(0) as the date.
		Session first = Session.addSession(context, "First", 0);
		Session second = Session.addSession(context, "Second", 0);
		// Hits are added between openDB and closeDB, the same order storeShots in RangeSessionTest
		// keeps.
		SessionHits.openDB(context);
		// Arguments, as the assertions read them: club id, club speed, ball speed, smash factor,
		// spin, total, carry, direction, launch angle.
		SessionHits.addSessionHit(context, new SessionHits(0, first.getId(), 1, 95, 140, 1.47f, 12000, 250, 230, "S", 12));
		SessionHits.addSessionHit(context, new SessionHits(0, first.getId(), 1, 105, 150, 1.43f, 13000, 260, 240, "S", 13));
		// The only club-14 hit in any session; its carry of 150 and total of 160 are what grid
		// position 13 shows.
		SessionHits.addSessionHit(context, new SessionHits(0, first.getId(), 14, 80, 120, 1.5f, 6000, 160, 150, "S", 20));
		// The only hit of Second, so it counts only toward Overall averages; for example Driver
		// club speed becomes (95+105+110)/3 = 103.3.
		SessionHits.addSessionHit(context, new SessionHits(0, second.getId(), 1, 110, 160, 1.45f, 11000, 270, 250, "S", 14));
		SessionHits.closeDB();
		// Built only after the rows exist.
		home = Robolectric.buildActivity(ES14HomeActivity.class).setup().get();
	}

	/**
	 * Clicks Club Averages and builds whichever activity the home button started, found by class
	 * name from its intent, so the result is the session picker or ClubAverageActivity depending
	 * on the average-type preference.
	 */
	private Activity pressClubAverages() {
		home.findViewById(R.id.btnClubAvg).performClick();
		Intent started = shadowOf(home).getNextStartedActivity();
		try {
			return Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started)
					.setup().get();
		} catch (ClassNotFoundException e) {
			// An unknown class fails the test instead of forcing a checked exception on every
			// caller.
			throw new AssertionError(e);
		}
	}

	/**
	 * Goes through the picker to the per-session screen for row 0, which shows session First in
	 * these tests.
	 */
	private ClubAverageActivity openFirstSession() {
		SessionLogsSelectActivity picker = (SessionLogsSelectActivity) pressClubAverages();
		ListView list = (ListView) picker.findViewById(android.R.id.list);
		// Robolectric lays out no list rows on its own; populateItems is what makes getChildAt(0)
		// exist.
		shadowOf(list).populateItems();
		assertEquals(context.getString(R.string.title_activity_club_average), picker.getTitle());
		// When the picker is opened for club averages, the row checkbox must be hidden.
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.checkBox1).getVisibility());
		shadowOf(list).performItemClick(0);
		// The tap starts ClubAverageActivity, and its intent is replayed into a new activity.
		return Robolectric.buildActivity(ClubAverageActivity.class, shadowOf(picker).getNextStartedActivity()).setup().get();
	}

	/** Taps a club's button and returns the shown averages, then closes the dialog. */
	private static List<String> averagesOf(ClubAverageActivity screen, int club) {
		GridView grid = (GridView) screen.findViewById(R.id.gridView);
		// getView builds a fresh cell for the club's position, and clicking it runs the cell's
		// listener, which shows the averages dialog.
		grid.getAdapter().getView(club, null, grid).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Order: club name, club speed, ball speed, smash factor, spin, launch angle, distance, so
		// index 6 is the distance.
		List<String> shown = Arrays.asList(text(dialog, R.id.txtViewCAClubName), text(dialog, R.id.txtViewCAClubSpeed),
				text(dialog, R.id.txtViewCABallSpeed), text(dialog, R.id.txtViewCASmashFactor),
				text(dialog, R.id.txtViewCASpin), text(dialog, R.id.txtViewCALaunchAngle),
				text(dialog, R.id.txtViewCADistance));
		// Each dialog is closed, and checked as closed, before the next club is opened.
		dialog.findViewById(R.id.btnCloseDialog).performClick();
		assertFalse(dialog.isShowing());
		return shown;
	}

	private static String text(Object holder, int id) {
		// Accepts only a Dialog or an Activity; any other holder fails the cast.
		View view = holder instanceof Dialog ? ((Dialog) holder).findViewById(id) : ((Activity) holder).findViewById(id);
		return ((TextView) view).getText().toString();
	}

	@Test
	public void perSessionAveragesComeFromThePickedSession() {
		ClubAverageActivity screen = openFirstSession();
		assertEquals("First", text(screen, R.id.txtViewSessionNameCA));
		assertEquals(Util.millisecondsToDate(0), text(screen, R.id.txtViewDateCA));

		GridView grid = (GridView) screen.findViewById(R.id.gridView);
		// There are 20 grid positions from DR at 0 to LW at 19, although only two clubs have hits.
		assertEquals(20, grid.getAdapter().getCount());
		assertEquals("DR", ((TextView) grid.getAdapter().getView(0, null, grid)).getText().toString());
		assertEquals("LW", ((TextView) grid.getAdapter().getView(19, null, grid)).getText().toString());

		// Driver from First's two club-1 hits: (95+105)/2 = 100.0, (140+150)/2 = 145.0,
		// (1.47+1.43)/2 = 1.45, (12000+13000)/2 = 12500, (12+13)/2 = 12.5, and total (250+260)/2 =
		// 255.0.
		assertEquals(Arrays.asList("Driver", "100.0", "145.0", "1.45", "12500", "12.5", "255.0"), averagesOf(screen, 0));
		// With the default settings club 14 shows its carry, 150.
		assertEquals("150.0", averagesOf(screen, 13).get(6));
		// With Total and Meters, the same club shows its 160-yard total in metres: 160 × 0.9144 ≈
		// 146.3, expected as 146.0.
		Util.saveDistanceTypeToPreferences(context, "Total");
		Util.saveDistanceUnitToPreferences(context, "Meters");
		assertEquals("146.0", averagesOf(screen, 13).get(6));
	}

	@Test
	public void overallAveragesComeFromEverySession() {
		// With the Overall preference the button skips the picker and opens ClubAverageActivity
		// directly.
		Util.saveAverageTypeToPreferences(context, "Overall");
		ClubAverageActivity screen = (ClubAverageActivity) pressClubAverages();
		// With no single session, the name label shows the screen title and the date label is
		// empty.
		assertEquals(context.getString(R.string.title_activity_club_average), text(screen, R.id.txtViewSessionNameCA));
		assertEquals("", text(screen, R.id.txtViewDateCA));
		// Over all three driver hits: club speed 310/3 = 103.3, ball speed 450/3 = 150.0, smash
		// 4.35/3 = 1.45, spin 36000/3 = 12000, launch angle 39/3 = 13.0, total 780/3 = 260.0.
		assertEquals(Arrays.asList("Driver", "103.3", "150.0", "1.45", "12000", "13.0", "260.0"), averagesOf(screen, 0));

		screen.findViewById(R.id.btnHomeClubAvg).performClick();
		assertEquals(ES14HomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	@Config(qualifiers = "de")
	public void emailWritesTheAveragesCsv() throws Exception {
		// The export needs mounted external storage; the attachment-error test covers the removed
		// case.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ClubAverageActivity screen = openFirstSession();
		screen.findViewById(R.id.btnEmailClubAvg).performClick();
		// The export runs behind a progress dialog that is already showing when the click returns.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());

		// The export finishes after the click. waitFor idles the main looper until an activity is
		// started, and by then the progress dialog must be gone.
		LaunchMonitor.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		assertFalse(progress.isShowing());
		// The started intent wraps the ACTION_SEND intent under EXTRA_INTENT.
		Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		File csv = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		// The attachment is ClubAverages.csv at the root of external storage.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "ClubAverages.csv"), csv);
		List<String> lines = Files.readAllLines(csv.toPath(), StandardCharsets.UTF_8);
		// A title row padded with empty cells to eight columns, then an all-empty row, then the
		// header.
		assertEquals(",,,,\"Club Averages First\",,,", lines.get(0));
		assertEquals(",,,,,,,", lines.get(1));
		assertEquals("Club,Club Speed (mph),Ball Speed (mph),Smash Factor,Launch Angle (degrees),Back Spin (rpm),"
				+ "Carry Distance (Yards),Total Distance (Yards)", lines.get(2));
		// Under this test's German locale the decimal mark stays a point. Carry is (230+240)/2 =
		// 235, and the launch angle is written as 12.
		assertEquals("DR,100,145,1.45,12,12500,235,255", lines.get(3));
	}

	@Test
	public void emailWithoutStorageOrAWritableFileShowsTheAttachmentError() throws Exception {
		// With storage removed, the export has nowhere to place the file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		ClubAverageActivity screen = openFirstSession();
		assertEmailShowsTheAttachmentError(screen);

		// a folder stands where the file goes
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Creating a child inside makes ClubAverages.csv a non-empty directory, so that path
		// cannot be written as a file.
		File folder = new File(Environment.getExternalStorageDirectory(), "ClubAverages.csv");
		assertTrue(new File(folder, "kept").mkdirs());
		assertEmailShowsTheAttachmentError(screen);
	}

	private void assertEmailShowsTheAttachmentError(ClubAverageActivity screen) {
		screen.findViewById(R.id.btnEmailClubAvg).performClick();
		// Waits until the latest alert is no longer the progress dialog, meaning the error alert
		// has taken its place.
		LaunchMonitor.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		assertEquals(context.getString(R.string.str_email_attachment_error),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// On failure no send intent is started.
		assertEquals(null, shadowOf(screen).getNextStartedActivity());
	}
}
