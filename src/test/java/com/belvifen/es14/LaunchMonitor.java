package com.belvifen.es14;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;

import com.belvifen.utils.RangeSessionController;

import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/**
 * The launch monitor's side in the tests: a bonded Bluetooth device, whose RFCOMM socket (made by
 * the app's RangeSessionController) carries frames to the app and the app's commands back.
 */
final class LaunchMonitor {

	/** A good frame: Driver, club speed 95, ball speed 140, carry 230 and total 250 yards. */
	static final String DRIVER_FRAME = "ES14StartCS095.0BS140.0CDY230.0TDY250.0LA12.5SP12345SF1.47CLDrvEnd\n\r";

	private LaunchMonitor() {
	}

	/** Bonds a device of this name to an enabled adapter. */
	static BluetoothDevice pair(String name) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(device).setName(name);
		shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
		return device;
	}

	/** The socket of the controller's running data thread, once it is connected. */
	static BluetoothSocket socketOf(RangeSessionController controller) {
		waitFor(() -> ReflectionHelpers.getField(controller, "dataTransferThread") != null);
		return ReflectionHelpers.getField(ReflectionHelpers.getField(controller, "dataTransferThread"), "mSocket");
	}

	/** Writes text to the app and waits until the app has read it, so each send is one read. */
	static void send(BluetoothSocket socket, String text) throws IOException {
		shadowOf(socket).getInputStreamFeeder().write(text.getBytes());
		InputStream app = socket.getInputStream();
		waitFor(() -> {
			try {
				return app.available() == 0;
			} catch (IOException e) {
				throw new AssertionError(e);
			}
		});
	}

	/** What the app has written to the device so far. */
	static String received(BluetoothSocket socket) throws IOException {
		InputStream sink = shadowOf(socket).getOutputStreamSink();
		byte[] bytes = new byte[sink.available()];
		sink.read(bytes);
		return new String(bytes);
	}

	/** Presses one of an alert's buttons; the alert hands the press on through the main looper. */
	static void answer(AlertDialog alert, int button) {
		alert.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (the data thread posts to it). */
	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
