package unnamed;

import java.util.Date;

/**
 * Represents a note
 */

public final class Note {
	public long date;
	public String text;
	
	public int scrollOffset;

	public int markStart;
	public int markEnd;
	public int markLine;
		
	public int lineCount;
	public int rowCount;
	public boolean dirty;

	/** 
	 * cached display label for this note's date
	 */
	private String dateLabel;
	
	public Note() {
		date = System.currentTimeMillis();
		text = "";
		scrollOffset = 0;
		markStart = -1;
		markEnd = -1;
		markLine = -1;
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

	public String getDateLabel() {
		if (dateLabel == null) {
			Date d = new Date(date);
			dateLabel = DateUtil.formatDayName(d).substring(0, 3) + " " + DateUtil.formatDate(d);
			dateLabel = dateLabel + " " + DateUtil.formatTime(d);
		}
		return dateLabel;
	}
}
