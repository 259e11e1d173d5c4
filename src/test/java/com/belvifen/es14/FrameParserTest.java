/*
 * Feeds text through a real RangeSessionController connected to the LaunchMonitor's bonded device,
 * and checks what the controller reports through its callback interface. Each test writes to the
 * socket with LaunchMonitor.send, which returns once the controller's data thread has read the
 * text. The test then takes the next reported event from a queue: a SessionHits for a shot, or an
 * Integer error code such as DATA_ERROR. Only error and shotReceived feed the queue; the other
 * callbacks do nothing. A controller is made per test with session id 7, and its Bluetooth session
 * is ended after each test.
 */
package com.belvifen.es14;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothSocket;

import com.belvifen.model.SessionHits;
import com.belvifen.utils.RangeSessionController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The rules by which RangeSessionController turns the launch monitor's frames into shots. */
@RunWith(RobolectricTestRunner.class)
public class FrameParserTest {

	/** Shots and error codes, in the order the controller reports them. */
	private final BlockingQueue<Object> reported = new LinkedBlockingQueue<>();
	private RangeSessionController controller;
	private BluetoothSocket socket;

	@Before
	public void connect() {
		// Session id 7 is stamped on the shots, as readsEveryFieldOfAFrame checks.
		controller = new RangeSessionController(RuntimeEnvironment.getApplication(),
				new RangeSessionController.RangeSessionInterface() {
					public void connectionState(int state) {
					}

					public void error(int errorType) {
						reported.add(errorType);
					}

					public void shotReceived(SessionHits shot) {
						reported.add(shot);
					}

					public void dataReceived(String text) {
					}

					public void sessionEnded() {
					}
				}, 7);
		// Connecting starts the data thread; socketOf waits for it and returns its socket, so
		// frames can be sent from here on.
		controller.setupConnectionBtwDevice(LaunchMonitor.pair("ES14"));
		socket = LaunchMonitor.socketOf(controller);
	}

	@After
	public void disconnect() {
		// Ends the Bluetooth session that connect opened.
		controller.endBluetoothSession();
	}

	private static String frame(String cs, String bs, String carry, String total, String la, String sp, String sf, String club) {
		// Fields in the device's order. Carry and total are passed with their own prefix: CDY/TDY
		// for yards or CDM/TDM for metres.
		return "ES14StartCS" + cs + "BS" + bs + carry + total + "LA" + la + "SP" + sp + "SF" + sf + "CL" + club + "End\n\r";
	}

	private Object next(String text) throws Exception {
		LaunchMonitor.send(socket, text);
		// Waits up to five seconds. An event left over from an earlier send would be taken here
		// instead, so each send is paired with one read.
		Object event = reported.poll(5, TimeUnit.SECONDS);
		assertTrue("nothing reported for " + text, event != null);
		return event;
	}

	private SessionHits shot(String text) throws Exception {
		Object event = next(text);
		assertTrue("no shot for " + text + ": " + event, event instanceof SessionHits);
		return (SessionHits) event;
	}

	@Test
	public void readsEveryFieldOfAFrame() throws Exception {
		// The frame carries no direction, yet the shot has S. Drv maps to club id 1.
		SessionHits shot = shot(LaunchMonitor.DRIVER_FRAME);
		assertEquals(95f, shot.getClubSpeed(), 0);
		assertEquals(140f, shot.getBallSpeed(), 0);
		assertEquals(230f, shot.getCarryDistance(), 0);
		assertEquals(250f, shot.getTotalDistance(), 0);
		assertEquals(12.5f, shot.getLaunchAngle(), 0);
		assertEquals(12345, shot.getSpin());
		assertEquals(1.47f, shot.getSmashFactor(), 0);
		assertEquals(1, shot.getClub_id());
		assertEquals(7, shot.getSession_id());
		assertEquals("S", shot.getDirection());
	}

	@Test
	public void valuesOnEachRangeLimitAreShots() throws Exception {
		// Lower limits: club and ball speed 15.0, carry and total 11.0 yards, launch angle 0.0,
		// spin 0, smash 0.00.
		shot(frame("015.0", "015.0", "CDY011.0", "TDY011.0", "00.0", "00000", "0.00", "Lbw"));
		// Upper limits: club speed 160.0, ball speed 250.0, carry and total 499.0 yards, launch
		// angle 55.0, spin 19000, smash 1.99.
		shot(frame("160.0", "250.0", "CDY499.0", "TDY499.0", "55.0", "19000", "1.99", "5Hy"));
		// Metre limits: a carry of 10.0 and a total of 455.0 metres are still shots.
		shot(frame("095.0", "140.0", "CDM010.0", "TDM455.0", "12.5", "12345", "1.47", "Drv"));
	}

	@Test
	public void aValuePastAnyRangeLimitIsADataError() throws Exception {
		// Each row moves one field just past a limit while the rest keep driver values: club speed
		// 14.9/160.1, ball speed 14.9/250.1, yards 10.9/499.1, carry 9.9 m, total 455.1 m, launch
		// angle -0.1/55.1, spin 19001, smash 2.00.
		String[][] bad = {
				{ "014.9", "140.0", "CDY230.0", "TDY250.0", "12.5", "12345", "1.47" },
				{ "160.1", "140.0", "CDY230.0", "TDY250.0", "12.5", "12345", "1.47" },
				{ "095.0", "014.9", "CDY230.0", "TDY250.0", "12.5", "12345", "1.47" },
				{ "095.0", "250.1", "CDY230.0", "TDY250.0", "12.5", "12345", "1.47" },
				{ "095.0", "140.0", "CDY010.9", "TDY250.0", "12.5", "12345", "1.47" },
				{ "095.0", "140.0", "CDY499.1", "TDY250.0", "12.5", "12345", "1.47" },
				{ "095.0", "140.0", "CDY230.0", "TDY010.9", "12.5", "12345", "1.47" },
				{ "095.0", "140.0", "CDY230.0", "TDY499.1", "12.5", "12345", "1.47" },
				{ "095.0", "140.0", "CDM009.9", "TDM250.0", "12.5", "12345", "1.47" },
				{ "095.0", "140.0", "CDM230.0", "TDM455.1", "12.5", "12345", "1.47" },
				{ "095.0", "140.0", "CDY230.0", "TDY250.0", "-0.1", "12345", "1.47" },
				{ "095.0", "140.0", "CDY230.0", "TDY250.0", "55.1", "12345", "1.47" },
				{ "095.0", "140.0", "CDY230.0", "TDY250.0", "12.5", "19001", "1.47" },
				{ "095.0", "140.0", "CDY230.0", "TDY250.0", "12.5", "12345", "2.00" } };
		// Every row must report DATA_ERROR, not a shot; the frame text serves as the assertion
		// message.
		for (String[] f : bad) {
			String text = frame(f[0], f[1], f[2], f[3], f[4], f[5], f[6], "Drv");
			assertEquals(text, RangeSessionController.DATA_ERROR, next(text));
		}
	}

	@Test
	public void metresAreTurnedIntoYards() throws Exception {
		// Metres become whole yards by rounding, not cutting: 100 ÷ 0.9144 ≈ 109.4 gives 109, and
		// 200 ÷ 0.9144 ≈ 218.7 gives 219.
		SessionHits shot = shot(frame("095.0", "140.0", "CDM100.0", "TDM200.0", "12.5", "12345", "1.47", "Drv"));
		assertEquals(109f, shot.getCarryDistance(), 0);
		assertEquals(219f, shot.getTotalDistance(), 0);
	}

	@Test
	public void anUnknownClubIsADataError() throws Exception {
		// A club code outside the known set, such as Xyz, is a data error, not a shot with some
		// other club.
		assertEquals(RangeSessionController.DATA_ERROR,
				next(frame("095.0", "140.0", "CDY230.0", "TDY250.0", "12.5", "12345", "1.47", "Xyz")));
	}

	@Test
	public void framesWithoutTheirMarkersGiveNoShot() throws Exception {
		String driver = LaunchMonitor.DRIVER_FRAME;
		// no start marker: the text is passed over and the next whole frame is read
		LaunchMonitor.send(socket, driver.substring(9));
		assertEquals(250f, shot(driver).getTotalDistance(), 0);
		// End only before the start marker
		assertEquals(RangeSessionController.DATA_ERROR, next("End" + driver.replace("End", "")));
	}

	@Test
	@Config(qualifiers = "de")
	public void generatedTestShotsAreReadWhereTheDecimalMarkIsAComma() throws Exception {
		// Under the de qualifier the locale writes decimals with a comma, and the generated shot
		// must still arrive as a SessionHits, not as an error.
		controller.startTestDataTimer();
		Object event = reported.poll(5, TimeUnit.SECONDS);
		controller.stopTestDataTimer();
		assertTrue("no generated shot: " + event, event instanceof SessionHits);
	}

	@Test
	public void aFrameSplitAcrossTwoReadsIsOneShot() throws Exception {
		String driver = LaunchMonitor.DRIVER_FRAME;
		// The first 30 characters stop inside the carry value, at CDY230., and the rest begins
		// with 0TDY250.0. The controller must join both parts into one frame.
		LaunchMonitor.send(socket, driver.substring(0, 30));
		assertEquals(12345, shot(driver.substring(30)).getSpin());
		// The first part alone reported nothing, and the joined frame gave exactly one event.
		assertEquals(0, reported.size());
	}
}
