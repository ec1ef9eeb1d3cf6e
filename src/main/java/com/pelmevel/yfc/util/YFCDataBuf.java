/*
 * Holds named values in a Hashtable and converts between them and a query-style text form
 * "name=value&name=value". append(String) parses that text, splitting it into pairs and storing
 * each value as a String. The typed append overloads store YFCDate, Integer or Double objects, and
 * the getters convert whatever is stored to the type asked for. Every append trims the key, and
 * the get methods trim the key they look up, so " a " and "a" name the same entry. toString writes
 * the entries back in the same text form, in Hashtable enumeration order.
 */
package com.pelmevel.yfc.util;

import com.obbenor.baseutil.HasGetString;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class YFCDataBuf
		extends Hashtable
		implements Cloneable, HasGetString
{
	private static final int  DEFAULT_INITIAL_CAPACITY = 10;

	/**
	 * Hashtable.clone gives a shallow copy, so the new buffer shares the stored value objects.
	 */
	public Object clone()
	{
		return super.clone();
	}

	private static String XML_DATE_FORMAT = "yyyyMMdd'T'HH:mm:ss";
	private static String SMALL_XML_DATE_FORMAT = "yyyyMMdd";
	private static String APP_FORMAT = "yyyyMMddHHmmss";

	// Constructor
	public YFCDataBuf ( int capacity ){
		super ( capacity );
	}

	public YFCDataBuf(){
		this( DEFAULT_INITIAL_CAPACITY );
	}
	/**
	 * Sizes the table to the source's entry count, then copies through append(Map), so the keys
	 * are trimmed again.
	 */
	public YFCDataBuf(YFCDataBuf sDataBuf)
	{
		super(sDataBuf.size());
		append(sDataBuf);
	}

	public YFCDataBuf(String sDataBuf)
	{
		this();
		append(sDataBuf);
	}

	public YFCDataBuf(Map map)
	{
		this();
		append(map);
	}

	/**
	 * A pair ends at the last '&' before the next '=', so a value may hold '&' when no '=' follows
	 * it. For "a=x&y&b=2" the next '=' is at 7 and the last '&' before it is at 5, giving a="x&y"
	 * and b="2". An '&' preceded by a backslash is not a separator: the search moves on to the
	 * following '&', and the backslash stays in the value. Text with no '=' at all adds nothing.
	 */
	public void append (String sDataBuf)
	{
		if (YFCCommon.isVoid(sDataBuf)) return;
				int ampPos 		= -1;
				int eqPos  		= -1;
				int nextAmpPos 	= -1;
				int nextEqPos	= -1;
		// endOfPairPos is 0 for the first pair and otherwise the index of the '&' that closed the
		// previous pair; the loop stops once no separator is found. For "a=1&b=2" the first pass
		// reads a="1" with ampPos 3, and the second reads b="2" and ends.
		for(int endOfPairPos = 0; endOfPairPos != -1; endOfPairPos = ampPos) {
			eqPos = sDataBuf.indexOf("=",endOfPairPos);
			if (endOfPairPos == 0 && eqPos == -1) return;
			nextAmpPos = -1;
			if (eqPos != -1) {
				nextEqPos = sDataBuf.indexOf("=",eqPos+1);
				if (nextEqPos != -1) {
					nextAmpPos = sDataBuf.lastIndexOf("&",nextEqPos);
					// An '&' that sits before this pair's own '=' belongs to the name, so it is
					// not taken as a separator.
					if (nextAmpPos < eqPos) nextAmpPos = -1;
				}
			}
			ampPos= nextAmpPos;
			while ( ampPos != -1) {
				String cc = sDataBuf.substring(ampPos-1,ampPos);
				if (!cc.equals("\\")) break;
				ampPos= sDataBuf.indexOf("&",ampPos+1);
			}
			String sName ;
			if (endOfPairPos == 0) {
				sName  = sDataBuf.substring(0,eqPos);
			}
			else {
				// Starts one past the '&' so the separator is not part of the name.
				sName  = sDataBuf.substring(endOfPairPos+1,eqPos);
			}
			String sValue;
			if (ampPos == -1) {
				sValue = sDataBuf.substring(eqPos+1,sDataBuf.length());
			}
			else {
				sValue = sDataBuf.substring(eqPos+1,ampPos);
			}
			append(sName , sValue);
		}
	}

	/**
	 * Hashtable rejects null values, so a null becomes the empty string. Each key must be a String
	 * or the cast fails.
	 */
	public void append (Map map)
	{
		if (map != null)
		{
			for (Iterator i = map.keySet ().iterator (); i.hasNext ();)
			{
				String sKey = (String)i.next ();
				Object sValue = map.get (sKey);
				if (sValue == null)
					put (sKey.trim (),"");
				else
				    put (sKey.trim (),sValue);
			}
		}
	}

	public void append (String sKey, String sValue)
	{
		if (sValue == null) put(sKey.trim(),"") ;
		else  put(sKey.trim(),sValue) ;
	}

	/**
	 * A null date adds nothing and leaves any earlier value under the key, whereas a null String
	 * is stored as empty.
	 */
	public void append (String sKey , YFCDate aDate)
	{
		if (aDate == null) {
			return;
		}
		put(sKey.trim(),aDate);
	}

	public void append (String sKey , int aint)
	{
		Integer lInt = new Integer (aint );
		put(sKey.trim(), lInt);
	}

	public void append (String sKey, double aDbl)
	{
		Double lDbl = new Double (aDbl);
		put(sKey.trim(), lDbl);
	}

	/**
	 * Only another YFCDataBuf can be equal; Hashtable then compares the entries.
	 */
	public boolean equals (Object otherObject)
	{
		if (otherObject instanceof YFCDataBuf)
			return super.equals (otherObject);
		else
			return false;
	}


	/**
	 * Returns text for the four types append can store, and null for a missing key or any other
	 * type.
	 */
	public String getValue (String sKey)
	{
		Object ob =  get(sKey.trim()) ;
		if (ob == null) return null;
		if (ob instanceof String) {
			return  (String) ob;
		}

		if (ob instanceof YFCDate) {
			return ((YFCDate)ob).getString();
		}

		if (ob instanceof Integer) { Integer lInt = (Integer)ob;
			return lInt.toString ();
		}
		if (ob instanceof Double) {
			Double lDbl = (Double) ob;
			return lDbl.toString () ;
		}
		return null ;
	}

	/**
	 * An empty string counts as no date, a stored YFCDate is returned as is, and anything else is
	 * parsed from its text.
	 */
	public YFCDate getDate (String sKey)
	{
		Object ob =  get(sKey.trim()) ;
		if (ob == null) return null ;
		if (ob instanceof String){
			if (YFCCommon.isVoid((String)ob)) return null;
		}

		if(ob instanceof YFCDate) return (YFCDate)ob;
		return getYFCDate(ob.toString());
	}

	/**
	 * Picks the pattern from the shape of the text. A ':' with a 'T' means XML_DATE_FORMAT; a ':'
	 * without 'T', or exactly eight characters, means SMALL_XML_DATE_FORMAT; any other text uses
	 * APP_FORMAT.
	 */
	private YFCDate getYFCDate(String aStr) {
		if(aStr.indexOf(":") != -1) {
			if(aStr.indexOf("T") != -1) {
				return new YFCDate (aStr , XML_DATE_FORMAT, false);
			}
			else {
				return new YFCDate (aStr , SMALL_XML_DATE_FORMAT, true);
			}
		}
		else {
			if( aStr.length() == SMALL_XML_DATE_FORMAT.length()) {
				return new YFCDate (aStr , SMALL_XML_DATE_FORMAT, true);
			}
			else {
				return new YFCDate (aStr ,  APP_FORMAT, false);
			}
		}

	}

	/**
	 * Returns 0 for a missing key or a stored Double or date. A stored String must be a whole
	 * number, or Integer.valueOf throws NumberFormatException.
	 */
	public int getInt (String sKey)
	{
		 Object ob =   get(sKey.trim()) ;
		 if (ob == null) return 0 ;
		 if (ob instanceof Integer){ Integer lInt =  (Integer) ob;
			return  lInt.intValue() ; }
		 if (ob instanceof String){
		 	return Integer.valueOf((String)ob).intValue() ;}
		 return 0 ;
	}

	/**
	 * Returns 0 for a missing key or a stored Integer or date. A String is parsed with
	 * Double.valueOf, which throws on non-numeric text.
	 */
	public double getDouble (String sKey)
	{
		 Object ob = get(sKey.trim()) ;
		 if (ob == null) return 0 ;
		 if (ob instanceof Double){
		 	Double lDbl = (Double) get(sKey.trim())  ;
			return  lDbl.doubleValue() ;
		 }
		 if (ob instanceof String)
		 	return Double.valueOf((String)ob).doubleValue() ;
		 return 0 ;
	}

	public int getTotalPairs()
	{
		return size ();
	}

	public Enumeration getKeys ()
	{
		return keys ();
	}

	/**
	 * Joins every key with commas in Hashtable order, whatever type its value has.
	 */
	public String getKeysAsString(){
		StringBuffer sBuf = new StringBuffer();
		Enumeration eKeys = getKeys();
		while (eKeys.hasMoreElements())
		{
			if (sBuf.length() == 0)
				sBuf.append((String)eKeys.nextElement());
			else
				sBuf.append("," + (String)eKeys.nextElement());
		}
		return sBuf.toString();
	}

	public Enumeration getValues ()
	{
		return elements ();
	}

	/**
	 * Joins values of the four supported types with commas; values of other types are left out.
	 */
	public String getValuesAsString(){
		StringBuffer sBuf = new StringBuffer();
		Enumeration eValues = getValues();
		Object ob = null ;
		while (eValues.hasMoreElements())
		{
			ob = eValues.nextElement();
			if (sBuf.length() == 0)
			{
				if (ob instanceof String)
					sBuf.append((String)ob);
				else if (ob instanceof com.pelmevel.yfc.util.YFCDate)
					sBuf.append(((YFCDate)ob).getString());
				else if (ob instanceof java.lang.Integer)
					sBuf.append(((Integer)ob).toString());
				else if (ob instanceof Double)
					sBuf.append(((Double)ob).toString());
			}
			else
			{
				if (ob instanceof String)
					sBuf.append("," + (String)ob);
				else if (ob instanceof com.pelmevel.yfc.util.YFCDate)
					sBuf.append("," + ((YFCDate)ob).getString());
				else if (ob instanceof java.lang.Integer)
					sBuf.append("," + ((Integer)ob).toString());
				else if (ob instanceof Double)
					sBuf.append("," + ((Double)ob).toString());

			}
		}
		return sBuf.toString();
	}
    /**
     * HasGetString.getString implementation
     */
    public String getString()
    {
        return toString();
    }

	/**
	 * The first entry written gets no leading '&', and entries of unsupported types are left out.
	 */
	public String toString()
	{
		StringBuffer sBuf = new StringBuffer();
		String sKey = new String();
		int iSize = getTotalPairs() ;
			Object ob = null ;
		if (iSize > 0) {
			Enumeration eKeys = getKeys();
			while (eKeys.hasMoreElements())
			{
			 	sKey = (String)eKeys.nextElement();
				if  (sBuf.length() == 0) {
					ob = get(sKey);
					if (ob instanceof String)
						sBuf.append(sKey + "=" +  getValue(sKey));
					else if (ob instanceof YFCDate)
						sBuf.append(sKey + "=" + getDate(sKey).getString());
					else if (ob instanceof Integer)
						sBuf.append(sKey + "=" + String.valueOf(getInt(sKey)));
					else if (ob instanceof Double)
						sBuf.append(sKey + "=" + String.valueOf(getDouble(sKey)));

				}
				else {
					ob = get(sKey);
					if (ob instanceof String)
						sBuf.append("&" + sKey + "=" + getValue(sKey));
					else if (ob instanceof YFCDate)
						sBuf.append("&" + sKey + "=" + getDate(sKey).getString());
					else if (ob instanceof Integer)
						sBuf.append("&" + sKey + "=" + String.valueOf(getInt(sKey)));
					else if (ob instanceof Double)
						sBuf.append("&" + sKey + "=" + String.valueOf(getDouble(sKey)));
				}

			} // end of while loop

		} // end of if

		return sBuf.toString();
	}

	/**
	 * Removes by the key exactly as given, without the trim that append and the getters apply.
	 */
	public Object removePair ( String Key )
	{
		return remove(Key);
	}

}
