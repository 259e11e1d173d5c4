/*
 * Shows a settings list with pinned section headers: three pairs of mutually exclusive options
 * (average type, distance unit, distance type) followed by two link rows. prepareItems builds the
 * twelve rows in a fixed order and preselects each pair from the values Util reads from
 * preferences. SettingsAdapter draws each row by type and position, and a checkbox click flips its
 * partner row and saves the text of the checked row through the matching Util save method. The
 * click handlers in both the activity and the adapter depend on that fixed row order, so adding or
 * reordering rows means updating every position switch.
 */
package com.belvifen.es14;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvifen.es14_2.R;
import com.belvifen.utils.Util;
import de.halfbit.pinnedsection.PinnedSectionListView;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.activity_settings);

		PinnedSectionListView listView = (PinnedSectionListView) findViewById(android.R.id.list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Prints the tapped position and id to standard output.
				System.out.println("position: " + position + " id: " + id);

				// User manual
				if (position == 10) {

					// Positions 10 and 11 are the user manual and website rows added last in
					// prepareItems; each opens its address with an ACTION_VIEW intent.
					String url = "http://www.vendor.example/user-manual/";

					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(browserIntent);
				}

				// Website
				if (position == 11) {
					String url = "http://vendor.example/";

					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(browserIntent);
				}

			}
		});

		SettingsAdapter adapter = new SettingsAdapter(getApplicationContext(), R.layout.settings_listview_row,
				prepareItems());
		listView.setAdapter(adapter);

	}

	private ArrayList<Item> prepareItems() {
		ArrayList<Item> result = new ArrayList<Item>();

		// Each flag is true when the stored text equals the literal. The flag checks one row of
		// its pair and its negation checks the other, so exactly one row per pair starts checked;
		// for example, a stored "Yards" makes unitType true, so yards is checked and meter is not.
		boolean averageType = Util.getAverageTypeToPreferences(getApplicationContext()).equals("Per Session");
		boolean unitType = Util.getDistanceUnitToPreferences(getApplicationContext()).equals("Yards");
		boolean distanceType = Util.getDistanceTypeToPreferences(getApplicationContext()).equals("Carry");

		// The rows land at fixed positions: 0 section, 1-2 averages, 3 section, 4-5 unit, 6
		// section, 7-8 distance, 9 section, 10-11 links. The click handlers and the background
		// switch use these numbers.
		result.add(new Item(Item.SECTION, getString(R.string.activity_settings_averages), false));
		result.add(new Item(Item.ITEM_WITH_CHECKBOX, getString(R.string.activity_settings_averages_overall),
				!averageType));
		result.add(new Item(Item.ITEM_WITH_CHECKBOX, getString(R.string.activity_settings_averages_per_session),
				averageType));

		result.add(new Item(Item.SECTION, getString(R.string.activity_settings_unit), false));
		result.add(new Item(Item.ITEM_WITH_CHECKBOX, getString(R.string.activity_settings_unit_meter), !unitType));
		result.add(new Item(Item.ITEM_WITH_CHECKBOX, getString(R.string.activity_settings_unit_yards), unitType));

		result.add(new Item(Item.SECTION, getString(R.string.activity_settings_distance_type), false));
		result.add(new Item(Item.ITEM_WITH_CHECKBOX, getString(R.string.activity_settings_distance_type_carry),
				distanceType));
		result.add(new Item(Item.ITEM_WITH_CHECKBOX, getString(R.string.activity_settings_distance_type_total),
				!distanceType));

		 result.add(new Item(Item.SECTION,
		 getString(R.string.activity_settings_link), false));
		 result.add(new
		 Item(Item.ITEM_WITHOUT_CHECKBOX,getString(R.string.activity_settings_link_user_manual),
		 false));
		 result.add(new Item(Item.ITEM_WITHOUT_CHECKBOX,
		 getString(R.string.activity_settings_link_website), false));

		return result;
	}

	/**
	 * Row model; type is one of the three constants, and isChecked is mutable so the adapter can
	 * change it on click and then redraw.
	 */
	private static class Item {

		/**
		 * These values double as the adapter's view types, so they must stay within 0 to
		 * getViewTypeCount() - 1, that is 0, 1 and 2.
		 */
		public static final int ITEM_WITH_CHECKBOX = 0;
		public static final int SECTION = 1;
		public static final int ITEM_WITHOUT_CHECKBOX = 2;

		public final int type;
		public final String text;
		public boolean isChecked;

		public Item(int type, String text, boolean isChecked) {
			this.type = type;
			this.text = text;
			this.isChecked = isChecked;
		}

		@Override
		public String toString() {
			return text;
		}
	}

	class SettingsAdapter extends ArrayAdapter<Item> implements PinnedSectionListView.PinnedSectionListAdapter {

		public SettingsAdapter(Context context, int resource, List<Item> objects) {
			super(context, resource, objects);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ViewHolderSettings holder;
			if (v == null) {
				LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
				v = inflater.inflate(R.layout.settings_listview_row, parent, false);

				holder = new ViewHolderSettings();
				holder.txtView = (TextView) v.findViewById(R.id.txtViewSettingName);
				holder.chkBox = (CheckBox) v.findViewById(R.id.chkBoxSetting);
				holder.rLayout = (RelativeLayout) v.findViewById(R.id.rLayoutSettings);
				v.setTag(holder);
			}

			holder = (ViewHolderSettings) v.getTag();
			holder.txtView.setText(getItem(position).text);
			holder.chkBox.setChecked(getItem(position).isChecked);
			// The colour is reset to black on every bind because section rows set it to white
			// below.
			holder.txtView.setTextColor(Color.BLACK);

			// Setup the section listview rows
			if (getItemViewType(position) == Item.SECTION) {
				// Section headers hide the checkbox and become a dark banner with centred white
				// text.
				holder.chkBox.setVisibility(View.GONE);
				holder.rLayout.setBackgroundColor(Color.DKGRAY);
				holder.txtView.setGravity(Gravity.CENTER_HORIZONTAL);
				holder.txtView.setTextColor(Color.WHITE);
			}

			// Links that doesn't have a checkbox
			if(getItemViewType(position) == Item.ITEM_WITHOUT_CHECKBOX){
				holder.chkBox.setVisibility(View.GONE);
			}
			
			// Backgrounds depend on absolute position: the first option of each section gets white
			// and the second gets light gray, while section rows keep their dark background.
			switch (position) {
			// color white for the first row in each section
			case 1:
			case 4:
			case 7:
			case 10:
				holder.rLayout.setBackgroundResource(R.drawable.row_white);
				break;

			// color gray for the second row in each section
			case 2:
			case 5:
			case 8:
			case 11:
				
				holder.rLayout.setBackgroundResource(R.drawable.row_light_gray);
				break;
			}

			// Each click sets this row to the box's new state and its partner to the opposite. The
			// pair therefore acts like radio buttons, and unticking one row ticks the other.
			holder.chkBox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int index = 0;
					boolean isChecked = ((CheckBox) v).isChecked();

					// Position of the other option in the same section
					String settingClicked = "";
					// Maps the clicked row to its category and to its partner's position; for
					// example, position 5 gives "unit" with partner 4.
					switch (position) {
					case 1:

						settingClicked = "average";
						index = 2;

						break;

					case 2:

						settingClicked = "average";
						index = 1;

						break;
					case 4:

						settingClicked = "unit";
						index = 5;

						break;
					case 5:

						settingClicked = "unit";
						index = 4;

						break;
					case 7:

						settingClicked = "distance";
						index = 8;

						break;
					case 8:

						settingClicked = "distance";
						index = 7;

						break;
					}

					Item item = getItem(position);
					Item oppositeItem = getItem(index);

					item.isChecked = isChecked;
					oppositeItem.isChecked = !isChecked;

					// Average
					if (settingClicked.equals("average")) {

						// The text of whichever row in the pair is now checked is saved; for
						// example, unticking yards at position 5 ticks meter at 4 and saves
						// meter's text.
						if (item.isChecked) {
							Util.saveAverageTypeToPreferences(getApplicationContext(), item.text);
						} else {
							Util.saveAverageTypeToPreferences(getApplicationContext(), oppositeItem.text);
						}

					}

					// Unit
					else if (settingClicked.equals("unit")) {

						if (item.isChecked) {
							Util.saveDistanceUnitToPreferences(getApplicationContext(), item.text);
						} else {
							Util.saveDistanceUnitToPreferences(getApplicationContext(), oppositeItem.text);
						}

					}

					// Distance
					else {
						if (item.isChecked) {
							Util.saveDistanceTypeToPreferences(getApplicationContext(), item.text);
						} else {
							Util.saveDistanceTypeToPreferences(getApplicationContext(), oppositeItem.text);
						}
					}

					// Redraws the list so the partner's checkbox shows its new state.
					notifyDataSetChanged();
				}
			});

			return v;
		}

		@Override
		public boolean isItemViewTypePinned(int viewType) {
			// Section headers are the rows PinnedSectionListView keeps pinned at the top while
			// scrolling.
			return viewType == Item.SECTION;
		}

		@Override
		public int getViewTypeCount() {
			// Three view types keep recycled rows within their own type, so a checkbox hidden on a
			// section or link row never carries over onto an option row.
			return 3;
		}

		@Override
		public int getItemViewType(int position) {
			return getItem(position).type;
		}

		class ViewHolderSettings {
			TextView txtView;
			CheckBox chkBox;
			RelativeLayout rLayout;
		}
	}
}
