/*
 * Holds a fixed catalog of twenty golf clubs in one shared static list and looks clubs up by id,
 * code or name. loadAllClubs fills the list once, and fetchClubByCode and fetchClubByName fill it
 * on demand. getClubData, totalClubs and fetchClubById read the list as it is, so one of those
 * loaders must have run first or they see null. getClubCode maps a full name or short code to a
 * localized string resource.
 */
package com.belvifen.model;

import android.content.Context;

import com.belvifen.es14_2.R;

import java.util.ArrayList;

public class Club {
	
	private	String	name;
	private String	code;
	private int		id;
	/**
	 * Null until the first load; after that it is shared by all callers and never cleared.
	 */
	private static ArrayList<Club> clubData = null;
	
	/**
	 * Returns the live list, not a copy, so a caller's changes affect every lookup; before loading
	 * it returns null.
	 */
	public static ArrayList<Club> getClubData() {
		return clubData;
	}

	public Club(String name, String code, int id) {
		this.name = name;
		this.code = code;
		this.id = id;
	}
	
	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}

	public int getId() {
		return id;
	}

	/**
	 * The body runs only on the first call, and later calls keep the existing list. Ids run 1–20
	 * in list order, starting with Driver.
	 */
	public static void loadAllClubs() {
		if (clubData == null) {
			clubData = new ArrayList<Club>();
			clubData.add(new Club("Driver", "Drv", 1));
			clubData.add(new Club("3 Wood", "3Wd", 2));
			clubData.add(new Club("5 Wood", "5Wd", 3));
			clubData.add(new Club("7 Wood", "7Wd", 4));
			clubData.add(new Club("2 Hybrid", "2Hy", 5));
			clubData.add(new Club("3 Hybrid", "3Hy", 6));
			clubData.add(new Club("4 Hybrid", "4Hy", 7));
			clubData.add(new Club("5 Hybrid", "5Hy", 8));
			clubData.add(new Club("2 Iron", "2Ir", 9));
			clubData.add(new Club("3 Iron", "3Ir", 10));
			clubData.add(new Club("4 Iron", "4Ir", 11));
			clubData.add(new Club("5 Iron", "5Ir", 12));
			clubData.add(new Club("6 Iron", "6Ir", 13));
			clubData.add(new Club("7 Iron", "7Ir", 14));
			clubData.add(new Club("8 Iron", "8Ir", 15));
			clubData.add(new Club("9 Iron", "9Ir", 16));
			clubData.add(new Club("Pitching Wedge", "Ptw", 17));
			clubData.add(new Club("Gap Wedge", "Gpw", 18));
			clubData.add(new Club("Sand Wedge", "Sdw", 19));
			clubData.add(new Club("Lob Wedge", "Lbw", 20));
		}
	}
	
	public static String getClubCode(String code, Context _context) {
		
		// Accepts either the full name or the short code, for example "7 Iron" or "7Ir". Input
		// matching neither is returned unchanged, and a null code throws on equals.
		if (code.equals("Driver") || code.equals("Drv"))
			code = _context.getString(R.string.CDrv);
		else if (code.equals("3 Wood") || code.equals("3Wd"))
			code = _context.getString(R.string.C3Wd);
		else if (code.equals("5 Wood") || code.equals("5Wd"))
			code = _context.getString(R.string.C5Wd);
		else if (code.equals("7 Wood") || code.equals("7Wd"))
			code = _context.getString(R.string.C7Wd);
		else if (code.equals("2 Hybrid") || code.equals("2Hy"))
			code = _context.getString(R.string.C2Hyb);
		else if (code.equals("3 Hybrid") || code.equals("3Hy"))
			code = _context.getString(R.string.C3Hyb);
		else if (code.equals("4 Hybrid") || code.equals("4Hy"))
			code = _context.getString(R.string.C4Hyb);
		else if (code.equals("5 Hybrid") || code.equals("5Hy"))
			code = _context.getString(R.string.C5Hyb);
		else if (code.equals("2 Iron") || code.equals("2Ir"))
			code = _context.getString(R.string.C2Ir);
		else if (code.equals("3 Iron") || code.equals("3Ir"))
			code = _context.getString(R.string.C3Ir);
		else if (code.equals("4 Iron") || code.equals("4Ir"))
			code = _context.getString(R.string.C4Ir);
		else if (code.equals("5 Iron") || code.equals("5Ir"))
			code = _context.getString(R.string.C5Ir);
		else if (code.equals("6 Iron") || code.equals("6Ir"))
			code = _context.getString(R.string.C6Ir);
		else if (code.equals("7 Iron") || code.equals("7Ir"))
			code = _context.getString(R.string.C7Ir);
		else if (code.equals("8 Iron") || code.equals("8Ir"))
			code = _context.getString(R.string.C8Ir);
		else if (code.equals("9 Iron") || code.equals("9Ir"))
			code = _context.getString(R.string.C9Ir);
		else if (code.equals("Pitching Wedge") || code.equals("Ptw"))
			code = _context.getString(R.string.CPW);
		else if (code.equals("Gap Wedge") || code.equals("Gpw"))
			code = _context.getString(R.string.CGW);
		else if (code.equals("Sand Wedge") || code.equals("Sdw"))
			code = _context.getString(R.string.CSW);
		else if (code.equals("Lob Wedge") || code.equals("Lbw"))
			code = _context.getString(R.string.CLW);
		
		return code;
	}
	
	public static int totalClubs() {
		// Throws NullPointerException if no load has happened yet.
		return clubData.size();
	}
	
	public static Club fetchClubById(int _clubId) {
		
		// Id 0 is treated as 1, so it returns Driver; any id outside 1–20 yields null.
		if (_clubId == 0)
			_clubId = 1;
		
		for (Club tempClub : clubData) {
			if (tempClub.getId() == _clubId) {
				return tempClub;
			}
		}
		return null;
	}

	public static Club fetchClubByCode(String _clubCode) {
		
		if (clubData == null) {
			loadAllClubs();
		}

		for (Club tempClub : clubData) {
			// Exact, case-sensitive match on the short code: "7Ir" finds 7 Iron but "7ir" returns
			// null.
			if (tempClub.getCode().equals(_clubCode)) {
				return tempClub;
			}
		}
		return null;
	}
	
	public static Club fetchClubByName(String _clubName) {
		
		if (clubData == null) {
			loadAllClubs();
		}
		
		for (Club tempClub : clubData) {
			if (tempClub.getName().equals(_clubName)) {
				return tempClub;
			}
		}
		return null;
	}
	
}
