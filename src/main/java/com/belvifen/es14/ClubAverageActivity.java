/*
 * Shows per-club averages, either for one session passed in the launching intent or across all
 * sessions when none is given. onCreate reads the optional session, fills a grid with one button
 * per club and wires the home and email buttons. Tapping a club fetches its averages from
 * SessionHits and shows them in a dialog, while the email button runs a background task that
 * writes every club's averages to a CSV file on external storage and hands it to a send chooser.
 * The session field set in onCreate decides, in every later path, whether session or overall
 * averages are fetched and which title is used.
 */
package com.belvifen.es14;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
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
import java.util.Locale;

public class ClubAverageActivity extends ActionBarActivity {

	/**
	 * Club list shared by the grid adapter, the click handlers and the export task; positions in
	 * the grid are indexes into this list.
	 */
	private ArrayList<Club> clubData;
	/**
	 * Stays null when the intent has no "session" extra, which selects overall averages everywhere
	 * in this class.
	 */
	private Session session=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/**This line is added to keep screen ON */
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.activity_club_average);
		
		//get session values
		Bundle bund = getIntent().getExtras();
		if(bund!=null){
			if(bund.containsKey("session")){
				// A session without extras or without the key leaves the field null rather than
				// failing.
				this.session = bund.getParcelable("session");
			}
		}
				
		// Read once here, so the adapter and the export reflect the club list as it stood when the
		// activity was created.
		clubData = Club.getClubData();
		GridView gridView = (GridView)findViewById(R.id.gridView);
		gridView.setAdapter(new ClubAveragesAdapter(getApplicationContext()));
		
		//click listener for home button
		Button mBtnHome = (Button) findViewById(R.id.btnHomeClubAvg);
		mBtnHome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),ES14HomeActivity.class);
				// CLEAR_TOP makes an existing home activity in the back stack come forward with
				// the screens above it removed, instead of stacking a second copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		
		//Hides Action Bar
		ActionBar actBar = getSupportActionBar();
		actBar.hide();
		
		//session name and date header
		TextView txtViewSessionName = (TextView) findViewById(R.id.txtViewSessionNameCA);
		TextView txtViewDateTime = (TextView) findViewById(R.id.txtViewDateCA);
		
		// With a session the header shows its name and formatted date; without one it falls back
		// to the screen title and a blank date.
		if(this.session!=null){
			txtViewSessionName.setText(this.session.getName());
			txtViewDateTime.setText(Util.millisecondsToDate(this.session.getDateTime()));
		}
		else{
			txtViewSessionName.setText(getString(R.string.title_activity_club_average));
			txtViewDateTime.setText("");
		}
		
		//click listener for email button
		Button mBtnEmail = (Button) findViewById(R.id.btnEmailClubAvg);
		mBtnEmail.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A fresh task is created on each tap because an AsyncTask instance can be
				// executed only once.
				FetchClubAveragesTask task = new FetchClubAveragesTask();
				task.execute();
			}
		});
		
		
	}
	 
	/**
	 * Supplies one Button per entry of clubData, so the grid shows exactly clubData.size() cells.
	 */
	public class ClubAveragesAdapter extends BaseAdapter {
	    private Context mContext;

	    public ClubAveragesAdapter(Context c) {
	        mContext = c;
	    }

	    public int getCount() {
	        return clubData.size();
	    }

	    public Object getItem(int position) {
	        return clubData.get(position);
	    }

	    public long getItemId(int position) {
	        return position;
	    }

	    /**
	     * Recycled buttons keep their background and colour from first creation; only the text and
	     * click listener are reset, so a reused view always acts for the club now at this
	     * position.
	     */
	    public View getView(final int position, View convertView, ViewGroup parent) {
	    	
	        Button btnClub;
	        if (convertView == null) {  
	        	btnClub = new Button(mContext);                    
	        	btnClub.setBackgroundResource(R.drawable.btn_box_avg);
	        	btnClub.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	        	btnClub.setTextColor(Color.BLACK);
	        } else {
	        	btnClub = (Button) convertView;
	        }
	        
	        Club clubTemp = (Club)getItem(position);
	        btnClub.setText(Club.getClubCode(clubTemp.getCode(),getApplicationContext()));
	        
	        //sets on click listener for each Button View
	        btnClub.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Averages are fetched on each tap, so they reflect the stored hits at that
					// moment; a null result shows no dialog.
					Club clubTemp = clubData.get(position);
					int clubId = clubTemp.getId();
					SessionHits sessHit= null;
					if(session!=null){
						sessHit = SessionHits.fetchAveragesOfSessionHitBySessionId(getApplicationContext(),session.getId(),clubId);
					}
					else{
						sessHit = SessionHits.fetchAveragesOfSessionHits(getApplicationContext(),clubId);
					}
					if(sessHit!=null){
						// showAlertDialog looks the club up by this id for its name and for the
						// club-1 distance rule, so it must be set before the dialog is built.
						sessHit.setClub_id(clubId); //setting club id
						showAlertDialog(sessHit);
					}					
				}
	        });		
			return btnClub;
	    }
	}
	
	/**
	 * Fetch Club Averages Task Class
	 *
	 */
	class FetchClubAveragesTask extends AsyncTask<Void, Void, File> {
		/**
		 * Created on the UI thread in onPreExecute and dismissed in onPostExecute, so it is
		 * non-null by the time the result arrives.
		 */
		ProgressDialog pDialog;
		@Override
		protected File doInBackground(Void... params) {			
			// Runs off the UI thread; a null return means no usable file and leads to the error
			// dialog.
			return generateCSVFileOfClubAverages("ClubAverages.csv");
		}		
		
		@Override
		protected void onPostExecute(File result) {			
			super.onPostExecute(result);
			// Dismissed first so the progress dialog is gone before either the chooser or the
			// error dialog appears.
			pDialog.dismiss();
			if(result!=null)
			{
				String sessionName =  getString(R.string.activity_settings_averages_overall);
				String sessionDate = "";
				if(session!=null){
					sessionName = session.getName();
					sessionDate = Util.millisecondsToDate(session.getDateTime());
				}
				
				Intent i = new Intent(Intent.ACTION_SEND);
				// Subject is title, space, name, dash, date; for overall averages the date is
				// empty, so the subject ends with the dash.
				i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.title_activity_club_average) + " "+ sessionName+"-"+sessionDate);
				// The attachment is the external-storage file itself, passed by file URI with a
				// CSV MIME type.
				i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(result));
				i.setType("text/csv");
				startActivity(Intent.createChooser(i,getString(R.string.str_email_club_averages)));
			}
			else
			{
				//Show error dialog, while external storage not mounted or the file not written
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(ClubAverageActivity.this);
				alertDialog.setTitle(getString(R.string.str_error));
				alertDialog.setMessage(getString(R.string.str_email_attachment_error));
				alertDialog.setPositiveButton(getString(R.string.str_Cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	
				alertDialog.show();
			}			
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = ProgressDialog.show(ClubAverageActivity.this, "", "");
		}
		
		private String createTestHtml()
		{
			StringBuilder strHtml = new StringBuilder();
			strHtml.append("<body><style type=\"text/css\"> body,td,th { color: #fff; background:#F00;}" +
					"div{ width:20%; float:left; background:#090}</style>" +
					"<div class=\"ss\">" +
					"Content for Êclass \"ss\" Goes Here" +
					"</div><div class=\"ss\">" +
					"Content for Êclass \"ss\" Goes Here" +
					"</div> <div class=\"ss\">" +
					"Content for Êclass \"ss\" Goes Here" +
					"</div><div class=\"ss\">" +
					"Content for Êclass \"ss\" Goes Here" +
					"</div><div class=\"ss\">" +
					"Content for Êclass \"ss\" Goes Here" +
					"</div></body>");
			return  strHtml.toString();
		}
		
		/**
		 * Creates an HTML table of the club wise averages, either of the
		 * selected session or of all sessions.
		 * @return HTML string
		 */
		private String createHtmlOfClubAverages()
		{
			// Clubs whose averages come back null are left out, so this list can be shorter than
			// clubData.
			ArrayList<SessionHits> arrOfClubAvgs = new ArrayList<SessionHits>();
			for(int i=0;i<clubData.size();i++)
			{
				Club clubTemp = clubData.get(i);
				int clubId = clubTemp.getId();
				SessionHits sessHit= null;
				if(session!=null){
					sessHit = SessionHits.fetchAveragesOfSessionHitBySessionId(getApplicationContext(),session.getId(),clubId);
				}
				else{
					sessHit = SessionHits.fetchAveragesOfSessionHits(getApplicationContext(),clubId);
				}
				if(sessHit!=null){
					sessHit.setClub_id(clubId); //setting club id
					arrOfClubAvgs.add(sessHit);
				}		
			}
			String sessionName =  getString(R.string.activity_settings_averages_overall);
			if(session!=null){
				sessionName = session.getName();
			}
			StringBuilder strHtml = new StringBuilder();
			
			strHtml.append("<table width=\"100%\" border=\"1\" cellspacing=\"0\" cellpadding=\"5\">");
			
			// The title cell spans 8 columns to match the eight header cells that follow.
			strHtml.append("<tr><td colspan=\"8\" align=\"center\"><h3>"+ getString(R.string.title_activity_club_average) +"<br> ("+ sessionName +")"+"</h3></td></tr>"+
					"<tr><td bgcolor=\"#CCCCCC\"><strong>"+
					getString(R.string.str_club)+"</strong></td><td bgcolor=\"#CCCCCC\"><strong>"+
					getString(R.string.str_club_speed)+ " ("+ getString(R.string.str_mph) +")"+ "</strong></td> <td bgcolor=\"#CCCCCC\"><strong>"+
					getString(R.string.str_ball_speed)+ " ("+ getString(R.string.str_mph) +")"+ "</strong></td><td bgcolor=\"#CCCCCC\"><strong>"+
					getString(R.string.str_smash_factor)+"</strong></td><td bgcolor=\"#CCCCCC\"><strong>"+
					getString(R.string.str_launch_angle)+ " ("+ getString(R.string.str_degrees) +")"+ "</strong></td><td bgcolor=\"#CCCCCC\"><strong>"+
					getString(R.string.str_back_spin)+ " ("+ getString(R.string.str_rpm) +")"+ "</strong></td><td bgcolor=\"#CCCCCC\"><strong>"+
					getString(R.string.str_carry_distance)+ " ("+ Util.getDistanceUnitToPreferences(getApplicationContext()) +")"+ "</strong></td><td bgcolor=\"#CCCCCC\"><strong>"+
					getString(R.string.str_total_distance)+ " ("+ Util.getDistanceUnitToPreferences(getApplicationContext()) +")"+ "</strong></td></tr>");
			
			for(int j=0;j<arrOfClubAvgs.size();j++)
			{
				// Speeds, launch angle and distances are cast to int, which truncates (for example
				// 97.8 becomes 97), while smash factor and spin are printed as returned.
				String strRowData="<tr><td>"+clubData.get(j).getCode()+//Club code
						"</td><td>"+ (int)arrOfClubAvgs.get(j).getClubSpeed()+      //Club Speed
						"</td><td>"+(int)arrOfClubAvgs.get(j).getBallSpeed()+        //Ball Speed
						"</td><td>"+arrOfClubAvgs.get(j).getSmashFactor()+           //Smash Factor
						"</td><td>"+(int)arrOfClubAvgs.get(j).getLaunchAngle()+      //Launch Angle
						"</td><td>"+arrOfClubAvgs.get(j).getSpin()+      //Back Spin
						"</td><td>"+(int)arrOfClubAvgs.get(j).getCarryDistance()+        //Carry
						"</td><td>"+(int)arrOfClubAvgs.get(j).getTotalDistance()+"</td></tr>";      // Total
				strHtml.append(strRowData);
			}
			strHtml.append("</table>");	
			System.out.println("str Html"+ strHtml.toString());
			return  strHtml.toString();
		}
		
		/**
		 * This function Generate CSV file of Club Averages of all Clubs
		 * @param fileName
		 * @return generate csv file of club averages, or null if external storage is not mounted
		 *         or the file cannot be written
		 */
		private File generateCSVFileOfClubAverages(String fileName){
			
			// The file is written only when storage state is exactly MEDIA_MOUNTED; read-only or
			// absent storage falls through to the final null.
			String state = Environment.getExternalStorageState();
			// The method returns null when external storage is not mounted or the file cannot be
			// written. onPostExecute shows the error dialog in that case.
			if (Environment.MEDIA_MOUNTED.equals(state)) 
			{
				// Any double quote in the resulting title is doubled before quoting, so a name
				// such as Range "A" becomes Range ""A"" inside the quoted cell.
				String sessionName = getString(R.string.activity_settings_averages_overall);
				if(session!=null){
					sessionName = session.getName();
				}
				// Four leading commas put the title in the fifth cell. It is followed by a row of
				// 8 empty cells (7 commas), matching the 8 data columns. The title is quoted, so a
				// comma in the session name stays in its cell.
				String strTitle = ",,,,\""+ (getString(R.string.title_activity_club_average)+
						" "+sessionName).replace("\"", "\"\"")+"\",,,\n,,,,,,,\n";
				// This builder holds the header row first and later collects every data row, each
				// starting with a newline, so the body is written in a single call; the header has
				// no trailing comma, keeping 8 columns.
				StringBuilder strColumnNames = new StringBuilder();
				//Adding Column Headers
				strColumnNames.append(getString(R.string.str_club)+",");
				strColumnNames.append(getString(R.string.str_club_speed)+ " ("+ getString(R.string.str_mph) +")" +"," );
				strColumnNames.append(getString(R.string.str_ball_speed)+ " ("+ getString(R.string.str_mph) +")" +"," );
				strColumnNames.append( getString(R.string.str_smash_factor) +"," );
				strColumnNames.append( getString(R.string.str_launch_angle)+ " ("+ getString(R.string.str_degrees) +")" +"," );
				strColumnNames.append( getString(R.string.str_back_spin)+ " ("+ getString(R.string.str_rpm) +")" +"," );
				strColumnNames.append(getString(R.string.str_carry_distance)+ " ("+ Util.getDistanceUnitToPreferences(getApplicationContext())+")" +"," );
				strColumnNames.append(getString(R.string.str_total_distance)+ " ("+ Util.getDistanceUnitToPreferences(getApplicationContext())+")");
				
				System.out.println(strColumnNames.toString());
				ArrayList<SessionHits> arrOfClubAvgs = new ArrayList<SessionHits>();
			
				// Clubs without averages are skipped, so CSV rows follow clubData order but only
				// for clubs that have data.
				for(int i=0;i<clubData.size();i++)
				{
					Club clubTemp = clubData.get(i);
					int clubId = clubTemp.getId();
					SessionHits sessHit= null;
					if(session!=null){
						sessHit = SessionHits.fetchAveragesOfSessionHitBySessionId(getApplicationContext(),session.getId(),clubId);
					}
					else{
						sessHit = SessionHits.fetchAveragesOfSessionHits(getApplicationContext(),clubId);
					}
					
					if(sessHit!=null){
						sessHit.setClub_id(clubId); //setting club id
						arrOfClubAvgs.add(sessHit);
					}		
				}
				// The file always has the same name in the storage root, so each export replaces
				// the previous one.
				final File sdCardDirectory = Environment.getExternalStorageDirectory();
				final File file = new File(sdCardDirectory, fileName);
				if(file.exists()){
					file.delete();
				}
				
				FileOutputStream fos = null;
				try {
					
					fos = new FileOutputStream(file);
					// The title goes out first, ahead of the header and rows; getBytes uses the
					// platform default charset.
					fos.write(strTitle.getBytes());

					for(int i=0;i<arrOfClubAvgs.size();i++)
					{
						SessionHits tempHit = arrOfClubAvgs.get(i);
						strColumnNames.append("\n");
						// The club is looked up again from the id stored earlier, which is why
						// setClub_id is called before the averages are added.
						Club club = Club.fetchClubById(tempHit.getClub_id());
						strColumnNames.append(Club.getClubCode(club.getCode(),getApplicationContext())+",");

						strColumnNames.append((int)tempHit.getClubSpeed()+",");
						strColumnNames.append((int)tempHit.getBallSpeed()+",");
						// Locale.US forces a period as decimal separator, so a value like 1.456
						// becomes 1.46 rather than 1,46, which would split the cell.
						strColumnNames.append(String.format(Locale.US, "%.02f", tempHit.getSmashFactor())+",");
						strColumnNames.append((int)tempHit.getLaunchAngle()+",");
						strColumnNames.append(tempHit.getSpin()+",");
						// Convert distance to meters if the preferred unit is not yards
						float carryDistance = tempHit.getCarryDistance();
						float totalDistance = tempHit.getTotalDistance();
						// The same preference string fills the distance column headers, so the
						// converted numbers and their unit label agree.
						if(!Util.getDistanceUnitToPreferences(getApplicationContext()).equals("Yards")){
							carryDistance = Util.yardToMeter(carryDistance);
							totalDistance = Util.yardToMeter(totalDistance);
						}
						// Distances are truncated to whole numbers after any conversion, not
						// rounded.
						strColumnNames.append((int)carryDistance+",");
						strColumnNames.append((int)totalDistance);
					}		
					fos.write(strColumnNames.toString().getBytes());
					fos.close();
					return file;
					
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
				
				
				
			}
			// Reached only when storage is not mounted.
			return null;
			
		}
		
	}

	/** Shows the averages of the selected club in a dialog
	 * @param sessHit averages of the selected club
	 */
	private void showAlertDialog(SessionHits sessHit){
		
		// A plain Dialog with a custom layout is used so the close button and value fields come
		// from dialog_club_average.
		final Dialog alertDialog = new Dialog(this);
		// Must come before setContentView; Android rejects window feature requests once content
		// has been added.
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.setContentView(R.layout.dialog_club_average);		
		
		//btn click listener for close button of alert dialog
		Button btnCloseDialog = (Button) alertDialog.findViewById(R.id.btnCloseDialog);
		btnCloseDialog.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		
		//initialize text view
		TextView txtViewCAClubName = (TextView) alertDialog.findViewById(R.id.txtViewCAClubName);
		TextView txtViewCAClubSpeed = (TextView) alertDialog.findViewById(R.id.txtViewCAClubSpeed);
		TextView txtViewCABallSpeed = (TextView) alertDialog.findViewById(R.id.txtViewCABallSpeed);
		TextView txtViewCASmashFactor = (TextView) alertDialog.findViewById(R.id.txtViewCASmashFactor);
		TextView txtViewCASpin = (TextView) alertDialog.findViewById(R.id.txtViewCASpin);
		TextView txtViewCALaunchAngle = (TextView) alertDialog.findViewById(R.id.txtViewCALaunchAngle);
		TextView txtViewCADistance = (TextView) alertDialog.findViewById(R.id.txtViewCADistance);
		
		// Relies on the club id set by the caller; the title shows the club's name, not the code
		// shown on the grid button.
		txtViewCAClubName.setText(Club.fetchClubById(sessHit.getClub_id()).getName());
		
		float clubSpeed = sessHit.getClubSpeed();
		float ballSpeed = sessHit.getBallSpeed();
		
		 // Fetching Distance Type(Carry/Total) from preferences
		float carryDistance;
		// The distance-type preference picks carry or total; any value other than "Carry" selects
		// total.
		if(Util.getDistanceTypeToPreferences(getApplicationContext()).equals("Carry")){
			carryDistance = sessHit.getCarryDistance();
		}else{
			carryDistance = sessHit.getTotalDistance();
		}
		// club id 1 always uses total distance
		if(sessHit.getClub_id()==1){ 
			carryDistance = sessHit.getTotalDistance();
		}
		
		float distance;
		// Fetching unit(Yards/Meters) from preferences
		if(Util.getDistanceUnitToPreferences(getApplicationContext()).equals("Yards")){
			distance = carryDistance;
		}
		else{
			distance= Util.yardToMeter(carryDistance);
		}
		
		
		// Unlike the CSV, values here keep one decimal and are rounded by the formatter, for
		// example 95.36 shows as 95.4; no locale is passed, so the device locale picks the decimal
		// separator.
		txtViewCAClubSpeed.setText(String.format("%.1f", clubSpeed));
		txtViewCABallSpeed.setText(String.format("%.1f",  ballSpeed));
		txtViewCADistance.setText(String.format("%.1f", distance));
		txtViewCALaunchAngle.setText(String.format("%.1f", sessHit.getLaunchAngle()));
		// Smash factor keeps two decimals, as in the CSV, while spin is shown exactly as returned.
		txtViewCASmashFactor.setText(String.format("%.2f", sessHit.getSmashFactor()));
		txtViewCASpin.setText(sessHit.getSpin()+"");
		
		alertDialog.show();
	
	}	
}
