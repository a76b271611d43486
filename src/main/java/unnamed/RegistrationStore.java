/*
 * Persists a registration number and a trial start time as one record in the RegData record store.
 * save writes a version byte, the number as UTF and the start time. load reads them back or, on
 * first run, starts the trial now and saves. Record store errors propagate to the caller.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class RegistrationStore {

  public String registrationNumber = "";
  private long trialStart;

  public RegistrationStore() {
    trialStart = System.currentTimeMillis();
  }

  public final void save() throws Exception {
    ByteArrayOutputStream ba = new ByteArrayOutputStream();
    DataOutputStream da = new DataOutputStream(ba);
    da.writeByte(1); //current version
    da.writeUTF(registrationNumber);
    da.writeLong(trialStart);
    da.close();
    byte[] bytes = ba.toByteArray();
    RecordStore rc = RecordStore.openRecordStore("RegData", true);
    try {
      if (rc.getNumRecords() == 0) {
        rc.addRecord(bytes, 0, bytes.length);
      } else {
        // The first record added to a record store gets id 1, so later saves overwrite it.
        rc.setRecord(1, bytes, 0, bytes.length);
      }

    } finally {
      rc.closeRecordStore();
    }
  }

  public final void load() throws Exception {
    RecordStore rc = RecordStore.openRecordStore("RegData", true);
    byte[] bytes = null;
    try {
      if (rc.getNumRecords() > 0) {
        bytes = rc.getRecord(1);
      }
    } finally {
      rc.closeRecordStore();
    }

    if (bytes == null) {
      trialStart = System.currentTimeMillis();
      registrationNumber = "";
      save();
      return;
    }

    ByteArrayInputStream ba = new ByteArrayInputStream(bytes);
    DataInputStream da = new DataInputStream(ba);
    da.readByte(); //first byte contains the version, which is not used
    registrationNumber = da.readUTF();
    trialStart = da.readLong();
    da.close();
  }

  private int daysElapsed() {
    // Counts whole days since trialStart, truncated; 86,400,000 ms per day fits in an int.
    int days = (int) ((System.currentTimeMillis() - trialStart) / (1000 * 60 * 60 * 24));
    return days;

  }

  /**
   * Returns true only when no number is stored and remainingTrialDays is above zero.
   */
  public final boolean isRegistrationNeeded() {
    Logger.log("needRegistration for number " + registrationNumber);
    if (registrationNumber.length() != 0) {
      return false;
    } else {
      if (remainingTrialDays() > 0) {
        return true;
      } else {
        return false;
      }
    }
  }

  /**
   * Counts days past the tenth: 13 elapsed days give 3, and ten or fewer give 0.
   */
  public final int remainingTrialDays() {
    if (daysElapsed() > 10) {
      return daysElapsed() - 10;
    } else {
      return 0;
    }
  }

}
