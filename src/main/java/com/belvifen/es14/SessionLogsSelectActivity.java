/*
 * Lists every stored session and, depending on the "session_type" extra, either opens a tapped
 * session in one of three screens or lets the user tick sessions and delete them. onCreate reads
 * the type, hides the delete button for the three types it handles, loads the sessions and binds
 * them through SessionEntriesAdapter. The adapter's checkboxes set each session's selected flag
 * and show or hide the delete button through changeVisibiltyOfViews, and showDeleteAlertDialog
 * then deletes the flagged sessions. The activity and the adapter share one session list, which
 * onActivityResult and the dialog both shrink in place before calling notifyDataSetChanged.
 */
package com.belvifen.es14;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.belvifen.es14_2.R;
import com.belvifen.model.Session;
import com.belvifen.utils.Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SessionLogsSelectActivity extends ActionBarActivity {

	/**
	 * Only a default: onCreate replaces it with the "session_type" extra before the list is built,
	 * and both the row click handler and getView branch on it.
	 */
	private int sessionType = 1;

	private SessionEntriesAdapter sessAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.activity_session_logs_select);

		Button mBtnHome = (Button) findViewById(R.id.btnHomeSessionLogSelect);
		mBtnHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), ES14HomeActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		final Button mBtnDelete = (Button) findViewById(R.id.btnDeleteSessionLogSelect);
		mBtnDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDeleteAlertDialog();
			}
		});

		sessionType = getIntent().getExtras().getInt("session_type");

		// For the three listed types the delete button starts hidden and only reappears when a
		// checkbox is ticked; any other type leaves the button as the layout defines it.
		switch (sessionType) {
		case Util.SESSION_JOIN:
		case Util.SESSION_LOGS_VIEW:
		case Util.CLUB_AVERAGES:

			// Hide delete button
			mBtnDelete.setVisibility(View.GONE);

			if (sessionType == Util.CLUB_AVERAGES) {
				setTitle(getString(R.string.title_activity_club_average));
			}

			break;
		}

		// The adapter is given this same list object, so later removals from it are what the
		// ListView shows.
		final List<Session> sessionData = populateSessionData();

		sessAdapter = new SessionEntriesAdapter(getApplicationContext(), R.layout.session_listview_row, sessionData);

		ListView listView = (ListView) findViewById(android.R.id.list);
		listView.setAdapter(sessAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Session session;
				Intent i;
				Bundle bund;
				// Each case opens a different screen with the tapped session parcelled under
				// "session". Only the logs view waits for a result, with request code 100, so that
				// onActivityResult can drop a session deleted on that screen.
				switch (sessionType) {
				// RangeSessionActivity
				case Util.SESSION_JOIN:

					session = (Session) parent.getAdapter().getItem(position);

					i = new Intent(getApplicationContext(), RangeSessionActivity.class);
					bund = new Bundle();
					bund.putParcelable("session", session);
					i.putExtras(bund);
					startActivity(i);

					break;

				// SessionLogsActivity
				case Util.SESSION_LOGS_VIEW:

					session = (Session) parent.getAdapter().getItem(position);

					i = new Intent(getApplicationContext(), SessionLogsActivity.class);
					bund = new Bundle();
					bund.putParcelable("session", session);
					i.putExtras(bund);
					startActivityForResult(i, 100);

					break;

				// ClubAverageActivity
				case Util.CLUB_AVERAGES:

					session = (Session) parent.getAdapter().getItem(position);

					i = new Intent(getApplicationContext(), ClubAverageActivity.class);
					bund = new Bundle();
					bund.putParcelable("session", session);
					i.putExtras(bund);
					startActivity(i);

					break;
				}

			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Check if we deleted a session
		if (requestCode == 100 && resultCode == 1) {
			// A missing extra yields -1, which removes nothing unless some session has that id.
			int sessionID = data.getIntExtra("SessionToDelete", -1);

			// Find and remove the session deleted
			Iterator<Session> sessIt = sessAdapter.mObjects.iterator();
			// Removing through the iterator lets the loop change the list while walking it; every
			// session with the matching id is dropped, not just the first.
			while (sessIt.hasNext()) {
				Session sess = sessIt.next();
				if (sess.getId() == sessionID) {
					sessIt.remove();
				}
			}

			// getCount reads this same list, so the redraw reflects the removal.
			sessAdapter.notifyDataSetChanged();
		}
	}

	private List<Session> populateSessionData() {
		// A null result becomes an empty list, so the adapter and getCount always have a list to
		// work on.
		ArrayList<Session> sessList = Session.fetchAllSesions(getApplicationContext());
		if (sessList == null)
			sessList = new ArrayList<Session>();

		return sessList;
	}

	/**
	 * Shared by the checkbox listener and the delete dialog; it looks the button up again rather
	 * than keeping the reference from onCreate.
	 */
	private void changeVisibiltyOfViews(int visibility) {

		// Change visibility of the delete button
		Button mBtnDelete = (Button) findViewById(R.id.btnDeleteSessionLogSelect);
		mBtnDelete.setVisibility(visibility);
	}

	/**
	 * Keeps its own reference to the list handed to ArrayAdapter, so the activity can remove
	 * entries directly through mObjects and getCount follows them.
	 */
	class SessionEntriesAdapter extends ArrayAdapter<Session> {
		private List<Session> mObjects = null;

		public SessionEntriesAdapter(Context context, int resource, List<Session> objects) {
			super(context, resource, objects);
			mObjects = objects;
		}

		@Override
		public int getCount() {
			return mObjects.size();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a row is inflated and its views cached in a ViewHolder tag only
			// when convertView is null.
			View v = convertView;
			ViewHolder holder;
			if (v == null) {
				holder = new ViewHolder();

				LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
				v = inflater.inflate(R.layout.session_listview_row, parent, false);

				holder.txtViewSessName = (TextView) v.findViewById(R.id.txtViewSessionName);
				holder.chkBox = (CheckBox) v.findViewById(R.id.checkBox1);

				v.setTag(holder);
			}

			// Set the values
			holder = (ViewHolder) v.getTag();
			// The label is the session name, a space, then its date-time value converted by
			// Util.millisecondsToDate.
			holder.txtViewSessName.setText(mObjects.get(position).getName() + " "
					+ Util.millisecondsToDate(mObjects.get(position).getDateTime()));

			// Checkboxes are hidden for the join and averages lists; in the logs view they stay
			// visible for choosing sessions to delete. Because sessionType is fixed for the
			// activity, recycled rows never need the visibility reset.
			switch (sessionType) {
			case Util.SESSION_JOIN:

				holder.chkBox.setVisibility(View.GONE);

				break;

			case Util.CLUB_AVERAGES:

				holder.chkBox.setVisibility(View.GONE);

				break;
			}

			// The listener is replaced before setChecked below, so if a recycled row's box changes
			// state, the callback updates the session at this position rather than the one the row
			// showed before.
			holder.chkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

					Session sess = mObjects.get(position);
					sess.setSelected(isChecked);

					// Find out if we should show the button or not.
					if (!isChecked) {
						// On uncheck, the list is scanned for any session still selected:
						// unticking one of two ticked rows keeps the button, and unticking the
						// last one hides it.
						boolean isShowButtons = false;
						for (Session sess2 : mObjects) {
							if (sess2.isSelected()) {
								isShowButtons = true;
								break;
							} else {
								isShowButtons = false;
							}
						}

						if (isShowButtons) {
							changeVisibiltyOfViews(View.VISIBLE);
						} else {
							changeVisibiltyOfViews(View.GONE);
						}

					} else {
						changeVisibiltyOfViews(View.VISIBLE);
					}

				}
			});

			// Restores this session's stored selection, since a recycled box may still show
			// another row's state.
			holder.chkBox.setChecked(mObjects.get(position).isSelected());

			return v;
		}

		class ViewHolder {
			TextView txtViewSessName;
			CheckBox chkBox;
		}

	}

	// Asks for confirmation and deletes the selected sessions.
	private void showDeleteAlertDialog() {

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);

		// Yes deletes each selected session from storage and from the list; No has no listener and
		// only closes the dialog.
		dialog.setPositiveButton(getString(R.string.str_yes), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Delete the session
				Iterator<Session> sessIt = sessAdapter.mObjects.iterator();
				while (sessIt.hasNext()) {
					Session sess = sessIt.next();
					if (sess.isSelected()) {
						// Deletes by id; the loop continues so every ticked session is removed,
						// not only the first.
						Session.deleteSession(getApplicationContext(), sess.getId());

						// Make sure we remove it from the list so that we
						// don't delete it again
						sessIt.remove();
					}
				}

				sessAdapter.notifyDataSetChanged();
				// Nothing is selected any more.
				changeVisibiltyOfViews(View.GONE);

			}
		});
		dialog.setNegativeButton(getString(R.string.str_no), null);

		dialog.setMessage(getString(R.string.str_delete_alert_dialog_message));
		dialog.setTitle(getString(R.string.str_delete_alert_dialog_title));

		AlertDialog alert = dialog.create();

		alert.show();
	}
}
