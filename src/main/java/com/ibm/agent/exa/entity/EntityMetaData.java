package com.ibm.agent.exa.entity;

import java.util.ArrayList;

/**
 * The definition of an entity type (an "entity" element of agentdef.xml): its table, its columns
 * with their type codes (see EntityType), its primary key and its relation to a parent entity.
 */
public class EntityMetaData {
	static class Column {
		String name;
		int type;
		String tableColumnName;
		String entitySetType;
		int maxLength;
		boolean compress;
		boolean dbEncript;
		Object defaultValue;
	}

	String type;
	String tableName;
	String packageName;
	String wrapperClassName;
	boolean extended;
	boolean singleRelation;
	int totalMaxCount;
	ArrayList<Column> columns = new ArrayList<Column>();
	int[] primaryKeyIndex = new int[0];
	RelationMetaData relationToParent = null;

	public EntityMetaData(String type, String tableName, String packageName, String wrapperClassName,
			boolean extended, boolean singleRelation, int totalMaxCount) {
		this.type = type;
		this.tableName = tableName;
		this.packageName = packageName;
		this.wrapperClassName = wrapperClassName;
		this.extended = extended;
		this.singleRelation = singleRelation;
		this.totalMaxCount = totalMaxCount;
	}

	/**
	 * Adds a column at the next index. A primary key column joins the key in the order of the
	 * calls.
	 */
	public void addColumn(String name, int type, String tableColumnName, String entitySetType, boolean primaryKey,
			int maxLength, boolean compress, boolean dbEncript, Object defaultValue) {
		Column c = new Column();
		c.name = name;
		c.type = type;
		c.tableColumnName = tableColumnName;
		c.entitySetType = entitySetType;
		c.maxLength = maxLength;
		c.compress = compress;
		c.dbEncript = dbEncript;
		c.defaultValue = defaultValue;
		columns.add(c);
		if (primaryKey) {
			int[] pk = new int[primaryKeyIndex.length + 1];
			System.arraycopy(primaryKeyIndex, 0, pk, 0, primaryKeyIndex.length);
			pk[primaryKeyIndex.length] = columns.size() - 1;
			primaryKeyIndex = pk;
		}
	}

	public void setRelationToParent(RelationMetaData relation) {
		this.relationToParent = relation;
	}

	public String getType() {
		return type;
	}

	public String getTableName() {
		return tableName;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getWrapperClassName() {
		return wrapperClassName;
	}

	public boolean isExtendedEntity() {
		return extended;
	}

	/**
	 * @return true if the parent holds at most one entity of this type.
	 */
	public boolean isSingleRelation() {
		return singleRelation;
	}

	/**
	 * @return the maximum number of entities of this type, or 0 for no limit.
	 */
	public int getTotalMaxCount() {
		return totalMaxCount;
	}

	public int getColumnCount() {
		return columns.size();
	}

	/**
	 * @return the index of the named column, or -1.
	 */
	public int getColumnIndex(String name) {
		for (int i = 0; i < columns.size(); i++) {
			if (columns.get(i).name.equals(name)) {
				return i;
			}
		}
		return -1;
	}

	public String getColumnName(int index) {
		return columns.get(index).name;
	}

	public int getColumnType(int index) {
		return columns.get(index).type;
	}

	public String getTableColumnName(int index) {
		return columns.get(index).tableColumnName;
	}

	/**
	 * @return the child entity type of an entity set column, null for other columns.
	 */
	public String getColumnEntitySetType(int index) {
		return columns.get(index).entitySetType;
	}

	public int[] getPrimaryKeyIndex() {
		return primaryKeyIndex;
	}

	public RelationMetaData getRelationToParent() {
		return relationToParent;
	}

	/**
	 * @return the maximum length of a string or bytes column, 0 or less for none.
	 */
	public int getMaxLength(int index) {
		return columns.get(index).maxLength;
	}

	public boolean getCompress(int index) {
		return columns.get(index).compress;
	}

	public boolean getDBEncript(int index) {
		return columns.get(index).dbEncript;
	}

	/**
	 * @return the default value of a column, or null.
	 */
	public Object getDefaultValue(int index) {
		return columns.get(index).defaultValue;
	}

	@Override
	public String toString() {
		return type + "(" + tableName + ")";
	}
}
