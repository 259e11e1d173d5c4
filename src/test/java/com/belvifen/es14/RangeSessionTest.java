/*
 * Drives RangeSessionActivity and its select screens under Robolectric, with the LaunchMonitor
 * helper playing the device. setUp pairs a bonded ES14 device. open builds the screen from a
 * session intent and waits, through LaunchMonitor.socketOf, until the screen's
 * RangeSessionController has a connected data thread. Frames are then written to that socket, and
 * waitForShots idles the main looper until the shot label reads the expected count. Shots stored
 * straight into the database with storeShots count too, so numbering continues from them. Three
 * shadows make the connection fail or wait. tearDown ends the screen kept in controller unless a
 * test has already ended it and cleared the field.
 */
package com.belvifen.es14;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.belvifen.es14_2.R;
import com.belvifen.model.ArcView;
import com.belvifen.model.Club;
import com.belvifen.model.CurvedArcView;
import com.belvifen.model.Session;
import com.belvifen.model.SessionHits;
import com.belvifen.utils.RangeSessionController;
import com.belvifen.utils.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.Locale;

/** Jobs 2 to 10: range sessions with the launch monitor's frames arriving over Bluetooth. */
@RunWith(RobolectricTestRunner.class)
public class RangeSessionTest {

	/** Iron 7: carry 150, total 160 yards, ball speed 120, club speed 80. */
	private static final String IRON_FRAME = "ES14StartCS080.0BS120.0CDY150.0TDY160.0LA20.0SP06000SF1.50CL7IrEnd\n\r";

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Kept so tearDown can end the screen; a test that destroys it itself sets this to null.
	 */
	private ActivityController<RangeSessionActivity> controller;
	private RangeSessionActivity range;
	/**
	 * The data thread's socket of the open screen: frames go in here and change-club commands come
	 * out.
	 */
	private BluetoothSocket socket;

	@Before
	public void setUp() {
		// Loaded before any screen is built.
		Club.loadAllClubs();
		LaunchMonitor.pair("ES14");
	}

	@After
	public void tearDown() {
		// The built screen is paused, stopped and destroyed so no screen carries over into the
		// next test.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void newSessionNeedsAName() {
		RangeSessionSelectActivity select = Robolectric.buildActivity(RangeSessionSelectActivity.class).setup().get();
		EditText name = (EditText) select.findViewById(R.id.edtTextSessionName);

		// A name of spaces only counts as empty: it gives a toast, stores no session and starts no
		// screen.
		name.setText("   ");
		select.findViewById(R.id.btnStartSession).performClick();
		assertEquals(context.getString(R.string.str_enter_session_name), ShadowToast.getTextOfLatestToast());
		// fetchAllSesions gives null, not an empty list, when nothing is stored.
		assertNull(Session.fetchAllSesions(context));
		assertNull(shadowOf(select).getNextStartedActivity());

		name.setText("Morning");
		select.findViewById(R.id.btnStartSession).performClick();
		Intent started = shadowOf(select).getNextStartedActivity();
		// The session travels in the intent under the key session and is also stored in the
		// database.
		Session session = started.getParcelableExtra("session");
		assertEquals(RangeSessionActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("Morning", session.getName());
		assertEquals("Morning", Session.fetchSession(context, session.getId()).getName());
		// The name field is cleared once the session is made.
		assertEquals("", name.getText().toString());
	}

	@Test
	public void joinedSessionGoesOnFromItsStoredShots() throws Exception {
		// With two shots stored before the screen opens, the first shot from the device is number
		// 3.
		Session stored = Session.addSession(context, "Yesterday", 0);
		storeShots(stored, 2);

		RangeSessionSelectActivity select = Robolectric.buildActivity(RangeSessionSelectActivity.class).setup().get();
		select.findViewById(R.id.btnJoinSession).performClick();
		SessionLogsSelectActivity picker = Robolectric
				.buildActivity(SessionLogsSelectActivity.class, shadowOf(select).getNextStartedActivity()).setup().get();
		// Picks the one stored session.
		shadowOf((ListView) picker.findViewById(android.R.id.list)).performItemClick(0);

		open(shadowOf(picker).getNextStartedActivity());
		LaunchMonitor.send(socket, LaunchMonitor.DRIVER_FRAME);
		waitForShots(3);
		assertEquals("Yesterday", text(R.id.txtViewSessionNameRS));
	}

	@Test
	public void goodShotsAreShownAndSpokenAndBadFramesDropped() throws Exception {
		open(newSession());
		// Speech is made ready by hand, as the engine would do it: the default locale is marked
		// available and the init listener is told SUCCESS.
		ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
		TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(speech).getOnInitListener().onInit(TextToSpeech.SUCCESS);

		// An unknown club code is dropped, so the driver frame after it is shot 1.
		LaunchMonitor.send(socket, "ES14StartCS095.0BS140.0CDY230.0TDY250.0LA12.5SP12345SF1.47CLXyzEnd\n\r");
		LaunchMonitor.send(socket, LaunchMonitor.DRIVER_FRAME);
		waitForShots(1);

		assertEquals("Driver", text(R.id.txtView2Circle1));
		assertEquals("95 mph", text(R.id.txtView2Circle2));
		assertEquals("140 mph", text(R.id.txtView2Circle3));
		assertEquals("S", text(R.id.txtView2Circle4));
		assertEquals("1.47", text(R.id.txtView2Circle5));
		assertEquals("12345", text(R.id.txtView2Circle6));
		assertEquals("12.5", text(R.id.txtView2Circle7));
		assertEquals("250", text(R.id.txtView2BigCircle));
		// The spoken text joins label, distance and unit without spaces.
		assertEquals("Distance250Yards", shadowOf(speech).getLastSpokenText());
	}

	@Test
	public void distanceFollowsUnitAndCarrySettingsButDriverAlwaysShowsTotal() throws Exception {
		open(newSession());
		// By default distance is carry in yards: the iron frame shows its carry of 150, not its
		// total of 160.
		LaunchMonitor.send(socket, IRON_FRAME);
		waitForShots(1);
		assertEquals("150", text(R.id.txtView2BigCircle));

		// Total in metres: 160 yards × 0.9144 ≈ 146.3, shown as 146.
		Util.saveDistanceTypeToPreferences(context, "Total");
		Util.saveDistanceUnitToPreferences(context, "Meters");
		LaunchMonitor.send(socket, IRON_FRAME);
		waitForShots(2);
		assertEquals("146", text(R.id.txtView2BigCircle));
		assertEquals("Meters", text(R.id.txtView3BigCircle));

		Util.saveDistanceTypeToPreferences(context, "Carry");
		Util.saveDistanceUnitToPreferences(context, "Yards");
		// With Carry set again, the driver still shows its total of 250, not its carry of 230.
		LaunchMonitor.send(socket, LaunchMonitor.DRIVER_FRAME);
		waitForShots(3);
		assertEquals("250", text(R.id.txtView2BigCircle));
	}

	@Test
	public void onlyES14NamesWithANumberUpTo99AreConnected() {
		// ES14-150 has a number past 99 and ES14-A has none, so neither device gets connected.
		for (String name : new String[] { "ES14-150", "ES14-A" }) {
			// pair renames the device at the same address and makes it the only bonded one.
			LaunchMonitor.pair(name);
			controller = Robolectric.buildActivity(RangeSessionActivity.class, newSession()).setup();
			RangeSessionController link = ReflectionHelpers.getField(controller.get(), "rangeSession");
			assertEquals(RangeSessionController.STATE_NONE, link.getState());
			// Each refused screen is ended before the next name is tried.
			controller.pause().stop().destroy();
		}

		// ES14-7 qualifies and reaches STATE_CONNECTED.
		LaunchMonitor.pair("ES14-7");
		open(newSession());
		assertEquals(RangeSessionController.STATE_CONNECTED,
				((RangeSessionController) ReflectionHelpers.getField(range, "rangeSession")).getState());
	}

	/** A launch monitor that is switched off: the socket's connect fails. */
	@Implements(BluetoothSocket.class)
	public static class ShadowUnansweredSocket extends ShadowBluetoothSocket {
		/**
		 * Every connect call throws, so the socket never connects.
		 */
		@Implementation
		protected void connect() throws IOException {
			throw new IOException("no answer");
		}
	}

	@Test
	@Config(shadows = ShadowUnansweredSocket.class)
	public void failedConnectionShowsDeviceErrorThatEndsTheScreen() {
		controller = Robolectric.buildActivity(RangeSessionActivity.class, newSession()).setup();
		// The error dialog appears only after the connect thread fails, so the main looper is run
		// until it shows.
		LaunchMonitor.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog error = ShadowDialog.getLatestDialog();
		assertTrue(error.isShowing());
		// Closing the device error dialog finishes the range screen.
		error.findViewById(R.id.btnCloseDeviceErrorDialog).performClick();
		assertTrue(controller.get().isFinishing());
	}

	/** A Bluetooth stack that cannot make the RFCOMM socket. */
	@Implements(BluetoothDevice.class)
	public static class ShadowSocketlessDevice extends ShadowBluetoothDevice {
		/**
		 * Fails when the socket is being made, before any connect is tried.
		 */
		@Implementation
		protected BluetoothSocket createRfcommSocket(int channel) throws IOException {
			throw new IOException("no channel");
		}
	}

	@Test
	@Config(shadows = ShadowSocketlessDevice.class)
	public void aSocketThatCannotBeMadeShowsTheDeviceError() {
		controller = Robolectric.buildActivity(RangeSessionActivity.class, newSession()).setup();
		LaunchMonitor.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		// The same device error dialog, found by its close button.
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btnCloseDeviceErrorDialog) != null);
	}

	/** A launch monitor that answers only when the test lets it. */
	@Implements(BluetoothSocket.class)
	public static class ShadowSlowSocket extends ShadowBluetoothSocket {
		/**
		 * connect blocks until the test calls unblockConnect.
		 */
		public ShadowSlowSocket() {
			blockConnect();
		}
	}

	@Test
	@Config(shadows = ShadowSlowSocket.class)
	public void aConnectionThatAnswersAfterTheScreenStopsIsDropped() throws Exception {
		controller = Robolectric.buildActivity(RangeSessionActivity.class, newSession()).setup();
		RangeSessionController link = ReflectionHelpers.getField(controller.get(), "rangeSession");
		// The pending connect thread and its socket are read before the screen stops.
		Thread connecting = ReflectionHelpers.getField(link, "connectThread");
		BluetoothSocket late = ReflectionHelpers.getField(connecting, "mSocket");
		// The screen stops while connect is still blocked. Once connect is let through and the
		// thread ends (the wait is capped at five seconds), the controller stays at STATE_NONE and
		// the late socket is not left connected.
		controller.pause().stop();
		shadowOf(late).unblockConnect();
		connecting.join(5000);
		assertEquals(RangeSessionController.STATE_NONE, link.getState());
		assertFalse(late.isConnected());

		// back on the screen, it connects again
		controller.start().resume();
		// The field is read again after resume. The new connect is blocked by the same shadow, so
		// the state is STATE_CONNECTING.
		assertEquals(RangeSessionController.STATE_CONNECTING,
				((RangeSessionController) ReflectionHelpers.getField(controller.get(), "rangeSession")).getState());
	}

	@Test
	public void shotArcsDrawOnAScreenOfAnyDensity() {
		// An iron shot is drawn by both arc views on a 480 by 320 bitmap; the test passes if
		// drawing throws nothing.
		SessionHits shot = new SessionHits(0, 1, 14, 80, 120, 1.5f, 6000, 160, 150, "S", 20);
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888));
		new ArcView(context, shot).draw(canvas);
		new CurvedArcView(context, shot).draw(canvas);
	}

	@Test
	public void withoutBluetoothAnAlertEndsTheScreen() {
		// The adapter reports Bluetooth as unsupported before the screen is built.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		controller = Robolectric.buildActivity(RangeSessionActivity.class, newSession()).setup();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.message_bluetooth_not_available), shadowOf(alert).getMessage());
		// answer idles the main looper, which hands the positive press on; that press finishes the
		// screen.
		LaunchMonitor.answer(alert, DialogInterface.BUTTON_POSITIVE);
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void viewButtonCyclesCirclesGridAndList() throws Exception {
		open(newSession());
		LaunchMonitor.send(socket, LaunchMonitor.DRIVER_FRAME);
		waitForShots(1);
		View viewButton = range.findViewById(R.id.btnChangeViewRangeSession);

		// Each press moves one step through circles, grid, list and back to circles.
		viewButton.performClick();
		assertShown(R.id.gridLayout);
		assertEquals("Driver", text(R.id.txtViewGridClubNumber));
		// The grid shows distance with one decimal.
		assertEquals("250.0", text(R.id.txtViewGridDistance));

		viewButton.performClick();
		assertShown(R.id.listLayout);
		ListView list = (ListView) range.findViewById(android.R.id.list);
		// One row, for the one shot so far.
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Driver", ((TextView) row.findViewById(R.id.txtViewStrClubName)).getText().toString());
		assertEquals("DR", ((TextView) row.findViewById(R.id.txtViewClubNumber)).getText().toString());

		viewButton.performClick();
		assertShown(R.id.circleLayout);
	}

	@Test
	public void tappedCircleSwapsWithTheBigCircle() throws Exception {
		open(newSession());
		LaunchMonitor.send(socket, LaunchMonitor.DRIVER_FRAME);
		waitForShots(1);

		// Circle 2 held club speed. After the tap the big circle shows 95 mph and circle 2 the
		// distance of 250, and the button tags swap to match.
		range.findViewById(R.id.btnCircle2).performClick();
		assertEquals("95 mph", text(R.id.txtView2BigCircle));
		assertEquals("250", text(R.id.txtView2Circle2));
		assertEquals(Util.CLUB_SPEED, range.findViewById(R.id.btnBigCircle).getTag());
		assertEquals(Util.DISTANCE, range.findViewById(R.id.btnCircle2).getTag());

		// The swap holds for later shots: the iron frame puts club speed 80 in the big circle and
		// its carry of 150 in circle 2.
		LaunchMonitor.send(socket, IRON_FRAME);
		waitForShots(2);
		assertEquals("80 mph", text(R.id.txtView2BigCircle));
		assertEquals("150", text(R.id.txtView2Circle2));
	}

	@Test
	public void directionButtonsCycleTheLastShotsDirection() throws Exception {
		open(newSession());
		LaunchMonitor.send(socket, LaunchMonitor.DRIVER_FRAME);
		waitForShots(1);
		// The screen's own list; the buttons change this same shot, so its direction can be read
		// from it.
		SessionHits last = shots().get(0);

		// Direction steps S, R, L and back to S, and the circle button and the grid button step
		// the same cycle.
		range.findViewById(R.id.btnCircle4).performClick();
		assertEquals("R", text(R.id.txtView2Circle4));
		assertEquals("R", last.getDirection());
		range.findViewById(R.id.btnGridDirectionChange).performClick();
		assertEquals("L", last.getDirection());
		range.findViewById(R.id.btnCircle4).performClick();
		assertEquals("S", last.getDirection());
	}

	@Test
	public void changeClubSendsClubAndLoftToTheDevice() throws Exception {
		open(newSession());
		Dialog dialog = openChangeClub(R.id.btnCircle1);
		Button send = (Button) dialog.findViewById(R.id.sendClubDataButton);
		// Send stays disabled until both club and loft are picked.
		assertFalse(send.isEnabled());
		pick(dialog, R.id.npClub, 1);
		pick(dialog, R.id.npLoft, 2);
		assertTrue(send.isEnabled());
		send.performClick();
		// Club 1 with loft 2 sends CLUBDrvLOFT085. received drains what was written, so each check
		// sees only the newest command.
		assertEquals("CLUBDrvLOFT085", LaunchMonitor.received(socket));

		// The grid's club button opens the same dialog.
		dialog = openChangeClub(R.id.btnGridClub);
		pick(dialog, R.id.npClub, 2);
		pick(dialog, R.id.npLoft, 1);
		dialog.findViewById(R.id.sendClubDataButton).performClick();
		assertEquals("CLUB3WdLOFT100", LaunchMonitor.received(socket));

		dialog = openChangeClub(R.id.btnCircle1);
		// Back closes the dialog and sends nothing.
		dialog.findViewById(R.id.backButton).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("", LaunchMonitor.received(socket));
	}

	@Test
	public void deleteRemovesTheLastShotAndAStoredOneFromTheDatabase() throws Exception {
		// One stored shot plus one from the device: the list holds two, and only the first of them
		// is in the database.
		Session session = Session.addSession(context, "Stored", 0);
		storeShots(session, 1);
		openAndShoot(session, 2);

		// Deleting the device shot leaves the stored row in place.
		deleteLastShot();
		assertEquals(1, shots().size());
		assertEquals(1, SessionHits.fetchAllHitsBySession(context, session.getId()).size());
		// Deleting the stored shot removes its row; fetchAllHitsBySession then gives null.
		deleteLastShot();
		assertEquals(0, shots().size());
		assertNull(SessionHits.fetchAllHitsBySession(context, session.getId()));
	}

	@Test
	public void saveStoresNewShotsAndHomeAsksWhetherToSave() throws Exception {
		Session session = Session.addSession(context, "Stored", 0);
		storeShots(session, 1);
		openAndShoot(session, 2);
		// Save writes the new shot beside the stored one and finishes the screen, leaving 2 rows.
		range.findViewById(R.id.btnSaveRangeSession).performClick();
		assertTrue(range.isFinishing());
		assertEquals(2, SessionHits.fetchAllHitsBySession(context, session.getId()).size());
		controller.pause().stop().destroy();

		// Home asks whether to save: No first, then Yes. Both times the screen reopens with 2
		// stored rows, so the device shot is shot 3, and only the Yes adds a row.
		for (int button : new int[] { DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE }) {
			openAndShoot(session, 3);
			range.findViewById(R.id.btnHomeRangeSession).performClick();
			LaunchMonitor.answer(ShadowAlertDialog.getLatestAlertDialog(), button);
			assertTrue(range.isFinishing());
			// Either answer starts the home screen.
			assertEquals(ES14HomeActivity.class.getName(),
					shadowOf(range).getNextStartedActivity().getComponent().getClassName());
			controller.pause().stop().destroy();
		}
		// 2 stored rows plus 1 from the Yes gives 3.
		assertEquals(3, SessionHits.fetchAllHitsBySession(context, session.getId()).size());
		// Already destroyed, so tearDown must skip it.
		controller = null;
	}

	private Intent newSession() {
		// A fresh session, stored with the current time.
		return intentFor(Session.addSession(context, "Range", System.currentTimeMillis()));
	}

	private Intent intentFor(Session session) {
		return new Intent(context, RangeSessionActivity.class).putExtra("session", session);
	}

	/** Opens the range session and waits for it to be connected to the launch monitor. */
	private void open(Intent intent) {
		controller = Robolectric.buildActivity(RangeSessionActivity.class, intent).setup();
		range = controller.get();
		// socketOf waits for the controller's data thread, so the screen is connected when open
		// returns.
		socket = LaunchMonitor.socketOf(ReflectionHelpers.getField(range, "rangeSession"));
	}

	/** Opens the session and waits for a shot from the device, the given one of the session. */
	private void openAndShoot(Session session, int shotNumber) throws IOException {
		open(intentFor(session));
		LaunchMonitor.send(socket, LaunchMonitor.DRIVER_FRAME);
		// The expected number also counts shots already stored for the session.
		waitForShots(shotNumber);
	}

	/**
	 * Stores club-14 hits with carry 150 and total 160, between openDB and closeDB.
	 */
	private void storeShots(Session session, int count) {
		SessionHits.openDB(context);
		for (int i = 0; i < count; i++) {
			SessionHits.addSessionHit(context, new SessionHits(0, session.getId(), 14, 80, 120, 1.5f, 6000, 160, 150, "S", 20));
		}
		SessionHits.closeDB();
	}

	private java.util.List<SessionHits> shots() {
		return ReflectionHelpers.getField(range, "sessionHits");
	}

	private void waitForShots(int count) {
		TextView shotNumber = (TextView) range.findViewById(R.id.txtViewShotNumberRS);
		// Idles the main looper until the label shows Shot # followed by the count.
		LaunchMonitor.waitFor(() -> shotNumber.getText().toString().equals("Shot #" + count));
	}

	private String text(int id) {
		return ((TextView) range.findViewById(id)).getText().toString();
	}

	private void assertShown(int layout) {
		// Only the given layout is visible; the other two must be GONE, not merely invisible.
		for (int id : new int[] { R.id.circleLayout, R.id.gridLayout, R.id.listLayout }) {
			assertEquals(id == layout ? View.VISIBLE : View.GONE, range.findViewById(id).getVisibility());
		}
	}

	private Dialog openChangeClub(int button) {
		range.findViewById(button).performClick();
		return ShadowDialog.getLatestDialog();
	}

	/** Turns a picker to a value, as the user's scroll does. */
	private static void pick(Dialog dialog, int pickerId, int value) {
		NumberPicker picker = (NumberPicker) dialog.findViewById(pickerId);
		int old = picker.getValue();
		// setValue does not call the change listener, so the listener is called by hand with the
		// old and new values.
		picker.setValue(value);
		shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
	}

	private void deleteLastShot() {
		// Delete asks for confirmation, and answer hands the positive press on through the main
		// looper.
		range.findViewById(R.id.btnDeleteRangeSession).performClick();
		LaunchMonitor.answer(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
	}
}
