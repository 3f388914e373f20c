/*
 * Named parameter of a measurement script whose value comes either from a typed ParamValue chosen
 * by type code or, when a PMSQLStatement is attached, from that statement's results. Setting,
 * stepping and the arithmetic calls all go to the ParamValue; once a statement is attached,
 * getValue gives null and toString prints the results. The static helpers convert between type
 * names and codes, using 5000 to 5004 for the script-only kinds and SQLParamTypes for all others.
 */
package com.ibm.agent.tool.solid.pmeasure;

import com.ibm.agent.soliddb.loader.ResultValueSet;
import com.ibm.agent.soliddb.loader.SQLParamTypes;

import java.util.Collection;

public class Param {
	/**
	 * Codes for the script-only kinds, matched to the names below by intValue.
	 */
	public final static int _ENUM = 5000;
	public final static int _LIST = 5001;
	public final static int _OBJECT = 5002;
	public final static int _AGENT = 5003;
	public final static int _STRINGKEY = 5004;
	public final static String ENUM = "enum";
	public final static String LIST = "list";
	public final static String OBJECT = "object";
	public final static String AGENT = "agent";
	public final static String STRINGKEY = "stringkey";
	/**
	 * Marks a parameter filled by SQL; toValue gives it no ParamValue.
	 */
	public final static int SQL = 999;
		
	PMeasure pm;
	String id;
	int type;
	Object param;
	PMSQLStatement sqlStatement = null;
	ParamValue value = null;
	
	public Param(PMeasure pm, String id, int type){
		this.pm = pm;
		this.id = id;
		this.type = type;
		// Created once here from the type, which never changes afterwards.
		this.value = Param.toValue(pm, type);
	}
	
	public String getID(){
		return id;
	}
	
	public int getType(){
		return type;
	}
	
	/**
	 * Keeps the raw object and also hands it to the ParamValue, which handles it by its type.
	 */
	public void setParam(Object p){
		param = p;
		value.setParam(p);
	}
	
	public void setSQLStatement(PMSQLStatement stmt){
		this.sqlStatement = stmt;
	}
	
	public Object getValue()throws Exception{
		// An attached statement takes priority, so the typed value is not consulted.
		if(sqlStatement != null){
			return null;
		}
		return value.getValue();
	}
	
	public void nextVal()throws Exception{
		this.value.nextVal();		
	}
	
	public PMSQLStatement getSQLStatement(){
		return sqlStatement;
	}
	
	public void add(String v)throws Exception{
		value.add(v);		
	}
	
	public void sub(String v)throws Exception{
		value.sub(v);		
	}
	
	public void mul(String v)throws Exception{
		value.mul(v);		
	}
	
	public void div(String v)throws Exception{
		value.div(v);
	}
	
	public String toString(){
		// One result set per line.
		if(sqlStatement != null){
			Collection<ResultValueSet> results = this.sqlStatement.getResults();
			StringBuffer sb = new StringBuffer();
			for(ResultValueSet rs: results){
				sb.append(rs.toString());
				sb.append("\n");
			}
			
			return sb.toString();
		}else{
			return value.toString();
		}
	}
		
	/**
	 * Names are matched ignoring case, e.g. "LIST" gives _LIST; any other name is passed to
	 * SQLParamTypes.
	 */
	public static int intValue(String type){
		if(type.equalsIgnoreCase(ENUM)){
			return _ENUM;
		}
		if(type.equalsIgnoreCase(LIST)){ 
			return _LIST;
		}
		if(type.equalsIgnoreCase(OBJECT)){
			return _OBJECT;
		}
		if(type.equalsIgnoreCase(AGENT)){
			return _AGENT;
		}
		if(type.equalsIgnoreCase(STRINGKEY)){
			return _STRINGKEY;
		}
		
		return SQLParamTypes.intValue(type);
	}
	
	/**
	 * Only enum, list and object are mapped here; every other code goes to SQLParamTypes.
	 */
	public static String toString(int type){
		if(type == _ENUM){
			return ENUM;
		}
		if(type == _LIST){
			return LIST;
		}
		if(type == _OBJECT){
			return OBJECT;
		}
		return SQLParamTypes.toString(type);
	}

	// numeric cases are SQLParamTypes type codes
	public static ParamValue toValue(PMeasure pm, int type){
		// FLOAT shares DoubleValue and BIGINT shares DecimalValue; an unlisted code throws
		// IllegalArgumentException.
		switch(type){
			case SQL: return null;
			case SQLParamTypes._INT: return new IntValue(pm, type);
			case SQLParamTypes._SHORT:  return new ShortValue(pm, type);		
			case SQLParamTypes._LONG: return new LongValue(pm, type);
			case SQLParamTypes._DOUBLE:  return new DoubleValue(pm, type);
			case SQLParamTypes._FLOAT:  return new DoubleValue(pm, type);
			case SQLParamTypes._BIGINT:  return new DecimalValue(pm, type);
			case SQLParamTypes._DECIMAL:  return new DecimalValue(pm, type);
			case SQLParamTypes._BYTES:  return new BytesValue(pm, type);
			case SQLParamTypes._STRING:  return new StringValue(pm, type);
			case SQLParamTypes._CHAR:  return new CharValue(pm, type);
			case SQLParamTypes._BOOLEAN:  return new BooleanValue(pm, type);
			case SQLParamTypes._DATE:  return new DateValue(pm, type);
			case SQLParamTypes._TIME:  return new TimeValue(pm, type);
			case SQLParamTypes._TIMESTAMP:  return new TimeStampValue(pm, type);
			case SQLParamTypes._BYTE:  return new ByteValue(pm, type);
			case _LIST: return new StringListValue(pm, type);
			case _ENUM:  return new EnumStringValue(pm, type);
			case _OBJECT:return new ObjectValue(pm, type);
			case _AGENT: return new AgentValue(pm, type);
			case _STRINGKEY: return new StringKeyValue(pm, type);
			default: throw new IllegalArgumentException("Unkonwn type: "+type);
		}
		
	}
}
