package com.ibm.agent;

import com.ibm.agent.config.Log;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Composite key for a Record in a table.
 * 
 */
public class RecordCompositeKey implements Externalizable {
  /**
   * Used as the component name when logging.
   */
  private static final String COMPONENT = RecordCompositeKey.class.getName();

  /**
   * Must be set before checkKey runs, because checkKey lists this array in its warning.
   */
  Object[] keys = null;

  /**
   * Cached from str, so it matches toString as built at construction or read from the stream.
   */
  int hashCode = 0;

  String str = null;

  /**
   * Empty constructor necessary for serialization.
   */
  public RecordCompositeKey() {
  }

  /**
   * Constructs a key object with key array.
   */
  public RecordCompositeKey(Object[] keys) {
    // Assigned before the checks so that a rejected null key can be logged with the whole array. A
    // null array fails with a NullPointerException in the loop below.
    this.keys = keys;
    for (Object k : keys) {
      checkKey(k);
    }

    // For keys {1, "a"} this gives "CKey:1#a#".
    StringBuffer s = new StringBuffer("CKey:");
    for (int i = 0; i < keys.length; i++) {
      s.append(keys[i]);
      s.append("#");
    }
    str = s.toString();
    hashCode = str.hashCode();
  }

  private void checkKey(Object key) throws IllegalArgumentException {
    // Nested composite keys are checked element by element, so a null at any depth is rejected.
    if (key instanceof RecordCompositeKey) {
      RecordCompositeKey ckey = (RecordCompositeKey) key;
      Object[] keys = ckey.get();

      for (int i = 0; i < keys.length; i++) {
        checkKey(keys[i]);
      }
    } else {
      if (key == null) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < this.keys.length; i++) {
          sb.append(this.keys[i]);
          sb.append(",");
        }
        String s = sb.toString();
        Log.warning("CET00039W", COMPONENT, "checkKey", new Object[] { s });
        throw new IllegalArgumentException();
      }
    }
  }

  /**
   * Gets the key value with the given index.
   */
  public Object get(int index) {
    return keys[index];
  }

  /**
   * Gets the key array.
   */
  public Object[] get() {
    // Returns the internal array, not a copy; changing its elements does not change toString or
    // hashCode.
    return keys;
  }

  /**
   * Gets the hashcode value for storing this object in a HashMap.
   */
  public int hashCode() {
    return hashCode;
  }

  /**
   * Compares with the other Object. Both types have to be CompoisteKey and the all the sub key values have to be equal
   * (using the equal method of the subkey).
   * 
   */
  public boolean equals(Object o) {
    if (o instanceof RecordCompositeKey) {
      RecordCompositeKey r = (RecordCompositeKey) o;
      // Comparing lengths first keeps the loop below within the bounds of r.keys.
      if (r.keys.length != keys.length) {
        return false;
      }

      for (int i = 0; i < keys.length; i++) {
        if (!r.keys[i].equals(keys[i])) {
          return false;
        }
      }

      return true;
    } else {
      return false;
    }
  }

  /**
   * Gives the composite key as a string.
   */
  public String toString() {
    return str;
  }

  /**
   * Read for externalization.
   * 
   */
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    // Reads in the same order writeExternal writes: the length, the elements, then the string
    // form.
    int len = in.readInt();
    keys = new Object[len];
    for (int i = 0; i < keys.length; i++) {
      keys[i] = in.readObject();
    }
    // The string form is taken from the stream and not rebuilt from the elements; hashCode follows
    // from it.
    str = in.readUTF();
    hashCode = str.hashCode();
  }

  /**
   * Write for externalization.
   * 
   */
  public void writeExternal(ObjectOutput out) throws IOException {
    out.writeInt(keys.length);
    for (int i = 0; i < keys.length; i++) {
      out.writeObject(keys[i]);
    }
    out.writeUTF(str);
  }
}
