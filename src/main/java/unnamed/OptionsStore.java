package unnamed;

import be.jalritro.godiary.GoDiaryMidlet;
import be.jalritro.midlet.BaseMidlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Represents and persists the options
 */

public final class OptionsStore {

	/**
	 * store version (increase for new versions)
	 */
	private static final int STORE_VERSION = 2;

	/**
	 * first date that should be shown, or Long.MAX_VALUE to show the current date
	 * as the first date.
	 */
	public long firstDate = Long.MAX_VALUE;
	
	/**
	 * font size to show notes
	 * 0 = small, 1 = medium, 2 = large
	 */
	public int fontSize = 0;
	
	/** 
	 * number of lines per note on the main screen, or 0 to figure out the
	 * optimum value
	 */
	public int linesPerNote = 0;
	
	/**
	 * the number of notes that will be shown on the main screen
	 */
	public int notesToShow = 40;
    
	/**
	 * The time when the app was installed
	 */
	public long installTime = System.currentTimeMillis();
	
	private GoDiaryMidlet midlet;
	
	public OptionsStore(GoDiaryMidlet midlet) {
		this.midlet = midlet;
	}
	
	public void save() {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(out);
			d.writeByte(STORE_VERSION);
			
			d.writeInt(fontSize);
			d.writeInt(linesPerNote);
			d.writeLong(firstDate);
			d.writeInt(notesToShow);
            d.writeLong(installTime);
			d.close();
			
			byte[] buf = out.toByteArray();
			RecordStore rs = RecordStore.openRecordStore("GoDiaryOptions", true);
			try {
				if (rs.getNumRecords() == 0) {
					rs.addRecord(buf, 0, buf.length);
				} else {
					rs.setRecord(1, buf, 0, buf.length);
				}
			} finally {
				rs.closeRecordStore();
			}
			 
		} catch (Exception e) {
			e.printStackTrace();
			midlet.showError(e);
		}
	}
	
	public void load() {
		try {
			RecordStore rs = RecordStore.openRecordStore("GoDiaryOptions", true);
			byte[] buf = null;
			try {
				if (rs.getNumRecords() > 0)
					buf = rs.getRecord(1);
				
			} finally {
				rs.closeRecordStore();
			}
			
			if (buf == null) {
				// first start: store the install time
				save();
				return;
			}
			
			ByteArrayInputStream in = new ByteArrayInputStream(buf);
			DataInputStream d = new DataInputStream(in);
			int version = d.readByte();
			
			fontSize = d.readInt();
			linesPerNote = d.readInt();
			firstDate = d.readLong();
			notesToShow = d.readInt();
            if(version >= 2) {
                installTime = d.readLong();
            }
			
			d.close();
		} catch (Exception e) {
			e.printStackTrace();
			midlet.showError(e);
		}
	}
}
