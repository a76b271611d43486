/*
 * Holds the fields read from a license key: a platform code and a version code, each kept to its
 * low four bits, and a count of valid days.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

public final class LicenseKey {
    
    public byte platformCode;
    public byte versionCode;
    public int daysValid;
    
    public final void setPlatformCode(byte code) {
	// Example: 0x3A is stored as 0x0A.
	this.platformCode = (byte)(code&0x0F);
    }
    
    public final void setVersionCode(byte code) {
	this.versionCode = (byte)(code&0x0F);
    }
    
    public final void truncateToDay(long theDate) {
	Calendar cal = Calendar.getInstance();
	cal.setTime(new Date(theDate));
	cal.set(Calendar.HOUR_OF_DAY,0);
	cal.set(Calendar.MINUTE,0);
	cal.set(Calendar.SECOND,0);
	cal.set(Calendar.MILLISECOND,0);
	long time = cal.getTime().getTime();
    }
}
