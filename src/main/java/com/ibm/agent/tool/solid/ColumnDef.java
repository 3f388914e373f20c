package com.ibm.agent.tool.solid;

/**
 * One column of a table read from the DDL: its name, data type, length text and key flag. The ID
 * is the 1-based position that TableDef.define() assigns.
 */
public class ColumnDef {
	String name;
	String type = null;
	String variableLength = null;
	boolean primaryKey = false;
	int id = 0;

	public ColumnDef(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getVariableLength() {
		return variableLength;
	}

	public void setVariableLength(String len) {
		variableLength = len;
	}

	public boolean isPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey() {
		primaryKey = true;
	}

	public int getID() {
		return id;
	}

	public void setID(int id) {
		this.id = id;
	}

	public String getJavaType() {
		return Types.dbToJava(getType());
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer(name);
		sb.append(" ");
		sb.append(type);
		if (variableLength != null) {
			sb.append("(");
			sb.append(variableLength);
			sb.append(")");
		}
		if (primaryKey) {
			sb.append(" PRIMARY KEY");
		}
		return sb.toString();
	}
}
