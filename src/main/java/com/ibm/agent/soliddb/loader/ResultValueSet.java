/*
 * Holds one database row as an ordered list of ResultValue objects, one per column, which can be
 * compared with another row and written to or read from an object stream.
 */
package com.ibm.agent.soliddb.loader;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;

public class ResultValueSet implements Externalizable {
	ArrayList<ResultValue> values = new ArrayList<ResultValue>();
	
	public ResultValueSet() {
	}
	
	public void add(ResultValue value) {
		values.add(value);
	}
	
	public ResultValue get(int i) {
		return values.get(i);
	}
	
	/**
	 * Rows match when they have the same size and each position is equal by equals, with two nulls
	 * counting as equal, e.g. {1,null} matches {1,null} but not {1,2}.
	 */
	public boolean compare(ResultValueSet rs) {
		if (values.size()!=rs.values.size()) return false;

		for (int i=0;i<values.size();i++) {
			Object v0 = values.get(i).value;
			Object v1 = rs.values.get(i).value;
	
			if (v0 !=null || v1 !=null) {
				if (v0 ==null) return false;
				if (v1 ==null) return false;
				if (!v0.equals(v1)) return false;
			}
		}
		
		return true;
	}
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer("{");
		for (ResultValue r : values) {
			if (r==null) {
				sb.append("null");
			} else {
				sb.append(r);
			}
			sb.append(",");
		}
		
		sb.append("}");
		return sb.toString();
	}

	/**
	 * Reads the count written by writeExternal, then that many values, appending them to the
	 * current list. The public no-argument constructor is what Externalizable uses to create the
	 * object first.
	 */
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		int n = in.readInt();
		
		for (int i=0;i<n;i++) {
			Object o = in.readObject();
			values.add((ResultValue) o);
		}
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeInt(values.size());
		
		for (ResultValue v: values) {
			out.writeObject(v);
		}
	}
}
