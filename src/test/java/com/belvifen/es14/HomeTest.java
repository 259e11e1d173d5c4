/*
 * Presses each home-screen button and checks three things: the screen it starts, the SESSION_TYPE
 * extra where one is expected, and that the started screen can be built from that intent. Club
 * Averages is pressed twice. With the default preference it reaches the session picker; after the
 * average type is set to Overall it reaches ClubAverageActivity.
 */
package com.belvifen.es14;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.belvifen.es14_2.R;
import com.belvifen.utils.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/** Job 1: each home button starts its screen, which then opens with the extras it was given. */
	@Test
	public void homeButtonsOpenTheirScreens() {
		Activity home = Robolectric.buildActivity(ES14HomeActivity.class).setup().get();

		// -1 skips the extra check. The picker opens with session type 3 for club averages and 2
		// for session logs.
		assertStarts(home, R.id.btnRangeSessions, RangeSessionSelectActivity.class, -1);
		assertStarts(home, R.id.btnClubAvg, SessionLogsSelectActivity.class, 3);
		assertStarts(home, R.id.btnSettings, SettingsActivity.class, -1);
		assertStarts(home, R.id.btnSkillsChallenge, SkillsChallengeActivity.class, -1);
		assertStarts(home, R.id.btnTutorials, TutorialsActivity.class, -1);
		assertStarts(home, R.id.btnSessionLogs, SessionLogsSelectActivity.class, 2);

		Util.saveAverageTypeToPreferences(RuntimeEnvironment.getApplication(), "Overall");
		assertStarts(home, R.id.btnClubAvg, ClubAverageActivity.class, -1);
	}

	private static void assertStarts(Activity home, int buttonId, Class<? extends Activity> screen, int sessionType) {
		home.findViewById(buttonId).performClick();
		Intent started = shadowOf(home).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		if (sessionType != -1) {
			// getIntExtra falls back to 0, so a missing extra fails against 3 or 2.
			assertEquals(sessionType, started.getIntExtra(Util.SESSION_TYPE, 0));
		}
		// Building and setting up the screen from the started intent shows it opens with the
		// extras it was given.
		Activity opened = Robolectric.buildActivity(screen, started).setup().get();
		assertEquals(screen, opened.getClass());
	}
}
