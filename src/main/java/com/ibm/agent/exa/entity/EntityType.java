package com.ibm.agent.exa.entity;

/**
 * Column type codes of an entity and their names in agentdef.xml. An attribute whose type is the
 * name of another entity is an entity set (code 11).
 */
public class EntityType {
	public static final int BYTE = 0;
	public static final int INT = 1;
	public static final int LONG = 2;
	public static final int SHORT = 3;
	public static final int DOUBLE = 4;
	public static final int FLOAT = 5;
	public static final int STRING = 6;
	public static final int BYTES = 7;
	public static final int DATE = 8;
	public static final int TIME = 9;
	public static final int TIMESTAMP = 10;
	public static final int ENTITYSET = 11;
	public static final int BOOLEAN = 12;

	static final String[] NAMES = {"byte", "int", "long", "short", "double", "float", "string",
		"bytes", "date", "time", "timestamp", "entityset", "boolean"};

	/**
	 * The name of a type code, "NONE" for an unknown code.
	 */
	public static String typeString(int t) {
		if (t < 0 || t >= NAMES.length) {
			return "NONE";
		}
		return NAMES[t];
	}

	/**
	 * The code of a type name (any case), -1 when the name is no column type.
	 */
	public static int typeCode(String name) {
		for (int i = 0; i < NAMES.length; i++) {
			if (i != ENTITYSET && NAMES[i].equalsIgnoreCase(name)) {
				return i;
			}
		}
		return -1;
	}
}
