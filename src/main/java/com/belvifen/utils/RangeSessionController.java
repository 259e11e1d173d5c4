/*
 * Connects to a Bluetooth device over an RFCOMM socket and turns the text it sends into
 * SessionHits for a delegate. setupConnectionBtwDevice starts a ConnectionThread. After a
 * successful connect, dataTransferShouldStart starts a DataTransferThread, which appends received
 * text to dataStr, cuts out each frame between Util.ES14_START and Util.End, and hands it to
 * parseStringToGetSessionHit to read its fixed-width fields. connectThread, dataTransferThread and
 * mState change under the controller's lock. A Timer can instead feed random frames through the
 * same parser, and each result reaches the delegate as shotReceived or error.
 */
package com.belvifen.utils;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.belvifen.model.Club;
import com.belvifen.model.SessionHits;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

@SuppressLint("DefaultLocale")
public class RangeSessionController {

	/**
	 * Codes for delegate.error. They share values with the STATE_ codes, which go to
	 * connectionState instead, so the two sets must not be mixed.
	 */
	public static final int CONNECTION_ERROR = 0;
	public static final int DATA_ERROR = 1;
	public static final int	STATE_NONE			= 0;				// we're doing nothing
	public static final int	STATE_CONNECTING	= 1;				// now initiating an outgoing connection
	public static final int	STATE_CONNECTED		= 2;				// now connected to a remote device

	private ConnectionThread				connectThread = null;
	private DataTransferThread				dataTransferThread = null;
	
	private final static UUID				MY_UUID				= UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	
	/**
	 * Receives each callback on whichever thread produced it: the connection thread, the data
	 * transfer thread, the Timer's thread or the caller's own. connectionState is invoked while
	 * the controller's lock is held.
	 */
	private RangeSessionInterface delegate;
	/**
	 * Read and written only while holding the controller's lock; write() relies on it to decide
	 * whether the data transfer thread may be used.
	 */
	private int mState;
	private BluetoothDevice connectedDevice = null;
	private Context context = null;
	
	private Random randomNumber;
	private int sessId;
	private Timer testDataTimer;
	private TimerTask testDataTask;
	/**
	 * Seconds between test shots, scaled by 1000 for the Timer, so 3 gives a first shot after 3000
	 * ms and one every 3000 ms after that.
	 */
	private int timeDelay = 3;
	
	/**
	 * Received text not yet consumed. Only the data transfer thread appends to it and trims it,
	 * one frame at a time.
	 */
	private String dataStr = "";
	
	public interface RangeSessionInterface
	{
		public void connectionState(int _state);
		public void error(int errorType);
		public void shotReceived(SessionHits currentShot); 
		public void dataReceived(String _str);
		public void sessionEnded();
		
	}
	
	/**
	 * _sessId is stamped on every SessionHits the parser builds. No connection or timer starts
	 * here.
	 */
	public RangeSessionController(Context _context, RangeSessionInterface _delegate, int _sessId)
	{
		this.context = _context;
		this.delegate = _delegate;
		randomNumber = new Random();
		sessId = _sessId;
		mState = RangeSessionController.STATE_NONE;
		
	}
	
	public synchronized int getState()
	{
		return mState;
	}
	
	/**
	 * Being synchronized, it delivers connectionState callbacks in the same order as the
	 * transitions.
	 */
	private synchronized void setState(int _state)
	{
		this.mState = _state;
		delegate.connectionState(this.mState);
	}
	
	/**
	 * Any pending attempt is cancelled first. The connect runs on its own thread, so
	 * CONNECTION_ERROR can reach the delegate before or after CONNECTING.
	 */
	public synchronized void setupConnectionBtwDevice(BluetoothDevice _device)
	{
		// cancel() closes the old socket, which ends its connect(), and clears the field, so that
		// thread's later success or failure finds it is no longer current and reports nothing.
		if (connectThread != null) {connectThread.cancel(); connectThread = null;}
		connectThread = new ConnectionThread(_device);
		connectThread.start();
		setState(STATE_CONNECTING);
	}
	
	/**
	 * Called from the connection thread once connect() succeeds. An attempt that was cancelled
	 * meanwhile (its socket is closed) starts nothing.
	 */
	private synchronized void dataTransferShouldStart(BluetoothSocket _mSocket)
	{
		// Ownership is decided by thread identity: cancel() or a newer attempt has already cleared
		// or replaced connectThread by the time a stale thread gets here.
		if (connectThread != Thread.currentThread()) return;
		connectThread = null;
		// An older transfer thread has its input stream and socket closed first, so the controller
		// keeps just one current reader.
		if (dataTransferThread != null) {dataTransferThread.cancel(); dataTransferThread = null; }
		dataTransferThread = new DataTransferThread(_mSocket);
		System.out.println("dataTransferShouldStart : started");
		
		dataTransferThread.start();
	
		setState(STATE_CONNECTED);
	}
	
	/**
	 * Can be called in any state. It clears both threads and reports STATE_NONE even when nothing
	 * was running.
	 */
	public synchronized void endBluetoothSession()
	{
    	
		if (connectThread != null) {connectThread.cancel(); connectThread = null;}
		if (dataTransferThread != null) 
		{
			// interrupt() lets the read loop stop at its next isInterrupted() check. If the loop
			// touches the closed stream first, its IOException reaches the delegate as
			// CONNECTION_ERROR.
			dataTransferThread.interrupt();
			dataTransferThread.cancel(); 
			dataTransferThread = null; 
		}
	
		setState(STATE_NONE);
	}
	
	
	/**
	 * Does nothing while a timer exists, so a second call before stopTestDataTimer adds no timer.
	 * generateTestData then runs on the Timer's own thread, not the caller's.
	 */
	public void startTestDataTimer()
	{
	
		if (testDataTimer == null)
		{
			testDataTimer = new Timer();
			
			if (testDataTask == null)
			{
				testDataTask = new TimerTask() 
				{
					
					@Override
					public void run() 
					{
						
						generateTestData();
						
					}
				};
				
				
				testDataTimer.schedule(testDataTask,(timeDelay * 1000), (timeDelay * 1000));
				
			}
			
		}
		
	}
	
	public void stopTestDataTimer()
	{
		// Both references are cleared so that the next startTestDataTimer builds a fresh Timer and
		// task, since a cancelled Timer or TimerTask cannot be scheduled again.
		if (testDataTimer != null) {testDataTimer.cancel(); testDataTimer.purge(); testDataTimer = null; }
		if (testDataTask != null)
		{
			testDataTask.cancel();
			testDataTask = null;
		}
	}
	
	
	/**
	 * Builds one random frame in the device's text layout and passes it through the same parser as
	 * live data, so shots and DATA_ERROR reach the delegate just as they would from a device.
	 * Distances are always tagged CDY and TDY, so no metre conversion happens.
	 */
	@SuppressLint("DefaultLocale")
	private void generateTestData()
	{
		int _club = randomNumber.nextInt(Club.totalClubs());
		
		System.out.println("_club Index: " + _club);
		Club _randomClub =  Club.fetchClubById(_club);
		String clubCode = _randomClub.getCode();
		float clubSpeed = 15 + (Math.abs(randomNumber.nextInt()) % 145);
		float ballSpeed = 15 + (Math.abs(randomNumber.nextInt()) % 145);
		float totalDistance = 11 + (Math.abs(randomNumber.nextInt()) % 488);
		float carryDistance = 11 + (Math.abs(randomNumber.nextInt()) % 488);
		float launchAngle = 0 + (Math.abs(randomNumber.nextInt()) % 55);
		int spin = 10000 + (Math.abs(randomNumber.nextInt()) % 9001);
		// A sum of two values in [0, 1), so any result above 1.99 fails the parser's smash-factor
		// check and the shot is reported as DATA_ERROR.
		float smashFactor = randomNumber.nextFloat() + randomNumber.nextFloat();
		
		String strClubSpeed, strBallSpeed, strCarryDistance, strTotalDistance, strlaunchAngle;
		// A leading "0" pads values under 100 to five characters, so "45.0" becomes "045.0" and
		// the parser's fixed offsets line up. Launch angle pads to four characters, so "5.0"
		// becomes "05.0". Locale.US keeps the decimal point that the parser reads.
		strClubSpeed = String.format(Locale.US, (clubSpeed < 100) ? "0%.01f" : "%.01f", clubSpeed);
		strBallSpeed = String.format(Locale.US, (ballSpeed < 100) ? "0%.01f" : "%.01f", ballSpeed);
		strTotalDistance = String.format(Locale.US, (totalDistance < 100) ? "0%.01f" : "%.01f", totalDistance);
		strCarryDistance = String.format(Locale.US, (carryDistance < 100) ? "0%.01f" : "%.01f", carryDistance);
		strlaunchAngle = String.format(Locale.US, (launchAngle < 10) ? "0%.01f" : "%.01f", launchAngle);
		
		// The fields take 9 + 7 + 7 + 8 + 8 + 6 + 7 + 6 + 5 = 63 characters, followed by End and a
		// line-break pair. For example, club speed 45 gives "CS045.0", spin 12000 gives "SP12000"
		// and smash 1.5 gives "SF1.50". The club code must be three characters to fill its
		// five-character CL field.
		String testDataStr = String.format(Locale.US, "%sCS%sBS%sCDY%sTDY%sLA%sSP%dSF%.02fCL%s%s\n\r",
				Util.ES14_START, strClubSpeed, strBallSpeed , strCarryDistance, strTotalDistance, strlaunchAngle, spin, smashFactor, clubCode, Util.End 
				);
		
		StringBuffer error = new StringBuffer();
		SessionHits sessHit = parseStringToGetSessionHit(testDataStr, error);
		if (sessHit != null)
		{
			
		 
			delegate.shotReceived(sessHit);
			
		}
		else
		{
			
			delegate.error(DATA_ERROR);
		}
	}
	
	
	/**
	 * Reads one frame by fixed offsets. It finds the first ES14_START and the first End after it,
	 * then slices out the fields, skipping their two- or three-letter labels unchecked apart from
	 * the distance unit letter. It returns null when a marker is missing, the frame is too short,
	 * any value is out of range or the club code is unknown. A non-numeric field throws
	 * NumberFormatException, which only the data transfer thread catches.
	 */
	private SessionHits parseStringToGetSessionHit(String _str, StringBuffer error)
	{
		SessionHits hits = null;
		Boolean isBadDataString = false;
		boolean isDeviceUnitYard = true;
		System.out.println(_str);
		
		if (!(_str.contains(Util.ES14_START) && _str.contains(Util.End)))
			return null;
		
		int startIndex = _str.indexOf(Util.ES14_START);
		int endIndex = _str.indexOf(Util.End, startIndex);
		if (endIndex < 0)
			return null;
		
		// Text before the start marker and after End is dropped here, so offset 9 is the first
		// character after "ES14Start".
		_str = _str.substring(startIndex, (endIndex + (Util.End.length())));
		
		if (!(_str.startsWith(Util.ES14_START) && _str.endsWith(Util.End)))
			return null;
		
		// The 63 field characters plus End give a 66-character minimum. A longer frame is
		// accepted, but its fields are still read at the same offsets.
		if (_str.length() < 9+7+7+8+8+6+7+6+5 + Util.End.length())
			return null;
		
		// Offsets are running sums of the field widths. Club speed is characters 9 to 15 (e.g.
		// "CS045.0"), ball speed 16 to 22, carry 23 to 30, total 31 to 38, launch 39 to 44, spin
		// 45 to 51, smash 52 to 57 and club 58 to 62.
		String strClubSpeed = _str.substring(9, 9 + 7);
			
		String strBallSpeed = _str.substring(9 + 7, 9 + 7 + 7);
		String strCarryDistance = _str.substring(9+7+7, 9+7+7+8);
		String strTotalDistance = _str.substring(9+7+7+8,9+7+7+8+8);
		String strLaunchAngle = _str.substring(9+7+7+8+8, 9+7+7+8+8+6);
		String strSpin = _str.substring(9+7+7+8+8+6,9+7+7+8+8+6+7);
		String strSmashFactor  = _str.substring(9+7+7+8+8+6+7,9+7+7+8+8+6+7+6);
		String strClub = _str.substring(9+7+7+8+8+6+7+6, 9+7+7+8+8+6+7+6+5);
		
		
		//get club speed
		String subStr;
		subStr = strClubSpeed.substring(2, strClubSpeed.length());
		// "045.0" after the two-letter label parses to 45.0; the padding zero does not matter to
		// parseFloat.
		float clubSpeed = Float.parseFloat(subStr);
		// A range failure only sets a flag, so every field is still parsed, and a later unparsable
		// field throws instead of returning null.
		if (clubSpeed < 15 || clubSpeed > 160) isBadDataString = true;
	
		//get ball speed
		subStr = strBallSpeed.substring(2, strBallSpeed.length());
		float ballSpeed = Float.parseFloat(subStr);
		if (ballSpeed < 15 || ballSpeed > 250) isBadDataString = true;
		
		
		
		//get carry distance
		subStr = strCarryDistance.substring(3, strCarryDistance.length());
		float carryDistance = Float.parseFloat(subStr);
		// The third letter picks the unit. M limits metres to 10–455, Y limits yards to 11–499,
		// and any other letter skips the range check and is read as yards.
		if (strCarryDistance.startsWith("CDM"))
		{
			if (carryDistance < 10 || carryDistance > 455) isBadDataString = true;
			isDeviceUnitYard = false;
		}
		else if (strCarryDistance.startsWith("CDY"))
		{
			if (carryDistance < 11 || carryDistance > 499) isBadDataString = true;
		}
		
		//get total distance
		subStr = strTotalDistance.substring(3, strTotalDistance.length());
		float totalDistance = Float.parseFloat(subStr);
		if (strTotalDistance.startsWith("TDM"))
		{
			if (totalDistance < 10 || totalDistance > 455) isBadDataString = true;
			// A metre tag on either distance converts both, so mixed tags still yield two yard
			// values.
			isDeviceUnitYard = false;
		}
		else if (strTotalDistance.startsWith("TDY"))
		{
			if (totalDistance < 11 || totalDistance > 499) isBadDataString = true;
		}
		
		//if device is in metre unit convert to yards
		if (!isDeviceUnitYard)
		{
			// meterToYard rounds to whole yards: 100 m gives 109.361, which is stored as 109.
			carryDistance = Util.meterToYard(carryDistance);
			totalDistance = Util.meterToYard(totalDistance);
		}
		
		
		//get launch angle
		subStr = strLaunchAngle.substring(2, strLaunchAngle.length());
		float launchAngle = Float.parseFloat(subStr);
		if (launchAngle < 0 || launchAngle > 55) isBadDataString = true;
	
		//get spin
		subStr = strSpin.substring(2, strSpin.length());
		// Spin is the five characters after "SP", e.g. "12000"; a decimal point here makes
		// parseInt throw.
		int spin = Integer.parseInt(subStr);
		if (spin < 0 || spin > 19000) isBadDataString = true;
	
		//get smash factor
		subStr = strSmashFactor.substring(2, strSmashFactor.length());
		float smashFactor = Float.parseFloat(subStr);
		
		if (smashFactor < 0 || smashFactor > 1.99f) isBadDataString = true;
	
		//get club
		subStr = strClub.substring(2, strClub.length());
		String clubCode = subStr;
	
		//if data are not bad
		if (!isBadDataString)
		{
			Club _club = Club.fetchClubByCode(clubCode);
			if (_club == null)
				return null;
			hits = new SessionHits();
			hits.setSession_id(sessId); // send session id
			hits.setClubSpeed(clubSpeed);
			hits.setBallSpeed(ballSpeed);
			hits.setTotalDistance(totalDistance);
			hits.setCarryDistance(carryDistance);
			// The frame carries no direction, so every shot gets shotDirections[2], "S".
			hits.setDirection(Util.shotDirections[2]);
			hits.setSmashFactor(smashFactor);
			hits.setLaunchAngle(launchAngle);
			hits.setSpin(spin);
			hits.setClub_id(_club.getId());			
		}
		
	
		return hits;
	}
	
	/**
	 * The reference is copied under the lock and the write runs outside it, so a slow write does
	 * not block state changes. Data is dropped without notice unless the state is CONNECTED.
	 */
	public void write(byte[] out) {
        // Create temporary object
        DataTransferThread r;
        // Synchronize a copy of the DataTransferThread
        synchronized (this) {
            if (mState != STATE_CONNECTED) return;
            r = dataTransferThread;
        }
        // Perform the write unsynchronized
        r.write(out);  
    }
	
	private class ConnectionThread extends Thread
	{
		
		/**
		 * Null when the reflective call fails; run() then reports this as a connection failure.
		 */
		private final BluetoothSocket mSocket;
		String printStr = null;		
		
		 /**
		  * Runs on the caller's thread while setupConnectionBtwDevice holds the lock. It also
		  * records _device in the controller's connectedDevice, and gets the socket by a
		  * reflective call to the device's createRfcommSocket(int) with argument 1.
		  */
		 public ConnectionThread(BluetoothDevice _device) {

			 System.out.println("ConnectionThread constructor:");
				connectedDevice = _device;
					
				BluetoothSocket tempSocket = null;		
						
				try {
					Method m = connectedDevice.getClass().getMethod("createRfcommSocket", new Class[] {int.class});
					tempSocket =  (BluetoothSocket) m.invoke(connectedDevice, 1);
				}
				catch (SecurityException e) {
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
				
				finally
				{	
					printStr = "ConnectionThread constructor:finally clause";
					System.out.println(printStr);
				}

				mSocket = tempSocket;
			}

			public void run() {
				System.out.println("ConnectionThread run");
				
				try {
					// A socket that could not be made fails as a connect does.
					if (mSocket == null) throw new IOException("no RFCOMM socket");
					// Blocks until the link is up or until cancel() closes the socket, which makes
					// it throw.
					mSocket.connect();
					System.out.println("ConnectionThread run:after Connect");
				} catch (IOException connectException) {
					connectException.printStackTrace();
					
					// A cancelled attempt reports nothing. A failed one leaves STATE_NONE.
					synchronized (RangeSessionController.this) {
						// A cancelled attempt returns here without closing anything, because
						// cancel() has already closed the socket.
						if (connectThread != this) return;
						connectThread = null;
						setState(STATE_NONE);
					}
					// Called outside the lock and after the STATE_NONE callback, so the delegate
					// sees connectionState first and then the error.
					delegate.error(CONNECTION_ERROR);
					
					printStr = "ConnectionThread run: connectException = "+connectException.getMessage();
					System.out.println(printStr);

					try {
						if (mSocket != null) mSocket.close();
					} catch (IOException closeException) {
						closeException.printStackTrace();
					}

					return;
				}
				// Only reached after a successful connect. On failure the socket is closed and the
				// delegate gets CONNECTION_ERROR, unless the attempt was cancelled.
				dataTransferShouldStart(mSocket);
			}

			/**
			 * Drops the controller's reference and closes the socket, which ends a pending
			 * connect().
			 */
			public void cancel() {
				System.out.println("ConnectionThread cancel:");
				synchronized(RangeSessionController.this)
				{
					// Cleared under the lock before the socket closes, so when run()'s connect()
					// throws it finds that it is no longer current.
					connectThread = null;

					System.out.println("ConnectThread = null:");
				}
				try {
					if (mSocket != null) mSocket.close();
				} catch (IOException closeException) {
					closeException.printStackTrace();
				}
			}
	
	}


/**
 * Owns the connected socket and both of its streams. It reads on its own thread, while write()
 * runs on whichever thread calls the controller's write().
 */
private class DataTransferThread extends Thread
{
	
	private BluetoothSocket mSocket;
	private InputStream mInputStream;
	private OutputStream mOutputStream;
	String printStr = null;
	
	public DataTransferThread(BluetoothSocket _mSocket)
	{
		this.mSocket = _mSocket;
		
		printStr = "DataTransferThread constructor: starts"+_mSocket.toString();
		System.out.println(printStr);
		
		try {
			
				mInputStream = mSocket.getInputStream();
				mOutputStream = mSocket.getOutputStream();
				
			
	
		} catch (IOException e) {
			printStr = "DataTransferThread constructor: exception ="+e.getMessage();
			System.out.println(printStr);
			
			e.printStackTrace();
			
	
		}
		
	}
	
	
	@Override
	public void run() 
	{
		try {
			
			int byteAvailable;
			String str;
			// The loop polls available() instead of blocking in read(), which lets it see
			// interrupt() between polls.
			while (!isInterrupted())
			{
				
				byteAvailable = mInputStream.available();
				if (byteAvailable > 0)
				{
					// The buffer is sized to what available() reported, and the bytes are decoded
					// with the platform default charset.
					byte[] buffer = new byte[byteAvailable];
					mInputStream.read(buffer);
					str = new String(buffer);
					
					dataStr = dataStr + str;
					printStr = "DataTransferThread run:data = "+dataStr+" data length "+dataStr.length();
					System.out.println(printStr);
					
				}
				
				// A full frame is 66 characters (63 of fields plus End), so requiring 67 means at
				// least one more character, such as a trailing line break, must arrive before
				// parsing starts.
				if (dataStr.length() >= 67 && dataStr.contains(Util.ES14_START) && dataStr.contains(Util.End))
				{
					int startIndex = dataStr.indexOf(Util.ES14_START);
					int endIndex = dataStr.indexOf(Util.End, startIndex);
					// If End occurs only before the start marker, the search from startIndex fails
					// and the rest of the buffer is parsed. That returns null, reports DATA_ERROR
					// and clears the buffer.
					int lastIndex = (endIndex >= 0) ? endIndex + Util.End.length() : dataStr.length();
					
					StringBuffer error = new StringBuffer();
					SessionHits sessHit;
					try {
						sessHit = parseStringToGetSessionHit(dataStr.substring(startIndex, lastIndex), error);
					} catch (NumberFormatException e) {
						sessHit = null;
					}
					if (sessHit != null)
					{
						
					 
						delegate.shotReceived(sessHit);
						
					}
					else
					{
						
						delegate.error(DATA_ERROR);
					}
					
					// The frame is dropped from the buffer after every attempt, success or not, and
					// anything received after it waits for the next pass.
					dataStr = dataStr.substring(lastIndex);
					
				}
								

			}

		} catch (IOException e) {
			// Any stream failure ends the thread with CONNECTION_ERROR, but mState and the
			// dataTransferThread reference stay as they were.
			e.printStackTrace();
			
			delegate.error(CONNECTION_ERROR);
			
		}
		
	}				  
	
	/**
	 * A write failure is only logged; the delegate is not told.
	 */
	public void write(byte[] buffer) {
	    try {
	    	System.out.println(new String(buffer));
	        mOutputStream.write(buffer);
	        mOutputStream.flush();
	        
	    } catch (IOException e) { 
	    	
	    	printStr = "DataTransferThread Write: IOException = "+e.getMessage();
			System.out.println(printStr);
	    }
	}
	
	
	/**
	 * dataTransferShouldStart and endBluetoothSession call this while already holding the
	 * controller's lock, and the nested synchronized block re-enters it.
	 */
	public void cancel()
	{
		System.out.println("DataTransferThread cancel");
		try {
			
		
			mInputStream.close();
			System.out.println("after mInputStream close");
			
			mSocket.close();
			System.out.println("DataTransferThread cancel:after mSocket.close()");
			
		} catch (IOException e) {
			printStr = "DataTransferThread cancel:exception ="+e.getMessage();
			System.out.println(printStr);
			
			e.printStackTrace();
		}
		
		synchronized(RangeSessionController.this)
		{
			dataTransferThread = null;
			System.out.println("dataTransferThread = null:");
		}
		
		
		
	}
	
}

}
