package com.zalrilio.msg.rec;

import com.zalrilio.msg.GMessage;
import com.zalrilio.msg.MessageException;
import com.zalrilio.msg.QuickByteBuffer;

import java.math.BigDecimal;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

/*
 * Data Record of name-value pair containing an array of N Fields
 */
public class NRecord
{
	private ArrayList fields = null;
	private NResultSet resultSet;
	
	public NRecord()	{
		this (new ArrayList(), null);
	}
	
	public NRecord(NResultSet pResultSet) {
		this(new ArrayList(), pResultSet);
	}
	
	public NRecord(ArrayList pFields)	{
		this(pFields, null);
	}
	
	/**
	 * The list passed in is kept as is, not copied, so later changes by the caller show up in this
	 * record, and getFields hands the same list back out.
	 */
	public NRecord (ArrayList pFields, NResultSet pResultSet)
	{
	  fields = pFields;
	  resultSet=pResultSet;
	}
	
	public void setResultSet(NResultSet pResultSet) {
		resultSet=pResultSet;
	}
	
	public int getFieldCount()
	{
		return fields.size();
	}
	
	public int indexOf(String pTag) throws FieldNotFoundException
	{
		// When a result set with a tag set is attached, lookups go through that shared tag set and
		// the local fields are not searched, so the answer is right only if field order matches
		// the tag set order; selfCheck tests that.
		if ((resultSet!=null) && (resultSet.getTagSet()!=null) ) {
			return resultSet.getTagSet().getIndexByTag(pTag);
		}
		else {
			NField field;
			// Without a tag set this is a linear, case-insensitive scan that returns the first
			// match, so a duplicate tag is never reached by name.
			for (int i=0; i<fields.size(); i++)
			{
				field = (NField) fields.get(i);
				if (field.getTag().equalsIgnoreCase(pTag) )
					return i;
			}
			throw new FieldNotFoundException ("Field was not found: " + pTag);
		}
	}
	
	public boolean containsTag(String pTag)
	{
		if ((resultSet!=null) && (resultSet.getTagSet()!=null)) {
			return resultSet.getTagSet().containsTag(pTag);
		} 
		else {
			NField field;
			for (int i=0; i<fields.size(); i++)
			{
				field = (NField) fields.get(i);
				if (field.getTag().equalsIgnoreCase(pTag) )
					return true;
			}
			return false;
		}
	}
	
	public NField getFieldByIndex (int pIdx) 
	{
		return (NField) fields.get(pIdx);
	}
	
	public NField getFieldByTag (String pTag) throws FieldNotFoundException
	{
		return getFieldByIndex (indexOf(pTag) ) ;
	}
	
	/**
	 * Returns false when any field's position differs from the index the tag set gives for its
	 * tag, and true when no tag set is attached; a tag missing from the tag set surfaces as
	 * FieldNotFoundException.
	 */
	public boolean selfCheck() throws FieldNotFoundException {
		if ((resultSet!=null) && (resultSet.getTagSet()!=null)) {
			for (int i=0; i<fields.size(); i++) {
				if (resultSet.getTagSet().getIndexByTag(((NField) fields.get(i)).getTag()) != i) {
					return false;
				}
			}
			return true;
		}
		else {
			return true;
		}
	}
	
	public Object getValueByIndex (int pIdx)
	{
		NField field;
		field = (NField) fields.get(pIdx);
		return field.getValue();
	}
	
	public Object getValueByTag (String pTag) throws FieldNotFoundException
	{
		NField field;
		field = getFieldByTag(pTag);
		return field.getValue();
	}
	
	
	public ArrayList getFields() {
	  return this.fields;
	}
	
	/**
	 * Add an existing NField instance
	 */
	public NRecord add(NField pField) {
		fields.add(pField);
		return this;
	}
	
	/**
	 * Add object that can be typecasted to the Java class name in pClassName
	 * @param pTag
	 * @param pObj
	 * @param pClassName one of the following '''
	 *    java.lang.Boolean
	 *    java.lang.Byte 
	 *    java.lang.Short
	 *    java.lang.Integer
	 *    java.lang.Long
	 *    java.lang.Float
	 *    java.lang.Double
	 *    java.lang.String
	 *    java.math.BigDecimal
	 *    java.sql.Timestamp
	 *    java.util.Date
	 *    java.sql.Time
	 *    byte[]
	 * @return NRecord instance with the field added
	 * @throws ClassNotFoundException
	 */
	public NRecord addGeneric(String pTag, Object pObj, String pClassName) throws ClassNotFoundException {
		// Returns null when pClassName names none of the listed classes, and a wrong pObj type
		// throws ClassCastException; the class is loaded again for each comparison.
		NRecord result=null;
		if ("byte[]".equals(pClassName)) {
			result=add(pTag, (byte[])pObj);
		}
		else if (Class.forName(pClassName).equals(Boolean.class)) {
			result=add(pTag, (Boolean)pObj);
		}
		else if (Class.forName(pClassName).equals(Byte.class)) {
			result=add(pTag, (Byte)pObj);
		}
		else if (Class.forName(pClassName).equals(Short.class)) {
			result=add(pTag, (Short)pObj);
		}
		else if (Class.forName(pClassName).equals(Integer.class)) {
			result=add(pTag, (Integer)pObj);
		}
		else if (Class.forName(pClassName).equals(Long.class)) {
			result=add(pTag, (Long)pObj);
		}
		else if (Class.forName(pClassName).equals(Timestamp.class)) {
			result=add(pTag, (Timestamp)pObj);
		}
		else if (Class.forName(pClassName).equals(Date.class)) {
			result=add(pTag, (Date)pObj);
		}
		else if (Class.forName(pClassName).equals(Time.class)) {
			result=add(pTag, (Time)pObj);
		}
		else if (Class.forName(pClassName).equals(Float.class)) {
			result=add(pTag, (Float)pObj);
		}
		else if (Class.forName(pClassName).equals(Double.class)) {
			result=add(pTag, (Double)pObj);
		}
		else if (Class.forName(pClassName).equals(String.class)) {
			result=add(pTag, (String)pObj);
		}
		else if (Class.forName(pClassName).equals(BigDecimal.class)) {
			result=add(pTag, (BigDecimal)pObj);
		}
		else if (Class.forName(pClassName).equals(byte[].class)) {
			result=add(pTag, (byte[])pObj);
		}
		return result;
	}
	
	/**
	 * Convenience method for adding a Boolean field. 
	 *
	 * @param pTag
	 * @param pValue
	 * @return NRecord instance with the field added
	 */
	public NRecord add(String pTag, boolean pValue) {
		return add(pTag, pValue?Boolean.TRUE:Boolean.FALSE);
	}
	
	/**
	 * Convenience method for adding a Boolean field. 
	 *
	 * @param pTag
	 * @param pValue
	 * @param pNullValue
	 * @return NRecord instance with the field added
	 */
	public NRecord add(String pTag, boolean pValue, boolean pNullValue)
	{
		// pNullValue wins over pValue: passing true stores a null value whatever pValue holds.
		return add(pTag, pNullValue?null:(pValue?Boolean.TRUE:Boolean.FALSE));
	}
	
	/**
	 * Add a Boolean field. The value can be null
	 * @param pTag
	 * @param pObject boolean object where value can be null
	 * @return NRecord instance with the field added
	 */
	public NRecord add(String pTag, Boolean pObject) {
		fields.add(new NBoolField (pTag, pObject ) );
		return this;
	}
	
	/**
	 * Add a Byte field
	 */
	public NRecord add(String pTag, byte pValue) {
		return add (pTag, Byte.valueOf(pValue));
	}
	
	/**
	 * Add a Byte field. Use null if value is null 
	 */
	public NRecord add(String pTag, byte pValue, boolean pNullValue)
	{
		return add (pTag, pNullValue?null: Byte.valueOf(pValue));
	}
	
	/**
	 * Add a Byte object where value can be null
	 */
	public NRecord add(String pTag, Byte pObject) {
		fields.add(new NByteField (pTag, pObject ) );
		return this;
	}
	
	/**
	 * Add a Short field
	 * @param pTag
	 * @param pValue
	 * @return NRecord instance with the field added
	 */
	public NRecord add(String pTag, short pValue) {
		return add (pTag, Short.valueOf (pValue) );
	}
	
	/**
	 * Add a Short field. Use null if value is null
	 * @param pTag
	 * @param pValue
	 * @param pNullValue
	 * @return NRecord instance with the field added
	 */
	public NRecord add(String pTag, short pValue, boolean pNullValue)
	{
		return add(pTag, pNullValue?null:Short.valueOf (pValue) );
	}
	
	/**
	 * Add a Short object where value can be null
	 * @param pTag
	 * @param pObject Short object where value can be null
	 * @return NRecord instance with the field added
	 */
	public NRecord add(String pTag, Short pObject) {
		fields.add(new NShortField (pTag, pObject ) );
		return this;
	}
	
	/**
	 * Add a Integer field
	 * @param pTag
	 * @param pValue
	 * @return NRecord instance with the field added
	 */
	public NRecord add(String pTag, int pValue) {
		return add (pTag, Integer.valueOf(pValue) );
	}
	
	/**
	 * Add a Integer field. Use null if value is null
	 * @param pTag
	 * @param pValue
	 * @param pNullValue
	 * @return NRecord instance with the field added
	 */
	public NRecord add(String pTag, int pValue, boolean pNullValue)
	{
		return add(pTag, pNullValue?null:Integer.valueOf(pValue) );
	}
	
	/**
	 * Add a Integer object where value can be null
	 * @param pTag
	 * @param pObject Integer object where value can be null
	 * @return NRecord instance with the field added
	 */
	public NRecord add(String pTag, Integer pObject) {
		fields.add(new NIntField (pTag, pObject ) );
		return this;
	}
	
	/**
	 * Add a Long field
	 * @param pTag
	 * @param pValue
	 * @return NRecord instance with the field added
	 */
	public NRecord add(String pTag, long pValue) {
		return add (pTag, Long.valueOf(pValue) );
	}
	
	/**
	 * Add a Long field. Use null if value is null
	 * @param pTag
	 * @param pValue
	 * @param pNullValue
	 * @return NRecord instance with the field added
	 */
	public NRecord add(String pTag, long pValue, boolean pNullValue)
	{
		return add(pTag, pNullValue?null:Long.valueOf(pValue) );
	}
	
	/**
	 * Add a Long object where value can be null
	 * @param pTag
	 * @param pObject Long object where value can be null
	 * @return NRecord instance with the field added
	 */
	public NRecord add(String pTag, Long pObject) {
		fields.add(new NLongField (pTag, pObject ) );
		return this;
	}
	
	/**
	 * Add a java.sql.Timestamp field
	 * @param pTag
	 * @param pObject
	 * @return NRecord instance with the field added
	 */
	public NRecord add(String pTag, Timestamp pObject) {
		fields.add(new NTimestampField (pTag, pObject ) );
		return this;
	}
	
	/**
	 * Add a java.util.Date field
	 * @param pTag
	 * @param pValue
	 * @return NRecord instance with the field added
	 */
	public NRecord add(String pTag, java.util.Date pValue) {
		// The date is stored as a Timestamp with the same milliseconds, so reading it back gives a
		// Timestamp rather than a java.util.Date; a null pValue throws NullPointerException.
		fields.add(new NTimestampField(pTag, new Timestamp(pValue.getTime() ) ) );
		return this;
	}
	
	/**
	 * Add a java.sql.Date field
	 * @param pTag
	 * @param pObject
	 * @return NRecord instance with the field added
	 */
	public NRecord add(String pTag, java.sql.Date pObject) {
		fields.add(new NDateOnlyField (pTag, pObject ) );
		return this;
	}
	
	/**
	 * Add a java.sql.Time field
	 * @param pTag
	 * @param pObject
	 * @return NRecord instance with the field added
	 */
	public NRecord add(String pTag, java.sql.Time pObject) {
		fields.add(new NTimeOnlyField (pTag, pObject ) );
		return this;
	}
	
	/**
	 * Add a Float field
	 * @param pTag
	 * @param pValue
	 * @return NRecord instance with the field added
	 */
	public NRecord add(String pTag, float pValue) {
		return add (pTag, new Float(pValue) );
	}
	
	/**
	 * Add a Float field. Use null if value is null
	 * @param pTag
	 * @param pValue
	 * @param pNullValue
	 * @return NRecord instance with the field added
	 */
	public NRecord add(String pTag, float pValue, boolean pNullValue)
	{
		return add(pTag, pNullValue?null:new Float(pValue) );
	}
	
	/**
	 * Add a Float object where value can be null
	 * @param pTag
	 * @param pObject Float object where value can be null
	 * @return NRecord instance with the field added
	 */
	public NRecord add(String pTag, Float pObject) {
		fields.add(new NFloatField (pTag, pObject ) );
		return this;
	}
	
	/**
	 * Add a Double field
	 * @param pTag
	 * @param pValue
	 * @return NRecord instance with the field added
	 */
	public NRecord add(String pTag, double pValue) {
		return add (pTag, new Double(pValue) );
	}
	
	/**
	 * Add a Double field. Use null if value is null
	 * @param pTag
	 * @param pValue
	 * @param pNullValue
	 * @return NRecord instance with the field added
	 */
	public NRecord add(String pTag, double pValue, boolean pNullValue)
	{
		return add(pTag, pNullValue?null:new Double (pValue) );
	}
	
	/**
	 * Add a Double object where value can be null
	 * @param pTag
	 * @param pObject Double object where value can be null
	 * @return NRecord instance with the field added
	 */
	public NRecord add(String pTag, Double pObject) {
		fields.add(new NDoubleField (pTag, pObject ) );
		return this;
	}
	
	/**
	 * Add a String field
	 * @param pTag
	 * @param pValue
	 * @return NRecord instance with the field added
	 */
	public NRecord add(String pTag, String pValue) {
		fields.add(new NStringField (pTag, pValue ) );
		return this;
	}
	
	/**
	 * Add a BigDecimal field
	 * @param pTag
	 * @param pObject
	 * @return NRecord instance with the field added
	 */
	public NRecord add(String pTag, BigDecimal pObject) {
		fields.add(new NDecimalField (pTag, pObject ) );
		return this;
	}    
	
	/**
	 * Add a byte array field
	 * @param pTag
	 * @param pArray
	 * @return NRecord instance with the field added
	 */
	public NRecord add (String pTag, byte[] pArray)
	{
		fields.add (new NByteArrayField(pTag, pArray) );
		return this;
	}
	
	
	/**
	* Write entire record to the GMessage buffer using the specified encoding
	*/
	public GMessage writeTo (GMessage pMsg, NEncoding pEncoding) throws MessageException
	{
		// Layout is a field count followed by each field; readFrom reads the count as four bytes
		// at the start index before the fields.
		pMsg.write(fields.size());
		NField  field;
		for (int i=0; i<fields.size(); i++) {
			field = (NField) fields.get(i);
			// The last argument is true when no tag set is attached, meaning each field carries
			// its own tag in the output.
			field.writeTo(pMsg, pEncoding, (resultSet==null) || (resultSet.getTagSet()==null) );
		}
		return pMsg;
	}
	
	/**
	 * Static helper function to parse from the specified data array.
	 */
	public static NRecord readFrom (byte[] pData, int pStartIdx, int pEndIdx, NEncoding pEncoding) throws MessageException {
		// An empty range is rejected before the count is read; a range of one to three bytes still
		// reaches the four-byte count read.
		if (pStartIdx >= pEndIdx) {
			throw new MessageException("Reading index (" +pStartIdx+ ") passed payload ending index " +pEndIdx);
		}
		int count = QuickByteBuffer.byteArrayToInt(pData, pStartIdx);
		
		// The cursor starts just past the four-byte count, and each NField.readFrom moves it past
		// the field it parses.
		Cursor cursor = new Cursor(pStartIdx+4);
		ArrayList fields=new ArrayList();
		for (int i=0; i<count; i++) {
			fields.add(NField.readFrom(pData, cursor, pEndIdx, null, pEncoding));
		}
		// The parsed record has no result set attached, so tag lookups scan its own fields.
		NRecord record=new NRecord(fields);
		return record;
	}
	
	/**
	 * Static helper function to parse from the specified data array.
	 */
	public static NRecord readFrom (QuickByteBuffer pBuffer, NEncoding pEncoding) throws MessageException {
		// The buffer's backing array is read from index 0 up to its size, not up to the array's
		// length.
		return readFrom(pBuffer.toByteArrayShare(), 0, pBuffer.size(), pEncoding);
	}
		
	/**
	 * Static helper function to parse from the specified message payload
	 */
	public static NRecord readFrom (GMessage pMsg, NEncoding pEncoding) throws MessageException    
	{
		byte[] byteArray = pMsg.toByteArray(true);
		int pos = pMsg.getPayloadStartIndex();
		// For example, a payload that starts at 10 with size 30 is parsed over indices 10 up to,
		// but not including, 40.
		int endIdx = pos + pMsg.getPayloadSize();
		
		return readFrom (byteArray, pos, endIdx, pEncoding);
	}
	
	/**
	 * Helper function to access integer field from the record
	 * @param pTag
	 * @return the Integer value of the field or null
	 * @throws FieldNotFoundException
	 */
	public Integer getIntValueByTag(String pTag) throws FieldNotFoundException {
		int idx=indexOf(pTag);
		NField field=((NField)fields.get(idx));
		Object value=field.getValue();
		
		// Byte and Short values widen to Integer; any other non-Integer value throws
		// ClassCastException.
		if (value instanceof Byte) {
			return Integer.valueOf(((Byte)value).intValue());
		}
		else if (value instanceof Short) {
			return Integer.valueOf(((Short)value).intValue());
		}
		else {
			return (Integer)value;
		}
	}
	
	/**
	 * Helper function to access Object field from the record
	 * @param pTag
	 * @return the java.lang.Object value of the field or null
	 * @throws FieldNotFoundException
	 */
	public Object getObjectValueByTag(String pTag) throws FieldNotFoundException {
		int idx=indexOf(pTag);
		NField field=((NField)fields.get(idx));
		Object value=field.getValue();
		return value;
	}
	
	/**
	 * Helper function to access Boolean field from the record
	 * @param pTag
	 * @return the Boolean value of the field or null
	 * @throws FieldNotFoundException
	 */
	public Boolean getBooleanValueByTag(String pTag) throws FieldNotFoundException {
		int idx=indexOf(pTag);
		NField field=((NField)fields.get(idx));
		Object value=field.getValue();
		
		// An Integer of 1 means true and every other Integer means false; a null value returns
		// null.
		if (value instanceof Integer) {
			if (((Integer)value).intValue()==1) {
				return Boolean.TRUE;
			}
			else {
				return Boolean.FALSE;
			}
		}
		else {
			return (Boolean)value;
		}
	}
	
	/**
	 * Helper function to access Byte field from the record
	 * @param pTag
	 * @return the Byte value of the field or null
	 * @throws FieldNotFoundException
	 */
	public Byte getByteValueByTag(String pTag) throws FieldNotFoundException {
		int idx=indexOf(pTag);
		NField field=((NField)fields.get(idx));
		Object value=field.getValue();
		return (Byte)value;
	}
	
	/**
	 * Helper function to access Short field from the record
	 * @param pTag
	 * @return the Short value of the field or null
	 * @throws FieldNotFoundException
	 */
	public Short getShortValueByTag(String pTag) throws FieldNotFoundException {
		int idx=indexOf(pTag);
		NField field=((NField)fields.get(idx));
		Object value=field.getValue();
		return (Short)value;
	}
	
	/**
	 * Helper function to access Long field from the record
	 * @param pTag
	 * @return the Long value of the field or null
	 * @throws FieldNotFoundException
	 */
	public Long getLongValueByTag(String pTag) throws FieldNotFoundException {
		int idx=indexOf(pTag);
		NField field=((NField)fields.get(idx));
		Object value=field.getValue();
		if (value instanceof Integer) {
			return Long.valueOf(((Integer)value).longValue());
		}
		else {
			return (Long)value;
		}
	}
	
	/**
	 * Helper function to access String field from the record
	 * @param pTag
	 * @return the String value of the field or null
	 * @throws FieldNotFoundException
	 */
	public String getStringValueByTag(String pTag) throws FieldNotFoundException {
		int idx=indexOf(pTag);
		NField field=((NField)fields.get(idx));
		Object value=field.getValue();
		return (String)value;
	}
	
	/**
	 * Helper function to access Decimal field from the record
	 * @param pTag
	 * @return the BigDecimal value of the field or null
	 * @throws FieldNotFoundException
	 */
	public BigDecimal getDecimalValueByTag(String pTag) throws FieldNotFoundException {
		int idx=indexOf(pTag);
		NField field=((NField)fields.get(idx));
		Object value=field.getValue();
		return (BigDecimal)value;
	}
	
	/**
	 * Helper function to access Double field from the record
	 * @param pTag
	 * @return the Double value of the field or null
	 * @throws FieldNotFoundException
	 */
	public Double getDoubleValueByTag(String pTag) throws FieldNotFoundException {
		int idx=indexOf(pTag);
		NField field=((NField)fields.get(idx));
		Object value=field.getValue();
		return (Double)value;
	}
	
	/**
	 * Helper function to access Float field from the record
	 * @param pTag
	 * @return the Float value of the field or null
	 * @throws FieldNotFoundException
	 */
	public Float getFloatValueByTag(String pTag) throws FieldNotFoundException {
		int idx=indexOf(pTag);
		NField field=((NField)fields.get(idx));
		Object value=field.getValue();
		return (Float)value;
	}
	
	/**
	 * Helper function to access Date field from the record
	 * @param pTag
	 * @return the java.sql.Date value of the field or null
	 * @throws FieldNotFoundException
	 */
	public java.sql.Date getDateValueByTag(String pTag) throws FieldNotFoundException {
		int idx=indexOf(pTag);
		NField field=((NField)fields.get(idx));
		Object value=field.getValue();
		// A Timestamp is cut down to a java.sql.Date with the same milliseconds.
		if (value instanceof Timestamp) {
			return new java.sql.Date(((Timestamp)value).getTime());
		}
		else {
			return (java.sql.Date)value;
		}
	}
	
	/**
	 * Helper function to access Timestamp field from the record
	 * @param pTag
	 * @return the java.sql.Timestamp value of the field or null
	 * @throws FieldNotFoundException
	 */
	public Timestamp getTimestampValueByTag(String pTag) throws FieldNotFoundException {
		int idx=indexOf(pTag);
		NField field=((NField)fields.get(idx));
		Object value=field.getValue();
		return (Timestamp)value;
	}
	
	/**
	 * Helper function to access byte array field from the record
	 * @param pTag
	 * @return the byte array value of the field or null
	 * @throws FieldNotFoundException
	 */
	public byte[] getByteArrayValueByTag(String pTag) throws FieldNotFoundException {
		int idx=indexOf(pTag);
		// Throws ClassCastException when the field under this tag is not a byte array field.
		NByteArrayField field=((NByteArrayField)fields.get(idx));
		return field.getByteArray();
	}
	
}
