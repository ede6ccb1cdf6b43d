/*
 * Keeps engine settings as text rows in a two-column key/value table, reached through a content
 * provider at EngineContentProvider.CONTENT_PREFERENCE_URI, and converts them to and from int,
 * long, boolean and String. Callers use the shared instance from getInstance(). Each typed getter
 * calls queryValue and parses the returned text, falling back to the caller's default. Each setter
 * formats its value with String.valueOf and passes it to updateValue, which updates the row for
 * the key or inserts one. Provider failures are logged and not rethrown, so a read returns the
 * default and a failed write goes unreported.
 */
package com.pelvitec.asimov.ocengine;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.pelvitec.client.core.Z7Shared;
import com.pelvitec.util.Logger;

public class TablePreference {
	private final static Logger logger = Logger.getLogger(TablePreference.class);
	
	/**
	 * volatile makes a thread that sees a non-null instance also see a fully constructed object.
	 */
	private volatile static TablePreference instance=null ;
	private TablePreference() {
	}
	public static TablePreference getInstance(){
		if(instance == null){
			synchronized (TablePreference.class) {
				// Checking again inside the lock stops two threads that both saw null from each
				// creating an instance.
				if(instance == null ){
					instance = new TablePreference();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Produces "CREATE TABLE engine_preference (key TEXT PRIMARY KEY ,value TEXT )". The primary
	 * key allows one row per key, and every type is stored as text.
	 */
	public static String createTable() {
		StringBuilder sb = new StringBuilder(200);
		sb.append("CREATE TABLE ").append(EnginePreference.TABLE_NAME)
			.append(" (")
			.append(EnginePreference.COLUMN_NAME_KEY)
			.append(" TEXT PRIMARY KEY ,")
			.append(EnginePreference.COLUMN_NAME_VALUE)
			.append(" TEXT ")
			.append(")");
		return sb.toString();
	}
	/**
	 * the structure of table: engine_preference
	 *
	 */
	public static class EnginePreference implements BaseColumns {
		public static final String TABLE_NAME = "engine_preference";
		
		public static final String COLUMN_NAME_KEY = "key";
		public static final String COLUMN_NAME_VALUE = "value";	
		
	}
	
	
  public int getIntPreference(String key,int defValue){
	   String value=queryValue(key);
	   // An empty string covers a missing row, a null value and a failed query, and each of these
	   // returns defValue. For example, stored "42" gives 42, while stored "abc" logs a warning
	   // and returns defValue.
	   if(!value.isEmpty()){
		   try{
			   defValue=Integer.valueOf(value);
		   }catch(NumberFormatException ex){
			   logger.warn("NumberFormatException occurs: "+ex);
		   }

		   
	   }
	   return defValue;
   }
	public void putIntPreference(String key,int val){
		String value=String.valueOf(val);
		updateValue(key, value);
	}
	
public long getLongPreference(String key,long defValue){
	   String value=queryValue(key);
	   if(!value.isEmpty()){
		   try{
			   defValue=Long.valueOf(value);
		   }catch(NumberFormatException ex){
			   logger.warn("NumberFormatException occurs: "+ex);
		   }

		   
	   }
	   return defValue;
   }
	public void putLongPreference(String key,long val){
		String value=String.valueOf(val);
		updateValue(key, value);
	}
	
	public boolean getBooleanPreference(String key,boolean defValue){
		String value=queryValue(key);
		   if(!value.isEmpty()){
			   try{
				   // parseBoolean does not throw. Any stored text other than "true" (in any letter
				   // case) gives false, not defValue.
				   defValue=Boolean.parseBoolean(value);
			   }catch(NumberFormatException ex){
				   logger.warn("NumberFormatException occurs: "+ex);
			   }

			   
		   }
		   return defValue;
	}
	public void putStringPreference(String key,String value){
		updateValue(key, value);
	}
	public String getStringPreference(String key,String defValue){
		String value=queryValue(key);
		 // A stored empty string cannot be told apart from a missing key, so it also yields
		 // defValue.
		 if(value.isEmpty()){
			 value=defValue;
		 } 
		 return value;
	}
	public void putBooleanPreference(String key,boolean val){
		String value=String.valueOf(val);
		updateValue(key, value);
	}
   
   
   
   

	private String queryValue(String key) {
		logger.trace("runQuery, key is: " + key);
		String columns[] = { EnginePreference.COLUMN_NAME_VALUE };
		String selection = EnginePreference.COLUMN_NAME_KEY + "=?";
		String selectionArgs[] = { key };
		Cursor cursor = null;
		// An empty string means no value; getters test for it to choose their default.
		String value = "";
		try {
			cursor = Z7Shared.context.getContentResolver()
					.query(EngineContentProvider.CONTENT_PREFERENCE_URI,
							columns, selection, selectionArgs, null);

			// moveToNext is false when no row matches, and a NULL value column is also treated as
			// absent. If the provider returns a null cursor, the resulting NullPointerException is
			// caught below and "" is returned.
			if (cursor.moveToNext() && !cursor.isNull(0)) {
				value = cursor.getString(0);
				logger.trace("runQuery, value is: " + value);
			} else {
				logger.trace("runQuery, value is empty.");
			}
		} catch (Exception e) {
			logger.debug("runQuery, exception: " + e);
		} finally {
			// The cursor is closed on every path, including after an exception.
			if (cursor != null) {
				cursor.close();
			}
		}
		return value;

	}
	private void updateValue(String key,String newValue){
		logger.trace("updateValue, key is: " + key +", value is: "+newValue);
		try {
			ContentValues values = new ContentValues();
			values.put(EnginePreference.COLUMN_NAME_KEY, key);
			values.put(EnginePreference.COLUMN_NAME_VALUE, newValue);
			String whereClause=EnginePreference.COLUMN_NAME_KEY + "=?";
			String whereArgs[] = { key };
			// Tries an update first, which rewrites the value of an existing row for the key.
			int count = Z7Shared
					.context
					.getContentResolver()
					.update(EngineContentProvider.CONTENT_PREFERENCE_URI,
							values, whereClause, whereArgs);
			// An insert happens only when the update changed no row, so each key keeps a single
			// row.
			if (count == 0)
				Z7Shared.context
						.getContentResolver()
						.insert(EngineContentProvider.CONTENT_PREFERENCE_URI,
								values);

		} catch (Exception e) {
			logger.debug("updateValue, exception: " + e);
		}

	}
	
}
