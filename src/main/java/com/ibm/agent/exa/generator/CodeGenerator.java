/*
 * Generates a Java wrapper source file for each entity type defined in an XML agent configuration.
 * main reads the arguments, loads the config and then walks the EntityMetaDataCatalog singleton,
 * calling generateAccessorClass once per entity. generateAccessorClass opens the output file and
 * passes the writer to printCode. printCode writes the package and imports, then calls
 * printSchemaComment and printMethods in that order, so the schema comment becomes the Javadoc of
 * the class declaration. printCode and printMethods look up child entity metadata in the same
 * catalog singleton. The three switch helpers at the end map EntityType codes to Java type names
 * and accessor-name suffixes.
 */
package com.ibm.agent.exa.generator;

import com.ibm.agent.exa.config.XMLAgentConfig;
import com.ibm.agent.exa.entity.EntityMetaData;
import com.ibm.agent.exa.entity.EntityMetaDataCatalog;
import com.ibm.agent.exa.entity.EntityType;
import com.ibm.agent.exa.entity.RelationMetaData;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

/**
 * A generator of entity wrapper classes
 */
public class CodeGenerator {
	
	/**
	 * Superclass for entities that are not extended; it must match the HPAEntity import that
	 * printCode writes.
	 */
	static final String BASECLASSNAME = "HPAEntity";
	/**
	 * Superclass used when md.isExtendedEntity() is true; it must match the ExtendedEntity import
	 * that printCode writes.
	 */
	static final String ZIPCLASSNAME = "ExtendedEntity";
	
	/**
	 * Run CodeGenerator
	 */
	public static void main(String[] args) {
		// The whole run shares one try, so an exception from loading the config or from any entity
		// is printed and ends generation for the remaining entities.
		try {
			String fileName = null;
			boolean override = false;
		
			// Unrecognized arguments are ignored. For -file, i is advanced so the next argument is
			// taken as the file name and not checked as a flag; if -file is given twice, the later
			// name wins.
			for (int i=0;i<args.length;i++) {
				if (args[i].equalsIgnoreCase("-file")) {
					i = i+1;
					fileName = args[i];
				} else if (args[i].equalsIgnoreCase("-override")) {
					override = true;
				} else if (args[i].equalsIgnoreCase("-help")) {
					help();
					return;
				} else if (args[i].equalsIgnoreCase("-h")) {
					help();
					return;
				}
			}

			// Without a config file there is nothing to generate, so only the usage line is
			// printed.
			if (fileName == null) {
				help();
				return;
			}

			// Both define calls run before the catalog is read below; the generator takes all
			// entity metadata from the catalog singleton, not from the config object.
			XMLAgentConfig config = XMLAgentConfig.getInstance(fileName);
			config.defineEntityOnly();
			config.defineMetaData();

			EntityMetaDataCatalog catalog = EntityMetaDataCatalog.getInstance();
			Collection<EntityMetaData> col = catalog.getAllMetaData();

			//generate the wrapper class of each defined entity
			for (EntityMetaData md : col) {
				// Each entity produces its own file; with override false, a file that already
				// exists is left untouched.
				generateAccessorClass(md, override);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Show help method
	 */
	static void help() {
		System.out.println("com.ibm.agent.exa.generator.CodeGenerator {-help | -h} | {-file filename [-override]}");
	}

	/**
	 * Generate a wrapper entity class
	 * 
	 * @param md an entity class
	 * @param override a flag to override a generated class
	 */
	static void generateAccessorClass(EntityMetaData md, boolean override) throws Exception {
		//open a file
		FileWriter fw = null;
		// Both writers are kept so the finally block can close whichever of them was actually
		// opened.
		PrintWriter pw = null;
		System.out.println("generating the wrapper class of " + md.getType());
		String packageName = md.getPackageName();
		try {
			// The path is relative, so the file is written to the current working directory and
			// named after the wrapper class, not placed in a package directory.
			File file = new File(md.getWrapperClassName() + ".java");
			// Existing files are skipped unless override is set; with override, the FileWriter
			// below truncates the old file.
			if (override == false && file.exists()) {
				System.out.println(file.getName() + " exists. skip generating " + md.getWrapperClassName());
				return;
			}
			fw = new FileWriter(file);
			pw = new PrintWriter(fw);
			printCode(packageName, md, pw);
		} finally {
			// Close failures are swallowed, so an exception thrown by printCode reaches the caller
			// unchanged.
			if (pw != null) {
				try {pw.close();} catch (Exception e) {}
			}
			if (fw != null) {
				try {fw.close();} catch (Exception e) {}
			}
		}
	}

	/**
	 * Print a wrapper entity class
	 * 
	 * @param packageName a package name of a generated class
	 * @param md an entity class
	 * @param pw A PrintWriter
	 */
	static void printCode(String packageName, EntityMetaData md, PrintWriter pw) throws Exception {
		// A null package name leaves the generated class in the default package.
		if (packageName != null) {
			pw.println("package " + packageName + ";");
		}
		pw.println();

		//declare class information
		pw.println("import com.ibm.agent.exa.AgentException;");
		// This import must agree with the superclass that printMethods chooses from the same
		// isExtendedEntity flag.
		if (md.isExtendedEntity()) {
			pw.println("import com.ibm.agent.exa.impl.ExtendedEntity;");
		} else {
			pw.println("import com.ibm.agent.exa.impl.HPAEntity;");
		}
		pw.println("import com.ibm.agent.exa.TxID;");

		//declare imported classes information
		EntityMetaDataCatalog catalog = EntityMetaDataCatalog.getInstance();
		// One pass over the columns decides the imports: any ENTITYSET column needs EntitySet and
		// EntityKey, while Entity and Iterator are needed only if some child is not a single
		// relation, since only those children get Entity-typed lookups and iterators.
		boolean hasIterator = false;
		boolean hasChild = false;
		for (int i=0;i<md.getColumnCount();i++) {
			int type = md.getColumnType(i);
			if (type == EntityType.ENTITYSET) {
				hasChild = true;
				String childType = md.getColumnEntitySetType(i);
				// The child type named by the column must be defined in the catalog, because its
				// isSingleRelation flag is read right away.
				EntityMetaData childMD = catalog.get(childType);
				if (!childMD.isSingleRelation()) {
					hasIterator = true;
				}
			}
		}
		if (hasChild) {
			pw.println("import com.ibm.agent.exa.entity.EntitySet;");
			pw.println("import com.ibm.agent.exa.entity.EntityKey;");
		}
		if (hasIterator) {
			pw.println("import com.ibm.agent.exa.entity.Entity;");
			pw.println("import java.util.Iterator;");
		}
		pw.println();

		//add a comment of a metadata information of a class
		printSchemaComment(md, pw);

		//print methods
		printMethods(md, pw);
	}

	/**
	 * Print a metadata information as a comment
	 * 
	 * @param md an entity class
	 * @param pw A PrintWriter
	 */
	static void printSchemaComment(EntityMetaData md, PrintWriter pw) throws Exception {
		pw.println("/**");
		pw.println(" * Generated code for " + md.getType() + ".");
		pw.println(" *");
		// For example, an entity with type Order and table ORDERS yields the line ` * <p>entity
		// type="Order" tablename="ORDERS" <br>`.
		pw.print(" * <p>entity type=\"" + md.getType() + "\"");
		if (md.getTableName() != null) {
			pw.println(" tablename=\"" + md.getTableName() + "\" <br>");
		} else {
			pw.println(" <br>");
		}
		// The key indexes go into a set so each column can be checked for membership as the
		// columns are printed.
		HashSet<Integer> primaryKeyIndex = new HashSet<Integer>();
		int [] pkIndex = md.getPrimaryKeyIndex();
		for (int i=0;i<pkIndex.length;i++) {
			primaryKeyIndex.add(pkIndex[i]);
		}
		// relationFrom maps a column index of this entity to the name of the parent column it
		// refers to. The relation arrays are parallel: from {0} and to {2} map column 0 to the
		// name of parent column 2. The map stays null when there is no parent relation.
		HashMap<Integer, String> relationFrom = null;
		RelationMetaData relation = md.getRelationToParent();
		if (relation != null) {
			relationFrom = new HashMap<Integer, String>();
			int [] relationFromIndex = relation.getRelationFrom();
			int [] relationToIndex = relation.getRelationTo();
			EntityMetaData parent = relation.getParentMetaData();
			for (int i=0;i<relationFromIndex.length;i++) {
				relationFrom.put(relationFromIndex[i], parent.getColumnName(relationToIndex[i]));
			}
		}
		for (int i=0;i<md.getColumnCount();i++) {
			String colName = md.getColumnName(i);
			int t = md.getColumnType(i);
			String type = null;
			// Entity-set columns show the child entity type name instead of a primitive type
			// string.
			if (t == EntityType.ENTITYSET) {
				type = md.getColumnEntitySetType(i);
			} else {
				type = EntityType.typeString(t);
			}
			pw.print(" * attribute name=\"" + colName + "\" type=\"" + type + "\" ");
			
			if (primaryKeyIndex.contains(i)) {
				pw.print("primarykey=\"true\" ");
			}
			// This check guards against relationFrom, which is null when the entity has no parent.
			if (relation != null) {
				String relationToColName = relationFrom.get(i);
				if (relationToColName != null) {
					pw.print("relationto=\"" + relationToColName + "\" ");
				}
			}
			pw.println("<br>");
		}
		// The comment is closed just before printMethods writes the class declaration, so it
		// attaches as the class Javadoc.
		pw.println("**/");
	}

	/**
	 * Generate methods for a class
	 * 
	 * @param md an entity class
	 * @param pw A PrintWriter
	 */
	static void printMethods(EntityMetaData md, PrintWriter pw) throws Exception {
		//define class
		if (md.isExtendedEntity()) {
			pw.println("public class " + md.getWrapperClassName() + " extends " + ZIPCLASSNAME + " {");
		} else {
			pw.println("public class " + md.getWrapperClassName() + " extends " + BASECLASSNAME + " {");
		}

		//generate primary key size
		int [] pkIndex = md.getPrimaryKeyIndex();
		pw.println("    /**");
		pw.println("    * Primary key size");
		pw.println("    **/");
		// PKINDEXSIZE equals the number of key columns and is fixed when the code is generated.
		pw.println("    public static final int PKINDEXSIZE = " + pkIndex.length + ";");
		pw.println();
		
		//generate primary key index
		HashSet<Integer> pks = new HashSet<Integer>();
		// PKINDEX_ constants give the position within the primary key, not the column index:
		// pkIndex {3,1} yields PKINDEX_ for column 3 equal to 0 and for column 1 equal to 1. Names
		// are upper-cased, so the constants stay distinct only if column names differ by more than
		// case.
		for (int i=0;i<pkIndex.length;i++) {
			pks.add(pkIndex[i]);
			String attrName = md.getColumnName(pkIndex[i]);
			pw.println("    /**");
			pw.println("    * Primary key index of " + attrName);
			pw.println("    **/");
			pw.println("    public static final int PKINDEX_" + attrName.toUpperCase() + " = " + i + ";");
			pw.println();
		}
		
		//generate column index
		for (int i=0;i<md.getColumnCount();i++) {
			String attrName = md.getColumnName(i);
			pw.println("    /**");
			pw.println("    * Column index of " + attrName);
			pw.println("    **/");
			pw.println("    public static final int " + attrName.toUpperCase() + " = " + i + ";");
			pw.println();
		}

		//generate constructor
		pw.println("    /**");
		pw.println("     * This constructor is used by the runtime.");
		pw.println("     * An application should not create an instance with this constructor");
		pw.println("    **/");
		pw.println("    public " + md.getWrapperClassName() + "() {");
		pw.println("        super();");
		pw.println("    }");
		pw.println();
		
		//get a version
		pw.println("    /**");
		pw.println("     * Get the version string");
		pw.println("    **/");
		pw.println("    public String getVersion() {");
		// The config version is written into the generated class as a string literal, so it
		// changes only when the class is regenerated.
		pw.println("        return \"" + XMLAgentConfig.getInstance().getVersion() + "\";");
		pw.println("    }");
		pw.println();

		// For each column, this loop writes a Javadoc and a getter, then the extra child accessors
		// for entity sets, then a setter or create methods unless the column is part of the
		// primary key.
		for (int i=0;i<md.getColumnCount();i++) {
			String attrName = md.getColumnName(i);
			int attrType = md.getColumnType(i);
			String attrTypeS = toJavaType(attrType);
			// methodName picks the base-class accessor: an INT column gives the suffix Int, so the
			// generated code calls getInt and setInt.
			String methodName = getMethodName(attrType);

			boolean singleRelation = false;
			String childType = null;
			EntityMetaData childMD = null;
			// childMD is set only for entity-set columns; it stays null otherwise and is
			// dereferenced only inside entity-set branches.
			if (attrType == EntityType.ENTITYSET) {
				EntityMetaDataCatalog catalog = EntityMetaDataCatalog.getInstance();
				childType = md.getColumnEntitySetType(i);
				childMD = catalog.get(childType);
				singleRelation = childMD.isSingleRelation();
			}
			
			pw.println("    /**");
			// The primary-key check comes first, so a key column's Javadoc mentions only the
			// missing setter.
			if (pks.contains(i)) {
				//get a key value
				pw.println("     * Get a value of " + attrName + ". ");
				pw.println("     * The setter method of " + attrName + " is not generated because this attribute is a primarykey. ");
			} else if (attrType == EntityType.ENTITYSET) {
				//get an entity set
				pw.println("     * Get a set of " + attrName + ". ");
				pw.println("     * Entity type of this entity set is " + childType + ".");
				if (singleRelation) {
					pw.println("     * A returned entity set has a single entity.");
				}
				pw.println("     * The setter method of " + attrName + " is not generated because this attribute is a EntitySet. ");
			}
			if (attrType == EntityType.ENTITYSET) {
				pw.println("     * @return an entity set containing " + childMD.getWrapperClassName());
				pw.println("     * @throws AgentException");

			} else {
				pw.println("     * @return " + attrName);
			}

			pw.println("     **/");
			
			//generate getter method
			if (attrType == EntityType.ENTITYSET) {
				// A single-relation set getter gets a Set suffix, which leaves the plain name for
				// the getter that returns the child itself: column Address gives getAddressSet
				// returning the EntitySet and getAddress returning the child entity.
				if (singleRelation) {
					pw.println("    public final " + attrTypeS + " get" + attrName + "Set(TxID tx) throws AgentException {");
				} else {
					pw.println("    public final " + attrTypeS + " get" + attrName + "(TxID tx) throws AgentException {");
				}
			} else {
				pw.println("    public final " + attrTypeS + " get" + attrName + "(TxID tx) {");
			}
			pw.println("        // generated code");
			// For example, an INT column at index 2 generates "return getInt(tx,2);".
			pw.println("        return get" + methodName + "(tx," + i + ");");
			pw.println("    }");
			pw.println();

			if (attrType == EntityType.ENTITYSET) {
				if (singleRelation) {
					String childClassName = childMD.getWrapperClassName();

					//generate getter method of an entity underlying a set
					pw.println("    /**");
					pw.println("     * Get a value of " + attrName + ". ");
					pw.println("     * @param tx a transaction context");
					pw.println("     * @return " + childClassName);
					pw.println("     * @throws AgentException");
					pw.println("     **/");

					pw.println("    public final " + childClassName + " get" + attrName + "(TxID tx) throws AgentException {");

					pw.println("        // generated code");
					pw.println("        EntitySet es = getEntitySet(tx," + i + ");");
					// A missing set makes the generated getter return null instead of calling
					// getSingleEntity.
					pw.println("        if (es == null) return null;");
					pw.println("        return (" + childClassName + ")es.getSingleEntity();");
					pw.println("    }");
					pw.println();
				} else {
					String childClassName = childMD.getWrapperClassName();
					// The child's primary key may include columns tied to the parent through the
					// relation. relationIndexMap maps a key position to its position in the
					// relation arrays, so those key parts are read from the parent instead of
					// being method parameters.
					int [] pkeyIndex = childMD.getPrimaryKeyIndex();
					RelationMetaData rMD = childMD.getRelationToParent();
					
					int [] relationFrom = rMD.getRelationFrom();
					int [] relationTo = rMD.getRelationTo();

					HashMap<Integer, Integer> relationIndexMap = new HashMap<Integer, Integer>(); //pkIndexID => relationIndexID
					// Example: child key {0,1}, relationFrom {0} and relationTo {2} give the map
					// {0 to 0}. The generated getter then takes only column 1's value and builds
					// the key as {parent.getObject(tx,2), value of column 1}.
					for (int pkIndexID=0;pkIndexID<pkeyIndex.length;pkIndexID++) {
						for (int rIndexID=0;rIndexID<relationFrom.length;rIndexID++) {
							if (pkeyIndex[pkIndexID] == relationFrom[rIndexID]) {
								relationIndexMap.put(pkIndexID, rIndexID);
								break;
							}
						}
					}
					
					//generate getter method of an entity underlying a set
					pw.println("    /**");
					pw.println("     * Get a value of " + attrName + ". ");
					pw.println("     * @param tx a transaction context");

					// The param tags skip the same mapped positions as the parameter list below,
					// so the Javadoc matches the signature.
					for (int pkIndexID=0;pkIndexID<pkeyIndex.length;pkIndexID++) {
						if (relationIndexMap.containsKey(pkIndexID)) {
							continue;
						}
						pw.println("     * @param " + childMD.getColumnName(pkeyIndex[pkIndexID]));
					}
					pw.println("     * @return " + childClassName);
					pw.println("     * @throws AgentException");
					pw.println("     **/");

					pw.print("    public final " + childClassName + " get" + attrName + "(TxID tx");
					for (int pkIndexID=0;pkIndexID<pkeyIndex.length;pkIndexID++) {
						if (relationIndexMap.containsKey(pkIndexID)) {
							continue;
						}
						// Key parameters use object types because they are placed into an Object[]
						// key array.
						pw.print("," + toJavaObjectType(childMD.getColumnType(pkeyIndex[pkIndexID])) + " " + childMD.getColumnName(pkeyIndex[pkIndexID]));
					}
					pw.println(") throws AgentException {");

					pw.println("        // generated code");
					pw.println("        EntitySet es = getEntitySet(tx," + i + ");");
					// The parent is taken from the set so that the related key parts can be read
					// from its columns, at the indexes given by relationTo.
					pw.println("        Entity parent = es.getParent();");
					pw.print("        Object[] primaryKeys = new Object[]{");
					for (int pkIndexID=0;pkIndexID<pkeyIndex.length;pkIndexID++) {
						if (pkIndexID != 0) {
							pw.print(",");
						}
						if (relationIndexMap.containsKey(pkIndexID)) {
							int rIndexID = relationIndexMap.get(pkIndexID);
							int rToIndex = relationTo[rIndexID];
							pw.print("parent.getObject(tx," + rToIndex + ")");
						} else {
							pw.print(childMD.getColumnName(pkeyIndex[pkIndexID]));
						}
					}
					pw.println("};");
					// The key array follows the child's primary-key order and is paired with the
					// child type name, which the generated code passes to es.getEntity for the
					// lookup.
					pw.println("        EntityKey ek = new EntityKey(\"" + childMD.getType() + "\", primaryKeys);");
					pw.println("        " + childClassName + " entity = (" + childClassName + ")es.getEntity(ek);");
					pw.println("        return entity;");
					pw.println("    }");
					pw.println();
				}
			}

			//generate setter method
			if (pks.contains(i) == false) { //except primarykey
				if (attrType == EntityType.ENTITYSET) {
					if (singleRelation) {
						// A single-relation create method is generated only when the child key has
						// as many columns as this entity's key; otherwise continue moves on to the
						// next column, since nothing follows in this iteration.
						if (childMD.getPrimaryKeyIndex().length != md.getPrimaryKeyIndex().length) {
							continue;
						}
						String childClassName = childMD.getWrapperClassName();

						pw.println("    /**");
						pw.println("     * Create a value of " + childClassName + ". ");
						pw.println("     * @param tx a transaction context");
						pw.println("     * @return " + childClassName);
						pw.println("     **/");

						pw.println("    public final " + childClassName + " create" + attrName + "(TxID tx) throws AgentException {");
						pw.println("        // generated code");
						pw.println("        EntitySet es = getEntitySet(tx," + i + ");");
						// The generated call passes an array of as many null elements as the child
						// key has columns, so the caller supplies no key values.
						pw.println("        " + childClassName + " entity = (" + childClassName + ")es.createEntity(tx,new Object[" + childMD.getPrimaryKeyIndex().length + "]);");
						pw.println("        return entity;");
						pw.println("    }");
						pw.println();
					} else {
						String childClassName = childMD.getWrapperClassName();
						int [] pkeyIndex = childMD.getPrimaryKeyIndex();
						RelationMetaData rMD = childMD.getRelationToParent();
						
						int [] relationFrom = rMD.getRelationFrom();

						// Unlike the getter, only membership is needed here, because key positions
						// tied to the parent are passed as null instead of being read from the
						// parent.
						HashSet<Integer> relationIndexSet = new HashSet<Integer>(); //pkIndexIDs related to the parent
						for (int pkIndexID=0;pkIndexID<pkeyIndex.length;pkIndexID++) {
							for (int rIndexID=0;rIndexID<relationFrom.length;rIndexID++) {
								if (pkeyIndex[pkIndexID] == relationFrom[rIndexID]) {
									relationIndexSet.add(pkIndexID);
									break;
								}
							}
						}
						
						//generate a create method of an entity underlying a set
						pw.println("    /**");
						pw.println("     * Create a value of " + childClassName + ". ");
						pw.println("     * @param tx a transaction context");

						for (int pkIndexID=0;pkIndexID<pkeyIndex.length;pkIndexID++) {
							if (relationIndexSet.contains(pkIndexID)) {
								continue;
							}
							pw.println("     * @param " + childMD.getColumnName(pkeyIndex[pkIndexID]));
						}
						pw.println("     * @return " + childClassName);
						pw.println("     **/");

						pw.print("    public final " + childClassName + " create" + attrName + "(TxID tx");
						for (int pkIndexID=0;pkIndexID<pkeyIndex.length;pkIndexID++) {
							if (relationIndexSet.contains(pkIndexID)) {
								continue;
							}
							pw.print("," + toJavaObjectType(childMD.getColumnType(pkeyIndex[pkIndexID])) + " " + childMD.getColumnName(pkeyIndex[pkIndexID]));
						}
						pw.println(") throws AgentException {");

						pw.println("        // generated code");
						for (int pkIndexID=0;pkIndexID<pkeyIndex.length;pkIndexID++) {
							if (relationIndexSet.contains(pkIndexID)) {
								continue;
							}
							// The length checks cover only the caller-supplied key parts whose
							// maxlength is positive; BYTES is checked with .length and STRING with
							// .length().
							int maxlength = childMD.getMaxLength(pkeyIndex[pkIndexID]);
							if (maxlength > 0) {
								if (childMD.getColumnType(pkeyIndex[pkIndexID]) == EntityType.BYTES) {
									pw.println("        if (" + childMD.getColumnName(pkeyIndex[pkIndexID]) + ".length > " + maxlength + ") {");
								} else if (childMD.getColumnType(pkeyIndex[pkIndexID]) == EntityType.STRING) {
									pw.println("        if (" + childMD.getColumnName(pkeyIndex[pkIndexID]) + ".length() > " + maxlength + ") {");
								}
								pw.println("            throw new AgentException(\"" + childMD.getColumnName(pkeyIndex[pkIndexID]) + " > maxlength(" + maxlength + ")\");");
								pw.println("        }");
							}
						}
						// Key array example: child key {0,1} with relationFrom {0} gives {null,
						// value of column 1}, in the child's key order.
						pw.println("        EntitySet es = getEntitySet(tx," + i + ");");
						pw.print("        Object[] primaryKeys = new Object[]{");
						for (int pkIndexID=0;pkIndexID<pkeyIndex.length;pkIndexID++) {
							if (pkIndexID != 0) {
								pw.print(",");
							}
							if (relationIndexSet.contains(pkIndexID)) {
								pw.print("null");
							} else {
								pw.print(childMD.getColumnName(pkeyIndex[pkIndexID]));
							}
						}
						pw.println("};");
						pw.println("        " + childClassName + " entity = (" + childClassName + ")es.createEntity(tx,primaryKeys);");
						pw.println("        return entity;");
						pw.println("    }");
						pw.println();

						//generate an iterator method of an entity underlying a set
						pw.println("    /**");
						pw.println("     * Get an iterator of " + childClassName + ". ");
						pw.println("     * @param tx a transaction context");
						pw.println("     **/");
						// An iterator is generated only for children that are not single
						// relations; its Entity element type is why printCode imports Entity and
						// Iterator in that case.
						pw.println("    public final Iterator<Entity> get" + attrName + "Iterator(TxID tx) throws AgentException {");
						pw.println("        // generated code");
						pw.println("        EntitySet es = getEntitySet(tx," + i + ");");
						pw.println("        return es.iterator(tx);");
						pw.println("    }");
						pw.println();
					}
				} else {
					pw.println("    /**");
					pw.println("     * Set a value to " + attrName + ". ");
					pw.println("     * @param tx a transaction context");
					pw.println("     * @param value a value to be set to " + attrName);
					pw.println("     **/");
					// A plain column gets a setter whose parameter uses the same Java type as its
					// getter.
					pw.println("    public final void  set" + attrName + "(TxID tx, " + attrTypeS + " value) throws AgentException {");
					pw.println("        // generated code");

					// For example, a STRING column with maxlength 32 generates "if (value.length()
					// > 32)" followed by a throw of AgentException naming the column.
					int maxlength = md.getMaxLength(i);
					if (maxlength > 0) {
						if (md.getColumnType(i) == EntityType.BYTES) {
							pw.println("        if (value.length > " + maxlength + ") {");
						} else if (md.getColumnType(i) == EntityType.STRING) {
							pw.println("        if (value.length() > " + maxlength + ") {");
						}
						pw.println("            throw new AgentException(\"" + md.getColumnName(i) + " > maxlength(" + maxlength + ")\");");
						pw.println("        }");
					}

					// For example, a STRING column at index 3 generates "setString(tx,3,value);".
					pw.println("        set" + methodName + "(tx," + i + ",value);");
					pw.println("    }");
					pw.println();
				}
			}
		}

		//close class
		pw.println("}");
	}

	/**
	 * Define a type of an attribute
	 * 
	 * @param t a type of an attribute
	 */
	static String toJavaType(int t) {
		// These Java types appear as getter return types and setter parameter types; an unknown
		// code returns the literal NONE, which is written into the output as is.
		switch (t) {
		case EntityType.LONG: return "long";
		case EntityType.INT: return "int";
		case EntityType.BOOLEAN: return "boolean";
		case EntityType.SHORT: return "short";
		case EntityType.BYTES: return "byte[]";
		case EntityType.BYTE: return "byte";
		case EntityType.DOUBLE: return "double";
		case EntityType.FLOAT: return "float";
		case EntityType.DATE: return "java.sql.Date";
		case EntityType.TIME: return "java.sql.Time";
		case EntityType.TIMESTAMP: return "java.sql.Timestamp";
		case EntityType.STRING: return "String";
		case EntityType.ENTITYSET: return "EntitySet";
		default: return "NONE";
		}
	}

	/**
	 * Define a type of an attribute as an object.
	 * If an attribute is primitive type, an object version of the attribute is obtained.
	 * 
	 * @param t a type of an attribute
	 *
	 */
	static String toJavaObjectType(int t) {
		// These object types are used for key parameters that go into Object[] arrays; types that
		// are already objects map the same way as in toJavaType.
		switch (t) {
		case EntityType.LONG: return "Long";
		case EntityType.INT: return "Integer";
		case EntityType.BOOLEAN: return "Boolean";
		case EntityType.SHORT: return "Short";
		case EntityType.BYTES: return "byte[]";
		case EntityType.BYTE: return "Byte";
		case EntityType.DOUBLE: return "Double";
		case EntityType.FLOAT: return "Float";
		case EntityType.DATE: return "java.sql.Date";
		case EntityType.TIME: return "java.sql.Time";
		case EntityType.TIMESTAMP: return "java.sql.Timestamp";
		case EntityType.STRING: return "String";
		case EntityType.ENTITYSET: return "EntitySet";
		default: return "NONE";
		}
	}

	/**
	 * Define a name of a wrapper method
	 * 
	 * @param t a type of an attribute
	 *
	 */
	static String getMethodName(int t) {
		// The suffix is joined to get or set to form the base-class accessor name, and it covers
		// the same type codes as the two helpers above.
		switch (t) {
		case EntityType.LONG: return "Long";
		case EntityType.INT: return "Int";
		case EntityType.BOOLEAN: return "Boolean";
		case EntityType.SHORT: return "Short";
		case EntityType.BYTES: return "Bytes";
		case EntityType.BYTE: return "Byte";
		case EntityType.DOUBLE: return "Double";
		case EntityType.FLOAT: return "Float";
		case EntityType.DATE: return "Date";
		case EntityType.TIME: return "Time";
		case EntityType.TIMESTAMP: return "Timestamp";
		case EntityType.STRING: return "String";
		case EntityType.ENTITYSET: return "EntitySet";
		default: return "NONE";
		}
	}
}
