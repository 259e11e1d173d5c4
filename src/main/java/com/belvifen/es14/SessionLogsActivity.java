/*
 * Shows the recorded hits of one session, received as the "session" parcelable, and offers three
 * actions: delete a single hit through a long-press context menu, delete the whole session, or
 * email the hits as a CSV file. onCreate loads the hits into sessHits before building the adapter.
 * The adapter wraps that same list, so removing an item from sessHits and notifying the adapter
 * updates the rows. sessionDate is derived once in onCreate and used by both the action bar title
 * and the email subject. Deleting the session reports its id back with result code 1 and finishes
 * the activity.
 */
package com.belvifen.es14;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belvifen.es14_2.R;
import com.belvifen.model.Club;
import com.belvifen.model.Session;
import com.belvifen.model.SessionHits;
import com.belvifen.utils.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SessionLogsActivity extends ActionBarActivity {

	private ListView listView;
	/**
	 * The one list shared by the adapter, the CSV export and the context menu. After
	 * fetchSessionLogs it is never null.
	 */
	private ArrayList<SessionHits> sessHits = null;
	private SessionLogsAdapter adapter;
	/**
	 * Taken from the intent extras. Every later step reads the id, name or date time from it.
	 */
	private Session session = null;
	/**
	 * Filled in at the end of onCreate. The email handler only reads it later, on a click, so it
	 * is set by then.
	 */
	private String sessionDate = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_session_logs);

		Bundle bund = getIntent().getExtras();

		if (bund.containsKey("session")) {
			session = bund.getParcelable("session");
		}

		// Must run before the adapter is built, because the adapter keeps a reference to this
		// exact list. Assigning a new list to sessHits later would not reach the adapter.
		fetchSessionLogs(session.getId());

		adapter = new SessionLogsAdapter(getApplicationContext(),
				R.layout.session_log_listview_row, sessHits);

		listView = (ListView) findViewById(android.R.id.list);
		listView.setAdapter(adapter);
		registerForContextMenu(listView);

		Button btnHome = (Button) findViewById(R.id.btnHomeSessionLogsView);
		btnHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Intent to launch ES14HomeActivity
				Intent intent = new Intent(getApplicationContext(),
						ES14HomeActivity.class);
				// If the home activity is already in the task, the activities above it, this one
				// included, are finished and it is brought to the front instead of a new copy
				// being stacked.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		Button btnDelete = (Button) findViewById(R.id.btnDeleteSessionLogsView);
		btnDelete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDeleteAlertDialog();
			}
		});

		Button btnEmail = (Button) findViewById(R.id.btnEmailSessionLogsView);
		btnEmail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String state = Environment.getExternalStorageState();
				// The CSV goes to external storage, so the email needs it mounted and the file
				// written. Otherwise an error dialog is shown.
				File file = Environment.MEDIA_MOUNTED.equals(state) ? generateCSVFileOfSessionHits("SessionData.csv") : null;
				if (file != null) {

					Intent i = new Intent(android.content.Intent.ACTION_SEND);
					// Attaches the CSV by its file URI, which is why the file must sit on mounted
					// external storage.
					i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
					i.putExtra(
							android.content.Intent.EXTRA_SUBJECT,
							getString(R.string.str_session_data) + " "
									+ session.getName() + "-" + sessionDate);
					i.setType("multipart/mixed");
					startActivity(Intent.createChooser(i,
							getString(R.string.str_email_session_data)));
				} else {
					final AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							SessionLogsActivity.this);
					alertDialog.setTitle(getString(R.string.str_error));
					alertDialog
							.setMessage(getString(R.string.str_email_attachment_error));
					alertDialog.setPositiveButton(
							getString(R.string.str_Cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					alertDialog.show();
				}
			}
		});

		// Converts the stored millisecond time stamp once, for the title below and for the email
		// subject.
		sessionDate = com.belvifen.utils.Util.millisecondsToDate(session
				.getDateTime());

		ActionBar actbar = getSupportActionBar();
		actbar.setTitle(getString(R.string.title_activity_session_logs) + " / "
				+ session.getName() + " " + sessionDate);
	}

	private void showDeleteAlertDialog() {

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setPositiveButton(getString(R.string.str_yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The session is removed from storage before its id is returned. setResult
						// only reaches a caller that started this activity for a result.
						int sessionID = session.getId();
						Session.deleteSession(getApplicationContext(),
								sessionID);

						Intent intent = new Intent();
						intent.putExtra("SessionToDelete", sessionID);
						setResult(1, intent);
						finish();

					}
				});
		// A null listener means "No" just dismisses the dialog and changes nothing.
		dialog.setNegativeButton(getString(R.string.str_no), null);
		dialog.setMessage(getString(R.string.str_delete_alert_dialog_message));
		dialog.setTitle(getString(R.string.str_delete_alert_dialog_title));
		dialog.create().show();
	}

	/**
	 * Renders one hit per row. It uses a view holder so that recycled rows skip the findViewById
	 * lookups.
	 */
	private class SessionLogsAdapter extends ArrayAdapter<SessionHits> {

		public SessionLogsAdapter(Context context, int resource,
				List<SessionHits> objects) {
			super(context, resource, objects);
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			View v = convertView;

			ViewHolder holder = null;
			// A row is inflated only when the list offers no recycled view. The holder is stored
			// as the view's tag, and the read at getTag below works for both new and recycled
			// rows.
			if (v == null) {
				holder = new ViewHolder();

				LayoutInflater inflater = LayoutInflater
						.from(getApplicationContext());
				v = inflater.inflate(R.layout.session_log_listview_row, parent,
						false);
				holder.txtViewShotNumber = (TextView) v
						.findViewById(R.id.txtViewShotNumber);
				holder.txtViewClubName = (TextView) v
						.findViewById(R.id.txtViewStrClubName);
				holder.txtViewClubNumber = (TextView) v
						.findViewById(R.id.txtViewClubNumber);
				holder.txtViewClubSpeed = (TextView) v
						.findViewById(R.id.txtViewClubSpeed);
				holder.txtViewBallSpeed = (TextView) v
						.findViewById(R.id.txtViewBallSpeed);
				holder.txtViewSmashFactor = (TextView) v
						.findViewById(R.id.txtViewSmashFactor);
				holder.txtViewSpin = (TextView) v.findViewById(R.id.txtViewSpin);
				holder.txtViewDirection = (TextView) v
						.findViewById(R.id.txtViewDirection);
				holder.txtViewDistance = (TextView) v
						.findViewById(R.id.txtViewDistance);
				holder.txtViewLaunchAngle = (TextView) v
						.findViewById(R.id.txtViewLaunchAngle);
				v.setTag(holder);
			}

			SessionHits sessHit = getItem(position);
			holder = (ViewHolder) v.getTag();
			holder.txtViewClubName.setText(Club.fetchClubById(
					sessHit.getClub_id()).getName());
			holder.txtViewDirection.setText(sessHit.getDirection() + "");
			float clubSpeed = sessHit.getClubSpeed();
			float ballSpeed = sessHit.getBallSpeed();
			// The distance shown depends on three things, applied in order: the "Carry" preference
			// picks carry over total, club id 1 forces total, then the value is converted unless
			// the unit is "Yards". Example: with the carry preference, club 1, a total of 250 and
			// a non-yard unit, the row shows yardToMeter(250).
			float distance = 0;
			if (Util.getDistanceTypeToPreferences(getApplicationContext())
					.equals("Carry")) {
				distance = sessHit.getCarryDistance();
			} else {
				distance = sessHit.getTotalDistance();
			}
			
			// club id 1 always shows total distance
			if (sessHit.getClub_id() == 1) {
				distance = sessHit.getTotalDistance();
			}
			
			// Conversion comes after the choice of distance, so it applies to carry, to total and
			// to the club 1 case alike.
			if (!Util.getDistanceUnitToPreferences(getApplicationContext())
					.equals("Yards")) {
				distance = Util.yardToMeter(distance);
			}

			holder.txtViewBallSpeed.setText(ballSpeed + "");
			holder.txtViewClubSpeed.setText(clubSpeed + "");
			holder.txtViewDistance.setText(distance + "");
			holder.txtViewLaunchAngle.setText(sessHit.getLaunchAngle() + "");
			// Shot numbers come from the list position plus one, not from the hit. After a hit is
			// deleted, the later shots are renumbered.
			holder.txtViewShotNumber.setText((getString(R.string.str_shot_num))
					+ (position + 1));
			holder.txtViewSmashFactor.setText(sessHit.getSmashFactor() + "");
			holder.txtViewSpin.setText(sessHit.getSpin() + "");
			holder.txtViewClubNumber.setText(Club.getClubCode(
					Club.fetchClubById(sessHit.getClub_id()).getCode(),
					getApplicationContext()));
			return v;
		}

		class ViewHolder {
			TextView txtViewShotNumber;
			TextView txtViewClubName;
			TextView txtViewClubNumber;
			TextView txtViewClubSpeed;
			TextView txtViewBallSpeed;
			TextView txtViewSmashFactor;
			TextView txtViewSpin;
			TextView txtViewDirection;
			TextView txtViewDistance;
			TextView txtViewLaunchAngle;
		}
	}

	/**
	 * A null result from storage is replaced by an empty list, so the adapter, the CSV loop and
	 * the context menu can use size() and get() without null checks.
	 */
	private void fetchSessionLogs(int sessionId) {

		sessHits = SessionHits.fetchAllHitsBySession(getApplicationContext(),
				sessionId);

		if (sessHits == null) {
			sessHits = new ArrayList<SessionHits>();
		}
	}

	/**
	 * Writes a title line, a blank line, a header and one row per hit. Speeds and distances are
	 * cut to int, so 148.9 becomes 148. Smash factor keeps two decimals and launch angle one.
	 * Returns null when the file cannot be written.
	 */
	private File generateCSVFileOfSessionHits(String fileName) {

		// Four leading and five trailing commas put the name in column 5 of the header's 10
		// columns. The nine commas give an empty 10-column row. The name is quoted, so a comma
		// in it stays in its cell.
		String sesName = ",,,,\"" + session.getName().replace("\"", "\"\"") + "\",,,,," + "\n"
				+ ",,,,,,,,," + "\n";

		// This builder starts as the 10-column header and then collects every hit row. The whole
		// body goes out in one write after the title lines.
		StringBuilder strColumnNames = new StringBuilder();
		strColumnNames.append(getString(R.string.str_shot_num) + ",");
		strColumnNames.append(getString(R.string.str_club) + ",");
		strColumnNames.append(getString(R.string.str_club_speed) + " ("
				+ getString(R.string.str_mph) + "),");
		strColumnNames.append(getString(R.string.str_ball_speed) + " ("
				+ getString(R.string.str_mph) + "),");
		strColumnNames.append(getString(R.string.str_smash_factor) + ",");
		strColumnNames.append(getString(R.string.str_launch_angle) + " ("
				+ getString(R.string.str_degrees) + "),");
		strColumnNames.append(getString(R.string.str_direction) + ",");
		strColumnNames.append(getString(R.string.str_back_spin) + " ("
				+ getString(R.string.str_rpm) + "),");
		// The unit label in both distance headers is the raw preference string, for example
		// "Yards", so the header matches the conversion applied to the rows.
		strColumnNames.append(getString(R.string.str_carry_distance) + " ("
				+ com.belvifen.utils.Util
						.getDistanceUnitToPreferences(getApplicationContext())
				+ "),");
		strColumnNames.append(getString(R.string.str_total_distance)
				+ " ("
				+ com.belvifen.utils.Util
						.getDistanceUnitToPreferences(getApplicationContext())
				+ ")");
		System.out.println(strColumnNames.toString());

		// A fixed name in the external storage root means each export replaces the previous file.
		File sdCardDirectory = Environment.getExternalStorageDirectory();
		File file = new File(sdCardDirectory, fileName);
		if (file.exists())
			file.delete();

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);

			// getBytes uses the platform default charset, for the title here and for the body
			// below.
			fos.write(sesName.getBytes());

			for (int i = 0; i < sessHits.size(); i++) {
				Log.d("count", String.valueOf(i));
				SessionHits tempHit = sessHits.get(i);
				strColumnNames.append("\n");
				// Row numbers start at 1, matching the shot numbers shown in the list.
				strColumnNames.append((i + 1) + ",");
				Club club = Club.fetchClubById(tempHit.getClub_id());
				strColumnNames.append(Club.getClubCode(club.getCode(),
						getApplicationContext()) + ",");

				strColumnNames.append((int) tempHit.getClubSpeed() + ",");
				Log.d("Club Speed", String.valueOf(tempHit.getClubSpeed()));
				strColumnNames.append((int) tempHit.getBallSpeed() + ",");
				// Locale.US forces "." as the decimal mark, so a locale that writes decimal commas
				// cannot split the value into extra CSV columns. For example, 1.456 becomes
				// "1.46".
				strColumnNames.append(String.format(Locale.US, "%.02f",
						tempHit.getSmashFactor())
						+ ",");
				strColumnNames.append(String.format(Locale.US, "%.01f",
						tempHit.getLaunchAngle())
						+ ",");
				// Turns the stored direction letter into a localized word before it is written.
				strColumnNames
						.append(getCompleteDirection(tempHit.getDirection())
								+ ",");
				strColumnNames.append(tempHit.getSpin() + ",");

				float carryDistance = tempHit.getCarryDistance();
				float totalDistance = tempHit.getTotalDistance();

				// Unlike the list view, the export writes both carry and total distances and
				// applies neither the carry preference nor the club 1 rule. Only the unit
				// conversion is shared.
				if (!com.belvifen.utils.Util
						.getDistanceUnitToPreferences(getApplicationContext())
						.equals("Yards")) {
					carryDistance = com.belvifen.utils.Util
							.yardToMeter(carryDistance);
					totalDistance = com.belvifen.utils.Util
							.yardToMeter(totalDistance);
				}

				strColumnNames.append((int) carryDistance + ",");
				strColumnNames.append((int) totalDistance + "");
			}

			fos.write(strColumnNames.toString().getBytes());
			fos.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			try {
				fos.close();
			} catch (IOException closeError) {
				closeError.printStackTrace();
			}
			return null;
		}

		return file;
	}

	/**
	 * "S" maps to straight and "R" to right. Every other value, including "L", maps to left.
	 */
	private String getCompleteDirection(String strDirection) {

		if (strDirection.equals("S")) {
			return getString(R.string.str_straight);
		} else if (strDirection.equals("R")) {
			return getString(R.string.str_right);
		} else {
			return getString(R.string.str_left);
		}
	}

	/**
	 * Called on each long-press of a row, because onCreate registered the list for context menus.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);

		MenuInflater menuInflater = getMenuInflater();

		menuInflater.inflate(R.menu.context_menu, menu);

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		AdapterContextMenuInfo contextMenuInfo = (AdapterContextMenuInfo) item
				.getMenuInfo();
		// The hit's own id is read from the item at this position.
		int hitPosition = contextMenuInfo.position;

		// Only the first menu item is handled here. Any other item goes straight to the
		// superclass.
		if (item.getItemId() == R.id.context_menu_item1) {

			Log.d(" Session Hit ID", String.valueOf(hitPosition));
			// Deletes the hit in storage by its own id. The list entry is removed only if storage
			// reports success, which keeps the rows in step with the stored data.
			boolean del = SessionHits.deleteSessionHit(
					getApplicationContext(), sessHits.get(hitPosition).getId());

			if (del == true) {
				Log.d("msg", "hit is deleted");
				sessHits.remove(sessHits.get(hitPosition));
				// Redraws the rows from the shared list, and the later shot numbers shift down by
				// one.
				adapter.notifyDataSetChanged();
			}

		}
		return super.onContextItemSelected(item);
	}
}
