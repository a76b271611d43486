/*
 * Holds one note's time, text and mood plus record links and row geometry. It marks itself dirty
 * when created and when its text changes, and it caches a formatted date label.
 */
package unnamed;

import java.util.Date;

/**
 * Represents a note
 */

public final class Note {
	public long date;
	public String text;
	
	public int mood;

	public int recordId;
	public int earlierId;
	public int laterId;
		
	public int rowHeight;
	public int rowTop;
	public boolean dirty;

	/** 
	 * cached display label for this note's date
	 */
	private String dateLabel;
	
	public Note() {
		date = System.currentTimeMillis();
		text = "";
		mood = 0;
		recordId = -1;
		earlierId = -1;
		laterId = -1;
		dirty = true;
		dateLabel = null;
	}
	
	public void setText(String newText) {
		if (!text.equals(newText)) {
			dirty = true;
		}
		text = newText;
	}

	public void setDate(long date) {
		if (this.date != date) {
			dateLabel = null;
		}
		this.date = date;
	}

	/**
	 * The label is built once on demand from the first three letters of the day name, the date and
	 * the time; writing the public date field directly keeps the old label, so use setDate.
	 */
	public String getDateLabel() {
		if (dateLabel == null) {
			Date d = new Date(date);
			dateLabel = DateUtil.formatDayName(d).substring(0, 3) + " " + DateUtil.formatDate(d);
			dateLabel = dateLabel + " " + DateUtil.formatTime(d);
		}
		return dateLabel;
	}
}
