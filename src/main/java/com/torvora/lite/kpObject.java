/*
 * Converts Kp numbers into storm-level labels and holds a dated reading's current value and two
 * forecasts as those labels. Each getGValue call overwrites currentStatus and notificationNeeded,
 * so after construction they describe the last converted value that was not -1, which is USAFKp
 * unless that was -1. getColors maps a label to the hex color MainActivity shows it in.
 */
package com.torvora.lite;

import java.util.Date;

public class kpObject 
{
	public final static String STATE_QUIET = "QUIET";
	public final static String STATE_WARNING = "WARNING";
	public final static String STATE_MINOR = "G1 Minor";
	public final static String STATE_MODERATE = "G2 Moderate";
	public final static String STATE_STRONG = "G3 Strong";
	public final static String STATE_SEVERE = "G4 Severe";
	public final static String STATE_EXTREME = "G5 Extreme";
	public static final String NO_DATA = "NO DATA";
	
	private String currentStatus = "";
	private boolean notificationNeeded;
	private Date date;
	private String oneHourPredicted;
	private String fourHourPredicted;
	private String USAFKp; 
	
	public kpObject(Date date, double oneHourPredicted, double fourHourPredicted, double USAFKp)
	{
		this.date = date;
		this.oneHourPredicted = getGValue(oneHourPredicted);
		this.fourHourPredicted = getGValue(fourHourPredicted);
		this.USAFKp = getGValue(USAFKp);
	}
	
	public String getCurrentStatus() { return currentStatus; }
	public boolean isNotificationNeeded() { return notificationNeeded; }
	
	public Date getDate()  {return date;}
	public String getOneHourPredicted() { return oneHourPredicted;}
	public String getFourHourPredicted() { return fourHourPredicted;}
	public String getUSAFKp() { return USAFKp;}
	
	public String getGValue(double val) 
	{
		String ret_val;
		// -1 marks a missing value and leaves both status fields untouched.
		if (val == -1)
		{
			ret_val = NO_DATA;		
		} 
		else 
		{
			ret_val = "";
			notificationNeeded = false;
			// Bands are half-open: 4.67 gives WARNING, 5.0 gives G1 Minor with a notification, and
			// 9 or more gives G5 Extreme.
			if (val < 4)
				ret_val = STATE_QUIET;		
			else if (val < 5)
				ret_val = STATE_WARNING;
			else if (val < 6) {
				ret_val = STATE_MINOR;
				notificationNeeded = true;
			}
			else if (val < 7) {
				ret_val = STATE_MODERATE;
				notificationNeeded = true;
			}
			else if (val < 8) {
				ret_val = STATE_STRONG;
				notificationNeeded = true;
			}
			else if (val < 9) {
				ret_val = STATE_SEVERE;
				notificationNeeded = true;
			}
			else if (val >= 9) {
				ret_val = STATE_EXTREME;
				notificationNeeded = true;
			}
			
			currentStatus = ret_val;
		}
		return ret_val;
	}
	
	public static String getColors(String text)
	{
		// Matches by prefix, so full labels such as G2 Moderate work; NO DATA and empty strings
		// fall through to white.
		return text.startsWith("G1") ?
				"#F6EB14" :
				text.startsWith("G2") ?
				"#FFC800" :
				text.startsWith("G3") ?
				"#FF9600" :
				text.startsWith("G4") ?
				"#FF0000" :
				text.startsWith("G5") ?
				"#C80000" :
				text.startsWith("QUIET") ?
				"#1DFF00" :
				text.startsWith("WARNING") ?
				"#FFDD00" :
				"#FFFFFF";
	}
}
