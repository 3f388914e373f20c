/*
 * Keeps an entity's column values and stores string and byte-array columns as zip-compressed byte
 * arrays when the metadata flags them for compression. It turns those columns back into plain
 * values whenever they are read or serialized. initialize and commit decide storage all-or-nothing
 * and record the outcome in the shared compressed flag. get0 and write check pending updated
 * values before committed columns and decompress on the way out, so callers and the output stream
 * never see compressed bytes.
 */
package com.ibm.agent.exa.impl;

import com.ibm.agent.config.Log;
import com.ibm.agent.exa.TxID;
import com.ibm.agent.exa.entity.EntityMetaData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 *
 *	ExtendedEntity implements the Extended Entity, which adds an optional
 *	per-column compression to the base entity.
 *
 *	Column type codes: 0 byte, 1 int, 2 long, 3 short, 4 double, 5 float,
 *	6 string, 7 byte array, 8 date, 9 time, 10 timestamp, 12 boolean.
 *
 **/
public class ExtendedEntity extends HPAEntity {
	static final String COMPONENT = ExtendedEntity.class.getName();
	static final String ZIPENTRYNAME = "EXA";

	/**
	 * Transient, so Java serialization skips it. Once it is true, a flagged column holds zip bytes
	 * rather than its value, and get0, write and compressedSize rely on that.
	 */
	transient boolean compressed = false;

	/**
	 * Compresses every flagged column first, then copies either the compressed bytes or the raw
	 * value into columns.
	 */
	@Override
	public void initialize(EntityMetaData metadata, Object[] values) {
		this.metadata = metadata;
		HashMap<Integer, byte[]> compressedCols = new HashMap<Integer, byte[]>();
		for (int i = 0; i < metadata.getColumnCount(); i++) {
			boolean compress = metadata.getCompress(i);
			// compress returns null for any type other than 6 or 7, and for failures such as a
			// null string or one over writeUTF's 65535-byte limit. One such column clears the map,
			// so no column of the entity is compressed.
			if (compress) {
				byte[] b = compress(metadata.getColumnType(i), values[i]);
				if (b == null) {
					compressedCols.clear();
					break;
				}
				compressedCols.put(i, b);
			}
		}

		// For example, an unflagged int column 0 and a flagged string column 1 leave column 0 raw
		// and column 1 as zip bytes, and compressed becomes true.
		for (int i = 0; i < metadata.getColumnCount(); i++) {
			byte[] b = compressedCols.get(i);

			if (b != null) {
				columns[i] = b;
				compressed = true;
			}
			else {
				columns[i] = values[i];
			}
		}
		accessedType = 0;
	}

	/**
	 * Moves each pending value in updated into columns, compressing flagged columns only if the
	 * entity is already compressed.
	 */
	@Override
	public void commit(TxID tid) {
		if (updated != null) {
			HashMap<Integer, byte[]> compressedCols = new HashMap<Integer, byte[]>();
			for (int i = 0; i < updated.length; i++) {
				if (updated[i] != null) {
					boolean compress = metadata.getCompress(i);
					// An entity left raw by initialize keeps its updated values raw as well.
					if (compress && compressed) {
						byte[] b = compress(metadata.getColumnType(i), updated[i]);
						// Same all-or-nothing rule as initialize: on a failure every column of the
						// entity is stored uncompressed.
						if (b == null) {
							compressedCols.clear();
							// Decompresses the committed flagged columns that are not being
							// replaced, so every column is raw again and matches compressed being
							// false.
							for (int j = 0; j < updated.length; j++) {
								if (updated[j] == null && metadata.getCompress(j)) {
									columns[j] = decompress(metadata.getColumnType(j), columns[j]);
								}
							}
							compressed = false;
							break;
						} 
						compressedCols.put(i, b);
					}
				}
			}

			// compressedCols is empty after a failure, so this loop then stores every updated
			// value raw.
			for (int i = 0; i < updated.length; i++) {
				if (updated[i] != null) {
					byte[] b = compressedCols.get(i);
					if (b != null) {
						columns[i] = b;
						compressed = true;
					}
					else {
						columns[i] = updated[i];
					}
					// Clearing the slot makes later reads in get0 and write fall through to
					// columns.
					updated[i] = null;
				}
			}
		}
		accessedType = 0;
	}

	/**
	 * Writes the type name, accessedType, the column count and then one type-tagged value per
	 * column, always in uncompressed form.
	 */
	@Override
	public void write(DataOutput out) throws IOException {
		out.writeUTF(metadata.getType());

		out.writeByte(accessedType);

		out.writeInt(columns.length);
		for (int i = 0; i < columns.length; i++) {
			int type = metadata.getColumnType(i);
			Object val = null;
			if (updated != null && updated[i] != null) {
				val = updated[i];
			}
			else {
				val = columns[i];
				// Only types 6 and 7 can ever hold compressed bytes, so the other types are
				// written as stored.
				if (compressed && metadata.getCompress(i) && (type == 6 || type == 7)) {
					val = decompress(type, val);
				}
			}

			if (val == null) {
				// -1 takes the place of the type code to mark a null column, and no payload
				// follows it.
				out.writeInt(-1);
			}
			else {
				out.writeInt(type);
				switch (type) {
                    case 12: out.writeBoolean(((Boolean)val).booleanValue()); break;
                    case 0: out.writeByte(((Byte)val).byteValue()); break;
           			case 3: out.writeShort(((Short)val).shortValue()); break;
                    case 1: out.writeInt(((Integer)val).intValue()); break;
                    case 2:
                        out.writeLong(((Long)val).longValue());
                        break;
                    case 5: out.writeFloat(((Float)val).floatValue()); break;
                    case 4: out.writeDouble(((Double)val).doubleValue()); break;
                    case 6: 
                        out.writeUTF((String)val);
                        break;
                    case 7:
                    	out.writeInt(((byte[])val).length);
                        out.write((byte[])val);
                    	break;
                    case 8:
                    	out.writeLong(((Date)val).getTime());
                    	break;
                    case 9:
                    	out.writeLong(((Time)val).getTime());
                    	break;
                    case 10:
                    	out.writeLong(((Timestamp)val).getTime());
                    	break;
                    // Other codes, such as 11, write the type code with no payload.
                    default: // nothing
				}
			}
		}
	}

	/**
	 * Flagged columns are decompressed on every call and the result is not cached.
	 */
	@Override
	Object get0(TxID tx, int index) {
		Object v = null;
		if (updated != null && updated[index] != null) {
			v = updated[index];
		}
		else {
			if (compressed && metadata.getCompress(index)) {
				v = decompress(metadata.getColumnType(index), columns[index]);
			}
			else {
				v = columns[index];
			}
		}
		// _NULL is the stored marker for an explicit null and is returned as a Java null.
		if (v == _NULL) {
			return null;
		}
		return v;
	}

	/**
	 * Returns 0 for a null column and fixed numbers for fixed-size types, such as 32 for int.
	 * Strings give the compressed byte count or the char count. Byte arrays give their stored
	 * length, and any other type gives -1.
	 */
	int compressedSize(int index) {
		if (columns[index] == null) {
			return 0;
		}
		int type = metadata.getColumnType(index);
		switch (type) {
			case 0:
				return 8;
			case 3:
				return 16;
			case 1:
				return 32;
			case 2:
				return 64;
			case 5:
				return 32;
			case 4:
				return 64;
			case 6:
				if (compressed && metadata.getCompress(index)) {
					return ((byte[])columns[index]).length;
				}
				else {
					return ((String)columns[index]).length();
				}
			case 7:
				return ((byte[])columns[index]).length;
			default: // nothing			
		}
		return -1;
	}

	/**
	 * A null result here is treated by callers as a failure that cancels compression for the whole
	 * entity.
	 */
	private byte[] compress(int type, Object o) {
		if (type == 6) {
			return compress((String)o);
		}

		if (type == 7) {
			return compress((byte[])o);
		}
		return null;
	}

	/**
	 * Writes the string with writeUTF into a single zip entry named ZIPENTRYNAME.
	 */
	private byte[] compress(String s) {
		ByteArrayOutputStream bout = null;
		ZipOutputStream zout = null;
		DataOutputStream dout = null;

		try {
			bout = new ByteArrayOutputStream();
			zout = new ZipOutputStream(bout);
			ZipEntry zep = new ZipEntry(ZIPENTRYNAME);
			zout.putNextEntry(zep);
			dout = new DataOutputStream(zout);			
			dout.writeUTF(s);
			zout.closeEntry();
			dout.flush();
			// The array is taken before zout.close() writes the zip central directory.
			// ZipInputStream reads the local entry and does not need that directory.
			return bout.toByteArray();
		}
		catch (Exception e) {
			Log.warning("EXA00220W", COMPONENT, "compress(String)", new Object[]{s, e.getMessage()});
			return null;
		}
		finally {
			if (dout != null) {
				try { dout.close(); } catch (Exception e) {}
			}
			if (zout != null) {
				try { zout.close(); } catch (Exception e) {}
			}
			if (bout != null) {
				try { bout.close(); } catch (Exception e) {}
			}
		}
	}

	/**
	 * Stores a 4-byte length prefix and then the bytes, which lets decompressBytes size its
	 * buffer.
	 */
	private byte[] compress(byte[] b) {
		ByteArrayOutputStream bout = null;
		ZipOutputStream zout = null;
		DataOutputStream dout = null;

		try {
			bout = new ByteArrayOutputStream();
			zout = new ZipOutputStream(bout);
			ZipEntry zep = new ZipEntry(ZIPENTRYNAME);
			zout.putNextEntry(zep);
			dout = new DataOutputStream(zout);			
			dout.writeInt(b.length);
			dout.write(b, 0, b.length);
			zout.closeEntry();
			dout.flush();
			return bout.toByteArray();
		}
		catch (Exception e) {
			Log.warning("EXA00220W", COMPONENT, "compress(byte[])", Integer.valueOf(b.length), e.getMessage());
			return null;
		}
		finally {
			if (dout != null) {
				try { dout.close(); } catch (Exception e) {}
			}
			if (zout != null) {
				try { zout.close(); } catch (Exception e) {}
			}
			if (bout != null) {
				try { bout.close(); } catch (Exception e) {}
			}
		}
	}

	/**
	 * Types other than 6 and 7 are never compressed, so they are returned unchanged.
	 */
	private Object decompress(int type, Object o) {
		if (type == 6) {
			return decompressString((byte[])o);
		}

		if (type == 7) {
			return decompressBytes((byte[])o);
		}
		return o;
	}

	/**
	 * Returns null and logs a warning if the bytes are not a readable zip entry.
	 */
	private String decompressString(byte[] b) {
		ByteArrayInputStream bin = null;
		ZipInputStream zin = null;
		DataInputStream din = null;

		try {
			bin = new ByteArrayInputStream(b);
			zin = new ZipInputStream(bin);
			// Positions the stream at the one entry that compress wrote.
			zin.getNextEntry();
			din = new DataInputStream(zin);			
			return din.readUTF();
		}
		catch (Exception e) {
			Log.warning("EXA00221W", COMPONENT, "decompressString", new Object[]{e.getMessage()});
			return null;
		}
		finally {
			if (din != null) {
				try { din.close(); } catch (Exception e) {}
			}
			if (zin != null) {
				try { zin.closeEntry(); zin.close(); } catch (Exception e) {}
			}
			if (bin != null) {
				try { bin.close(); } catch (Exception e) {}
			}
		}
	}

	private byte[] decompressBytes(byte[] b) {
		ByteArrayInputStream bin = null;
		ZipInputStream zin = null;
		DataInputStream din = null;

		try {
			bin = new ByteArrayInputStream(b);
			zin = new ZipInputStream(bin);
			zin.getNextEntry();
			din = new DataInputStream(zin);	
			// If fewer bytes follow than the prefix states, readFully throws EOFException, which
			// the catch turns into a logged null.
			int len = din.readInt();
			byte[] data = new byte[len];
			din.readFully(data);
			return data;
		}
		catch (Exception e) {
			Log.warning("EXA00221W", COMPONENT, "decompressBytes", new Object[]{e.getMessage()});
			return null;
		}
		finally {
			if (din != null) {
				try { din.close(); } catch (Exception e) {}
			}
			if (zin != null) {
				try { zin.closeEntry(); zin.close(); } catch (Exception e) {}
			}
			if (bin != null) {
				try { bin.close(); } catch (Exception e) {}
			}
		}
	}
}
