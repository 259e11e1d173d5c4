/*
 * Runs a scoring game of ten target rows, each taking three shots that are scored for direction
 * and for closeness to the row's target distance. Shots arrive from a RangeSessionController
 * through shotReceived and are moved to the UI thread. Each one is shown in a confirmation dialog,
 * and on OK it is written into the row for the current shot count and scored into that row and the
 * session total. The rows are one ArrayList shared with the list adapter, so changes are made in
 * place and followed by notifyDataSetChanged. Sessions and their rows are stored through
 * SkillsChallengeModel before a new session starts, before stored sessions are listed, and in
 * onStop. Bluetooth discovery looks for the shot device by name and hands a match to the
 * controller; onStart builds the controller, speech engine and receivers, and onStop tears them
 * down.
 */
package com.belvifen.es14;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.belvifen.es14_2.R;
import com.belvifen.model.Club;
import com.belvifen.model.Session;
import com.belvifen.model.SessionHits;
import com.belvifen.model.SkillsChallengeModel;
import com.belvifen.utils.RangeSessionController;
import com.belvifen.utils.Util;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

/**
 * Acts as the controller's listener, so shotReceived, error, connectionState and dataReceived may
 * be called from outside the UI thread; the callbacks that touch views or dialogs post their work
 * with runOnUiThread.
 */
public class SkillsChallengeActivity extends ActionBarActivity implements
		RangeSessionController.RangeSessionInterface {

	/**
	 * Request code matched in onActivityResult. A passing voice-data result creates the speech
	 * engine; any other result opens the speech-data install screen.
	 */
	private static final int REQUEST_TTS_ENGINE = 1000;
	Button backButton, infoButton, startSessionButton, sessionButton,
			summaryButton;
	/**
	 * Held in a field so the Cancel listener, created before the dialog exists, can dismiss it.
	 */
	AlertDialog startSessionDialog1;
	private TextToSpeech ttsObject;
	/**
	 * Written only by the speech engine's onInit callback, which runs after the engine is created.
	 * Spoken distances are skipped while it is false.
	 */
	private boolean isLanguageAvailable;

	private Session session = null;
	private ArrayList<SessionHits> sessionHits = null;
	private int previousSessionHitCount = 0;
	/**
	 * Carried from shot to shot. It is written into a row's club column on that row's first shot,
	 * and the shot dialog reuses it for the row's second and third shots.
	 */
	private String clubName = "";

	/**
	 * Backs the adapter, so it is only cleared and refilled, never replaced, while the list shows
	 * it. During a session, shot count n (1 to 30) lands in row (n - 1) / 3.
	 */
	private ArrayList<SkillsChallengeModel> skills_challenge_list = null;

	/**
	 * Null until a session is created or loaded. isSessionStarted is set true only together with a
	 * non-null value here, which is what lets shotReceived dereference it.
	 */
	private SkillsChallengeModel currentSession = null;

	ListView shotsListView;
	private TextView skillsChallengeActivityHeading;

	private ShotsAdapter adapter = null;

	/**
	 * isSessionStarted gates incoming shots. isSessionSaved picks between updating stored rows and
	 * inserting new ones. isShotReceivedDialogShowing drops shots while a confirmation dialog is
	 * open.
	 */
	private boolean isSessionStarted = false, isSessionSaved = false,
			isShotReceivedDialogShowing = false;

	private Dialog shotReceivedDialog;
	/**
	 * Set when a stored session is picked, so that the next shot dialog takes its club name from
	 * the stored row instead of from the shot's club id. The dialog clears it again.
	 */
	private boolean isSavedSessionJustLoaded = false;

	/**
	 * Created in onStart when null and set to null in onStop by finishSession, so each start of
	 * the activity gets a fresh controller.
	 */
	private RangeSessionController rangeSession = null;

	// Bluetooth stuff
	private BluetoothAdapter blueAdapter = null;
	/**
	 * Set only inside checkDeviceIdentity when a name matches. When discovery finishes and it is
	 * still null, the device-error dialog opens.
	 */
	private BluetoothDevice blueToDevice = null;
	private static final int REQUEST_ENABLE_BT = 3;
	/**
	 * Mirrors the controller's last reported state. connecToBluetoothDevice starts discovery only
	 * while it equals STATE_NONE.
	 */
	private int bluetoothConnectionState = RangeSessionController.STATE_NONE;
	/**
	 * Becomes true once the error dialog is closed or cancelled. Both paths also finish the
	 * activity, and later discovery-finished or connection errors check it before showing the
	 * dialog again.
	 */
	private boolean errorDeviceDialogShowed = false;
	/**
	 * Last raw string passed to dataReceived; it is only stored.
	 */
	String stringReceived;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fixes the screen to landscape.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.activity_skills_challenge);

		skillsChallengeActivityHeading = (TextView) findViewById(R.id.skill_challenge_activity_heading);

		skills_challenge_list = new ArrayList<SkillsChallengeModel>();

		shotsListView = (ListView) findViewById(R.id.shots_listView);
		// Must run after the list and the ListView exist: with no adapter yet, it binds a new
		// ShotsAdapter to skills_challenge_list.
		updateListLayout();

		backButton = (Button) findViewById(R.id.backButton);
		infoButton = (Button) findViewById(R.id.infoButton);

		startSessionButton = (Button) findViewById(R.id.startButton);
		summaryButton = (Button) findViewById(R.id.summaryButton);
		sessionButton = (Button) findViewById(R.id.sessionButton);

		// Register callback for button clicks
		sessionButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showSessionsDialog();
			}
		});

		summaryButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showSummaryDialog();
			}
		});

		// Asks for confirmation first; New opens the distance chooser, which is what actually
		// starts a session.
		startSessionButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						SkillsChallengeActivity.this);
				alertDialogBuilder.setPositiveButton("New",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								showSelectDistanceTypeDialog();
							}

						});
				alertDialogBuilder.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								startSessionDialog1.dismiss();
							}

						});

				alertDialogBuilder
						.setMessage("Do you want to start the new session?");
				// Not cancelable, so only New or Cancel can close it.
				alertDialogBuilder.setCancelable(false);

				startSessionDialog1 = alertDialogBuilder.create();
				startSessionDialog1.show();
			}
		});

		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		infoButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showInfoDialoge();
			}
		});

		ActionBar actBar = getSupportActionBar();
		actBar.hide();
	}

	/**
	 * Does nothing while the engine is missing, either before onStart creates it or after onStop
	 * releases it.
	 */
	private void speak(String text) {
		if (ttsObject != null) {
			// QUEUE_ADD appends to speech in progress instead of cutting it off.
			ttsObject.speak(text, TextToSpeech.QUEUE_ADD, null);
		}
	}

	private void setupSession() {
		// The activity is passed both as context and as the RangeSessionInterface that receives
		// shots, errors and state changes.
		rangeSession = new RangeSessionController(SkillsChallengeActivity.this,
				this, 0);
	}

	/**
	 * Creates the engine only when none exists. Its onInit runs later, and only a SUCCESS status
	 * sets the default locale and updates isLanguageAvailable. The flag becomes true only when
	 * setLanguage returns neither LANG_MISSING_DATA nor LANG_NOT_SUPPORTED; any other status
	 * leaves the flag as it was.
	 */
	private void initiliazeTTSEngine() {

		if (ttsObject == null) {
			ttsObject = new TextToSpeech(this, new OnInitListener() {

				@Override
				public void onInit(int status) {

					if (status == TextToSpeech.SUCCESS) {

						int request = ttsObject.setLanguage(Locale
								.getDefault());
						String languageName = Locale.getDefault()
								.getDisplayLanguage();

						if (request == TextToSpeech.LANG_MISSING_DATA) {
							Toast.makeText(
									getApplicationContext(),
									languageName
											+ getString(R.string.toast_str_LanguageMissing),
									Toast.LENGTH_SHORT).show();
							isLanguageAvailable = false;
						} else if (request == TextToSpeech.LANG_NOT_SUPPORTED) {
							Toast.makeText(
									getApplicationContext(),
									languageName
											+ getString(R.string.toast_str_LanguageNotSupported),
									Toast.LENGTH_SHORT).show();
							isLanguageAvailable = false;
						} else
							isLanguageAvailable = true;
					}
				}
			});
		}
	}

	/**
	 * Order matters: the adapter is fetched before any connect path reads it, the controller is
	 * created before discovery can hand it a device, and the receiver is registered here because
	 * onStop unregisters it.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

		// Null when the device has no Bluetooth; connecToBluetoothDevice then shows an alert whose
		// OK finishes the activity.
		blueAdapter = BluetoothAdapter.getDefaultAdapter();

		if (rangeSession == null) {
			setupSession();
		}

		initiliazeTTSEngine();

		// Register the broadcast receiver for the ACTION_FOUND Intent.
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		registerReceiver(mReceiver, filter);

		// Register for broadcasts when discovery has finished
		filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		registerReceiver(mReceiver, filter);

	}

	/**
	 * Undoes onStart: discovery is cancelled if running, the receiver is unregistered, speech is
	 * shut down and the controller is ended.
	 */
	@Override
	protected void onStop() {
		FlurryAgent.onEndSession(this);

		if (blueAdapter != null && blueAdapter.isDiscovering()) {
			blueAdapter.cancelDiscovery();
			// Cleared only when discovery was running; onStart fetches the adapter again either
			// way.
			blueAdapter = null;
		}

		// Unregister broadcast listeners
		unregisterReceiver(mReceiver);

		releaseTTSEngine();

		finishSession();
		super.onStop();

		// Passes true so the save skips the Bluetooth reconnect. currentSession and the rows still
		// exist at this point, so the session and its shots are written out.
		saveCurrentSessionAndShots(true);
	}

	/**
	 * Stops and shuts down the engine, then drops the reference so the next onStart builds a new
	 * one.
	 */
	private void releaseTTSEngine() {

		if (ttsObject != null) {
			ttsObject.stop();
			ttsObject.shutdown();
			ttsObject = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Ends the controller's Bluetooth session and drops it, so onStart creates a new controller
	 * next time.
	 */
	private void finishSession() {
		if (rangeSession != null) {
			rangeSession.endBluetoothSession();
			System.out.println("after rangeSession.endBluetoothSession");
			System.out.println("before rangeSession = null");
			rangeSession = null;
			System.out.println("after rangeSession = null");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_TTS_ENGINE) {
			if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
				initiliazeTTSEngine();
			} else {
				Intent installIntent = new Intent();
				installIntent
						.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
				startActivity(installIntent);
			}
		}
		// When the request to enable Bluetooth returns
		else if (requestCode == REQUEST_ENABLE_BT) {
			// Bluetooth is now enabled, so look for the device
			if (resultCode == Activity.RESULT_OK) {
				startDiscoveryForES14Device();
			}
		}
	}

	/**
	 * Preconditions: blueAdapter and rangeSession are non-null. Discovery starts first, and
	 * unbonded devices it finds reach mReceiver. Bonded devices are checked here directly. The
	 * loop does not stop at a match, so each matching bonded device cancels discovery and calls
	 * setupConnectionBtwDevice with blueToDevice, which checkDeviceIdentity has just set to that
	 * device.
	 */
	private void startDiscoveryForES14Device() {
		blueAdapter.startDiscovery();
		Set<BluetoothDevice> bluDevList = blueAdapter.getBondedDevices();
		Iterator<BluetoothDevice> it = bluDevList.iterator();
		while (it.hasNext()) {
			BluetoothDevice bluDev = it.next();
			if (checkDeviceIdentity(bluDev) == true) {
				blueAdapter.cancelDiscovery();
				rangeSession
						.setupConnectionBtwDevice(SkillsChallengeActivity.this.blueToDevice);
			}
		}
	}

	/**
	 * Closing the dialog either way, by its button or by cancelling, sets errorDeviceDialogShowed
	 * and finishes the activity. The second isFinishing check is made right before show().
	 */
	private void showDeviceErrorAlertDialog() {
		if (!isFinishing()) {

			final Dialog alertDialog = new Dialog(this);
			alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			alertDialog.setContentView(R.layout.dialog_device_error);
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setOnCancelListener(new OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					errorDeviceDialogShowed = true;
					SkillsChallengeActivity.this.finish();
				}
			});

			Button btnCloseDialog = (Button) alertDialog
					.findViewById(R.id.btnCloseDeviceErrorDialog);

			btnCloseDialog.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
					errorDeviceDialogShowed = true;
					SkillsChallengeActivity.this.finish();
				}
			});
			if (!isFinishing()) {
				alertDialog.show();
			}
		}
	}

	// Create a BroadcastReceiver for catching bluetooth events
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// When discovery finds a device
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				// Get the BluetoothDevice object from the Intent
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (device.getBondState() == BluetoothDevice.BOND_NONE) {
					if (checkDeviceIdentity(device) == true) {
						blueAdapter.cancelDiscovery();
						rangeSession
								.setupConnectionBtwDevice(SkillsChallengeActivity.this.blueToDevice);
					}
				}
				// When discovery is finished without finding the device, show an error
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
					.equals(action)) {
				if (SkillsChallengeActivity.this.blueToDevice == null
						&& errorDeviceDialogShowed == false) {
					showDeviceErrorAlertDialog();
				}
			}
		}
	};

	/**
	 * Returns true and stores the device in blueToDevice when its name matches, either exactly
	 * (ignoring case) or as a name containing the base name plus a numeric suffix after its last
	 * hyphen. For a suffix of "15", parseInt gives 15, which lies inside 1..99, so the device
	 * matches. Suffixes of "0", "100" or "abc" are rejected. The contains test is case-sensitive,
	 * unlike the exact test. A null name returns false.
	 */
	private boolean checkDeviceIdentity(BluetoothDevice device) {
		boolean isES14Device = false;
		String deviceName = device.getName();
		System.out.println("Device Name:" + deviceName);
		if (deviceName != null) {
			String eaDeviceName = "ES14";
			if (eaDeviceName.compareToIgnoreCase(deviceName) == 0) {
				isES14Device = true;
				System.out.println("Device Name:" + deviceName);
				blueToDevice = device;
			}
			// device names with a version suffix, e.g. ES14-15
			else {
				if (deviceName.contains("ES14")) {
					String delims = "-";
					// With no hyphen, lastIndexOf gives -1, so startIndex is 0 and the whole name
					// is parsed; a name that is not all digits then throws and returns false.
					int startIndex = deviceName.lastIndexOf(delims) + 1;
					String version = deviceName.substring(startIndex);
					int ver;
					try {
						ver = Integer.parseInt(version);
					} catch (NumberFormatException e) {
						return false;
					}
					if (ver > 0 && ver < 100) {
						isES14Device = true;
						System.out.println("Device Name:" + deviceName);
						blueToDevice = device;

					}
				}
			}
		} else {
			isES14Device = false;
			System.out
					.println("Waiting session :check Device :Device name is null");
		}
		return isES14Device;
	}

	/**
	 * Used for the no-adapter case. Its OK button finishes the activity, so the screen cannot
	 * continue without Bluetooth.
	 */
	private void showAlertDialog(String title, String message) {
		if (!isFinishing()) {

			AlertDialog.Builder alertBuild = new AlertDialog.Builder(this);
			alertBuild.setTitle(title);
			alertBuild.setMessage(message);
			alertBuild.setPositiveButton(getString(android.R.string.ok),
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							SkillsChallengeActivity.this.finish();
						}
					});
			if (!isFinishing()) {
				alertBuild.show();
			}
		}
	}

	/**
	 * Saves the open session first, which also tries to reconnect, so the stored list includes it.
	 * Picker values run from 1 to n and map to list index value - 1. Displayed labels are set only
	 * for a non-empty list. OK with no stored sessions changes only the just-loaded flag and the
	 * connection attempt.
	 */
	private void showSessionsDialog() {
		saveCurrentSessionAndShots(false);

		final ArrayList<SkillsChallengeModel> sessions_list = SkillsChallengeModel
				.getAllSessions(SkillsChallengeActivity.this);

		List<String> displayedSession = new ArrayList<String>();
		for (SkillsChallengeModel skillsChallengeModel : sessions_list) {
			displayedSession.add("Session("
					+ skillsChallengeModel.getSession_id() + ")");
		}

		final Dialog sessionsDialog = new Dialog(SkillsChallengeActivity.this);

		sessionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		sessionsDialog.setContentView(R.layout.dialoge_show_sessions);

		sessionsDialog.setCancelable(false);
		sessionsDialog.show();
		final NumberPicker npSessions = (NumberPicker) sessionsDialog
				.findViewById(R.id.npSessions);
		// Blocks focus on the picker's text field, so values can only be scrolled, not typed.
		npSessions.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		final String[] displayedSessionArray = new String[displayedSession
				.size()];
		displayedSession.toArray(displayedSessionArray);
		npSessions.setMinValue(1);
		npSessions.setMaxValue(displayedSessionArray.length);
		npSessions.setWrapSelectorWheel(false);

		if (displayedSessionArray.length > 0) {
			npSessions.setDisplayedValues(displayedSessionArray);
		}

		Button okButton = (Button) sessionsDialog.findViewById(R.id.ok_button);

		okButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Set even when nothing is picked. It makes the next shot dialog read the club
				// name from the stored row.
				isSavedSessionJustLoaded = true;

				if (blueToDevice == null) {
					connecToBluetoothDevice();
				}

				if (displayedSessionArray.length > 0) {
					isSessionStarted = true;
					// Marks the loaded rows as already stored, so later saves update them instead
					// of inserting duplicates under the same session id.
					isSessionSaved = true;

					currentSession = sessions_list.get(npSessions.getValue() - 1);

					skillsChallengeActivityHeading.setText("Skills Session - "
							+ currentSession.getDateTime());

					// Clearing and refilling the same list object keeps the adapter bound to it,
					// so notifyDataSetChanged shows the loaded rows.
					skills_challenge_list.clear();
					skills_challenge_list
							.addAll(SkillsChallengeModel.getAllShots(
									SkillsChallengeActivity.this,
									currentSession.getSession_id()));

					adapter.notifyDataSetChanged();
				}

				sessionsDialog.dismiss();
			}
		});

		Button close = (Button) sessionsDialog
				.findViewById(R.id.close_dialoge_button);
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sessionsDialog.dismiss();
			}
		});
	}

	/**
	 * Shows the rank, the session's target count (0 with no session) and the sum of row points.
	 * Rows still at -1 count as 0, so points of 2, -1 and 3 sum to 5. Its button opens the
	 * distance chooser.
	 */
	private void showSummaryDialog() {
		final Dialog summaryDialog = new Dialog(SkillsChallengeActivity.this);

		summaryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		summaryDialog.setContentView(R.layout.dialog_show_summary);

		summaryDialog.setCancelable(false);

		int ranking = getRanking();

		TextView rankingTxtView = (TextView) summaryDialog
				.findViewById(R.id.ranking_txtView);
		rankingTxtView.setText(String.valueOf(ranking));

		Button startNewSession = (Button) summaryDialog
				.findViewById(R.id.startNewChallengeButton);
		startNewSession.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				summaryDialog.dismiss();
				showSelectDistanceTypeDialog();
			}
		});

		Button close = (Button) summaryDialog
				.findViewById(R.id.close_dialoge_button);
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				summaryDialog.dismiss();
			}
		});

		TextView targetTxtView = (TextView) summaryDialog
				.findViewById(R.id.target_txtView);

		if (currentSession != null)
			targetTxtView.setText(String.valueOf(currentSession.getTargetCount()));
		else
			targetTxtView.setText("0");

		int totalPoints = 0;
		for (SkillsChallengeModel model : skills_challenge_list) {
			if (model.getPoints() != -1) {
				totalPoints = totalPoints + model.getPoints();
			}
		}

		TextView pointsTxtView = (TextView) summaryDialog
				.findViewById(R.id.points_txtView);
		pointsTxtView.setText(String.valueOf(totalPoints));

		summaryDialog.show();
	}

	/**
	 * Rank is 1 plus the number of stored sessions with a strictly higher total, so ties share a
	 * rank. With stored totals 12, 9 and 9 and a current total of 9, only 12 is higher and the
	 * rank is 2. It returns 0 when no session is open. Stored totals reflect the last save, not
	 * changes made since then.
	 */
	private int getRanking() {
		int ranking = 1;

		if (currentSession != null) {
			ArrayList<SkillsChallengeModel> sessions_list = SkillsChallengeModel
					.getAllSessions(SkillsChallengeActivity.this);

			for (SkillsChallengeModel skillsChallengeModel : sessions_list) {
				if (skillsChallengeModel.getTotalPoints() > currentSession
						.getTotalPoints()) {
					ranking++;
				}
			}
		} else {
			ranking = 0;
		}

		return ranking;
	}

	/**
	 * A method to show distance type selection dialog.
	 */
	private void showSelectDistanceTypeDialog() {
		// Its three buttons close the dialog and start a session with the type "even", "odd" or
		// "random"; close only dismisses it.
		final Dialog selectDistanceTypeDialog = new Dialog(
				SkillsChallengeActivity.this);

		selectDistanceTypeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		selectDistanceTypeDialog.setContentView(R.layout.dialog_start_session);

		selectDistanceTypeDialog.setCancelable(false);

		Button close = (Button) selectDistanceTypeDialog
				.findViewById(R.id.close_dialoge_button);
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectDistanceTypeDialog.dismiss();
			}
		});

		Button evenDistanceButton = (Button) selectDistanceTypeDialog
				.findViewById(R.id.evenDistanceButton);
		evenDistanceButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectDistanceTypeDialog.dismiss();
				startNewSession("even");
			}
		});

		Button oddDistanceButton = (Button) selectDistanceTypeDialog
				.findViewById(R.id.oddDistanceButton);
		oddDistanceButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectDistanceTypeDialog.dismiss();
				startNewSession("odd");
			}
		});

		Button randomDistanceButton = (Button) selectDistanceTypeDialog
				.findViewById(R.id.RandomDistanceButton);
		randomDistanceButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectDistanceTypeDialog.dismiss();
				startNewSession("random");
			}
		});

		selectDistanceTypeDialog.show();
	}

	/**
	 * The model is replaced by the one createNewSession returns; its session id is the id
	 * saveAllShots later stores the rows under.
	 */
	private void createNewSession() {
		currentSession = new SkillsChallengeModel();
		currentSession = SkillsChallengeModel.createNewSession(
				SkillsChallengeActivity.this, currentSession);

		skillsChallengeActivityHeading.setText("Skills Session - "
				+ currentSession.getDateTime());
	}

	/**
	 * The previous session is saved before createNewSession replaces it, while isSessionSaved
	 * still describes that session. isSessionSaved is then set false, so the first save inserts
	 * the new rows. A type other than the three known ones leaves the list empty.
	 */
	private void startNewSession(String distanceType) {
		saveCurrentSessionAndShots(false);

		createNewSession();

		isSessionStarted = true;
		isSessionSaved = false;

		skills_challenge_list.clear();

		// Simulates a click at position 0, before any rows are added.
		shotsListView.performItemClick(null, 0, 0);

		if (distanceType.equals("even")) {
			// Even targets: 60, 70, 80, 90 and 100, then 115, 130, 145, 160 and 175. Each one is
			// the second constructor argument.
			for (int i = 0; i < 5; i++) {
				SkillsChallengeModel challenge = new SkillsChallengeModel("",
						60 + i * 10, -1, "", -1, "", -1, "", 0);
				skills_challenge_list.add(challenge);
			}

			for (int i = 1; i <= 5; i++) {
				SkillsChallengeModel challenge = new SkillsChallengeModel("",
						100 + i * 15, -1, "", -1, "", -1, "", 0);
				skills_challenge_list.add(challenge);
			}
		} else if (distanceType.equals("odd")) {
			// Odd targets: 65, 75, 85, 95 and 105, then 120, 135, 150, 165 and 180.
			for (int i = 0; i < 5; i++) {
				SkillsChallengeModel challenge = new SkillsChallengeModel("",
						65 + i * 10, -1, "", -1, "", -1, "", 0);
				skills_challenge_list.add(challenge);
			}

			for (int i = 1; i <= 5; i++) {
				SkillsChallengeModel challenge = new SkillsChallengeModel("",
						105 + i * 15, -1, "", -1, "", -1, "", 0);
				skills_challenge_list.add(challenge);
			}
		} else if (distanceType.equals("random")) {
			// Each target is the product of two draws from 0 to 10, plus 60, so targets range from
			// 60 to 160. For example, 4 * 7 + 60 gives 88. Products tend toward low values.
			Random rand = new Random();
			for (int i = 0; i < 10; i++) {
				SkillsChallengeModel challenge = new SkillsChallengeModel("",
						rand.nextInt(11) * rand.nextInt(11) + 60, -1, "", -1,
						"", -1, "", 0);
				skills_challenge_list.add(challenge);
			}
		}

		// The list was changed in place, so the adapter must be told to redraw.
		adapter.notifyDataSetChanged();
	}

	/**
	 * The parameter hides Activity.isFinishing(). Passing true skips the Bluetooth reconnect, as
	 * onStop needs. A loaded session (isSessionSaved) has its shot rows updated. A new session has
	 * its rows inserted under its session id, and it counts as saved from then on.
	 */
	private void saveCurrentSessionAndShots(boolean isFinishing) {
		if (!isFinishing) {
			connecToBluetoothDevice();
		}

		// With no session open, nothing is written. Otherwise the session row is updated first,
		// then the shot rows.
		if (currentSession != null) {
			SkillsChallengeModel.updateSession(
					SkillsChallengeActivity.this, currentSession);

			if (isSessionSaved) {
				SkillsChallengeModel.updateAllShots(
						SkillsChallengeActivity.this, skills_challenge_list);
			} else {
				SkillsChallengeModel.saveAllShots(
						SkillsChallengeActivity.this, skills_challenge_list,
						currentSession.getSession_id());
				isSessionSaved = true;
			}
		}
	}

	/**
	 * With no adapter, an alert is shown whose OK finishes the activity. If Bluetooth is disabled,
	 * the user is asked to enable it and onActivityResult continues from there. Discovery starts
	 * only when the controller last reported STATE_NONE.
	 */
	private void connecToBluetoothDevice() {
		if (blueAdapter == null) {
			showAlertDialog(getString(R.string.str_error),
					getString(R.string.message_bluetooth_not_available));
		} else {
			// Ensure Bluetooth is enabled
			if (!blueAdapter.isEnabled()) {
				Intent enableIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
				// Otherwise, look for the device
			} else {
				// Discovery starts only while the controller reports STATE_NONE; in any other
				// state, no new search is started.
				if (bluetoothConnectionState == RangeSessionController.STATE_NONE) {
					startDiscoveryForES14Device();
				}

			}

		}
	}

	/**
	 * Shows the info layout; only its close button dismisses it.
	 */
	private void showInfoDialoge() {
		final Dialog infoDialog = new Dialog(SkillsChallengeActivity.this);

		infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		infoDialog.setContentView(R.layout.dialog_show_info);

		infoDialog.setCancelable(false);

		Button close = (Button) infoDialog
				.findViewById(R.id.close_dialoge_button);
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				infoDialog.dismiss();
			}
		});

		infoDialog.show();
	}

	/**
	 * The first call creates and binds the adapter. Later calls refresh it and move the selection
	 * to the end of the list.
	 */
	private void updateListLayout() {
		if (adapter == null) {
			adapter = new ShotsAdapter(SkillsChallengeActivity.this,
					R.layout.skills_challenge_list_item, skills_challenge_list);
			shotsListView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
			shotsListView.setSelection(adapter.getCount());
		}
	}

	/**
	 * Replaces the field with a new list of ten fixed rows and returns it. Row i gets "ABC", then
	 * 5(i+1), 5(i+2), "S", 5(i+3), "R", 5(i+4), "S" and 3; row 0, for example, gets 5, 10, "S",
	 * 15, "R", 20, "S", 3.
	 */
	public ArrayList<SkillsChallengeModel> get_sample_list() {
		skills_challenge_list = new ArrayList<SkillsChallengeModel>();
		for (int i = 0; i < 10; i++) {
			SkillsChallengeModel model = new SkillsChallengeModel("ABC",
					5 * (i + 1), 5 * (i + 2), "S", 5 * (i + 3), "R",
					5 * (i + 4), "S", 3);
			skills_challenge_list.add(model);
		}
		return skills_challenge_list;
	}

	/**
	 * The shown distance follows the Carry or total preference, except that club id 1 always shows
	 * total distance. The session's shot count is raised first. That count n selects row (n - 1) /
	 * 3 and slot (n - 1) % 3 + 1; for example, n = 8 gives row 2, shot two. Each case scores the
	 * shot, adds the row's points to the session total and clicks the row. The first shot of a row
	 * also records clubName and sets the target count to the row number plus one. Counts above 30
	 * hit default, so nothing is recorded.
	 */
	private void updateListWithShotDistanceAndDirection(SessionHits sessHit) {
		float distance = 0;

		if (Util.getDistanceTypeToPreferences(getApplicationContext()).equals(
				"Carry")) {
			distance = sessHit.getCarryDistance();
		} else {
			distance = sessHit.getTotalDistance();
		}

		if (sessHit.getClub_id() == 1) {
			distance = sessHit.getTotalDistance();
		}

		// Incremented before the switch, so the case number is this shot's position, from 1 to 30.
		currentSession.setShotsCount(currentSession.getShotsCount() + 1);

		switch (currentSession.getShotsCount()) {
		case 1:
			skills_challenge_list.get(0).setClubName(clubName);
			skills_challenge_list.get(0).setShotOne(distance);
			skills_challenge_list.get(0).setShotOneDirection(
					sessHit.getDirection());

			// Scoring runs before the row's points are added to the session total;
			// setPointsForShotReceived first takes the row's old points off that total, so the sum
			// grows by this shot's points only.
			setPointsForShotReceived(0, sessHit);

			shotsListView.performItemClick(null, 0, 0);

			currentSession.setTargetCount(1);

			currentSession
					.setTotalPoints(currentSession.getTotalPoints()
							+ skills_challenge_list.get(0).getPoints());

			break;

		case 2:
			skills_challenge_list.get(0).setShotTwo(distance);
			skills_challenge_list.get(0).setShotTwoDirection(
					sessHit.getDirection());

			setPointsForShotReceived(0, sessHit);
			currentSession
					.setTotalPoints(currentSession.getTotalPoints()
							+ skills_challenge_list.get(0).getPoints());
			shotsListView.performItemClick(null, 0, 0);
			break;

		case 3:
			skills_challenge_list.get(0).setShotThree(distance);
			skills_challenge_list.get(0).setShotThreeDirection(
					sessHit.getDirection());

			setPointsForShotReceived(0, sessHit);

			currentSession
					.setTotalPoints(currentSession.getTotalPoints()
							+ skills_challenge_list.get(0).getPoints());
			shotsListView.performItemClick(null, 0, 0);
			break;

		case 4:
			skills_challenge_list.get(1).setClubName(clubName);
			skills_challenge_list.get(1).setShotOne(distance);
			skills_challenge_list.get(1).setShotOneDirection(
					sessHit.getDirection());
			
			setPointsForShotReceived(1, sessHit);
			
			currentSession
					.setTotalPoints(currentSession.getTotalPoints()
							+ skills_challenge_list.get(1).getPoints());
			shotsListView.performItemClick(null, 1, 1);

			currentSession.setTargetCount(2);
			break;

		case 5:
			skills_challenge_list.get(1).setShotTwo(distance);
			skills_challenge_list.get(1).setShotTwoDirection(
					sessHit.getDirection());

			setPointsForShotReceived(1, sessHit);
			currentSession
					.setTotalPoints(currentSession.getTotalPoints()
							+ skills_challenge_list.get(1).getPoints());
			shotsListView.performItemClick(null, 1, 1);
			break;

		case 6:
			skills_challenge_list.get(1).setShotThree(distance);
			skills_challenge_list.get(1).setShotThreeDirection(
					sessHit.getDirection());

			setPointsForShotReceived(1, sessHit);
			currentSession
					.setTotalPoints(currentSession.getTotalPoints()
							+ skills_challenge_list.get(1).getPoints());
			shotsListView.performItemClick(null, 1, 1);
			break;

		case 7:
			skills_challenge_list.get(2).setClubName(clubName);
			skills_challenge_list.get(2).setShotOne(distance);
			skills_challenge_list.get(2).setShotOneDirection(
					sessHit.getDirection());
			setPointsForShotReceived(2, sessHit);
			currentSession
					.setTotalPoints(currentSession.getTotalPoints()
							+ skills_challenge_list.get(2).getPoints());
			shotsListView.performItemClick(null, 2, 2);

			currentSession.setTargetCount(3);
			break;

		case 8:
			skills_challenge_list.get(2).setShotTwo(distance);
			skills_challenge_list.get(2).setShotTwoDirection(
					sessHit.getDirection());

			setPointsForShotReceived(2, sessHit);
			currentSession
					.setTotalPoints(currentSession.getTotalPoints()
							+ skills_challenge_list.get(2).getPoints());
			shotsListView.performItemClick(null, 2, 2);
			break;

		case 9:
			skills_challenge_list.get(2).setShotThree(distance);
			skills_challenge_list.get(2).setShotThreeDirection(
					sessHit.getDirection());

			setPointsForShotReceived(2, sessHit);
			currentSession
					.setTotalPoints(currentSession.getTotalPoints()
							+ skills_challenge_list.get(2).getPoints());
			shotsListView.performItemClick(null, 2, 2);
			break;

		case 10:
			skills_challenge_list.get(3).setClubName(clubName);
			skills_challenge_list.get(3).setShotOne(distance);
			skills_challenge_list.get(3).setShotOneDirection(
					sessHit.getDirection());

			setPointsForShotReceived(3, sessHit);
			currentSession
					.setTotalPoints(currentSession.getTotalPoints()
							+ skills_challenge_list.get(3).getPoints());
			shotsListView.performItemClick(null, 3, 3);

			currentSession.setTargetCount(4);
			break;

		case 11:
			skills_challenge_list.get(3).setShotTwo(distance);
			skills_challenge_list.get(3).setShotTwoDirection(
					sessHit.getDirection());

			setPointsForShotReceived(3, sessHit);
			currentSession
					.setTotalPoints(currentSession.getTotalPoints()
							+ skills_challenge_list.get(3).getPoints());
			shotsListView.performItemClick(null, 3, 3);
			break;

		case 12:
			skills_challenge_list.get(3).setShotThree(distance);
			skills_challenge_list.get(3).setShotThreeDirection(
					sessHit.getDirection());

			setPointsForShotReceived(3, sessHit);
			currentSession
					.setTotalPoints(currentSession.getTotalPoints()
							+ skills_challenge_list.get(3).getPoints());
			shotsListView.performItemClick(null, 3, 3);
			break;

		case 13:
			skills_challenge_list.get(4).setClubName(clubName);
			skills_challenge_list.get(4).setShotOne(distance);
			skills_challenge_list.get(4).setShotOneDirection(
					sessHit.getDirection());

			setPointsForShotReceived(4, sessHit);
			currentSession
					.setTotalPoints(currentSession.getTotalPoints()
							+ skills_challenge_list.get(4).getPoints());
			shotsListView.performItemClick(null, 4, 4);

			currentSession.setTargetCount(5);
			break;

		case 14:
			skills_challenge_list.get(4).setShotTwo(distance);
			skills_challenge_list.get(4).setShotTwoDirection(
					sessHit.getDirection());

			setPointsForShotReceived(4, sessHit);
			currentSession
					.setTotalPoints(currentSession.getTotalPoints()
							+ skills_challenge_list.get(4).getPoints());
			shotsListView.performItemClick(null, 4, 4);
			break;

		case 15:
			skills_challenge_list.get(4).setShotThree(distance);
			skills_challenge_list.get(4).setShotThreeDirection(
					sessHit.getDirection());

			setPointsForShotReceived(4, sessHit);
			currentSession
					.setTotalPoints(currentSession.getTotalPoints()
							+ skills_challenge_list.get(4).getPoints());
			shotsListView.performItemClick(null, 4, 4);
			break;

		case 16:
			skills_challenge_list.get(5).setClubName(clubName);
			skills_challenge_list.get(5).setShotOne(distance);
			skills_challenge_list.get(5).setShotOneDirection(
					sessHit.getDirection());

			setPointsForShotReceived(5, sessHit);
			currentSession
					.setTotalPoints(currentSession.getTotalPoints()
							+ skills_challenge_list.get(5).getPoints());
			shotsListView.performItemClick(null, 5, 5);

			currentSession.setTargetCount(6);
			break;

		case 17:
			skills_challenge_list.get(5).setShotTwo(distance);
			skills_challenge_list.get(5).setShotTwoDirection(
					sessHit.getDirection());

			setPointsForShotReceived(5, sessHit);
			currentSession
					.setTotalPoints(currentSession.getTotalPoints()
							+ skills_challenge_list.get(5).getPoints());
			shotsListView.performItemClick(null, 5, 5);
			break;

		case 18:
			skills_challenge_list.get(5).setShotThree(distance);
			skills_challenge_list.get(5).setShotThreeDirection(
					sessHit.getDirection());

			setPointsForShotReceived(5, sessHit);
			currentSession
					.setTotalPoints(currentSession.getTotalPoints()
							+ skills_challenge_list.get(5).getPoints());
			shotsListView.performItemClick(null, 5, 5);
			break;

		case 19:
			skills_challenge_list.get(6).setClubName(clubName);
			skills_challenge_list.get(6).setShotOne(distance);
			skills_challenge_list.get(6).setShotOneDirection(
					sessHit.getDirection());

			setPointsForShotReceived(6, sessHit);
			currentSession
					.setTotalPoints(currentSession.getTotalPoints()
							+ skills_challenge_list.get(6).getPoints());
			shotsListView.performItemClick(null, 6, 6);

			currentSession.setTargetCount(7);
			break;

		case 20:
			skills_challenge_list.get(6).setShotTwo(distance);
			skills_challenge_list.get(6).setShotTwoDirection(
					sessHit.getDirection());

			setPointsForShotReceived(6, sessHit);
			currentSession
					.setTotalPoints(currentSession.getTotalPoints()
							+ skills_challenge_list.get(6).getPoints());
			shotsListView.performItemClick(null, 6, 6);
			break;

		case 21:
			skills_challenge_list.get(6).setShotThree(distance);
			skills_challenge_list.get(6).setShotThreeDirection(
					sessHit.getDirection());

			setPointsForShotReceived(6, sessHit);
			currentSession
					.setTotalPoints(currentSession.getTotalPoints()
							+ skills_challenge_list.get(6).getPoints());
			shotsListView.performItemClick(null, 6, 6);
			break;

		case 22:
			skills_challenge_list.get(7).setClubName(clubName);
			skills_challenge_list.get(7).setShotOne(distance);
			skills_challenge_list.get(7).setShotOneDirection(
					sessHit.getDirection());

			setPointsForShotReceived(7, sessHit);
			currentSession
					.setTotalPoints(currentSession.getTotalPoints()
							+ skills_challenge_list.get(7).getPoints());
			shotsListView.performItemClick(null, 7, 7);

			currentSession.setTargetCount(8);
			break;

		case 23:
			skills_challenge_list.get(7).setShotTwo(distance);
			skills_challenge_list.get(7).setShotTwoDirection(
					sessHit.getDirection());

			setPointsForShotReceived(7, sessHit);
			currentSession
					.setTotalPoints(currentSession.getTotalPoints()
							+ skills_challenge_list.get(7).getPoints());
			shotsListView.performItemClick(null, 7, 7);
			break;

		case 24:
			skills_challenge_list.get(7).setShotThree(distance);
			skills_challenge_list.get(7).setShotThreeDirection(
					sessHit.getDirection());

			setPointsForShotReceived(7, sessHit);
			currentSession
					.setTotalPoints(currentSession.getTotalPoints()
							+ skills_challenge_list.get(7).getPoints());
			shotsListView.performItemClick(null, 7, 7);
			break;

		case 25:
			skills_challenge_list.get(8).setClubName(clubName);
			skills_challenge_list.get(8).setShotOne(distance);
			skills_challenge_list.get(8).setShotOneDirection(
					sessHit.getDirection());

			setPointsForShotReceived(8, sessHit);
			currentSession
					.setTotalPoints(currentSession.getTotalPoints()
							+ skills_challenge_list.get(8).getPoints());
			shotsListView.performItemClick(null, 8, 8);

			currentSession.setTargetCount(9);
			break;

		case 26:
			skills_challenge_list.get(8).setShotTwo(distance);
			skills_challenge_list.get(8).setShotTwoDirection(
					sessHit.getDirection());

			setPointsForShotReceived(8, sessHit);
			currentSession
					.setTotalPoints(currentSession.getTotalPoints()
							+ skills_challenge_list.get(8).getPoints());
			shotsListView.performItemClick(null, 8, 8);
			break;

		case 27:
			skills_challenge_list.get(8).setShotThree(distance);
			skills_challenge_list.get(8).setShotThreeDirection(
					sessHit.getDirection());

			setPointsForShotReceived(8, sessHit);
			currentSession
					.setTotalPoints(currentSession.getTotalPoints()
							+ skills_challenge_list.get(8).getPoints());
			shotsListView.performItemClick(null, 8, 8);
			break;

		case 28:
			skills_challenge_list.get(9).setClubName(clubName);
			skills_challenge_list.get(9).setShotOne(distance);
			skills_challenge_list.get(9).setShotOneDirection(
					sessHit.getDirection());

			setPointsForShotReceived(9, sessHit);
			currentSession
					.setTotalPoints(currentSession.getTotalPoints()
							+ skills_challenge_list.get(9).getPoints());
			shotsListView.performItemClick(null, 9, 9);

			currentSession.setTargetCount(10);
			break;

		case 29:
			skills_challenge_list.get(9).setShotTwo(distance);
			skills_challenge_list.get(9).setShotTwoDirection(
					sessHit.getDirection());

			setPointsForShotReceived(9, sessHit);
			currentSession
					.setTotalPoints(currentSession.getTotalPoints()
							+ skills_challenge_list.get(9).getPoints());
			shotsListView.performItemClick(null, 9, 9);
			break;

		case 30:
			skills_challenge_list.get(9).setShotThree(distance);
			skills_challenge_list.get(9).setShotThreeDirection(
					sessHit.getDirection());

			setPointsForShotReceived(9, sessHit);
			currentSession
					.setTotalPoints(currentSession.getTotalPoints()
							+ skills_challenge_list.get(9).getPoints());
			shotsListView.performItemClick(null, 9, 9);
			break;

		default:
			break;
		}

	}

	/**
	 * Scores one shot into the row's running points. A value of -1 means the row has no points
	 * yet, and the first scoring shot replaces it instead of adding to it. A straight shot earns 1
	 * point. Distance points always use total distance, even when the Carry preference is set.
	 * The caller then adds the row's points to the session's total, so the row's earlier points
	 * are taken off that total here and it grows by this shot's points alone.
	 */
	private void setPointsForShotReceived(int index, SessionHits sessHit) {
		// Example: row points 3 and session total 10 give a total of 7 here. If this shot earns 2,
		// the row becomes 5, and the caller's add brings the total to 12, which is 10 + 2.
		// Math.max keeps the -1 placeholder from being subtracted.
		currentSession.setTotalPoints(currentSession.getTotalPoints()
				- Math.max(skills_challenge_list.get(index).getPoints(), 0));
		// Targets outside 60 to 185 earn no distance points. For such a row, a shot that is not
		// straight leaves the points at -1.
		int targetDistance = skills_challenge_list.get(index)
				.getTargetDistance();

		// Add 1 point if the direction is Straight
		if (sessHit.getDirection().equals("S")) {
			if (skills_challenge_list.get(index).getPoints() == -1)
				skills_challenge_list.get(index).setPoints(1);
			else
				skills_challenge_list.get(index).setPoints(
						skills_challenge_list.get(index).getPoints() + 1);
		}

		// Add 0, 1 or 2 points for the distance, for different distance range
		if (targetDistance >= 60 && targetDistance <= 80) {// 60-80yds
			if (skills_challenge_list.get(index).getPoints() >= 0) {
				if (Math.abs((sessHit.getTotalDistance() - targetDistance)) <= 4) {
					skills_challenge_list.get(index).setPoints(
							skills_challenge_list.get(index).getPoints() + 2);
				} else if (Math.abs((sessHit.getTotalDistance() - targetDistance)) <= 8) {
					skills_challenge_list.get(index).setPoints(
							skills_challenge_list.get(index).getPoints() + 1);
				}
			} else if (skills_challenge_list.get(index).getPoints() == -1) {
				if (Math.abs((sessHit.getTotalDistance() - targetDistance)) <= 4) {
					skills_challenge_list.get(index).setPoints(2);
				} else if (Math.abs((sessHit.getTotalDistance() - targetDistance)) <= 8) {
					skills_challenge_list.get(index).setPoints(1);
				} else
					skills_challenge_list.get(index).setPoints(0);
			}
		} else if (targetDistance >= 81 && targetDistance <= 145) {// 81-145yds
			if (skills_challenge_list.get(index).getPoints() >= 0) {
				if (Math.abs((sessHit.getTotalDistance() - targetDistance)) <= 5) {
					skills_challenge_list.get(index).setPoints(
							skills_challenge_list.get(index).getPoints() + 2);
				} else if (Math.abs((sessHit.getTotalDistance() - targetDistance)) <= 10) {
					skills_challenge_list.get(index).setPoints(
							skills_challenge_list.get(index).getPoints() + 1);
				}
			} else if (skills_challenge_list.get(index).getPoints() == -1) {
				if (Math.abs((sessHit.getTotalDistance() - targetDistance)) <= 5) {
					skills_challenge_list.get(index).setPoints(2);
				} else if (Math.abs((sessHit.getTotalDistance() - targetDistance)) <= 10) {
					skills_challenge_list.get(index).setPoints(1);
				} else
					skills_challenge_list.get(index).setPoints(0);
			}
		} else if (targetDistance >= 146 && targetDistance <= 185) {// 146-185yds
			if (skills_challenge_list.get(index).getPoints() >= 0) {
				if (Math.abs((sessHit.getTotalDistance() - targetDistance)) <= 6) {
					skills_challenge_list.get(index).setPoints(
							skills_challenge_list.get(index).getPoints() + 2);
				} else if (Math.abs((sessHit.getTotalDistance() - targetDistance)) <= 12) {
					skills_challenge_list.get(index).setPoints(
							skills_challenge_list.get(index).getPoints() + 1);
				}
			} else if (skills_challenge_list.get(index).getPoints() == -1) {
				if (Math.abs((sessHit.getTotalDistance() - targetDistance)) <= 6) {
					skills_challenge_list.get(index).setPoints(2);
				} else if (Math.abs((sessHit.getTotalDistance() - targetDistance)) <= 12) {
					skills_challenge_list.get(index).setPoints(1);
				} else
					skills_challenge_list.get(index).setPoints(0);
			}
		}

	}

	/**
	 * Sets the showing flag first, so shots arriving while the dialog is open are dropped. The
	 * distance is chosen as in updateListWithShotDistanceAndDirection and is spoken when the
	 * language is available. Nothing is recorded until OK; Mulligan discards the shot instead.
	 */
	private void showShotReceivedDialog(final SessionHits sessHit) {
		isShotReceivedDialogShowing = true;

		float distance = 0;

		if (Util.getDistanceTypeToPreferences(getApplicationContext())
				.equals("Carry")) {
			distance = sessHit.getCarryDistance();
		} else
			distance = sessHit.getTotalDistance();

		if (sessHit.getClub_id() == 1) {
			distance = sessHit.getTotalDistance();
		}

		if (isLanguageAvailable) {
			String unit = Util
					.getDistanceUnitToPreferences(getApplicationContext());
			// Yard distances are spoken as they are; any other unit is converted with
			// Util.yardToMeter before the number is cut to an int.
			if (unit.equals("Yards")) {
				this.speak(getString(R.string.str_distance) + (int) distance
						+ unit);
			} else {
				this.speak(getString(R.string.str_distance)
						+ (int) Util.yardToMeter(distance) + unit);
			}
		}

		shotReceivedDialog = new Dialog(SkillsChallengeActivity.this);

		shotReceivedDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		shotReceivedDialog.setContentView(R.layout.dialog_shot_received);

		shotReceivedDialog.setCancelable(false);

		final Button selectDirectionButton = (Button) shotReceivedDialog
				.findViewById(R.id.directionSelectButton);

		if (sessHit.getDirection().equals("S")) {
			selectDirectionButton.setText("Straight");
		} else if (sessHit.getDirection().equals("L")) {
			selectDirectionButton.setText("Left");
		} else if (sessHit.getDirection().equals("R")) {
			selectDirectionButton.setText("Right");
		}

		// Cycles Straight, Left and Right by changing sessHit itself, so on OK the edited
		// direction is what is stored and scored. A direction other than S, L or R leaves the
		// button text unchanged and does not cycle.
		selectDirectionButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sessHit.getDirection().equals("S")) {
					sessHit.setDirection("L");
					selectDirectionButton.setText("Left");
				} else if (sessHit.getDirection().equals("L")) {
					sessHit.setDirection("R");
					selectDirectionButton.setText("Right");
				} else if (sessHit.getDirection().equals("R")) {
					sessHit.setDirection("S");
					selectDirectionButton.setText("Straight");
				}
			}
		});

		TextView shotReceivedClubName = (TextView) shotReceivedDialog
				.findViewById(R.id.shotReceivedClubName);
		// After a load, the club comes from the row at targetCount - 1, or from row 0 when the
		// target count is 0, and falls back to the club looked up by the shot's club id when that
		// row's name is empty.
		if (isSavedSessionJustLoaded) {
			isSavedSessionJustLoaded = false;

			int currentShotCount = 0;

			if (currentSession.getTargetCount() - 1 != -1) {
				currentShotCount = currentSession.getTargetCount() - 1;
			} else {
				currentShotCount = currentSession.getTargetCount();
			}

			clubName = skills_challenge_list.get(currentShotCount)
					.getClubName();

			if (clubName.equals("")) {
				clubName = Club.fetchClubById(sessHit.getClub_id())
						.getName();
			}

			shotReceivedClubName.setText(clubName);
		} else if (currentSession.getShotsCount() % 3 == 0) {
			clubName = (Club.fetchClubById(sessHit.getClub_id()).getName());

			if (clubName.equals("")) {
				clubName = (Club.fetchClubById(sessHit.getClub_id())
						.getName());
			}

			shotReceivedClubName.setText(clubName);
		} else {
			if (clubName.equals("")) {
				clubName = (Club.fetchClubById(sessHit.getClub_id())
						.getName());
			}

			shotReceivedClubName.setText(clubName);
		}

		TextView shotReceivedDistance = (TextView) shotReceivedDialog
				.findViewById(R.id.shotReceivedDistance);
		shotReceivedDistance.setText(String.valueOf(distance));

		Button okButton = (Button) shotReceivedDialog
				.findViewById(R.id.okButton);
		// Recording happens only here. The row is filled and scored, the list is redrawn, the flag
		// is cleared for the next shot, and the list scrolls to the row of the current target.
		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				shotReceivedDialog.dismiss();

				updateListWithShotDistanceAndDirection(sessHit);

				adapter.notifyDataSetChanged();

				isShotReceivedDialogShowing = false;

				shotsListView.setSelection(currentSession.getTargetCount() - 1);
			}
		});

		Button mulliganButton = (Button) shotReceivedDialog
				.findViewById(R.id.mulliganButton);

		// With no mulligans left, the button is hidden; INVISIBLE still keeps its space in the
		// layout.
		if (currentSession.getMulligan() == 0) {
			mulliganButton.setVisibility(View.INVISIBLE);
		} else {
			mulliganButton.setText("Mulligan " + currentSession.getMulligan());
		}

		// Uses up one mulligan and closes the dialog without recording, so the shot count stays
		// the same and the next shot takes the same slot.
		mulliganButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				shotReceivedDialog.dismiss();

				currentSession.setMulligan(currentSession.getMulligan() - 1);

				isShotReceivedDialogShowing = false;
			}
		});

		TextView shotNumber = (TextView) shotReceivedDialog
				.findViewById(R.id.shotNumTxtview);
		// Shows this shot's place in its row: a shot count of 4 gives 4 % 3 + 1, which is
		// "Shot#2".
		shotNumber.setText("Shot#" + ((currentSession.getShotsCount() % 3) + 1));

		shotReceivedDialog.show();
	}

	/**
	 * Feeds a random shot through the same path as a device shot. The distance is 60 plus the
	 * product of two draws from 0 to 9, so it ranges from 60 to 141. The direction is R or L,
	 * never S.
	 */
	public void AddSample(View v) {
		Random random = new Random();
		SessionHits sessionHit = new SessionHits();
		sessionHit.setTotalDistance(random.nextInt(10) * random.nextInt(10)
				+ 60);
		sessionHit.setDirection((random.nextInt(10)) % 2 == 0 ? "R" : "L");

		shotReceived(sessionHit);
	}

	// RangeSessionInterface

	@Override
	public void shotReceived(final SessionHits sessHit) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (isSessionStarted && currentSession.getShotsCount() < 30) {

					if (isShotReceivedDialogShowing == false) {
						showShotReceivedDialog(sessHit);
					}
				}
			}
		});
	}

	/**
	 * Required by RangeSessionInterface; nothing happens when the controller reports the end.
	 */
	@Override
	public void sessionEnded() {

	}

	/**
	 * Only CONNECTION_ERROR is handled; other codes are ignored.
	 */
	@Override
	public void error(int error) {
		switch (error) {
		case RangeSessionController.CONNECTION_ERROR:
			// Moved to the UI thread because the error dialog is a view operation.
			this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (errorDeviceDialogShowed == false) {
						showDeviceErrorAlertDialog();
					}
				}
			});
			break;
		}
	}

	@Override
	public void connectionState(int state) {
		// Read by connecToBluetoothDevice, which starts discovery only at STATE_NONE.
		bluetoothConnectionState = state;
	}

	/**
	 * Stores the raw string; the posted runnable is empty, so nothing on screen changes.
	 */
	@Override
	public void dataReceived(String data) {
		stringReceived = data;
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
			}
		});
	}

	// ShotsAdapter class
	private class ShotsAdapter extends ArrayAdapter<SkillsChallengeModel> {

		/**
		 * Caches a row view's nine text views through setTag, so a recycled row skips
		 * findViewById.
		 */
		class ViewHolder {
			TextView txtViewClubName;
			TextView txtViewTargetDistance;
			TextView txtViewShotOne;
			TextView txtViewShotOneDirection;
			TextView txtViewShotTwo;
			TextView txtViewShotTwoDirection;
			TextView txtViewShotThree;
			TextView txtViewShotThreeDirection;
			TextView txtViewPoints;
		}

		public ShotsAdapter(Context context, int textViewResourceId,
				List<SkillsChallengeModel> objects) {
			super(context, textViewResourceId, objects);
		}

		/**
		 * Inflates a row only when no view is recycled, then always reads the holder back from the
		 * tag. A value of -1 in the target, shot or points fields shows as an empty cell, so a
		 * fresh row shows only its target, while 0 points shows as "0". Direction and club texts
		 * are shown as stored.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ViewHolder holder = null;

			if (v == null) {
				holder = new ViewHolder();
				LayoutInflater inflater = LayoutInflater
						.from(getApplicationContext());
				v = inflater.inflate(R.layout.skills_challenge_list_item,
						parent, false);

				holder.txtViewClubName = (TextView) v
						.findViewById(R.id.clubNameTxtView);
				holder.txtViewTargetDistance = (TextView) v
						.findViewById(R.id.targetDistanceTextView);
				holder.txtViewShotOne = (TextView) v
						.findViewById(R.id.shotOneTxtView);
				holder.txtViewShotOneDirection = (TextView) v
						.findViewById(R.id.shotOneDirectionTxtView);
				holder.txtViewShotTwo = (TextView) v
						.findViewById(R.id.shotTwoTextView);
				holder.txtViewShotTwoDirection = (TextView) v
						.findViewById(R.id.shotTwoDirectionTxtView);
				holder.txtViewShotThree = (TextView) v
						.findViewById(R.id.shotThreeTextView);
				holder.txtViewShotThreeDirection = (TextView) v
						.findViewById(R.id.shotThreeDirectionTxtView);
				holder.txtViewPoints = (TextView) v
						.findViewById(R.id.pointsTxtView);

				v.setTag(holder);
			}

			holder = (ViewHolder) v.getTag();

			// get current item
			SkillsChallengeModel list_item = getItem(position);

			if (list_item != null) {
				holder.txtViewClubName.setText(list_item.getClubName());

				String targetDistance;
				if (list_item.getTargetDistance() == -1) {
					targetDistance = "";
				} else {
					targetDistance = String
							.valueOf(list_item.getTargetDistance());
				}
				holder.txtViewTargetDistance.setText(targetDistance);

				String shotOne;
				if (list_item.getShotOne() == -1) {
					shotOne = "";
				} else {
					shotOne = String.valueOf(list_item.getShotOne());
				}
				holder.txtViewShotOne.setText(shotOne);

				holder.txtViewShotOneDirection.setText(list_item
						.getShotOneDirection());

				String shotTwo;
				if (list_item.getShotTwo() == -1) {
					shotTwo = "";
				} else {
					shotTwo = String.valueOf(list_item.getShotTwo());
				}
				holder.txtViewShotTwo.setText(shotTwo);

				holder.txtViewShotTwoDirection.setText(list_item
						.getShotTwoDirection());

				String shotThree;
				if (list_item.getShotThree() == -1) {
					shotThree = "";
				} else {
					shotThree = String.valueOf(list_item.getShotThree());
				}
				holder.txtViewShotThree.setText(shotThree);

				holder.txtViewShotThreeDirection.setText(list_item
						.getShotThreeDirection());

				String point;
				if (list_item.getPoints() == -1) {
					point = "";
				} else {
					point = String.valueOf(list_item.getPoints());
				}
				holder.txtViewPoints.setText(point);
			}

			return v;
		}
	}
}
