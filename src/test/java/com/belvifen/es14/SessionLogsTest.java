/*
 * Tests the session logs screens, starting from the home screen's button. Each test begins with
 * two stored sessions: Morning has a driver shot and a 7 iron shot, and Evening has one 7 iron
 * shot. The picker is opened the way the app opens it. The home screen's started intent is
 * replayed into a new activity, and the picker's item intent is replayed in turn to open a
 * session's log. The tests check ticking and deleting sessions and deleting one shot by long
 * press. They also check that a deleted log hands its result back to the picker, and that the
 * emailed CSV follows the chosen distance unit or fails when storage is removed.
 */
package com.belvifen.es14;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.belvifen.es14_2.R;
import com.belvifen.model.Club;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** Jobs 11 and 12: the session logs picker and a session's log, from the home screen's button. */
@RunWith(RobolectricTestRunner.class)
public class SessionLogsTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private Session morning;
	private Session evening;

	@Before
	public void storeSessions() {
		// Club data is loaded before any screen is built, so the rows can turn club number 14 into
		// 7 Iron and 7I.
		Club.loadAllClubs();
		// Both sessions are stored with time 0, so their rows read the name plus
		// Util.millisecondsToDate(0).
		morning = Session.addSession(context, "Morning", 0);
		evening = Session.addSession(context, "Evening", 0);
		// The hits are written between openDB and closeDB, and the screens then read them back
		// through fetchAllHitsBySession.
		SessionHits.openDB(context);
		// Argument order, as the assertions below read it: id, session, club number, club speed,
		// ball speed, smash factor, spin, total, carry, direction, launch angle.
		SessionHits.addSessionHit(context, new SessionHits(0, morning.getId(), 1, 95, 140, 1.47f, 12345, 250, 230, "S", 12.5f));
		SessionHits.addSessionHit(context, new SessionHits(0, morning.getId(), 14, 80.6f, 120.4f, 1.5f, 6000, 160, 150, "R", 20));
		SessionHits.addSessionHit(context, new SessionHits(0, evening.getId(), 14, 80, 120, 1.5f, 6000, 160, 150, "L", 20));
		SessionHits.closeDB();
	}

	/** The picker as the home screen's Session Logs button opens it. */
	private SessionLogsSelectActivity openPicker() {
		ES14HomeActivity home = Robolectric.buildActivity(ES14HomeActivity.class).setup().get();
		home.findViewById(R.id.btnSessionLogs).performClick();
		return Robolectric.buildActivity(SessionLogsSelectActivity.class, shadowOf(home).getNextStartedActivity())
				.setup().get();
	}

	/**
	 * populateItems makes the adapter's rows real children of the list, so getChildAt in rowText
	 * finds them; without it the list has no children.
	 */
	private static ListView list(android.app.Activity activity) {
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		shadowOf(list).populateItems();
		return list;
	}

	/**
	 * Position counts the list's children, so it is only valid after list() has populated them.
	 */
	private static String rowText(ListView list, int position, int id) {
		return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
	}

	@Test
	public void tickedSessionsAreDeletedWithTheirShots() {
		SessionLogsSelectActivity picker = openPicker();
		ListView list = list(picker);
		View delete = picker.findViewById(R.id.btnDeleteSessionLogSelect);
		assertEquals("Morning " + Util.millisecondsToDate(0), rowText(list, 0, R.id.txtViewSessionName));
		assertEquals(View.GONE, delete.getVisibility());

		// Row 0 is Morning, as checked above, so this tick marks the morning session.
		CheckBox tick = (CheckBox) list.getChildAt(0).findViewById(R.id.checkBox1);
		tick.performClick();
		assertEquals(View.VISIBLE, delete.getVisibility());
		tick.performClick();
		assertEquals(View.GONE, delete.getVisibility());
		// The third click leaves the box ticked, so the deletes below act on Morning only.
		tick.performClick();

		delete.performClick();
		// Answering the confirmation with the negative button must keep both sessions, as the
		// count of 2 shows.
		LaunchMonitor.answer(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, list.getAdapter().getCount());

		delete.performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.str_delete_alert_dialog_message), shadowOf(ask).getMessage());
		LaunchMonitor.answer(ask, DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, list.getAdapter().getCount());
		assertNull(Session.fetchSession(context, morning.getId()));
		// A session with no shots left gives null from fetchAllHitsBySession, not an empty list,
		// while Evening's single shot is untouched.
		assertNull(SessionHits.fetchAllHitsBySession(context, morning.getId()));
		assertEquals(1, SessionHits.fetchAllHitsBySession(context, evening.getId()).size());

		picker.findViewById(R.id.btnHomeSessionLogSelect).performClick();
		assertEquals(ES14HomeActivity.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void sessionLogListsShotsAndDeletesOneOnLongPress() {
		SessionLogsSelectActivity picker = openPicker();
		// Clicking a row starts the log for a result; the test builds the log from that same
		// intent.
		shadowOf(list(picker)).performItemClick(0);
		SessionLogsActivity log = Robolectric.buildActivity(SessionLogsActivity.class,
				shadowOf(picker).getNextStartedActivityForResult().intent).setup().get();

		assertEquals("Session Logs / Morning " + Util.millisecondsToDate(0), log.getSupportActionBar().getTitle());
		ListView list = list(log);
		assertEquals(2, list.getAdapter().getCount());
		// Row 1 is the 7 iron shot (club 14). Speeds keep their decimals here, and R stays as the
		// letter. The distance column shows carry 150.0 rather than total 160, because Carry is
		// the default distance type in the settings.
		assertEquals(Arrays.asList("Shot #2", "7 Iron", "7I", "80.6", "120.4", "1.5", "6000", "R", "20.0", "150.0"),
				Arrays.asList(rowText(list, 1, R.id.txtViewShotNumber), rowText(list, 1, R.id.txtViewStrClubName),
						rowText(list, 1, R.id.txtViewClubNumber), rowText(list, 1, R.id.txtViewClubSpeed),
						rowText(list, 1, R.id.txtViewBallSpeed), rowText(list, 1, R.id.txtViewSmashFactor),
						rowText(list, 1, R.id.txtViewSpin), rowText(list, 1, R.id.txtViewDirection),
						rowText(list, 1, R.id.txtViewLaunchAngle), rowText(list, 1, R.id.txtViewDistance)));
		// the driver always shows its total distance
		assertEquals("250.0", rowText(list, 0, R.id.txtViewDistance));

		// Long-press: under Robolectric the context menu appears as an AlertDialog whose first
		// item is the delete-shot entry.
		list.showContextMenuForChild(list.getChildAt(0));
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.str_delete_shot), ((android.view.MenuItem) shadowOf(menu).getAdapter().getItem(0)).getTitle().toString());
		shadowOf(menu).clickOnItem(0);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, SessionHits.fetchAllHitsBySession(context, morning.getId()).size());
	}

	@Test
	public void deletedSessionLeavesThePicker() {
		SessionLogsSelectActivity picker = openPicker();
		shadowOf(list(picker)).performItemClick(0);
		ShadowActivity.IntentForResult opened = shadowOf(picker).getNextStartedActivityForResult();
		SessionLogsActivity log = Robolectric.buildActivity(SessionLogsActivity.class, opened.intent).setup().get();

		log.findViewById(R.id.btnDeleteSessionLogsView).performClick();
		LaunchMonitor.answer(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		// Deleting the whole session from its log finishes the log screen.
		assertTrue(log.isFinishing());
		assertNull(Session.fetchSession(context, morning.getId()));
		assertNull(SessionHits.fetchAllHitsBySession(context, morning.getId()));

		// The log's result code and intent are handed back to the picker, which the test expects
		// to reload down to Evening alone.
		shadowOf(picker).receiveResult(opened.intent, shadowOf(log).getResultCode(), shadowOf(log).getResultIntent());
		ListView list = list(picker);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Evening", ((Session) list.getAdapter().getItem(0)).getName());
	}

	@Test
	@Config(qualifiers = "de")
	public void emailWritesTheSessionCsvInTheChosenUnit() throws Exception {
		Util.saveDistanceUnitToPreferences(context, "Meters");
		// Storage must read as mounted for the CSV to be written; the next test covers the removed
		// case.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SessionLogsActivity log = openLog();
		log.findViewById(R.id.btnEmailSessionLogsView).performClick();

		Intent chooser = shadowOf(log).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		File csv = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "SessionData.csv"), csv);
		List<String> lines = Files.readAllLines(csv.toPath(), StandardCharsets.UTF_8);
		// Yards become metres and are cut to whole numbers. Carry 230 becomes 210 and total 250
		// becomes 229 (250 × 0.9144 = 228.6). Speeds 80.6 and 120.4 print as 80 and 120, smash
		// factor gets two decimals, and S and R are spelt out.
		assertEquals(Arrays.asList(",,,,\"Morning\",,,,,", ",,,,,,,,,",
				"Shot #,Club,Club Speed (mph),Ball Speed (mph),Smash Factor,Launch Angle (degrees),Direction,"
						+ "Back Spin (rpm),Carry Distance (Meters),Total Distance (Meters)",
				"1,DR,95,140,1.47,12.5,Straight,12345,210,229",
				"2,7I,80,120,1.50,20.0,Right,6000,137,146"), lines);
	}

	@Test
	public void emailWithoutStorageShowsTheAttachmentError() {
		// With storage removed, the email button must show the attachment error instead of
		// starting a chooser, and must leave no file behind.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		SessionLogsActivity log = openLog();
		log.findViewById(R.id.btnEmailSessionLogsView).performClick();

		assertEquals(context.getString(R.string.str_email_attachment_error),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(shadowOf(log).getNextStartedActivity());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "SessionData.csv").exists());
	}

	/**
	 * Opens the log directly, passing the Session object in the "session" extra without going
	 * through the picker.
	 */
	private SessionLogsActivity openLog() {
		return Robolectric.buildActivity(SessionLogsActivity.class,
				new Intent(context, SessionLogsActivity.class).putExtra("session", morning)).setup().get();
	}
}
