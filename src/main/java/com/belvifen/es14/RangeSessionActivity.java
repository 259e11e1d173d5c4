/*
 * Runs a live practice screen: it finds a Bluetooth device by name and lets a
 * RangeSessionController connect to it. Each SessionHits the controller reports through
 * shotReceived is spoken as a distance and added to the in-memory sessionHits list. The latest hit
 * is drawn into one of three layouts (circles, grid, list) chosen by viewNumber, and small circles
 * can trade their metric with the big circle by swapping view tags. onStart builds the controller
 * and TTS engine and starts discovery; onStop tears down discovery, the receiver, TTS and the
 * controller, so a later onStart rebuilds them. Hits loaded from the database are counted in
 * previousSessionHitCount, and saving writes only the hits after that index; a change-club dialog
 * sends a club and loft command through the controller.
 */
package com.belvifen.es14;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvifen.es14_2.R;
import com.belvifen.model.ArcView;
import com.belvifen.model.Club;
import com.belvifen.model.CurvedArcView;
import com.belvifen.model.Session;
import com.belvifen.model.SessionHits;
import com.belvifen.utils.RangeSessionController;
import com.belvifen.utils.RangeSessionController.RangeSessionInterface;
import com.belvifen.utils.Util;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Implements OnClickListener for the small circles that swap with the big circle, and
 * RangeSessionInterface for the controller's callbacks. The callbacks that touch views hand their
 * work to runOnUiThread. The DefaultLocale lint check is silenced because the big-circle speed
 * text is built with String.format in the default locale.
 */
@SuppressLint("DefaultLocale")
public class RangeSessionActivity extends ActionBarActivity implements OnClickListener, RangeSessionInterface{

	/**
	 * Request code matched in onActivityResult: a passing voice-data check initialises the TTS
	 * engine, and any other result launches the voice-data installer.
	 */
	private static final int REQUEST_TTS_ENGINE = 1000;
	/**
	 * Request code for the system Bluetooth enable prompt started in onStart. Only RESULT_OK goes
	 * on to discovery, so declining leaves the screen without a device connection.
	 */
	private static final int REQUEST_ENABLE_BT = 3;
	private static final boolean TESTING_ON_EMULATOR = false;
	
	/**
	 * Set by the Home button and by Back. The end-and-save button reads it and skips the database
	 * write while it is true.
	 */
	private boolean isHomeOrBackPressed = false;
	/**
	 * Written only by the TTS onInit callback, and shotReceived speaks a distance only while it is
	 * true. It starts false, so shots that arrive before the engine has set a language are not
	 * spoken.
	 */
	private boolean isLanguageAvailable;
	/**
	 * Set by the end-and-save button. Once it is true, the Home button leaves at once instead of
	 * asking whether to save.
	 */
	private boolean isSessionSaved = false;
	/**
	 * Becomes true only when the device-error dialog is closed or cancelled. The error callback
	 * and the discovery-finished branch show the dialog only while it is false.
	 */
	private boolean errorDeviceDialogShowed = false;
	/**
	 * Which layout is showing: 1 is circles, 2 is grid, 3 is list. The Change View handler resets
	 * 3 to 0 after showing the list, so a stored 0 also means the list is visible, and
	 * updateViewsWithSessionHit treats any value other than 1 or 2 as the list. Trace from 1: a
	 * click gives 2 (grid), the next gives 3 (list, then stored as 0), and the next gives 1
	 * (circles).
	 */
	private int viewNumber = 1;
	/**
	 * Counter shared by the circle-4 and grid direction buttons. Each press takes directionIndex %
	 * 3 and then increments, so presses in either layout continue one cycle. Starting at 0, the
	 * presses pick entries 0, 1, 2 and then 0 again.
	 */
	private int directionIndex = 0;
	/**
	 * How many hits were already stored for this session when the screen opened. The save loops
	 * start at this index so stored hits are not added twice, and delete uses it to tell a stored
	 * hit from one that exists only in memory.
	 */
	private int previousSessionHitCount = 0;
	
	/**
	 * Read from the launching intent. Its id keys both the stored hits and the controller.
	 */
	private Session session = null;
	/**
	 * Hits in the order received, with the last one being the one on screen. ShotsAdapter is built
	 * over this same list, so adds and removes here appear in the list view once
	 * notifyDataSetChanged runs.
	 */
	private ArrayList<SessionHits> sessionHits = null;
	/**
	 * Created on the first list redraw and reused afterwards.
	 */
	private ShotsAdapter adapter = null;
	/**
	 * Null before initialisation and after releaseTTSEngine; speak does nothing while it is null.
	 */
	private TextToSpeech ttsObject;
	/**
	 * Created in onStart when null and set back to null by finishSession, so it is absent between
	 * onStop and the next onStart. The club buttons open the club dialog only while it exists,
	 * because the dialog's Send button writes through it.
	 */
	private RangeSessionController rangeSession = null;
	/**
	 * Fetched again in each onStart; null means the platform has no Bluetooth adapter.
	 */
	private BluetoothAdapter blueAdapter = null;
	/**
	 * The device chosen by checkDeviceIdentity. It stays null until a name matches, and a null
	 * value when discovery finishes shows the device-error dialog.
	 */
	private BluetoothDevice blueToDevice = null;
	/**
	 * Last state reported through connectionState. onStart starts discovery only while it equals
	 * STATE_NONE.
	 */
	private int bluetoothConnectionState = RangeSessionController.STATE_NONE;
	
	RelativeLayout rangeSessionLayout;
	/**
	 * Fields of the simulation view, bound in initSimView and written by updateSimulationlayout.
	 */
	TextView distTextView2, distTextView3, ballSpeedTextView2, clubTextView1, 
			 clubTextView2, clubSpeedTextView2, spinTextView2, 
			 launchTextView2, smashfactorTextView2;
	/**
	 * Containers that receive a new ArcView and CurvedArcView for each hit drawn by
	 * updateSimulationlayout.
	 */
	RelativeLayout horizontalPathLayout, pathLayout;
	
	ProgressDialog pDialog;
	/**
	 * Last text from dataReceived, kept in a field so the Runnable posted to the UI thread can
	 * read it.
	 */
	String stringReceived;
	/**
	 * Loft labels of the club currently chosen in the change-club dialog. The club picker's
	 * listener sets it and both picker listeners index into it; it is null until a club is first
	 * picked.
	 */
	String[] arrayString;
	
	  /**
	   * Builds the screen once: it keeps the display on, inflates the layout, reads the session,
	   * wires every button, shows the circle layout and loads stored hits. The session must be in
	   * the extras under "session", because its name and date are read before any null check. The
	   * controller, the TTS engine and discovery are left to onStart.
	   */
	  @Override
	    protected void onCreate(Bundle savedInstanceState) {
		  
	    	super.onCreate(savedInstanceState);
	  	  
	  	   // Keeps the display on while this window is visible, so the screen does not sleep
	  	   // between shots.
	  	   getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    	setContentView(R.layout.activity_range_session);
	    	
	    	// extract data as bundle from intent
			Bundle bund = getIntent().getExtras();
			
			if(bund.containsKey("session")) {
				session = bund.getParcelable("session");
			}
	    	
			TextView txtViewSessionName = (TextView) findViewById(R.id.txtViewSessionNameRS);
			TextView txtViewDate = (TextView) findViewById(R.id.txtViewDateRS);
			
			txtViewSessionName.setText(session.getName());
			// Util.millisecondsToDate turns the session's stored time in milliseconds into the
			// date shown in the header.
			txtViewDate.setText(Util.millisecondsToDate(session.getDateTime()));
			
			
			ActionBar actBar = getSupportActionBar();
			// The action bar is hidden; the layout's own Home, Save, Delete and Change View
			// buttons take its place.
			actBar.hide();
	    	
			// Change View button cycles through the circle, grid and list views
	    	Button btnView = (Button) findViewById(R.id.btnChangeViewRangeSession);
	    	// Increments, shows the layout for the new number, then wraps 3 to 0 so that the next
	    	// click yields 1. The last hit is redrawn because a layout receives values only when a
	    	// hit is drawn into it, so a newly shown layout would otherwise keep old or empty
	    	// text.
	    	btnView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// The click count is incremented
					viewNumber++;
					hideAndShowViewStub(viewNumber);
					
					if(viewNumber == 3)
					{
						viewNumber = 0;
					}
					// With no hits there is nothing to draw, and get(size - 1) would fail.
					if(sessionHits.size() > 0)
					{
						updateViewsWithSessionHit(sessionHits.get(sessionHits.size() - 1));
					}
				}
			});
	    	
			// viewNumber starts at 1, so the circle layout is shown first; this call also inflates
			// all three stubs.
			hideAndShowViewStub(viewNumber);
			
			Button mBtnCircle1 = (Button) findViewById(R.id.btnCircle1);
			
			// Circle 1 opens the change-club dialog instead of swapping with the big circle.
			// Between onStop and onStart no controller exists, and a click does nothing.
			mBtnCircle1.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Show the change club dialog
					if(rangeSession != null) {
						Log.d("club change", "true");
						showChangeClubDialog();
					}
					
				}
			});
			
			Button mBtnCircle2 = (Button) findViewById(R.id.btnCircle2);
			Button mBtnCircle3 = (Button) findViewById(R.id.btnCircle3);
			Button mBtnCircle4 = (Button) findViewById(R.id.btnCircle4);
			Button mBtnCircle5 = (Button) findViewById(R.id.btnCircle5);
			Button mBtnCircle6 = (Button) findViewById(R.id.btnCircle6);
			
			// Circles 2, 3, 5 and 6 share the activity's onClick, which swaps their metric with
			// the big circle. Circles 1 and 4 get their own handlers.
			mBtnCircle2.setOnClickListener(this);
			mBtnCircle3.setOnClickListener(this);
			mBtnCircle5.setOnClickListener(this);
			mBtnCircle6.setOnClickListener(this);
			
			// Circle 4 cycles the direction label and writes it into the last hit in memory. A hit
			// loaded from the database sits below previousSessionHitCount, and the save loops do
			// not write it again.
			mBtnCircle4.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					String [] shotDirections = Util.shotDirections;
					
					// Post-increment: the modulo uses the old value, so the first press takes
					// entry 0.
					String strDirection = shotDirections[directionIndex++ % 3];
					TextView txtView2Circle4 = (TextView) findViewById(R.id.txtView2Circle4);
					txtView2Circle4.setText(strDirection);
					
					if(sessionHits.size() > 0) {
						SessionHits sesshit = sessionHits.get(sessionHits.size() - 1);
						sesshit.setDirection(strDirection);
					}
					
				}
			});
			
			Button mBtnChangeDirectionGrid = (Button) findViewById(R.id.btnGridDirectionChange);
			// Same cycle as circle 4, through the shared directionIndex, for the grid layout.
			mBtnChangeDirectionGrid.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) 
				{
					String [] shotDirections = Util.shotDirections;
					
					String strDirection = shotDirections[directionIndex++ % 3];
					TextView txtViewGridDirection = (TextView) findViewById(R.id.txtViewGridDirection);
					txtViewGridDirection.setText(strDirection);
					
					// the direction of the last shot is changed
					if(sessionHits.size() > 0) {
						SessionHits sesshit = sessionHits.get(sessionHits.size() - 1);
						sesshit.setDirection(strDirection);
					}
				}
			});
			
			Button mBtnChangeclubGrid = (Button) findViewById(R.id.btnGridClub);
			// Grid counterpart of circle 1: it opens the change-club dialog only while a
			// controller exists.
			mBtnChangeclubGrid.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(rangeSession != null) {
						Log.d("club change", "true");
						showChangeClubDialog();
					}
					
				}
			});
			
			Button mBtnDelete = (Button) findViewById(R.id.btnDeleteRangeSession);
			// Delete targets only the most recent hit and asks for confirmation first.
			mBtnDelete.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// at least one shot is required
					if(sessionHits.size() > 0) {
						showDeleteAlertDialog(sessionHits.get(sessionHits.size() - 1));
					}
				}
			});
			
			Button mBtnHome = (Button) findViewById(R.id.btnHomeRangeSession);
			// Marks the exit so that the save button's database write is skipped. If the session
			// has not been saved, the dialog decides about saving and also navigates; otherwise
			// the screen tears down and returns home. FLAG_ACTIVITY_CLEAR_TOP brings an existing
			// home activity to the top and clears the activities above it, rather than stacking
			// another copy.
			mBtnHome.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					isHomeOrBackPressed = true;
					
					// ask whether to save the session
					if(!isSessionSaved) {
						showSaveSessionAlertDialog();
					}else {
						releaseTTSEngine();
						finishSession();
						finish();
						Intent intent = new Intent(getApplicationContext(), ES14HomeActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				}
			});
			
			Button mBtnEndSave = (Button) findViewById(R.id.btnSaveRangeSession);
			// Saves the hits gathered since the screen opened and leaves. The write sits between
			// openDB and closeDB, and only hits from previousSessionHitCount onward are added:
			// with 5 loaded and 8 in the list, indexes 5, 6 and 7 are added. TTS and the
			// controller are released before finish, so no speech or Bluetooth session outlives
			// the screen.
			mBtnEndSave.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// If Home or Back was pressed, skip the database addition
					// Only in case Save Session is pressed, hits are saved in the database
					if(!isHomeOrBackPressed) {
						
						SessionHits.openDB(getApplicationContext());
						
						for (int i = previousSessionHitCount; i < sessionHits.size(); i++) {
							System.out.println("adding session hits");
							SessionHits.addSessionHit(getApplicationContext(), sessionHits.get(i));
						}
						
						SessionHits.closeDB();
					}
					
					isSessionSaved = true;
					releaseTTSEngine();
					finishSession();
					System.out.println("After finishSession");
					finish();
					System.out.println("After finishActivity");
				}
			});
			
			if(session == null) {
				// Without a session there are no stored hits, so numbering and saving start from
				// zero.
				sessionHits = new ArrayList<SessionHits>();
			}else {
				
				// load the hits already stored for this session
				sessionHits = SessionHits.fetchAllHitsBySession(getApplicationContext(), session.getId());
				// A null result is replaced by an empty list, because the handlers call size() on
				// it without checking.
				if(sessionHits == null) {
					sessionHits = new ArrayList<SessionHits>();
				}
				
				previousSessionHitCount = sessionHits.size();
			}
			
			/*** initiliaze the simulation screen view ****/
			initSimView();
			
	    }
	  
	    /**
	     * Binds the simulation view fields once; updateSimulationlayout relies on them being set.
	     */
	    private void initSimView() {
	    	distTextView2 = (TextView) findViewById(R.id.distance_textView2);
	    	distTextView3 = (TextView) findViewById(R.id.distance_textView3);
	    	ballSpeedTextView2 = (TextView) findViewById(R.id.ball_speed_textView2);
	    	clubTextView1 = (TextView) findViewById(R.id.club_textView1);
	    	clubTextView2 = (TextView) findViewById(R.id.club_textView2);
	    	clubSpeedTextView2 = (TextView) findViewById(R.id.club_speed_textView2);
	    	spinTextView2 = (TextView) findViewById(R.id.spin_textView2);
	    	launchTextView2 = (TextView) findViewById(R.id.launch_angle_textView2);
	    	smashfactorTextView2 = (TextView) findViewById(R.id.smash_factor_textView2);
	    	
	    	horizontalPathLayout = (RelativeLayout) findViewById(R.id.horizontal_view);
	    	pathLayout = (RelativeLayout) findViewById(R.id.simulation_view);
	    }
	    
		/**
		 * Handles the two request codes this screen uses; results for any other code are ignored.
		 */
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			
			if(requestCode == REQUEST_TTS_ENGINE) {
				
				// Voice data is present, so the engine can be created and its language set.
				if(resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS){
					
					// Now its time to initiliaze the TTS Engine
					initiliazeTTSEngine();
	            }
	            else{
	            	
	            	// We try to install the voice data
	                Intent installIntent = new Intent();
	                // On a failed voice-data check the installer is launched; the engine is not
	                // created in this branch.
	                installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
	                startActivity(installIntent);
	            }
			}
			else if(requestCode == REQUEST_ENABLE_BT) {
				
				if(resultCode == RESULT_OK) {
					// Bluetooth was turned on from the prompt, so discovery can start. The
					// controller already exists because onStart created it before asking.
					startDiscoveryForES14Device();
				}
			}
		}
	  
	    @Override
	    protected void onPause() {
	    	System.out.println("onPause called");
	    	super.onPause();
	    }
	    
	    @Override
	    protected void onResume() {
	    	System.out.println("onResume called");
	    	super.onResume();
	    }
	
	    /**
	     * Tears down in a fixed order: it ends the analytics session, cancels discovery,
	     * unregisters the receiver, releases TTS and ends the controller. Because rangeSession
	     * becomes null, the next onStart builds a new controller, and it restarts discovery only
	     * if the last reported state was STATE_NONE.
	     */
	    @Override
	    protected void onStop() {
			/*Flurry implemenetation start*/
			FlurryAgent.onEndSession(RangeSessionActivity.this);
			/*Flurry implemenetation end*/
	    	
	    	System.out.println("onStop called");
	    	
	    	// Cancelling BluetoothAdapter Discovery operation
	    	if(blueAdapter != null && blueAdapter.isDiscovering()) {
	    		// Discovery is cancelled so it does not keep running after the screen stops. The
	    		// adapter reference is dropped here only when discovery was active, and onStart
	    		// fetches it again in any case.
	    		blueAdapter.cancelDiscovery();
	    		blueAdapter = null;
	    	}
	    	
	    	// unregister the receiver
	    	try {
	    		// The receiver is registered only by startDiscoveryForES14Device. When onStart
	    		// took the no-adapter or Bluetooth-off branch it was never registered, so
	    		// unregisterReceiver throws IllegalArgumentException, which the catch absorbs.
	    		unregisterReceiver(mReceiver);
	    	} catch (IllegalArgumentException e) {
	    		// the receiver was never registered
	    	}
	    	
	    	// Release TTS Engine and finish session controller
	    	releaseTTSEngine();
	    	// After this call, rangeSession stays null until the next onStart.
	    	finishSession();
	    	
	    	super.onStop();
	    }
	    
	    /**
	     * Runs on every return to the foreground. The controller is created before discovery,
	     * because both the bonded-device scan and the receiver call
	     * rangeSession.setupConnectionBtwDevice. The three branches cover no adapter (an error
	     * alert that finishes the screen), adapter off (a system prompt, continued in
	     * onActivityResult) and adapter on with no connection (discovery).
	     */
	    @Override
	    protected void onStart() {
	    	super.onStart();
	    	/*Flurry implemenetation start*/
			FlurryAgent.onStartSession(RangeSessionActivity.this, "YOUR_FLURRY_API_KEY");
			/*Flurry implemenetation end*/
	    	
	    	System.out.println("onSart called");
	    	blueAdapter = BluetoothAdapter.getDefaultAdapter();
	    	if(rangeSession == null) {
	    		setupSession();
	    	}

	    	// Creates the engine only if none exists, since onStop released the previous one.
	    	initiliazeTTSEngine();
	    	
	    	// Starting discovery operation for ES14 Device
	    	if(blueAdapter == null) {
	    		showAlertDialog(getString(R.string.str_error), getString(R.string.message_bluetooth_not_available));
	    	}else if(!blueAdapter.isEnabled()) {
	    		Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
	    		startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
	    	}else if(bluetoothConnectionState == RangeSessionController.STATE_NONE){
	    		// A connection state other than STATE_NONE means the controller reported some
	    		// other state, so no new discovery is started.
	    		startDiscoveryForES14Device();
	    	}
	    }
	    
	    @Override
	    protected void onDestroy() {
	    	System.out.println(" onDestroy");
	    	super.onDestroy();
	    	
	    }
	    
	    @Override
	    public void onBackPressed() {
	    	// Same flag the Home button sets. Default back handling then finishes the activity,
	    	// and onStop releases TTS and the controller.
	    	isHomeOrBackPressed = true;
	    	super.onBackPressed();
	    }
	    
	    /**
	     * Creates the engine only while ttsObject is null, so repeated onStart calls do not build
	     * a second one. Initialisation is asynchronous: onInit later sets the device's default
	     * locale and records in isLanguageAvailable whether speech can be used.
	     */
	    private void initiliazeTTSEngine() {
	    	
			// TTS Engine initialization
			if(ttsObject == null) {
				ttsObject = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
		            
					@Override
		            public void onInit(int status) {
						
		                // When initialisation fails, isLanguageAvailable keeps its previous value,
		                // which is false unless an earlier engine succeeded.
		                if (status == TextToSpeech.SUCCESS) {
		                    
		                	// checking whether voice data is available or not
		                	int request = ttsObject.setLanguage(Locale.getDefault());
		                	
		                	String languageName = Locale.getDefault().getDisplayLanguage();
		                	
		                	// Missing data and an unsupported language both show a toast naming
		                	// the language and turn speech off; any other result of setLanguage
		                	// turns it on.
		                	if(request == TextToSpeech.LANG_MISSING_DATA){
		                		Toast.makeText(getApplicationContext(), languageName
		                				+ getString(R.string.toast_str_LanguageMissing), Toast.LENGTH_SHORT).show();
		                		isLanguageAvailable = false;
		                	}else if(request == TextToSpeech.LANG_NOT_SUPPORTED){
		                		Toast.makeText(getApplicationContext(), languageName
		                				+ getString(R.string.toast_str_LanguageNotSupported), Toast.LENGTH_SHORT).show();
		                		isLanguageAvailable = false;
		                	}else {
		                		isLanguageAvailable = true;
		                	}
		                }
		            }
		        });
			}
	    }
	    
	    /**
	     * release text to speech engine
	     * <p>This method releases TTS engine and nullify it.</p>
	     */
	    private void releaseTTSEngine() {
	    	// The null check makes repeat calls from Home, save, the save dialog and onStop do
	    	// nothing after the first. Nulling the field makes speak a no-op and lets
	    	// initiliazeTTSEngine build a new engine.
	    	if(ttsObject != null) {
				
				 ttsObject.stop();
				 ttsObject.shutdown();
				 ttsObject = null;
			}
	    }
	    
	    /**
	     * Ends the controller's Bluetooth session and drops the reference. The guard means the
	     * several exit paths that call it end the session only once.
	     */
	    private void finishSession() {
	    	if(rangeSession != null) {
	    		
	    		rangeSession.endBluetoothSession();
	    		System.out.println("after rangeSession.endBluetoothSession");
	    		System.out.println("before rangeSession = null");
		    	rangeSession = null;
		    	System.out.println("after rangeSession = null");
	    	}
	    }
	    
		/**
		 * Requires blueAdapter and rangeSession to be non-null, which onStart and onActivityResult
		 * ensure. The receiver is registered for device-found and discovery-finished, and then
		 * discovery starts. Bonded devices are checked directly because the receiver passes over
		 * bonded devices in ACTION_FOUND. Each matching bonded device cancels discovery and hands
		 * blueToDevice, just set by checkDeviceIdentity, to the controller, and the loop goes on
		 * after a match.
		 */
		private void startDiscoveryForES14Device() {
			
			// Activity hasn't been connected yet. So, start discovery process for remote ES14 device
			
			// Register the BroadcastReceiver listen for ACTION_FOUND
			IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
			// The same receiver object is registered twice with different filters; the single
			// unregisterReceiver in onStop removes both registrations.
			registerReceiver(mReceiver, filter);
				
			// Register for broadcasts when discovery has finished
			filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
			registerReceiver(mReceiver, filter);
			
			blueAdapter.startDiscovery();
			
			Set<BluetoothDevice> setBondedBlueAdapters = blueAdapter.getBondedDevices();
			for (BluetoothDevice bluDev : setBondedBlueAdapters) {
				
				if(checkDeviceIdentity(bluDev)) {
					blueAdapter.cancelDiscovery();
					rangeSession.setupConnectionBtwDevice(blueToDevice);
				}
			}
		}
		
		private void speak(String text) {
			
			if(ttsObject != null) {
				// QUEUE_ADD appends, so distances for shots that arrive close together are spoken
				// one after another rather than cutting each other off.
				ttsObject.speak(text, TextToSpeech.QUEUE_ADD, null);
			}
		}
		
		private void setupSession() {
			// The controller gets the application context, this activity as its callback target,
			// and the session id.
			rangeSession = new RangeSessionController(getApplicationContext(), this, session.getId());
		}
		
		/**
		 * Returns true and stores the device in blueToDevice when its name matches; a null name
		 * never matches. A name equal to the constant, ignoring case, matches directly. Otherwise
		 * the name must contain the constant (case-sensitive), and the text after its last "-"
		 * must parse to a number from 1 to 99. A name ending in "-7" matches, while endings of
		 * "-0", "-100" or "-A" fail. With no "-", lastIndexOf gives -1, so the whole name is
		 * parsed and, since it holds letters, fails.
		 */
		private boolean checkDeviceIdentity(BluetoothDevice device) {
			
			String deviceName = device.getName();
			System.out.println("Device Name:" + deviceName);
			
			if(deviceName != null) {
				
				String eaDeviceName = "ES14";
				if(eaDeviceName.compareToIgnoreCase(deviceName) == 0) {
					
					System.out.println("Device Name:" + deviceName);
					blueToDevice = device;
					return true;
					
				}else if(deviceName.contains(eaDeviceName)) { 
					
			        String ver = deviceName.substring(deviceName.lastIndexOf("-") + 1);
			        int version;
			        try {
			        	version = Integer.parseInt(ver);
			        } catch (NumberFormatException e) {
			        	return false;
			        }
			        
			        if(version > 0 && version < 100) {
			        	System.out.println("Device Name:" + deviceName);
			        	blueToDevice = device;
			        	return true;
			        }
		   		}   		
			}
			else {
				System.out.println("Waiting session :check Device :Device name is null");
			}
			return false;
		}
		
		/**
		 * Routes one hit to the layout showing now. The shot label shows the list size, not the
		 * hit's position, so after a delete it shows the remaining count. In the circle layout
		 * every small circle and the big one are redrawn, each with the metric its tag holds;
		 * viewNumber values 0 and 3 both reach the list branch.
		 */
		private void updateViewsWithSessionHit(SessionHits sessHit) {
			
			TextView txtViewShotNumber = (TextView) findViewById(R.id.txtViewShotNumberRS);
			txtViewShotNumber.setText(getString(R.string.str_shot_num) + sessionHits.size());
			
			if(viewNumber == 1) {
				
				// updating view for circle layout
				updateCircle1Views(sessHit);
				updateCircle2Views(sessHit);
				updateCircle3Views(sessHit);
				updateCircle4Views(sessHit);
				updateCircle5Views(sessHit);
				updateCircle6Views(sessHit);
				updateCircle7Views(sessHit);
				
				// updating Big circle
				updateBigCircleViews(sessHit);
				
			}else if(viewNumber == 2) {
				updateGridLayoutViews(sessHit);
			}else {
				
				// updating listView of Hits Data
				updateListLayout(sessHit);
				
			}
		}
		
		/**
		 * Distance rule used in every view: carry or total distance is taken according to the
		 * distance-type preference, but total is always used when club_id is 1. The value is then
		 * converted by Util.yardToMeter unless the unit preference is "Yards", and the int cast
		 * truncates, so 152.9 shows as 152. Each call adds a fresh ArcView and CurvedArcView
		 * without removing earlier ones, so the two containers collect one path per hit drawn.
		 */
		private void updateSimulationlayout(SessionHits sessHit) {
			
			float distance;
			if(Util.getDistanceTypeToPreferences(getApplicationContext()).equals("Carry")) {
				distance = sessHit.getCarryDistance();
			}else {
				distance = sessHit.getTotalDistance();
			}
			if(sessHit.getClub_id() == 1) {
				distance = sessHit.getTotalDistance();
			}
			
			if(!Util.getDistanceUnitToPreferences(getApplicationContext()).equals("Yards")) {
				distance = Util.yardToMeter(distance);
			}
			distTextView2.setText(""+(int)distance);
			distTextView3.setText(Util.getDistanceUnitToPreferences(getApplicationContext()));
			
			float ballSpeed = sessHit.getBallSpeed();
			String ballSpeedUnit = "mph";
			// The <small> tag passed to Html.fromHtml renders the unit smaller than the number.
			// The speed is truncated to an int, so 104.8 gives "104 mph".
			ballSpeedTextView2.setText(Html.fromHtml((int)ballSpeed + " <small>"+ballSpeedUnit+"</small>"));
			
			Club c = Club.fetchClubById(sessHit.getClub_id());
			// The club name is split on spaces: the first word goes to one view and the second, if
			// any, to the other. "Pitching Wedge" gives "Pitching" and "Wedge", "Driver" gives
			// "Driver" and an empty string, and any third word is dropped.
			String[] arrClubInfo = c.getName().split(" ");
			clubTextView1.setText(arrClubInfo[0]);
			clubTextView2.setText(arrClubInfo.length > 1 ? arrClubInfo[1] : "");
			
			float clubSpeed = sessHit.getClubSpeed();
			String clubSpeedUnit = "mph";
			clubSpeedTextView2.setText(Html.fromHtml((int)clubSpeed + " <small>"+clubSpeedUnit+"</small>"));
			
			spinTextView2.setText("" + sessHit.getSpin());
			launchTextView2.setText("" + sessHit.getLaunchAngle());
			smashfactorTextView2.setText("" + sessHit.getSmashFactor());
			
			ArcView arcView = new ArcView(this, sessHit);
			horizontalPathLayout.addView(arcView);
			
			CurvedArcView curvedArcView = new CurvedArcView(this, sessHit);
			pathLayout.addView(curvedArcView);
		}
		
		/**
		 * The first call creates the adapter over sessionHits and attaches it, which draws every
		 * row. Later calls only notify the adapter and select position getCount() to reach the
		 * newest row. The hit argument is not read, because the rows come from the shared list.
		 */
		private void updateListLayout(SessionHits sessHit) {
			
			ListView listView = (ListView) findViewById(android.R.id.list);
			
			if(adapter == null) {
				adapter = new ShotsAdapter(getApplicationContext(), R.layout.session_log_listview_row, sessionHits);
				listView.setAdapter(adapter);
			}else {
				adapter.notifyDataSetChanged();
				listView.setSelection(adapter.getCount());
			}
		}
		
		/**
		 * Grid rendering. Unlike the circles, speeds and distance are shown as raw floats without
		 * int truncation. Distance uses the same carry/total and unit rule as
		 * updateSimulationlayout.
		 */
		private void updateGridLayoutViews(SessionHits sessHit) {
			
			TextView txtViewClubName = (TextView) findViewById(R.id.txtViewGridClubName);
			TextView txtViewClubNumber = (TextView) findViewById(R.id.txtViewGridClubNumber);
			TextView txtViewClubSpeed = (TextView) findViewById(R.id.txtViewGridClubSpeed);
			TextView txtViewClubSpeedUnit = (TextView) findViewById(R.id.txtViewGridClubSpeedUnit);
			TextView txtViewBallSpeed = (TextView) findViewById(R.id.txtViewGridBallSpeed);
			TextView txtViewBallSpeedUnit = (TextView) findViewById(R.id.txtViewGridBallSpeedUnit);
			TextView txtViewDirection = (TextView) findViewById(R.id.txtViewGridDirection);
			TextView txtViewDistance = (TextView) findViewById(R.id.txtViewGridDistance);
			TextView txtViewDistanceUnit = (TextView) findViewById(R.id.txtViewGridDistanceUnit);
			TextView txtViewSpin = (TextView) findViewById(R.id.txtViewGridSpin);
			TextView txtViewLaunchAngle = (TextView) findViewById(R.id.txtViewGridLaunchAngle);
			TextView txtViewSmashFactor = (TextView) findViewById(R.id.txtViewGridSmashFactor);
			
			Club c = Club.fetchClubById(sessHit.getClub_id());
			String[] arrClubInfo = c.getName().split(" ");
			txtViewClubNumber.setText(arrClubInfo[0]);
			txtViewClubName.setText(arrClubInfo.length > 1 ? arrClubInfo[1] : "");
			
			txtViewDirection.setText(sessHit.getDirection());
			
			float clubSpeed = sessHit.getClubSpeed();
			float ballSpeed = sessHit.getBallSpeed();
			float carryDistance;
			
			String strDistType = Util.getDistanceTypeToPreferences(getApplicationContext());
			
			if(strDistType.equals("Carry")) {
				carryDistance = sessHit.getCarryDistance();
			}else {
				carryDistance = sessHit.getTotalDistance();
			}
			if(sessHit.getClub_id() == 1) {
				carryDistance = sessHit.getTotalDistance();
			}
			
			if(!Util.getDistanceUnitToPreferences(getApplicationContext()).equals("Yards")) {
				carryDistance = Util.yardToMeter(carryDistance);
			}
			
			txtViewBallSpeed.setText("" + ballSpeed);
			txtViewClubSpeed.setText("" + clubSpeed);
			txtViewDistance.setText("" + carryDistance);
			txtViewBallSpeedUnit.setText("mph");
			txtViewClubSpeedUnit.setText("mph");
			txtViewDistanceUnit.setText(Util.getDistanceUnitToPreferences(getApplicationContext()));
			txtViewSpin.setText("" + sessHit.getSpin());
			
			String strSmashFactor = "" + sessHit.getSmashFactor();
			// Pads a short smash-factor string to two decimals: text "1.4" (3 characters) becomes
			// "1.40" and "1.0" becomes "1.00", while "1.45" stays as it is.
			if(strSmashFactor.length() < 4) {
				strSmashFactor += "0";
			}
			txtViewLaunchAngle.setText("" + sessHit.getLaunchAngle());
			txtViewSmashFactor.setText(strSmashFactor);
		}
		
		/**
		 * Each circle button's tag holds one of the Util.I_* codes as a string and decides which
		 * metric that circle shows. swapDataBetweenCircles moves tags, so the metric follows the
		 * tag rather than the circle. A tag that matches no case leaves the three texts untouched.
		 * Circle 1 alone splits the club name across two lines.
		 */
		private void updateCircle1Views(SessionHits sessHit) {
			
			Button btnCircle1 = (Button) findViewById(R.id.btnCircle1);
			TextView txtView1Circle1 = (TextView) findViewById(R.id.txtView1Circle1);
			TextView txtView2Circle1 = (TextView) findViewById(R.id.txtView2Circle1);
			TextView txtView3Circle1 = (TextView) findViewById(R.id.txtView3Circle1);
			
			String strBtnTag = (String)btnCircle1.getTag();
			
			switch (Integer.parseInt(strBtnTag)) {
			
			// club
			case Util.I_CLUB:
				Club c = Club.fetchClubById(sessHit.getClub_id());
				String[] arrClubInfo = c.getName().split(" ");
				txtView1Circle1.setText("");
				txtView2Circle1.setText(arrClubInfo[0]);
				txtView3Circle1.setText(arrClubInfo.length > 1 ? arrClubInfo[1] : "");
				break;
				
			// club speed
			case Util.I_CLUB_SPEED:
				float clubSpeed = sessHit.getClubSpeed();
				String clubSpeedUnit = "mph";
				// Labels come from getText, so any styling in the string resources is kept. The
				// speed is truncated to an int and followed by the smaller unit.
				txtView1Circle1.setText(getText(R.string.str_club));
				txtView2Circle1.setText(Html.fromHtml((int)clubSpeed + " <small>"+clubSpeedUnit+"</small>"));
				txtView3Circle1.setText(getText(R.string.str_speed));
				break;
				
			// ball speed
			case Util.I_BALL_SPEED:
				float ballSpeed = sessHit.getBallSpeed();
				String ballSpeedUnit = "mph";
				txtView1Circle1.setText(getText(R.string.str_ball));
				txtView2Circle1.setText(Html.fromHtml((int)ballSpeed + " <small>"+ballSpeedUnit+"</small>"));
				txtView3Circle1.setText(getText(R.string.str_speed));
				break;
				
			// direction
			case Util.I_DIRECTION:
				txtView1Circle1.setText("");
				txtView2Circle1.setText(sessHit.getDirection());
				txtView3Circle1.setText(getText(R.string.str_direction));
				break;
				
			// smash factor
			case Util.I_SMASH_FACTOR:
				txtView1Circle1.setText(getText(R.string.str_smash));
				txtView2Circle1.setText("" + sessHit.getSmashFactor());
				txtView3Circle1.setText(getText(R.string.str_factor));
				break;
				
			// spin
			case Util.I_SPIN:
				txtView1Circle1.setText(getText(R.string.str_spin));
				txtView2Circle1.setText("" + sessHit.getSpin());
				txtView3Circle1.setText(getText(R.string.str_rpm));
				break;
				
			// launch angle
			case Util.I_LAUNCH_ANGLE:
				txtView1Circle1.setText(getText(R.string.str_launch));
				txtView2Circle1.setText("" + sessHit.getLaunchAngle());
				txtView3Circle1.setText(getText(R.string.str_angle));
				break;
				
			// distance
			case Util.I_DISTANCE:
				txtView1Circle1.setText(getText(R.string.str_distance));
				float carryDistance;
				// Same carry/total, club_id 1 and unit rule as updateSimulationlayout: with the
				// carry preference, a hit with club_id 1 still shows its total distance.
				if(Util.getDistanceTypeToPreferences(getApplicationContext()).equals("Carry")) {
					carryDistance = sessHit.getCarryDistance();
				}else {
					carryDistance = sessHit.getTotalDistance();
				}
				if(sessHit.getClub_id() == 1) {
					carryDistance = sessHit.getTotalDistance();
				}
				
				if(!Util.getDistanceUnitToPreferences(getApplicationContext()).equals("Yards")) {
					carryDistance = Util.yardToMeter(carryDistance);
				}
					
				txtView2Circle1.setText("" + (int)carryDistance);
				txtView3Circle1.setText(Util.getDistanceUnitToPreferences(getApplicationContext()));
				break;
			}
		}
		
		
		/**
		 * Same tag-driven rendering as circle 1, except that the club case shows the full club
		 * name on the middle line.
		 */
		private void updateCircle2Views(SessionHits sessHit) {
			
			Button btnCircle2 = (Button) findViewById(R.id.btnCircle2);
			TextView txtView1Circle2 = (TextView) findViewById(R.id.txtView1Circle2);
			TextView txtView2Circle2 = (TextView) findViewById(R.id.txtView2Circle2);
			TextView txtView3Circle2 = (TextView) findViewById(R.id.txtView3Circle2);
			
			
			String strBtnTag = (String)btnCircle2.getTag();
			
			switch (Integer.parseInt(strBtnTag)) {
			
			// club
			case Util.I_CLUB:
				txtView1Circle2.setText("");
				txtView2Circle2.setText(Club.fetchClubById(sessHit.getClub_id()).getName());
				txtView3Circle2.setText("");
				break;
				
			// club speed
			case Util.I_CLUB_SPEED:
				float clubSpeed = sessHit.getClubSpeed();
				String clubSpeedUnit = "mph";
				txtView1Circle2.setText(getText(R.string.str_club));
				txtView2Circle2.setText(Html.fromHtml((int)clubSpeed + " <small>"+clubSpeedUnit+"</small>"));
				txtView3Circle2.setText(getText(R.string.str_speed));
				break;
				
			// ball speed
			case Util.I_BALL_SPEED:
				float ballSpeed = sessHit.getBallSpeed();
				String ballSpeedUnit = "mph";
				txtView1Circle2.setText(getText(R.string.str_ball));
				txtView2Circle2.setText(Html.fromHtml((int)ballSpeed + " <small>"+ballSpeedUnit+"</small>"));
				txtView3Circle2.setText(getText(R.string.str_speed));
				break;
				
			// direction
			case Util.I_DIRECTION:
				txtView1Circle2.setText("");
				txtView2Circle2.setText(sessHit.getDirection());
				txtView3Circle2.setText(getText(R.string.str_direction));
				break;
				
			// smash factor
			case Util.I_SMASH_FACTOR:
				txtView1Circle2.setText(getText(R.string.str_smash));
				txtView2Circle2.setText("" + sessHit.getSmashFactor());
				txtView3Circle2.setText(getText(R.string.str_factor));
				break;
				
			// spin
			case Util.I_SPIN:
				txtView1Circle2.setText(getText(R.string.str_spin));
				txtView2Circle2.setText("" + sessHit.getSpin());
				txtView3Circle2.setText(getText(R.string.str_rpm));
				break;
				
			// launch angle
			case Util.I_LAUNCH_ANGLE:
				txtView1Circle2.setText(getText(R.string.str_launch));
				txtView2Circle2.setText(""+sessHit.getLaunchAngle());
				txtView3Circle2.setText(getText(R.string.str_angle));
				break;
				
			// distance
			case Util.I_DISTANCE:
				txtView1Circle2.setText(getText(R.string.str_distance));
				float carryDistance;
				if(Util.getDistanceTypeToPreferences(getApplicationContext()).equals("Carry")) {
					carryDistance = sessHit.getCarryDistance();
				}else {
					carryDistance = sessHit.getTotalDistance();
				}
				if(sessHit.getClub_id() == 1) {
					carryDistance = sessHit.getTotalDistance();
				}
				
				if(!Util.getDistanceUnitToPreferences(getApplicationContext()).equals("Yards")) {
					carryDistance = Util.yardToMeter(carryDistance);
				}
					
				txtView2Circle2.setText("" + (int)carryDistance);
				txtView3Circle2.setText(Util.getDistanceUnitToPreferences(getApplicationContext()));
				break;
			}
		}
		
		/**
		 * Rendered by tag like circle 2. Circle 3 is one of the circles that swap with the big
		 * circle, so its tag may hold any metric after a few clicks.
		 */
		private void updateCircle3Views(SessionHits sessHit) {
			
			Button btnCircle3 = (Button) findViewById(R.id.btnCircle3);
			TextView txtView1Circle3 = (TextView) findViewById(R.id.txtView1Circle3);
			TextView txtView2Circle3 = (TextView) findViewById(R.id.txtView2Circle3);
			TextView txtView3Circle3 = (TextView) findViewById(R.id.txtView3Circle3);
			
			String strBtnTag = (String)btnCircle3.getTag();
			
			switch (Integer.parseInt(strBtnTag)) {
			
			// club
			case Util.I_CLUB:
				txtView1Circle3.setText("");
				txtView2Circle3.setText(Club.fetchClubById(sessHit.getClub_id()).getName());
				txtView3Circle3.setText("");
				break;
				
			// club speed
			case Util.I_CLUB_SPEED:
				float clubSpeed = sessHit.getClubSpeed();
				String clubSpeedUnit = "mph";
				txtView1Circle3.setText(getText(R.string.str_club));
				txtView2Circle3.setText(Html.fromHtml((int)clubSpeed + " <small>"+clubSpeedUnit+"</small>"));
				txtView3Circle3.setText(getText(R.string.str_speed));
				break;
				
			// ball speed
			case Util.I_BALL_SPEED:
				float ballSpeed = sessHit.getBallSpeed();
				String ballSpeedUnit = "mph";
				txtView1Circle3.setText(getText(R.string.str_ball));
				txtView2Circle3.setText(Html.fromHtml((int)ballSpeed + " <small>"+ballSpeedUnit+"</small>"));
				txtView3Circle3.setText(getText(R.string.str_speed));
				break;
				
			// direction
			case Util.I_DIRECTION:
				txtView1Circle3.setText("");
				txtView2Circle3.setText(sessHit.getDirection());
				txtView3Circle3.setText(getText(R.string.str_direction));
				break;
				
			// smash factor
			case Util.I_SMASH_FACTOR:
				txtView1Circle3.setText(getText(R.string.str_smash));
				txtView2Circle3.setText("" + sessHit.getSmashFactor());
				txtView3Circle3.setText(getText(R.string.str_factor));
				break;
				
			// spin
			case Util.I_SPIN:
				txtView1Circle3.setText(getText(R.string.str_spin));
				txtView2Circle3.setText("" + sessHit.getSpin());
				txtView3Circle3.setText(getText(R.string.str_rpm));
				break;
				
			// launch angle
			case Util.I_LAUNCH_ANGLE:
				txtView1Circle3.setText(getText(R.string.str_launch));
				txtView2Circle3.setText(""+sessHit.getLaunchAngle());
				txtView3Circle3.setText(getText(R.string.str_angle));
				break;
				
			// distance
			case Util.I_DISTANCE:
				txtView1Circle3.setText(getText(R.string.str_distance));
				float carryDistance;
				if(Util.getDistanceTypeToPreferences(getApplicationContext()).equals("Carry")) {
					carryDistance = sessHit.getCarryDistance();
				}else {
					carryDistance = sessHit.getTotalDistance();
				}
				if(sessHit.getClub_id() == 1) {
					carryDistance = sessHit.getTotalDistance();
				}
				
				if(!Util.getDistanceUnitToPreferences(getApplicationContext()).equals("Yards")) {
					carryDistance = Util.yardToMeter(carryDistance);
				}
					
				txtView2Circle3.setText("" + (int)carryDistance);
				txtView3Circle3.setText(Util.getDistanceUnitToPreferences(getApplicationContext()));
				break;
			}
		}
		
		/**
		 * Rendered by tag like the other circles. The circle-4 direction button also writes the
		 * middle text of this circle, whatever its tag holds, and that text stays until the next
		 * hit is drawn.
		 */
		private void updateCircle4Views(SessionHits sessHit) {
			
			Button btnCircle4 = (Button) findViewById(R.id.btnCircle4);
			TextView txtView1Circle4 = (TextView) findViewById(R.id.txtView1Circle4);
			TextView txtView2Circle4 = (TextView) findViewById(R.id.txtView2Circle4);
			TextView txtView3Circle4 = (TextView) findViewById(R.id.txtView3Circle4);
			
			
			String strBtnTag = (String)btnCircle4.getTag();
			
			switch (Integer.parseInt(strBtnTag)) {
			
			// club
			case Util.I_CLUB:
				txtView1Circle4.setText("");
				txtView2Circle4.setText(Club.fetchClubById(sessHit.getClub_id()).getName());
				txtView3Circle4.setText("");
				break;
				
			// club speed
			case Util.I_CLUB_SPEED:
				float clubSpeed = sessHit.getClubSpeed();
				String clubSpeedUnit = "mph";
				txtView1Circle4.setText(getText(R.string.str_club));
				txtView2Circle4.setText(Html.fromHtml((int)clubSpeed + " <small>"+clubSpeedUnit+"</small>"));
				txtView3Circle4.setText(getText(R.string.str_speed));
				break;
				
			// ball speed
			case Util.I_BALL_SPEED:
				float ballSpeed = sessHit.getBallSpeed();
				String ballSpeedUnit = "mph";
				txtView1Circle4.setText(getText(R.string.str_ball));
				txtView2Circle4.setText(Html.fromHtml((int)ballSpeed + " <small>"+ballSpeedUnit+"</small>"));
				txtView3Circle4.setText(getText(R.string.str_speed));
				break;
				
			// direction
			case Util.I_DIRECTION:
				txtView1Circle4.setText("");
				txtView2Circle4.setText(sessHit.getDirection());
				txtView3Circle4.setText(getText(R.string.str_direction));
				break;
				
			// smash factor
			case Util.I_SMASH_FACTOR:
				txtView1Circle4.setText(getText(R.string.str_smash));
				txtView2Circle4.setText("" + sessHit.getSmashFactor());
				txtView3Circle4.setText(getText(R.string.str_factor));
				break;
				
			// spin
			case Util.I_SPIN:
				txtView1Circle4.setText(getText(R.string.str_spin));
				txtView2Circle4.setText("" + sessHit.getSpin());
				txtView3Circle4.setText(getText(R.string.str_rpm));
				break;
				
			// launch angle
			case Util.I_LAUNCH_ANGLE:
				txtView1Circle4.setText(getText(R.string.str_launch));
				txtView2Circle4.setText(""+sessHit.getLaunchAngle());
				txtView3Circle4.setText(getText(R.string.str_angle));
				break;
				
			// distance
			case Util.I_DISTANCE:
				txtView1Circle4.setText(getText(R.string.str_distance));
				float carryDistance;
				if(Util.getDistanceTypeToPreferences(getApplicationContext()).equals("Carry")) {
					carryDistance = sessHit.getCarryDistance();
				}else {
					carryDistance = sessHit.getTotalDistance();
				}
				if(sessHit.getClub_id() == 1) {
					carryDistance = sessHit.getTotalDistance();
				}
				
				if(!Util.getDistanceUnitToPreferences(getApplicationContext()).equals("Yards")) {
					carryDistance = Util.yardToMeter(carryDistance);
				}
					
				txtView2Circle4.setText("" + (int)carryDistance);
				txtView3Circle4.setText(Util.getDistanceUnitToPreferences(getApplicationContext()));
				break;
			}
		}
		
		/**
		 * Rendered by tag like the other circles; circle 5 swaps with the big circle on click.
		 */
		private void updateCircle5Views(SessionHits sessHit) {
			
			Button btnCircle5 = (Button) findViewById(R.id.btnCircle5);
			TextView txtView1Circle5 = (TextView) findViewById(R.id.txtView1Circle5);
			TextView txtView2Circle5 = (TextView) findViewById(R.id.txtView2Circle5);
			TextView txtView3Circle5 = (TextView) findViewById(R.id.txtView3Circle5);
			
			String strBtnTag = (String)btnCircle5.getTag();
			
			switch (Integer.parseInt(strBtnTag)) {
			
			// club
			case Util.I_CLUB:
				txtView1Circle5.setText("");
				txtView2Circle5.setText(Club.fetchClubById(sessHit.getClub_id()).getName());
				txtView3Circle5.setText("");
				break;
				
			// club speed
			case Util.I_CLUB_SPEED:
				float clubSpeed = sessHit.getClubSpeed();
				String clubSpeedUnit = "mph";
				txtView1Circle5.setText(getText(R.string.str_club));
				txtView2Circle5.setText(Html.fromHtml((int)clubSpeed + " <small>"+clubSpeedUnit+"</small>"));
				txtView3Circle5.setText(getText(R.string.str_speed));
				break;
				
			// ball speed
			case Util.I_BALL_SPEED:
				float ballSpeed = sessHit.getBallSpeed();
				String ballSpeedUnit = "mph";
				txtView1Circle5.setText(getText(R.string.str_ball));
				txtView2Circle5.setText(Html.fromHtml((int)ballSpeed + " <small>"+ballSpeedUnit+"</small>"));
				txtView3Circle5.setText(getText(R.string.str_speed));
				break;
				
			// direction
			case Util.I_DIRECTION:
				txtView1Circle5.setText("");
				txtView2Circle5.setText(sessHit.getDirection());
				txtView3Circle5.setText(getText(R.string.str_direction));
				break;
				
			// smash factor
			case Util.I_SMASH_FACTOR:
				txtView1Circle5.setText(getText(R.string.str_smash));
				txtView2Circle5.setText("" + sessHit.getSmashFactor());
				txtView3Circle5.setText(getText(R.string.str_factor));
				break;
				
			// spin
			case Util.I_SPIN:
				txtView1Circle5.setText(getText(R.string.str_spin));
				txtView2Circle5.setText("" + sessHit.getSpin());
				txtView3Circle5.setText(getText(R.string.str_rpm));
				break;
				
			// launch angle
			case Util.I_LAUNCH_ANGLE:
				txtView1Circle5.setText(getText(R.string.str_launch));
				txtView2Circle5.setText(""+sessHit.getLaunchAngle());
				txtView3Circle5.setText(getText(R.string.str_angle));
				break;
				
			// distance
			case Util.I_DISTANCE:
				txtView1Circle5.setText(getText(R.string.str_distance));
				float carryDistance;
				if(Util.getDistanceTypeToPreferences(getApplicationContext()).equals("Carry")) {
					carryDistance = sessHit.getCarryDistance();
				}else {
					carryDistance = sessHit.getTotalDistance();
				}
				if(sessHit.getClub_id() == 1) {
					carryDistance = sessHit.getTotalDistance();
				}
				
				if(!Util.getDistanceUnitToPreferences(getApplicationContext()).equals("Yards")) {
					carryDistance = Util.yardToMeter(carryDistance);
				}
					
				txtView2Circle5.setText("" + (int)carryDistance);
				txtView3Circle5.setText(Util.getDistanceUnitToPreferences(getApplicationContext()));
				break;
			}
		}
		
		/**
		 * Rendered by tag like the other circles; circle 6 swaps with the big circle on click.
		 */
		private void updateCircle6Views(SessionHits sessHit) {
			
			Button btnCircle6 = (Button) findViewById(R.id.btnCircle6);
			TextView txtView1Circle6 = (TextView) findViewById(R.id.txtView1Circle6);
			TextView txtView2Circle6 = (TextView) findViewById(R.id.txtView2Circle6);
			TextView txtView3Circle6 = (TextView) findViewById(R.id.txtView3Circle6);
			
			String strBtnTag = (String)btnCircle6.getTag();
			
			switch (Integer.parseInt(strBtnTag)) {
			
			// club
			case Util.I_CLUB:
				txtView1Circle6.setText("");
				txtView2Circle6.setText(Club.fetchClubById(sessHit.getClub_id()).getName());
				txtView3Circle6.setText("");
				break;
				
			// club speed
			case Util.I_CLUB_SPEED:
				float clubSpeed = sessHit.getClubSpeed();
				String clubSpeedUnit = "mph";
				txtView1Circle6.setText(getText(R.string.str_club));
				txtView2Circle6.setText(Html.fromHtml((int)clubSpeed + " <small>"+clubSpeedUnit+"</small>"));
				txtView3Circle6.setText(getText(R.string.str_speed));
				break;
				
			// ball speed
			case Util.I_BALL_SPEED:
				float ballSpeed = sessHit.getBallSpeed();
				String ballSpeedUnit = "mph";
				txtView1Circle6.setText(getText(R.string.str_ball));
				txtView2Circle6.setText(Html.fromHtml((int)ballSpeed + " <small>"+ballSpeedUnit+"</small>"));
				txtView3Circle6.setText(getText(R.string.str_speed));
				break;
				
			// direction
			case Util.I_DIRECTION:
				txtView1Circle6.setText("");
				txtView2Circle6.setText(sessHit.getDirection());
				txtView3Circle6.setText(getText(R.string.str_direction));
				break;
				
			// smash factor
			case Util.I_SMASH_FACTOR:
				txtView1Circle6.setText(getText(R.string.str_smash));
				txtView2Circle6.setText("" + sessHit.getSmashFactor());
				txtView3Circle6.setText(getText(R.string.str_factor));
				break;
				
			// spin
			case Util.I_SPIN:
				txtView1Circle6.setText(getText(R.string.str_spin));
				txtView2Circle6.setText("" + sessHit.getSpin());
				txtView3Circle6.setText(getText(R.string.str_rpm));
				break;
				
			// launch angle
			case Util.I_LAUNCH_ANGLE:
				txtView1Circle6.setText(getText(R.string.str_launch));
				txtView2Circle6.setText(""+sessHit.getLaunchAngle());
				txtView3Circle6.setText(getText(R.string.str_angle));
				break;
				
			// distance
			case Util.I_DISTANCE:
				txtView1Circle6.setText(getText(R.string.str_distance));
				float carryDistance;
				if(Util.getDistanceTypeToPreferences(getApplicationContext()).equals("Carry")) {
					carryDistance = sessHit.getCarryDistance();
				}else {
					carryDistance = sessHit.getTotalDistance();
				}
				if(sessHit.getClub_id() == 1) {
					carryDistance = sessHit.getTotalDistance();
				}
				
				if(!Util.getDistanceUnitToPreferences(getApplicationContext()).equals("Yards")) {
					carryDistance = Util.yardToMeter(carryDistance);
				}
					
				txtView2Circle6.setText("" + (int)carryDistance);
				txtView3Circle6.setText(Util.getDistanceUnitToPreferences(getApplicationContext()));
				break;
			}
		}
		
		
		/**
		 * Rendered by tag like the other circles. Circle 7 is not among the circles wired to swap
		 * in onCreate, so its metric stays the one set in the layout.
		 */
		private void updateCircle7Views(SessionHits sessHit) {
			
			Button btnCircle7 = (Button) findViewById(R.id.btnCircle7);
			TextView txtView1Circle7 = (TextView) findViewById(R.id.txtView1Circle7);
			TextView txtView2Circle7 = (TextView) findViewById(R.id.txtView2Circle7);
			TextView txtView3Circle7 = (TextView) findViewById(R.id.txtView3Circle7);
			
			String strBtnTag = (String)btnCircle7.getTag();
			
			switch (Integer.parseInt(strBtnTag)) {
			
			// club
			case Util.I_CLUB:
				txtView1Circle7.setText("");
				txtView2Circle7.setText(Club.fetchClubById(sessHit.getClub_id()).getName());
				txtView3Circle7.setText("");
				break;
				
			// club speed
			case Util.I_CLUB_SPEED:
				float clubSpeed = sessHit.getClubSpeed();
				String clubSpeedUnit = "mph";
				txtView1Circle7.setText(getText(R.string.str_club));
				txtView2Circle7.setText(Html.fromHtml((int)clubSpeed + " <small>"+clubSpeedUnit+"</small>"));
				txtView3Circle7.setText(getText(R.string.str_speed));
				break;
				
			// ball speed
			case Util.I_BALL_SPEED:
				float ballSpeed = sessHit.getBallSpeed();
				String ballSpeedUnit = "mph";
				txtView1Circle7.setText(getText(R.string.str_ball));
				txtView2Circle7.setText(Html.fromHtml((int)ballSpeed + " <small>"+ballSpeedUnit+"</small>"));
				txtView3Circle7.setText(getText(R.string.str_speed));
				break;
				
			// direction
			case Util.I_DIRECTION:
				txtView1Circle7.setText("");
				txtView2Circle7.setText(sessHit.getDirection());
				txtView3Circle7.setText(getText(R.string.str_direction));
				break;
				
			// smash factor
			case Util.I_SMASH_FACTOR:
				txtView1Circle7.setText(getText(R.string.str_smash));
				txtView2Circle7.setText("" + sessHit.getSmashFactor());
				txtView3Circle7.setText(getText(R.string.str_factor));
				break;
				
			// spin
			case Util.I_SPIN:
				txtView1Circle7.setText(getText(R.string.str_spin));
				txtView2Circle7.setText("" + sessHit.getSpin());
				txtView3Circle7.setText(getText(R.string.str_rpm));
				break;
				
			// launch angle
			case Util.I_LAUNCH_ANGLE:
				txtView1Circle7.setText(getText(R.string.str_launch));
				txtView2Circle7.setText(""+sessHit.getLaunchAngle());
				txtView3Circle7.setText(getText(R.string.str_angle));
				break;
				
			// distance
			case Util.I_DISTANCE:
				txtView1Circle7.setText(getText(R.string.str_distance));
				float carryDistance;
				if(Util.getDistanceTypeToPreferences(getApplicationContext()).equals("Carry")) {
					carryDistance = sessHit.getCarryDistance();
				}else {
					carryDistance = sessHit.getTotalDistance();
				}
				if(sessHit.getClub_id() == 1) {
					carryDistance = sessHit.getTotalDistance();
				}
				
				if(!Util.getDistanceUnitToPreferences(getApplicationContext()).equals("Yards")) {
					carryDistance = Util.yardToMeter(carryDistance);
				}
					
				txtView2Circle7.setText("" + (int)carryDistance);
				txtView3Circle7.setText(Util.getDistanceUnitToPreferences(getApplicationContext()));
				break;
			}
		}
		/**
		 * Big-circle rendering driven by btnBigCircle's tag. The club case shows the full name,
		 * and the speed cases use a span rather than HTML, so the unit can be shrunk to 40%.
		 */
		private void updateBigCircleViews(SessionHits sessHit) {
			
			Button btnBigCircle = (Button) findViewById(R.id.btnBigCircle);
			TextView txtView1BigCircle = (TextView) findViewById(R.id.txtView1BigCircle);
			TextView txtView2BigCircle = (TextView) findViewById(R.id.txtView2BigCircle);
			TextView txtView3BigCircle = (TextView) findViewById(R.id.txtView3BigCircle);
			
			String strBtnTag = (String)btnBigCircle.getTag();
			
			switch (Integer.parseInt(strBtnTag)) {
			
			// club
			case Util.I_CLUB:
				
				Club c = Club.fetchClubById(sessHit.getClub_id());
				txtView1BigCircle.setText("");
				txtView2BigCircle.setText(c.getName());
				txtView3BigCircle.setText("");
				break;
				
			// club speed
			case Util.I_CLUB_SPEED:
				float clubSpeed = sessHit.getClubSpeed();
				String clubSpeedUnit = "mph";
				txtView1BigCircle.setText(getText(R.string.str_club));
				
				// Changing the font size of the Unit Text for Club Speed
				String clubStr = String.format("%d %s", (int)clubSpeed, clubSpeedUnit);
				Spannable clubSpan = new SpannableString(clubStr);
				
				int start = clubStr.indexOf(clubSpeedUnit);
				
				clubSpan.setSpan(new RelativeSizeSpan(0.4f), start, start + 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				// Setting the Spannable keeps the reduced unit size in the big circle.
				txtView2BigCircle.setText(clubSpan);
				txtView3BigCircle.setText(getText(R.string.str_speed));
				break;
				
			// ball speed
			case Util.I_BALL_SPEED:
				float ballSpeed = sessHit.getBallSpeed();
				String ballSpeedUnit = "mph";
				txtView1BigCircle.setText(getText(R.string.str_ball));
				
				// Changing the font size of the Unit Text for Ball Speed
				String tempStr = String.format("%d %s", (int)ballSpeed , ballSpeedUnit );
				Spannable span = new SpannableString(tempStr);
				
				int spanStart = tempStr.indexOf(ballSpeedUnit);
				
				span.setSpan(new RelativeSizeSpan(0.4f), spanStart, spanStart + 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				txtView2BigCircle.setText(span);
				
				txtView3BigCircle.setText(getText(R.string.str_speed));
				break;
				
			// direction
			case Util.I_DIRECTION:
				txtView1BigCircle.setText("");
				txtView2BigCircle.setText(sessHit.getDirection());
				txtView3BigCircle.setText(getText(R.string.str_direction));
				break;
				
			// smash factor
			case Util.I_SMASH_FACTOR:
				txtView1BigCircle.setText(getText(R.string.str_smash));
				txtView2BigCircle.setText("" + sessHit.getSmashFactor());
				txtView3BigCircle.setText(getText(R.string.str_factor));
				break;
				
			// spin
			case Util.I_SPIN:
				txtView1BigCircle.setText(getText(R.string.str_spin));
				txtView2BigCircle.setText("" + sessHit.getSpin());
				txtView3BigCircle.setText(getText(R.string.str_rpm));
				break;
				
			// launch angle
			case Util.I_LAUNCH_ANGLE:
				txtView1BigCircle.setText(getText(R.string.str_launch));
				txtView2BigCircle.setText(""+sessHit.getLaunchAngle());
				txtView3BigCircle.setText(getText(R.string.str_angle));
				break;
			
			// distance
			case Util.I_DISTANCE:
				// Distance follows the same rule as the small circles and is truncated to an int.
				txtView1BigCircle.setText(getText(R.string.str_distance));
				float carryDistance;
				
				String strDistType = Util.getDistanceTypeToPreferences(getApplicationContext());
				
				if(strDistType.equals("Carry")) {
					carryDistance = sessHit.getCarryDistance();
				}else {
					carryDistance = sessHit.getTotalDistance();
				}
				
				if(sessHit.getClub_id() == 1) {
					carryDistance = sessHit.getTotalDistance();
				}
				
				if(!Util.getDistanceUnitToPreferences(getApplicationContext()).equals("Yards")) {
					carryDistance = Util.yardToMeter(carryDistance);
				}
				
				txtView2BigCircle.setText(""+(int)carryDistance);
				txtView3BigCircle.setText(Util.getDistanceUnitToPreferences(getApplicationContext()));
				break;
			}
		}
		
		/**
		 * Exchanges the three texts and the tag between the clicked small circle and the big
		 * circle. Example: with the big circle on distance and circle 2 on spin, clicking circle 2
		 * puts spin in the big circle and distance in circle 2, and later hits follow the swapped
		 * tags. Only circles 2, 3, 5 and 6 are handled; any other view leaves strBtnTag null, and
		 * the parseInt below would throw.
		 */
		private void swapDataBetweenCircles(View circleClicked) {
			
			TextView txtView1BigCircle = (TextView) findViewById(R.id.txtView1BigCircle);
			TextView txtView2BigCircle = (TextView) findViewById(R.id.txtView2BigCircle);
			TextView txtView3BigCircle = (TextView) findViewById(R.id.txtView3BigCircle);
			Button btnBigCircle = (Button) findViewById(R.id.btnBigCircle);
			
			int circleNumber = circleClicked.getId();
			
			String strTxt1Circle , strTxt2Circle, strTxt3Circle , strBtnTag = null;
			
			switch (circleNumber) {
			
			case R.id.btnCircle2:
				
				TextView txtView1Circle2 = (TextView) findViewById(R.id.txtView1Circle2);
				TextView txtView2Circle2 = (TextView) findViewById(R.id.txtView2Circle2);
				TextView txtView3Circle2 = (TextView) findViewById(R.id.txtView3Circle2);
				Button btnCircle2 = (Button) findViewById(R.id.btnCircle2);
				
				strTxt1Circle = txtView1Circle2.getText().toString();
				strTxt2Circle = txtView2Circle2.getText().toString();
				strTxt3Circle = txtView3Circle2.getText().toString();
				strBtnTag = (String)btnCircle2.getTag();
				
				// Texts are copied through toString, which drops styling spans, so a speed unit
				// moved into the big circle loses its reduced size until it is reapplied below.
				txtView1Circle2.setText(txtView1BigCircle.getText().toString());
				txtView2Circle2.setText(txtView2BigCircle.getText().toString());
				txtView3Circle2.setText(txtView3BigCircle.getText().toString());
				
				// The tag moves with the text, so the next hit renders each circle with the metric
				// now on it.
				btnCircle2.setTag(btnBigCircle.getTag());
				
				txtView1BigCircle.setText(strTxt1Circle);
				txtView2BigCircle.setText(strTxt2Circle);
				txtView3BigCircle.setText(strTxt3Circle);
				
				btnBigCircle.setTag(strBtnTag);
				break;
			case R.id.btnCircle3:
				
				TextView txtView1Circle3 = (TextView) findViewById(R.id.txtView1Circle3);
				TextView txtView2Circle3 = (TextView) findViewById(R.id.txtView2Circle3);
				TextView txtView3Circle3 = (TextView) findViewById(R.id.txtView3Circle3);
				Button btnCircle3 = (Button) findViewById(R.id.btnCircle3);
				
				strTxt1Circle = txtView1Circle3.getText().toString();
				strTxt2Circle = txtView2Circle3.getText().toString();
				strTxt3Circle = txtView3Circle3.getText().toString();
				strBtnTag = (String)btnCircle3.getTag();
				
				txtView1Circle3.setText(txtView1BigCircle.getText().toString());
				txtView2Circle3.setText(txtView2BigCircle.getText().toString());
				txtView3Circle3.setText(txtView3BigCircle.getText().toString());
				
				btnCircle3.setTag(btnBigCircle.getTag());
				
				txtView1BigCircle.setText(strTxt1Circle);
				txtView2BigCircle.setText(strTxt2Circle);
				txtView3BigCircle.setText(strTxt3Circle);
				
				btnBigCircle.setTag(strBtnTag);
				break;
			case R.id.btnCircle5:
				
				TextView txtView1Circle5 = (TextView) findViewById(R.id.txtView1Circle5);
				TextView txtView2Circle5 = (TextView) findViewById(R.id.txtView2Circle5);
				TextView txtView3Circle5 = (TextView) findViewById(R.id.txtView3Circle5);
				Button btnCircle5 = (Button) findViewById(R.id.btnCircle5);
				
				strTxt1Circle = txtView1Circle5.getText().toString();
				strTxt2Circle = txtView2Circle5.getText().toString();
				strTxt3Circle = txtView3Circle5.getText().toString();
				strBtnTag = (String)btnCircle5.getTag();
				
				txtView1Circle5.setText(txtView1BigCircle.getText().toString());
				txtView2Circle5.setText(txtView2BigCircle.getText().toString());
				txtView3Circle5.setText(txtView3BigCircle.getText().toString());
				
				btnCircle5.setTag(btnBigCircle.getTag());
				
				txtView1BigCircle.setText(strTxt1Circle);
				txtView2BigCircle.setText(strTxt2Circle);
				txtView3BigCircle.setText(strTxt3Circle);
				
				btnBigCircle.setTag(strBtnTag);
				break;
				
			case R.id.btnCircle6:

				TextView txtView1Circle6 = (TextView) findViewById(R.id.txtView1Circle6);
				TextView txtView2Circle6 = (TextView) findViewById(R.id.txtView2Circle6);
				TextView txtView3Circle6 = (TextView) findViewById(R.id.txtView3Circle6);
				Button btnCircle6 = (Button) findViewById(R.id.btnCircle6);
				
				strTxt1Circle = txtView1Circle6.getText().toString();
				strTxt2Circle = txtView2Circle6.getText().toString();
				strTxt3Circle = txtView3Circle6.getText().toString();
				strBtnTag = (String)btnCircle6.getTag();
				
				txtView1Circle6.setText(txtView1BigCircle.getText().toString());
				txtView2Circle6.setText(txtView2BigCircle.getText().toString());
				txtView3Circle6.setText(txtView3BigCircle.getText().toString());
				
				btnCircle6.setTag(btnBigCircle.getTag());
				
				txtView1BigCircle.setText(strTxt1Circle);
				txtView2BigCircle.setText(strTxt2Circle);
				txtView3BigCircle.setText(strTxt3Circle);
				
				btnBigCircle.setTag(strBtnTag);
				break;

			}
			
			// Give the unit text of Ball Speed and Club Speed a relative size in the big circle
			if(Integer.parseInt(strBtnTag) == Util.I_BALL_SPEED || Integer.parseInt(strBtnTag) == Util.I_CLUB_SPEED)
			{
				// When the big circle now holds a speed, its unit is shrunk again. The unit's
				// position comes from the str_mph resource while the span length is fixed at 3, so
				// the text must contain that resource string and it must be three characters long.
				String tempStr = (String) txtView2BigCircle.getText();

				Spannable clubSpan = new SpannableString(tempStr);
				
				int start = tempStr.indexOf(getString(R.string.str_mph));
				
				clubSpan.setSpan(new RelativeSizeSpan(0.4f), start, start + 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				txtView2BigCircle.setText(clubSpan);
				
			}
						
		}
		
	    /**
	     *  hideAndShowViewStub method
	     *  Inflates the ViewStubs and shows only the layout matching the viewNumber int 
	     *  @param viewNumber Takes the viewNumber integer value and depending on its value displays the View under ViewStub.
	     */
	    private void hideAndShowViewStub(int viewNumber)
	    {
	    	// findViewById finds a ViewStub only until it is inflated. setVisibility(VISIBLE)
	    	// inflates the stub and takes it out of the hierarchy, so the first call inflates each
	    	// stub and later calls find null and skip it.
	    	ViewStub viewStub1 = (ViewStub) findViewById(R.id.stub1);
	    	ViewStub viewStub2 = (ViewStub) findViewById(R.id.stub2);
	    	ViewStub viewStub3 = (ViewStub) findViewById(R.id.stub3);
	    	ViewStub stub = (ViewStub) findViewById(R.id.stub4);
	    	
	    	if(viewStub1 != null)
	    	{
	    		viewStub1.setVisibility(View.VISIBLE);
	    	}
	    	
	    	if(viewStub2 != null)
	    	{
	    		viewStub2.setVisibility(View.VISIBLE);
	    	}
	    	if(viewStub3 != null)
	    	{
	    		viewStub3.setVisibility(View.VISIBLE);
	    	}
	    	
	    	RelativeLayout rLayoutCircle = (RelativeLayout) findViewById(R.id.circleLayout);
	    	View rLayoutGrid = findViewById(R.id.gridLayout);
	    	RelativeLayout rLayoutList = (RelativeLayout) findViewById(R.id.listLayout);
	    	
	    	// The three inflated layouts are toggled so that exactly one is visible; a viewNumber
	    	// outside 1 to 3 changes nothing.
	    	if(viewNumber == 1)
	    	{
	    		rLayoutCircle.setVisibility(View.VISIBLE);
	    		rLayoutGrid.setVisibility(View.GONE);
	    		rLayoutList.setVisibility(View.GONE);
	    	}
	    	else if(viewNumber == 2)
	    	{
	    		rLayoutCircle.setVisibility(View.GONE);
	    		rLayoutGrid.setVisibility(View.VISIBLE);
	    		rLayoutList.setVisibility(View.GONE);
	    	}
	    	
	    	else if(viewNumber == 3)
	    	{
	    		rLayoutCircle.setVisibility(View.GONE);
	    		rLayoutGrid.setVisibility(View.GONE);
	    		rLayoutList.setVisibility(View.VISIBLE);
	    	}
	    	
	    }
		
	@Override
	public void onClick(View v) {
		
		// Only circles 2, 3, 5 and 6 register this activity as their listener.
		swapDataBetweenCircles(v);
	}
		
	// Updating UI 
	@Override
	public void shotReceived(final SessionHits sessHit) {
		
		// All work is posted with runOnUiThread, because it touches views and sessionHits, which
		// the click handlers also use. Speech comes first; then the hit is added and drawn. The
		// spoken text joins the distance label, the truncated distance and the unit name, and the
		// metre conversion here affects only the spoken value.
		runOnUiThread(new Runnable() {
			public void run() {
				
				if(isLanguageAvailable) {
					
					float distance;
					if(Util.getDistanceTypeToPreferences(getApplicationContext()).equals("Carry")) {
						distance = sessHit.getCarryDistance();
					}else {
						distance = sessHit.getTotalDistance();
					}
					if(sessHit.getClub_id() == 1) {
						distance = sessHit.getTotalDistance();
					}
					
					String unit = Util.getDistanceUnitToPreferences(getApplicationContext());
					
					// The unit preference's own text is spoken after the number, as the label
					// followed by "152" and then "Yards".
					if(unit.equals("Yards")) {
						speak(getString(R.string.str_distance) + (int)distance + unit);
					}else {
						speak(getString(R.string.str_distance) + (int)Util.yardToMeter(distance) + unit);
					}
				}
				
				// Adding before drawing keeps the shot label, which reads sessionHits.size(), in
				// step with the new hit.
				sessionHits.add(sessHit);
				updateViewsWithSessionHit(sessHit);
			}
		});
	}

	@Override
	public void error(int errorType) {
		
		// Only CONNECTION_ERROR shows the device-error dialog, on the UI thread; closing that
		// dialog ends the activity.
		switch (errorType) {
		// Only CONNECTION_ERROR is handled; other types are ignored.
		case RangeSessionController.CONNECTION_ERROR:
			runOnUiThread(new Runnable() {
				public void run() {
					if(!errorDeviceDialogShowed){
						showDeviceErrorAlertDialog();
					}
				}
			});
			
			break;
		}
	}

	/**
	 * The controller's end-of-session callback triggers no action here.
	 */
	@Override
	public void sessionEnded() {
		
	}

	@Override
	public void connectionState(int mState) {
		
		// onStart reads this value. Only STATE_NONE lets discovery restart.
		bluetoothConnectionState = mState;
	}
	
	/**
	 * BroadcastReceiver for discovering ES14 Device
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		// Runs for both registered actions. A found device is checked only when it is unbonded,
		// since bonded devices were checked in startDiscoveryForES14Device. A match stops
		// discovery and hands the device to the controller.
		@Override
	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	        // When discovery finds a device
	        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
	            // Get the BluetoothDevice object from the Intent
	            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
	            if(device.getBondState() == BluetoothDevice.BOND_NONE) {
	            	if(checkDeviceIdentity(device)) {
	            		blueAdapter.cancelDiscovery();
	                    rangeSession.setupConnectionBtwDevice(blueToDevice);
	            	}
	            }
	        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
	        	// blueToDevice is set by any earlier match, bonded or found, so a search that
	        	// succeeded ends without the dialog. A search with no match shows it, unless it
	        	// has already been closed once.
	        	if(blueToDevice == null) {
	        		if(!errorDeviceDialogShowed){
	        			showDeviceErrorAlertDialog();
					}
	        	}
	        }
	    }
	};
	
	/**
	 * Row adapter for the list layout over the shared sessionHits list; each row shows one hit
	 * using the same distance rule as the other views.
	 */
	private class ShotsAdapter extends ArrayAdapter<SessionHits>{
		
		/*
		 * constructor sets the ArrayAdapter super class
		 */
		public ShotsAdapter(Context context, int resource, List<SessionHits> objects) {
			super(context, resource, objects);
		}
		
		/*
		 * This method sets the views of each row and populates with required data
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Rows are recycled: a new row is inflated and given a ViewHolder tag only when
			// convertView is null, and a reused row keeps its holder, so the findViewById lookups
			// run once per row view.
			View v = convertView;
			
			if(v == null) {
				
				ViewHolder holder = new ViewHolder();
				// attachToRoot is false because the ListView adds the row itself; the parent is
				// passed so the row's layout parameters are resolved.
				v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.session_log_listview_row, parent, false);
				
				holder.txtViewShotNumber = (TextView) v.findViewById(R.id.txtViewShotNumber);
				holder.txtViewClubName = (TextView) v.findViewById(R.id.txtViewStrClubName);
				holder.txtViewClubNumber = (TextView) v.findViewById(R.id.txtViewClubNumber);
				holder.txtViewClubSpeed = (TextView) v.findViewById(R.id.txtViewClubSpeed);
				holder.txtViewBallSpeed = (TextView) v.findViewById(R.id.txtViewBallSpeed);
				holder.txtViewSmashFactor = (TextView) v.findViewById(R.id.txtViewSmashFactor);
				holder.txtViewSpin = (TextView) v.findViewById(R.id.txtViewSpin);
				holder.txtViewDirection = (TextView) v.findViewById(R.id.txtViewDirection);
				holder.txtViewDistance = (TextView) v.findViewById(R.id.txtViewDistance);
				holder.txtViewLaunchAngle = (TextView) v.findViewById(R.id.txtViewLaunchAngle);
				v.setTag(holder);
			}
			
			ViewHolder holder = (ViewHolder)v.getTag();
			SessionHits sessHit = getItem(position);
			
			// setting the club name
			holder.txtViewClubName.setText(Club.fetchClubById(sessHit.getClub_id()).getName());
			
			holder.txtViewDirection.setText("" + sessHit.getDirection());
			
			String strDistType = Util.getDistanceTypeToPreferences(getApplicationContext());
			
			float ballSpeed = sessHit.getBallSpeed();
			float clubSpeed = sessHit.getClubSpeed();
			
			float carryDistance;
			
			if(strDistType.equals("Carry")) {
				carryDistance = sessHit.getCarryDistance();
			}else {
				carryDistance = sessHit.getTotalDistance();
			}

			if(sessHit.getClub_id() == 1) {
				carryDistance = sessHit.getTotalDistance();
			}
			
			if(!Util.getDistanceUnitToPreferences(getApplicationContext()).equals("Yards")) {
				carryDistance = Util.yardToMeter(carryDistance);
			}
			
	
			holder.txtViewBallSpeed.setText("" + ballSpeed);
			holder.txtViewClubSpeed.setText("" + clubSpeed);
			// Distance is truncated to an int, while the speeds above are printed as raw floats.
			// The shot number below uses position + 1, so the first row reads 1.
			holder.txtViewDistance.setText("" + (int)carryDistance);
			
			// setting the launch angle of this hit
			holder.txtViewLaunchAngle.setText("" + sessHit.getLaunchAngle());
			
			// setting the shot number
			holder.txtViewShotNumber.setText(getString(R.string.str_shot_num) + (position + 1));
			
			// setting the smash factor a the position
			holder.txtViewSmashFactor.setText("" + sessHit.getSmashFactor());
			
			// setting the spin value
			holder.txtViewSpin.setText("" + sessHit.getSpin());
			
			
		
			// The code of the hit's club is turned into display text by Club.getClubCode.
			holder.txtViewClubNumber.setText(Club.getClubCode(Club.fetchClubById(sessHit.getClub_id()).getCode(), RangeSessionActivity.this.getApplicationContext()));
			return v;
		}
		
		/**
		 * This class holds reference to different views in a row
		 */
		class ViewHolder {
			TextView txtViewShotNumber;
			TextView txtViewSmashFactor;
			TextView txtViewLaunchAngle;
			TextView txtViewClubName;
			TextView txtViewClubSpeed;
			TextView txtViewClubNumber;
			TextView txtViewBallSpeed;
			TextView txtViewDistance;
			TextView txtViewSpin;
			TextView txtViewDirection;
		}
	}
	
	
	/**
	 * Shows a dialog box to indicate errors; closing it finishes the activity
	 */
	private void showAlertDialog(String title, String message) {
		
		//Checks whether the activity is still running
		if(!isFinishing()){
			
			//Creating the object for AlertDialog.Builder so that we can use it to perform functions on the AlertDialog
			AlertDialog.Builder alertBuild = new AlertDialog.Builder(this);
			//Setting the Alert Dialog Title
			alertBuild.setTitle(title);
			//Setting the Alert Dialog Message
			alertBuild.setMessage(message);
			//Setting text and onClickListener for the OK button of the AlertDialog
			alertBuild.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
				
				// Pressing OK finishes the activity.
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			
			// Checked again right before show, so no dialog is attached to an activity that is
			// already finishing.
			if(!isFinishing()){
				alertBuild.show();
			}
		}
	}
	
	/**
	 * Shows a dialog box to indicate an error while connecting to the device
	 */
	private void showDeviceErrorAlertDialog() {
		
		// Shown for connection errors and for a discovery that ended without a match. The dialog
		// has no title and ignores outside touches, and both the close button and a cancel by Back
		// set errorDeviceDialogShowed and finish the activity.
		if(!isFinishing()){
			
			//Creating the dialog box for giving error
			final Dialog alertDialog = new Dialog(this);
			alertDialog.requestWindowFeature((int) Window.FEATURE_NO_TITLE);
			alertDialog.setContentView(R.layout.dialog_device_error);
			alertDialog.setCanceledOnTouchOutside(false);
			
			alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					
					errorDeviceDialogShowed = true;
					finish();
				}
			});
			
			Button btnCloseDialog = (Button) alertDialog.findViewById(R.id.btnCloseDeviceErrorDialog);
			btnCloseDialog.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
					errorDeviceDialogShowed = true;
					finish();
				}
			});
			
			if(!isFinishing()){
				alertDialog.show();
			}
		}
		
	
	} 
	
	/**
	 * Asks for confirmation before deleting the last shot
	 */
	private void showDeleteAlertDialog(final SessionHits sessHit) {
		
		//Getting the id of the sessionHit so that it can be deleted from the database
		final int sessHitId = sessHit.getId();
		
		//Creating the object for AlertDialog.Builder to show an AlertDialog
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		//This positiveButton is called when the user clicks the positive "YES" button on the AlertDialog Box
		dialog.setPositiveButton(getString(R.string.str_yes), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//Reduces the sessionHits arraylist size by 1
				sessionHits.remove(sessionHits.size() - 1);
				
				//If the SessionHits arraylist size is less than the previousSessionHitCount it deletes the last shot
				// from the database and sets previousSessionHitCount to the new size
				if(sessionHits.size() < previousSessionHitCount) {
					// Example: with 5 stored hits and 7 in the list, deleting leaves 6, which is
					// not below 5, so only memory changes. With 5 in the list, deleting leaves 4,
					// which is below 5, so the removed stored hit is deleted by id and the count
					// becomes 4. Keeping the count equal to the number of stored hits means later
					// saves neither skip nor repeat a hit.
					SessionHits.deleteSessionHit(getApplicationContext(), sessHitId);
					previousSessionHitCount = sessionHits.size();
				}
				
				// If any Shots is left in the sessionHits arraylist then 'updateViewsWithSessionHit' is called to update the views
				if(sessionHits.size() > 0) {
					updateViewsWithSessionHit(sessionHits.get(sessionHits.size() - 1));
				}
			}
		});
		
		// If no is selected then nothing will happen 
		dialog.setNegativeButton(getString(R.string.str_no), null);
		dialog.setMessage(getString(R.string.str_delete_alert_dialog_message));
		dialog.setTitle(getString(R.string.str_delete_alert_dialog_title));
		dialog.create().show();
	}
	
	//If Home button is clicked user is asked whether to save the session or not
	
	public void showSaveSessionAlertDialog() {
    	// The dialog is not cancelable, so Back cannot dismiss it and one of the two buttons must
    	// be chosen. Yes writes the new hits just as the save button does; then both buttons
    	// release TTS and the controller, finish, and go home with FLAG_ACTIVITY_CLEAR_TOP. No
    	// discards the hits that have not been saved.
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
      	builder.setMessage(" Do you want to save this session? ");
      	builder.setCancelable(false);
      	
      	//The positive button saves the session on click
      	builder.setPositiveButton("Yes",
              new DialogInterface.OnClickListener() {
        	  @Override
        	  public void onClick(DialogInterface dialog,
        			  int which) {
        		  
        		  SessionHits.openDB(getApplicationContext());
        		  
        		  // Only hits added after loading are written, since the stored ones already exist
        		  // in the database.
        		  for (int i = previousSessionHitCount; i < sessionHits.size(); i++) {
        			  System.out.println("adding session hits");
        			  SessionHits.addSessionHit(getApplicationContext(), sessionHits.get(i));
        		  }
        		  
        		  SessionHits.closeDB();
        		  
        		  releaseTTSEngine();
        		  finishSession();
        		  finish();
      			  Intent intent = new Intent(getApplicationContext(), ES14HomeActivity.class);
      			  intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      			  startActivity(intent);
      		  }
        });
      	
      	//The negative button is for not saving the session 
      	builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
      		public void onClick(DialogInterface dialog, int id) {
      			dialog.cancel();
      			releaseTTSEngine();
      			finishSession();
      			finish();
    			Intent intent = new Intent(getApplicationContext(), ES14HomeActivity.class);
    			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			startActivity(intent);
      		}
      	});
      	
      	//This is an Alert dialog with Yes and No as buttons
        AlertDialog alert = builder.create();
        alert.show();
	}
	
	/**
	 * Club code last chosen in the dialog; a single space means no club. It is reset each time the
	 * dialog opens.
	 */
	String clubValue = " ";
	/**
	 * Loft label last chosen, with "°" and "-Std" removed. "No Change" is sent as 000.
	 */
	String loftValue = "No Change";
	
	/**
	 * showChangeClubDialog()
	 * method invokes the change club dialog
	 */
	void showChangeClubDialog()
	{
		// Builds the club dialog: a club picker, a loft picker filled for the chosen club, and a
		// Send button that stays disabled until a real club is picked. Send writes a text command
		// through the controller, so callers open the dialog only while rangeSession exists. The
		// listeners share their state through clubValue, loftValue and arrayString.
		final Dialog alertDialog = new Dialog(this);
		alertDialog.requestWindowFeature((int) Window.FEATURE_NO_TITLE);
		alertDialog.setContentView(R.layout.dialog_change_club);
		alertDialog.setCanceledOnTouchOutside(false);
		// Declaring the club and loft pickers
		final NumberPicker clubPicker = (NumberPicker) alertDialog.findViewById(R.id.npClub);
		final NumberPicker loftPicker = (NumberPicker) alertDialog.findViewById(R.id.npLoft);
		// Declaring the Send button.
		final Button sendClubDataBtn = (Button) alertDialog.findViewById(R.id.sendClubDataButton);
		
		// Send starts disabled, so every command sent carries a club code taken from the picker.
		sendClubDataBtn.setEnabled(false);
		// On Click of Send Button
		sendClubDataBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// dismiss the dialog
				alertDialog.dismiss();
				
				// Formatting the data to be sent
				Log.d("club n loft", String.valueOf(clubValue)+"_"+String.valueOf(loftValue));
				// loft is sent as three or four digits in tenths of a degree
				String loft = loftValue;
				
				// Loft labels arrive here already stripped of "°" and "-Std", and are turned into
				// three or four digits in tenths of a degree. "No Change" becomes "000", "8"
				// becomes "080", "10" becomes "100", "8.5" becomes "085" (8.5 × 10 = 85) and
				// "10.5" becomes "105". A label of any other length is sent as it stands.
				if(loftValue.equals("No Change"))
				{
					loft = "000";
				}else if(loftValue.length()==1)
				{
					loft = "0"+loftValue +"0";
				}else if(loftValue.length()==2){
					loft = loftValue+"0";
				}else if(loftValue.length()==3){
					loft = "0"+String.valueOf((int)(Double.parseDouble(loftValue)*10));
				}else if(loftValue.length()==4){
					loft = String.valueOf((int)(Double.parseDouble(loftValue)*10));
				}
				// Example: club "7Ir" with loft "31" gives "CLUB7IrLOFT310", and leaving the loft
				// at No Change gives "CLUB7IrLOFT000".
				String message = "CLUB" + clubValue + "LOFT" + loft;
				// Checking if the data is correctly formatted.
				Log.d("sending data", message);
				// getBytes uses the platform default charset. The club codes and stripped loft
				// labels used here are plain ASCII letters, digits and dots.
				byte [] send = message.getBytes();
				// Sending the string to the device.
				rangeSession.write(send);
				
			}
		});
		
		// On Click of Back button
		Button backButton= (Button) alertDialog.findViewById(R.id.backButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// dismiss the dialog
				alertDialog.dismiss();
				
			}
		});
	
	// Resets the shared dialog state on each opening, matching the blank first entry of the club
	// picker and the blank loft picker.
	clubValue = " ";
	loftValue = "No Change";
	
	// Declaring Club values
	final String[] displayedValues  = new String[]{" ", "Driver","3 Wood","5 Wood","7 Wood","2 Hybrid","3 Hybrid","4 Hybrid",
			"5 Hybrid", "2 Iron", "3 Iron", "4 Iron", "5 Iron", "6 Iron", 
			"7 Iron", "8 Iron", "9 Iron", "Pitching Wedge", "Gap Wedge",
			"Sand Wedge", "Lob Wedge"} ;

	// Declaring Club Loft values
		final String[] Drv_LoftValues = new String[]{"No Change","8°","8.5°","9°","9.5°","10°-Std","10.5°",
		"11°","11.5°","12°","12.5°"};
	
		// Loft tables, one per club family, are indexed by the loft picker's value. Index 0 of
		// each is "No Change", and "-Std" marks the standard loft; both "°" and "-Std" are removed
		// before sending. Hybrids and irons of the same number share a table.
		final String [] Wd3_LoftValues = new String[]{"No Change","10°","11°","12°","13°-Std","14°",
		"15°","16°","17°","18°"};
	
		final String [] Wd5_LoftValues = new String[]{"No Change","12°","13°","14°","15°","16°-Std",
		"17°","18°","19°","20°"};
	
		final String [] Wd7_LoftValues = new String[]{"No Change","15°","16°","17°","18°","19°-Std",
		"20°","21°","22°","23°","24°","25°"};
	
		final String [] Hy_Ir2_LoftValues = new String[]{"No Change","13°","14°","15°","16°","17°-Std",
		"18°","19°","20°","21°","22°","23°"};
	
		final String [] Hy_Ir3_LoftValues = new String[]{"No Change","16°","17°","18°","19°-Std","20°",
		"21°","22°","23°","24°","25°","26°"};
	
		final String [] Hy_Ir4_LoftValues = new String[]{"No Change","19°","20°","21°","22°-Std","23°",
		"24°","25°","26°","27°","28°","29°"};

		final String [] Hy_Ir5_LoftValues = new String[]{"No Change","22°","23°","24°","25°-Std","26°",
		"27°","28°","29°","30°","31°","32°"};

		final String [] Ir6_LoftValues = new String[]{"No Change","25°","26°","27°","28°-Std","29°",
		"30°","31°","32°","33°","34°","35°"};
	
		final String [] Ir7_LoftValues = new String[]{"No Change","29°","30°","31°-Std","32°","33°",
		"34°","35°","36°","37°","38°","39°"};
	
		final String [] Ir8_LoftValues = new String[]{"No Change","33°","34°","35°-Std","36°","37°",
		"38°","39°","40°","41°","42°","43°"};
	
		final String [] Ir9_LoftValues = new String[]{"No Change","37°","38°","39°-Std","40°","41°",
		"42°","43°","44°","45°","46°","47°"};
	
		final String [] PW_LoftValues = new String[]{"No Change","41°","42°","43°","44°-Std","45°",
		"46°","47°","48°","49°","50°","51°"};
	
		final String [] GpW_LoftValues = new String[]{"No Change","45°","46°","47°","48°","49°-Std",
		"50°","51°","52°","53°","54°","55°"};

		final String [] SdW_LoftValues = new String[]{"No Change","49","50","51","52°","53°","54°-Std",
		"55°","56°","57°","58°","59°"};
	
		final String [] LbW_LoftValues = new String[]{"No Change","55°","56°","57°","58°","59°-Std",
		"60°","61°","62°","63°","64°"};
		
		// Setting club picker
		clubPicker.setMinValue(0);
		// Club picker values run from 0 to 20, one per displayed name; value 0 is the blank entry.
		clubPicker.setMaxValue((displayedValues.length - 1));
		clubPicker.setDisplayedValues(displayedValues);
		// On each club change the Send button is enabled, the loft picker is reloaded with that
		// club's table, and the loft resets to index 0, "No Change". The blank entry disables Send
		// again and leaves a single blank loft.
		clubPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
		
		
		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			
			sendClubDataBtn.setEnabled(true);
			// Displayed values are cleared before the min and max change, so the picker never
			// pairs the old label array with a range that array does not cover.
			loftPicker.setDisplayedValues(null);
			
			switch (picker.getValue()) {
			
			case 1:
				// The string stored in clubValue is the club code sent after "CLUB".
				clubValue = "Drv";
				loftPicker.setMinValue(0);
				loftPicker.setMaxValue((Drv_LoftValues.length-1));
				loftPicker.setDisplayedValues(Drv_LoftValues);
				arrayString=Drv_LoftValues;
				break;
			case 2:							
				clubValue = "3Wd";
				loftPicker.setMinValue(0);
				loftPicker.setMaxValue((Wd3_LoftValues.length-1));
				loftPicker.setDisplayedValues(Wd3_LoftValues);
				arrayString = Drv_LoftValues;
				arrayString = Wd3_LoftValues;
				break;
			case 3:							
				clubValue = "5Wd";
				loftPicker.setMinValue(0);
				loftPicker.setMaxValue((Wd5_LoftValues.length-1));
				loftPicker.setDisplayedValues(Wd5_LoftValues);
				arrayString = Wd5_LoftValues;
				break;
			case 4:							
				clubValue = "7Wd";
				loftPicker.setMinValue(0);
				loftPicker.setMaxValue((Wd7_LoftValues.length-1));
				loftPicker.setDisplayedValues(Wd7_LoftValues);
				arrayString = Wd7_LoftValues;
				break;
			case 5:							
				clubValue = "2Hy";
				loftPicker.setMinValue(0);
				loftPicker.setMaxValue((Hy_Ir2_LoftValues.length-1));
				loftPicker.setDisplayedValues(Hy_Ir2_LoftValues);
				arrayString = Hy_Ir2_LoftValues;
				break;
			case 6:							
				clubValue = "3Hy";
				loftPicker.setMinValue(0);
				loftPicker.setMaxValue((Hy_Ir3_LoftValues.length-1));
				loftPicker.setDisplayedValues(Hy_Ir3_LoftValues);
				arrayString = Hy_Ir3_LoftValues;
				break;
			case 7:							
				clubValue = "4Hy";		
				loftPicker.setMinValue(0);
				loftPicker.setMaxValue((Hy_Ir4_LoftValues.length-1));
				loftPicker.setDisplayedValues(Hy_Ir4_LoftValues);
				arrayString = Hy_Ir4_LoftValues;
				break;
			case 8:							
				clubValue = "5Hy";						
				loftPicker.setMinValue(0);
				loftPicker.setMaxValue((Hy_Ir5_LoftValues.length-1));
				loftPicker.setDisplayedValues(Hy_Ir5_LoftValues);
				arrayString = Hy_Ir5_LoftValues;
				break;
			case 9:							
				// 2 Iron reuses the 2 Hybrid loft table but sends its own code; 3, 4 and 5 Iron do
				// the same with their hybrid tables.
				clubValue = "2Ir";
				loftPicker.setMinValue(0);
				loftPicker.setMaxValue((Hy_Ir2_LoftValues.length-1));
				loftPicker.setDisplayedValues(Hy_Ir2_LoftValues);
				arrayString = Hy_Ir2_LoftValues;
				break;
			case 10:							
				clubValue = "3Ir";
				loftPicker.setMinValue(0);
				loftPicker.setMaxValue((Hy_Ir3_LoftValues.length-1));
				loftPicker.setDisplayedValues(Hy_Ir3_LoftValues);
				arrayString = Hy_Ir3_LoftValues;
				break;
			case 11:							
				clubValue = "4Ir";
				loftPicker.setMinValue(0);
				loftPicker.setMaxValue((Hy_Ir4_LoftValues.length-1));
				loftPicker.setDisplayedValues(Hy_Ir4_LoftValues);
				arrayString = Hy_Ir4_LoftValues;
				break;
			case 12:							
				clubValue = "5Ir";	
				loftPicker.setMinValue(0);
				loftPicker.setMaxValue((Hy_Ir5_LoftValues.length-1));
				loftPicker.setDisplayedValues(Hy_Ir5_LoftValues);
				arrayString = Hy_Ir5_LoftValues;
				break;
			case 13:							
				clubValue = "6Ir";
				loftPicker.setMinValue(0);
				loftPicker.setMaxValue((Ir6_LoftValues.length-1));
				loftPicker.setDisplayedValues(Ir6_LoftValues);
				arrayString = Ir6_LoftValues;
				break;
			case 14:							
				clubValue = "7Ir";
				loftPicker.setMinValue(0);
				loftPicker.setMaxValue((Ir7_LoftValues.length-1));
				loftPicker.setDisplayedValues(Ir7_LoftValues);
				arrayString = Ir7_LoftValues;
				break;
			case 15:							
				clubValue = "8Ir";
				loftPicker.setMinValue(0);
				loftPicker.setMaxValue((Ir8_LoftValues.length-1));
				loftPicker.setDisplayedValues(Ir8_LoftValues);
				arrayString = Ir8_LoftValues;
				break;
			case 16:							
				clubValue = "9Ir";	
				loftPicker.setMinValue(0);
				loftPicker.setMaxValue((Ir9_LoftValues.length-1));
				loftPicker.setDisplayedValues(Ir9_LoftValues);
				arrayString = Ir9_LoftValues;
				break;
			case 17:							
				clubValue = "Ptw";
				loftPicker.setMinValue(0);
				loftPicker.setMaxValue((PW_LoftValues.length-1));
				loftPicker.setDisplayedValues(PW_LoftValues);
				arrayString = PW_LoftValues;
				break;
			case 18:							
				clubValue = "Gpw";	
				loftPicker.setMinValue(0);
				loftPicker.setMaxValue((GpW_LoftValues.length-1));
				loftPicker.setDisplayedValues(GpW_LoftValues);
				arrayString = GpW_LoftValues;
				break;
			case 19:							
				clubValue = "Sdw";	
				loftPicker.setMinValue(0);
				loftPicker.setMaxValue((SdW_LoftValues.length-1));
				loftPicker.setDisplayedValues(SdW_LoftValues);
				arrayString = SdW_LoftValues;
				break;
			case 20:							
				clubValue = "Lbw";	
				loftPicker.setMinValue(0);
				loftPicker.setMaxValue((LbW_LoftValues.length-1));
				loftPicker.setDisplayedValues(LbW_LoftValues);
				arrayString = LbW_LoftValues;
				break;
			// Value 0, the blank club: the loft picker gets one blank label and Send is disabled
			// again.
			default:
				clubValue = " ";
				loftPicker.setMinValue(0);
				loftPicker.setMaxValue(0);
				loftPicker.setDisplayedValues(new String[]{" "});
				sendClubDataBtn.setEnabled(false);
				arrayString = new String[]{" "};
				break;
			} 
			// The loft returns to index 0 on every club change, so loftValue becomes the first
			// label, "No Change", after stripping.
			loftPicker.setValue(loftPicker.getMinValue());
			if(arrayString!=null)
			{
				// Example: "10°-Std" becomes "10-Std" once the degree sign is removed and then
				// "10"; "8.5°" becomes "8.5".
				loftValue = (arrayString[loftPicker.getMinValue()]).replace("°","");
				if(loftValue.contains("-Std"))
					loftValue= loftValue.replace("-Std","");
			}
			
				Log.d("clubloftvalue", String.valueOf(clubValue)+" "+String.valueOf(loftValue )+"\nRange "+loftPicker.getMinValue()+"-"+loftPicker.getMaxValue());
			}	
			});
	
		// Setting Club Loft Picker
		loftPicker.setMinValue(0);
		// Before a club is picked, the loft picker holds one blank label and arrayString is null,
		// which the loft listener checks.
		loftPicker.setMaxValue(0);
		loftPicker.setDisplayedValues(new String[]{" "});
		
		loftPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				if(arrayString!=null)
				{
					// newVal indexes the current club's table, which matches the range the club
					// listener gave the picker.
					loftValue = arrayString[newVal].replace("°","");
					if(loftValue.contains("-Std"))
						loftValue= loftValue.replace("-Std","");
				}
				
				Log.d("clubloftvalue", "loft value="+String.valueOf(loftValue ));
			}
		});
		
		//Restricting the keyboard from opening on click of the picker.
		clubPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		loftPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		alertDialog.show();
	}


	/**
	 * Text from the controller is shown as a long toast on the UI thread.
	 */
	@Override
	public void dataReceived(String data) {
		
		this.stringReceived=data;
		
		//Update the UI here
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// The text is read when the Runnable runs, so a newer message that arrives first
				// is shown in its place.
				Toast.makeText(getApplicationContext(), stringReceived, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	
}
