/*
 * Saves and restores the canvas's settings as one record of data-stream fields in the "settings"
 * RMS store. The record carries no field names, so load and save must read and write the same
 * fields in the same order and types, and a new field has to be added at the same place in both.
 * load's result tells the caller whether any settings exist.
 */
package Dictionary;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Keeps the canvas's settings in one record of an RMS record store.
 */
public final class Storage {
  private static final String STORE_NAME = "settings";
  private final DictionaryCanvas canvas;

  public Storage(DictionaryCanvas canvas) {
    this.canvas = canvas;
  }

  /**
   * Reads the settings back into the canvas. Returns true when nothing is stored yet.
   */
  public final boolean load(boolean keepOpen) {
    try {
      RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
      try {
        // A store that was just created here has no records, so a first launch reports that
        // nothing is stored.
        if (store.getNumRecords() == 0) {
          return true;
        }
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        canvas.storedVersion = in.readInt();
        // fontSize, lastLength and lastMenuItem are stored as single bytes, and readByte
        // sign-extends them, so only values from -128 to 127 come back as written.
        canvas.fontSize = in.readByte();
        DictionaryCanvas.credits = in.readInt();
        canvas.fullVersion = in.readBoolean();
        canvas.passwordRequired = in.readBoolean();
        canvas.smsMode = in.readBoolean();
        canvas.rated = in.readBoolean();
        canvas.launchCount = in.readInt();
        canvas.timeStamp = in.readInt();
        canvas.lastLength = in.readByte();
        canvas.lastMenuItem = in.readByte();
        String seed = in.readUTF();
        // save writes a null seed as the empty string, so the empty string turns back into null
        // here.
        canvas.passwordSeed = seed.length() == 0 ? null : seed;
        return false;
      } finally {
        if (!keepOpen) {
          store.closeRecordStore();
        }
      }
    } catch (Exception e) {
      // Any failure counts as nothing stored, including a record written with fewer fields.
      return true;
    }
  }

  /**
   * Writes the settings, marked with the canvas's data version.
   */
  public final void save() {
    // The version is set before writing, so it changes even if the write below fails.
    canvas.storedVersion = canvas.dataVersion;
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      out.writeInt(canvas.storedVersion);
      out.writeByte(canvas.fontSize);
      out.writeInt(DictionaryCanvas.credits);
      out.writeBoolean(canvas.fullVersion);
      out.writeBoolean(canvas.passwordRequired);
      out.writeBoolean(canvas.smsMode);
      out.writeBoolean(canvas.rated);
      out.writeInt(canvas.launchCount);
      out.writeInt(canvas.timeStamp);
      out.writeByte(canvas.lastLength);
      out.writeByte(canvas.lastMenuItem);
      out.writeUTF(canvas.passwordSeed == null ? "" : canvas.passwordSeed);
      byte[] record = bytes.toByteArray();
      RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
      // addRecord on an empty store gives the record ID 1, which load and later saves use.
      if (store.getNumRecords() == 0) {
        store.addRecord(record, 0, record.length);
      } else {
        store.setRecord(1, record, 0, record.length);
      }
      store.closeRecordStore();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The stored data version, for the order message.
   */
  public final String getVersionInfo() {
    return String.valueOf(canvas.storedVersion);
  }

  /**
   * The count of text-box searches, for the order message.
   */
  public final String getExtraInfo() {
    // For example, a lastLength of 3 gives "pL3".
    return "pL" + canvas.lastLength;
  }
}
