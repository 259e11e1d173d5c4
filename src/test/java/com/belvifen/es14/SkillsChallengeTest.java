/*
 * Tests the skills challenge screen, opened from the home screen after LaunchMonitor.pair has set
 * up a device named ES14. A challenge starts through two dialogs: a confirmation, then a choice of
 * even, odd or random targets. Shots arrive as text frames on the socket taken from the screen's
 * rangeSession field. Each frame is followed by a wait until a new shot dialog shows, which is
 * then scored through its direction, mulligan and OK buttons. Results are read from the private
 * skills_challenge_list by reflection and from the stored sessions in SkillsChallengeModel. The
 * tests check target sets, the scoring bands, mulligans, the summary ranking, reloading and
 * storing on stop.
 */
package com.belvifen.es14;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.belvifen.es14_2.R;
import com.belvifen.model.SkillsChallengeModel;
import com.belvifen.utils.RangeSessionController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 16: the skills challenge, with the launch monitor's shots arriving over Bluetooth. */
@RunWith(RobolectricTestRunner.class)
public class SkillsChallengeTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * The controller is kept so that close() can pause, stop and destroy the screen after each
	 * test.
	 */
	private ActivityController<SkillsChallengeActivity> controller;
	private SkillsChallengeActivity screen;
	/**
	 * Set by startChallenge, so shots can only be sent after a challenge has started.
	 */
	private BluetoothSocket socket;

	@Before
	public void openFromHome() {
		// Pairs the device before the home screen and challenge open.
		// aDeviceNameWithoutANumberIsNotConnected pairs again with a different name.
		LaunchMonitor.pair("ES14");
		ES14HomeActivity home = Robolectric.buildActivity(ES14HomeActivity.class).setup().get();
		home.findViewById(R.id.btnSkillsChallenge).performClick();
		controller = Robolectric.buildActivity(SkillsChallengeActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		screen = controller.get();
	}

	@After
	public void close() {
		// Stopping runs the screen's storing of the challenge, as
		// challengeIsStoredWhenTheScreenStops checks.
		controller.pause().stop().destroy();
	}

	/** Start, New, then one of the distance buttons. */
	private void startChallenge(int distanceButton) {
		pressNew(distanceButton);
		// The socket is read only after the session starts, since each new challenge can replace
		// the one held by rangeSession.
		socket = LaunchMonitor.socketOf(ReflectionHelpers.getField(screen, "rangeSession"));
	}

	private void pressNew(int distanceButton) {
		screen.findViewById(R.id.startButton).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to start the new session?", shadowOf(ask).getMessage());
		LaunchMonitor.answer(ask, DialogInterface.BUTTON_POSITIVE);
		// The distance choice appears as the latest dialog once the confirmation is accepted.
		ShadowDialog.getLatestDialog().findViewById(distanceButton).performClick();
	}

	private static String frame(int total) {
		// Carry and total carry the same value, padded by %05.1f, so 62 becomes 062.0. Which
		// distance setting is active then cannot change the scoring.
		return String.format("ES14StartCS080.0BS120.0CDY%05.1fTDY%05.1fLA20.0SP06000SF1.50CL7IrEnd\n\r", (float) total, (float) total);
	}

	/** A shot from the device: waits for its dialog. */
	private Dialog shotDialog(int total) throws Exception {
		// The dialog showing before the send is remembered, so the wait ends only on a new dialog
		// and not on the previous one.
		Dialog before = ShadowDialog.getLatestDialog();
		LaunchMonitor.send(socket, frame(total));
		LaunchMonitor.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	/** A shot, its direction button pressed so many times, then OK. */
	private void shoot(int total, int directionPresses) throws Exception {
		// Direction presses cycle Straight, Left, Right, so 0, 1 and 2 presses give straight, left
		// and right.
		Dialog dialog = shotDialog(total);
		for (int i = 0; i < directionPresses; i++) {
			dialog.findViewById(R.id.directionSelectButton).performClick();
		}
		dialog.findViewById(R.id.okButton).performClick();
	}

	private List<SkillsChallengeModel> rows() {
		// Reads the screen's live list, so it always shows the current challenge's rows.
		return ReflectionHelpers.getField(screen, "skills_challenge_list");
	}

	private List<Integer> targets() {
		List<Integer> targets = new ArrayList<>();
		for (SkillsChallengeModel row : rows()) {
			targets.add(row.getTargetDistance());
		}
		return targets;
	}

	private List<Integer> points() {
		List<Integer> points = new ArrayList<>();
		for (SkillsChallengeModel row : rows()) {
			points.add(row.getPoints());
		}
		return points;
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void newChallengeSetsEvenOddOrRandomTargetsAndConnects() {
		startChallenge(R.id.evenDistanceButton);
		// Even targets rise by 10 up to 100, then by 15 up to 175.
		assertEquals(Arrays.asList(60, 70, 80, 90, 100, 115, 130, 145, 160, 175), targets());
		String heading = ((TextView) screen.findViewById(R.id.skill_challenge_activity_heading)).getText().toString();
		assertTrue(heading, heading.matches("Skills Session - \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals(RangeSessionController.STATE_CONNECTED,
				((RangeSessionController) ReflectionHelpers.getField(screen, "rangeSession")).getState());

		startChallenge(R.id.oddDistanceButton);
		assertEquals(Arrays.asList(65, 75, 85, 95, 105, 120, 135, 150, 165, 180), targets());

		startChallenge(R.id.RandomDistanceButton);
		assertEquals(10, targets().size());
		for (int target : targets()) {
			// Random targets are only checked against the range 60 to 160, because their values
			// change from run to run.
			assertTrue(String.valueOf(target), target >= 60 && target <= 160);
		}
		// Each of the three new challenges is stored as a session.
		assertEquals(3, SkillsChallengeModel.getAllSessions(context).size());
	}

	@Test
	public void aDeviceNameWithoutANumberIsNotConnected() {
		LaunchMonitor.pair("ES14-A");
		pressNew(R.id.evenDistanceButton);
		// With the name ES14-A, the session stays in STATE_NONE instead of connecting.
		assertEquals(RangeSessionController.STATE_NONE,
				((RangeSessionController) ReflectionHelpers.getField(screen, "rangeSession")).getState());
	}

	@Test
	public void shotDialogShowsTheShotAndOkScoresIt() throws Exception {
		startChallenge(R.id.evenDistanceButton);
		Dialog dialog = shotDialog(62);
		assertEquals("7 Iron", text(dialog, R.id.shotReceivedClubName));
		assertEquals("62.0", text(dialog, R.id.shotReceivedDistance));
		assertEquals("Shot#1", text(dialog, R.id.shotNumTxtview));
		Button direction = (Button) dialog.findViewById(R.id.directionSelectButton);
		List<String> seen = new ArrayList<>();
		for (int i = 0; i < 4; i++) {
			seen.add(direction.getText().toString());
			direction.performClick();
		}
		assertEquals(Arrays.asList("Straight", "Left", "Right", "Straight"), seen);
		dialog.findViewById(R.id.okButton).performClick();
		assertFalse(dialog.isShowing());

		SkillsChallengeModel row = rows().get(0);
		assertEquals("7 Iron", row.getClubName());
		assertEquals(62f, row.getShotOne(), 0);
		assertEquals("L", row.getShotOneDirection());
		// 62 against the 60-yard target is 2 off, inside the 4 yards that score 2 points. Left
		// earns no straight point, so the row holds 2.
		assertEquals(2, row.getPoints());
		assertEquals("Shot#2", text(shotDialog(60), R.id.shotNumTxtview));
	}

	@Test
	public void twoMulligansDiscardShots() throws Exception {
		startChallenge(R.id.evenDistanceButton);
		for (String label : new String[] { "Mulligan 2", "Mulligan 1" }) {
			Dialog dialog = shotDialog(90);
			Button mulligan = (Button) dialog.findViewById(R.id.mulliganButton);
			// The label counts down the mulligans left, first Mulligan 2 and then Mulligan 1.
			assertEquals(label, mulligan.getText().toString());
			mulligan.performClick();
			assertFalse(dialog.isShowing());
		}
		Dialog dialog = shotDialog(60);
		// With none left the button is hidden, and the two discarded shots leave the shot number
		// at 1.
		assertEquals(View.INVISIBLE, dialog.findViewById(R.id.mulliganButton).getVisibility());
		assertEquals("Shot#1", text(dialog, R.id.shotNumTxtview));
		dialog.findViewById(R.id.okButton).performClick();
		assertEquals(60f, rows().get(0).getShotOne(), 0);
		// A shot slot with no value yet reads -1.
		assertEquals(-1f, rows().get(0).getShotTwo(), 0);
	}

	@Test
	public void eachDistanceBandScoresTwoOneOrNoPointsAndOneForStraight() throws Exception {
		startChallenge(R.id.evenDistanceButton);
		int[][] shots = { // total distance, direction presses (0 straight, 1 left, 2 right)
				{ 60, 0 }, { 64, 1 }, { 68, 2 }, // 60 yards, band 60-80: 4 off gives 2, 8 off gives 1
				{ 79, 1 }, { 61, 2 }, { 78, 0 }, // 70: 9 off gives none
				{ 200, 1 }, { 200, 1 }, { 200, 1 }, // 80
				{ 95, 0 }, { 100, 1 }, { 101, 2 }, // 90, band 81-145: 5 off gives 2, 10 off 1, 11 none
				{ 95, 1 }, { 111, 2 }, { 300, 0 }, // 100
				{ 300, 1 }, { 300, 1 }, { 300, 1 }, { 300, 1 }, { 300, 1 }, { 300, 1 }, { 300, 1 }, { 300, 1 }, { 300, 1 },
				{ 166, 0 }, { 172, 1 }, { 173, 2 }, // 160, band 146-185: 6 off gives 2, 12 off 1, 13 none
				{ 169, 1 }, { 188, 2 }, { 187, 0 } }; // 175
		for (int[] shot : shots) {
			shoot(shot[0], shot[1]);
		}
		// Traced, target 60 scores 3+2+1 and 70 scores 0+0+2. Target 100 scores 3: 95 left gives
		// 2, 111 right none, and 300 straight only the straight point. That shows the straight
		// point is given even with no distance points. Target 175 scores 2+0+2.
		assertEquals(Arrays.asList(6, 2, 0, 4, 3, 0, 0, 0, 4, 4), points());

		// the thirtieth shot ends the challenge: a further one opens no dialog
		Dialog last = ShadowDialog.getLatestDialog();
		// This is the thirty-first shot; after a short pause and draining the main looper, no new
		// dialog may appear.
		LaunchMonitor.send(socket, frame(60));
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowDialog.getLatestDialog() == last);
	}

	@Test
	public void summaryShowsTargetsPointsAndRankingWhereTiesShareARank() throws Exception {
		// Three stored sessions with totals 12, 9 and 6 give the ranking something to compare
		// against.
		for (int total : new int[] { 12, 9, 6 }) {
			SkillsChallengeModel stored = SkillsChallengeModel.createNewSession(context, new SkillsChallengeModel());
			stored.setTotalPoints(total);
			SkillsChallengeModel.updateSession(context, stored);
		}
		startChallenge(R.id.evenDistanceButton);
		shoot(60, 0);
		shoot(60, 0);
		shoot(60, 0);
		shoot(70, 0);

		screen.findViewById(R.id.summaryButton).performClick();
		Dialog summary = ShadowDialog.getLatestDialog();
		// Straight shots of 60 and 70 score 3 each, giving 12 over the two targets that have
		// shots. 12 ties the stored 12, so the ranking is 1.
		assertEquals("2", text(summary, R.id.target_txtView));
		assertEquals("12", text(summary, R.id.points_txtView));
		assertEquals("1", text(summary, R.id.ranking_txtView));
		summary.findViewById(R.id.close_dialoge_button).performClick();
		assertFalse(summary.isShowing());

		screen.findViewById(R.id.summaryButton).performClick();
		// Starting a new challenge from the summary reaches the same distance choice as the Start
		// button.
		ShadowDialog.getLatestDialog().findViewById(R.id.startNewChallengeButton).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.evenDistanceButton).performClick();
		shoot(60, 0);
		shoot(60, 0);
		shoot(60, 0);
		screen.findViewById(R.id.summaryButton).performClick();
		assertEquals("9", text(ShadowDialog.getLatestDialog(), R.id.points_txtView));
		// 9 ranks 3, behind both the stored 12 and the first challenge's 12, so a shared rank
		// pushes the next score down.
		assertEquals("3", text(ShadowDialog.getLatestDialog(), R.id.ranking_txtView));
	}

	@Test
	public void storedChallengesAreReloadedFromSessions() throws Exception {
		startChallenge(R.id.evenDistanceButton);
		shoot(60, 0);

		// Sessions saves the running challenge; closing it goes on with the same challenge
		screen.findViewById(R.id.sessionButton).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.close_dialoge_button).performClick();
		shoot(64, 0);
		assertEquals(64f, rows().get(0).getShotTwo(), 0);

		// a second challenge, then the first one back: scoring goes on in its rows
		startChallenge(R.id.oddDistanceButton);
		screen.findViewById(R.id.sessionButton).performClick();
		Dialog sessions = ShadowDialog.getLatestDialog();
		NumberPicker picker = (NumberPicker) sessions.findViewById(R.id.npSessions);
		// Each stored challenge is listed as Session(n) in the order the challenges were started.
		assertEquals(Arrays.asList("Session(1)", "Session(2)"), Arrays.asList(picker.getDisplayedValues()));
		picker.setValue(1);
		sessions.findViewById(R.id.ok_button).performClick();
		// Value 1 brings back the even challenge, as its 60-yard first target shows.
		assertEquals(60, targets().get(0).intValue());
		shoot(60, 0);
		// The reloaded row keeps its 60 and 64 and takes the new shot as its third.
		assertEquals(Arrays.asList(60f, 64f, 60f),
				Arrays.asList(rows().get(0).getShotOne(), rows().get(0).getShotTwo(), rows().get(0).getShotThree()));
	}

	@Test
	public void challengeIsStoredWhenTheScreenStops() throws Exception {
		startChallenge(R.id.evenDistanceButton);
		shoot(60, 0);
		controller.pause().stop();

		List<SkillsChallengeModel> stored = SkillsChallengeModel.getAllSessions(context);
		assertEquals(1, stored.size());
		// A single straight shot of 60 at the 60-yard target scores 2 plus 1 for straight.
		assertEquals(3, stored.get(0).getTotalPoints());
		List<SkillsChallengeModel> rows = SkillsChallengeModel.getAllShots(context, stored.get(0).getSession_id());
		// All ten target rows are stored, including those with no shots yet.
		assertEquals(10, rows.size());
		assertEquals(60f, rows.get(0).getShotOne(), 0);

		controller.start().resume();
		screen.findViewById(R.id.sessionButton).performClick();
		assertEquals("Session(1)", ((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.npSessions))
				.getDisplayedValues()[0]);
	}

	@Test
	public void infoShowsAndBackEndsTheScreen() {
		screen.findViewById(R.id.infoButton).performClick();
		Dialog info = ShadowDialog.getLatestDialog();
		assertTrue(info.isShowing());
		info.findViewById(R.id.close_dialoge_button).performClick();
		assertFalse(info.isShowing());
		screen.findViewById(R.id.backButton).performClick();
		// The back button finishes the screen; close() still pauses, stops and destroys it
		// afterwards.
		assertTrue(screen.isFinishing());
	}
}
