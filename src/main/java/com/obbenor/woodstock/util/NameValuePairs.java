/*
 * Keeps an ordered list of NameValue pairs on top of Vector, with its own entry count, numEntries,
 * which the add, insert and remove-by-name methods here keep in step and which Vector methods not
 * overridden here leave unchanged. Lookups by name scan the first numEntries slots of the backing
 * elementData array directly and return the first match, and the typed getters build on indexOf.
 * Sorting runs bubble passes over that same range and swaps slots in place, so every later
 * index-based call sees the new order. None of the direct array access is synchronized.
 */
package com.obbenor.woodstock.util;

import java.util.Vector;

/**
 * Mutable array name value pairs that grow dynamically. This too extends Vector object, so all the methods available
 * for Vector are supported here.
 */

public class NameValuePairs extends Vector {

	/**
	 * This specifies the number of actual <name, value> pairs in the object. This is <b>NOT</b> necessarily the same
	 * as the size() of this Vector object.
	 */
	private int	numEntries;

	/**
	 * Starts with room for ten elements, and numEntries begins at zero.
	 */
	public NameValuePairs() {
		super(10);
	}

	/**
	 * Removes only the first pair within the first numEntries slots whose name equals the given
	 * name, and lowers the count by one. An unknown name changes nothing. Every scanned slot must
	 * hold a NameValue with a non-null name.
	 */
	public void removeElement(String name) {
		for (int i = 0; i < numEntries; i++) {
			NameValue nv = (NameValue)elementAt(i);
			if (nv.name.equals(name)) {
				remove(nv);
				numEntries--;
				break;
			}
		}
	}

	public void removeAllElements() {
		// Clears the Vector and resets the count so that later scans start empty.
		super.removeAllElements();
		numEntries = 0;
	}

	public void addElement(Object name_value) {
        // Counts any object added this way, but the lookups cast slots to NameValue, so only
        // NameValue objects belong here.
        super.addElement(name_value);
    	numEntries++;
    }

	public void addElement(String name, Object value) {
    	// Wraps the pair in a new NameValue and appends it as the last entry.
    	super.addElement(new NameValue(name, value));
    	numEntries++;
	}

	public boolean contains(String element) {
		// Matches on the name only, starting from the first entry.
		return ((indexOf(element, 0)) >= 0);
	}

    /* This method can mostly be used when the NameValue.value is a String object */
    public boolean contains(String name, String value) {
        // True when some pair has this name and a value equal to the given string. A null value
        // reduces this to a name-only test.
        return ( (indexOf(name, value, 0)) >= 0);
    }

	public int numEntries() {
		return numEntries;
	}

	public void setNumEntries(int size) {
	    // Overwrites the count with no check against size() or capacity. Every scan is bounded by
	    // it, and a count past the backing array's length makes indexOf return -1 from its bounds
	    // handler.
	    numEntries = size;
	}

	public int indexOf(String element) {
		return indexOf(element, 0);
	}

	public int indexOf(String element, int offset) {
		return indexOf(element, null, offset);
	}

	/**
	 * Scans slots offset through numEntries-1 and returns the first index whose name equals
	 * element and, when value is non-null, whose value also equals value. Null slots and null
	 * names are skipped. Example: for [(a,1),(b,2),(a,3)], indexOf("a", "3", 0) rejects index 0 on
	 * its value and returns 2, and indexOf("a", 1) also returns 2.
	 */
	public int indexOf(String element, String value, int offset) {
	    try
	    {
    		for (int i = offset; i < numEntries; i++) {
    			NameValue nv = (NameValue)elementData[i];

    			if (value != null) {
    			    if (nv != null && nv.name != null && nv.name.equals(element)) {
    			        if (nv.value != null && nv.value.equals(value) == true)
    			            return i;
    			    }
    			} else {
    			    if (nv != null && nv.name != null && nv.name.equals(element)) {
    			        return i;
    			    }
    			}
    		}
    		return -1;
	    }
	    catch(ArrayIndexOutOfBoundsException ex)
	    {
	       // An offset or count beyond the array ends the search as not found.
	       System.out.println("Encountered problem while accessing array: index out of bounds!");
	       return -1;
	    }
	}

	public int lastIndexOf(String element) {
		// Starts at the last counted entry. With no entries the offset is -1 and the loop does not
		// run.
		return lastIndexOf(element, numEntries - 1);
	}

	/**
	 * Walks backwards from offset to 0 with no null checks, so every slot in that range must hold
	 * a NameValue with a non-null name.
	 */
	public int lastIndexOf(String element, int offset) {
		for (int i = offset; i >= 0; i--) {
			NameValue nv = (NameValue)elementData[i];

			if (nv.name.equals(element))
				return i;
		}
		return -1;
	}

	/**
	 * Returns the stored pair itself for the first name match, or null.
	 */
	public NameValue get(String name) {
		int pos = indexOf(name, 0);

		if (pos == -1)
			return null;

		return (NameValue)elementData[pos];
	}

	public String getName(Object val) {
		// Bounded by size() rather than numEntries. Returns the name of the first pair whose value
		// equals val, so each scanned value must be non-null.
		for (int i = 0; i < size(); i++) {
			NameValue nv = (NameValue)elementData[i];

			if (nv.value.equals(val))
				return nv.name;
		}
		return null;
	}

	public String getName(String val, boolean ignoreCase) {
		// Values are cast to String. A non-String or null value raises an exception that ends the
		// whole search with null, even when a later pair would match.
		try {
			for (int i = 0; i < size(); i++) {
				NameValue nv = (NameValue)elementData[i];

				if (ignoreCase) {
					if (((String)nv.value).equalsIgnoreCase(val))
						return nv.name;
				} else {
					if (((String)nv.value).equals(val))
						return nv.name;
				}
			}
		} catch (Exception ex) {
            return null;
		}
		return null;
	}

    public Object getValue(String name) {
    	return getValue(name, null);
    }

    /**
     * defaultVal is returned only when the name is absent. A present pair with a null value yields
     * null.
     */
    public Object getValue(String name, Object defaultVal) {
    	int pos = indexOf(name, 0);

    	if (pos == -1)
    		return defaultVal;

    	NameValue nv = (NameValue)elementData[pos];
    	return nv.value;
    }

	public int getIntValue(String name, int defaultVal) {
		int pos = indexOf(name, 0);

		if (pos == -1) {
			return defaultVal;
		}

		NameValue nv = (NameValue)elementData[pos];

		// A String value is parsed, so "42" gives 42 and "4x" gives defaultVal. An Integer is
		// unboxed, and any other type, including null, gives defaultVal.
		if (nv.value instanceof String) {
			try {
				return Integer.parseInt((String)nv.value);
			} catch (Exception e) {
				return defaultVal;
			}
		} else if (nv.value instanceof Integer) {
			return (((Integer)nv.value).intValue());
		} else {
			return defaultVal;
		}
	}

    /**
     * Using this method can be dangerous. UNSYNCHRONIZED method.
     * @param index
     * @return
     */
	public NameValue getElement(int index) {
    	// Only the upper bound is checked, and it is checked against the backing array's capacity,
    	// not numEntries or size(). An index inside the capacity but past the entries returns
    	// whatever that slot holds. The index must be non-negative.
    	if (elementData.length > index)
    	    return (NameValue)elementData[index];

        return null;
    }

    /**
     * Can be dangerous. UNSYNCHRONIZED method
     * @param nv
     * @param index
     */
    public void setElement(NameValue nv, int index) {
    	// Out-of-range indexes are ignored, and neither the count nor size() changes.
    	if (index >= 0 && elementData.length > index)
    		elementData[index] = nv;
    }

    /**
     * Bubble sort method. SLOW but works fine
     */
    public void sort(boolean caseSensitive) {

        // count starts at 1 so that the loop always makes at least one pass.
        int count = 1;
        int n = 0;

        // Runs at least numEntries-1 passes, then continues until a pass makes no swap. With three
        // entries that is two passes at minimum. With zero or one entry, a single empty pass
        // clears count and ends the loop.
        while ((n  < (numEntries - 1)) || (count != 0)) {

            count = 0;

            for (int j = 0; j < (numEntries - 1); j++) {
                NameValue nv1 = (NameValue)elementData[j];
                NameValue nv2 = (NameValue)elementData[j+1];
                // Null slots are never compared or moved, and the neighbours on either side of one
                // are never compared with each other.
                if (nv1 != null & nv2 != null) {
                    if (caseSensitive) {
                        if (nv1.name.compareTo(nv2.name) > 0) {
                          Object temp           = elementData[j];
                          elementData[j]  = elementData[j + 1];
                          elementData[j + 1]  = temp;
                          count++;
                        }
                    } else {
                        // Lowercasing changes the order of mixed-case names. Case-sensitively,
                        // "Banana" sorts before "apple" because uppercase letters come first, but
                        // here "apple" comes first.
                        if (nv1.name.toLowerCase().compareTo(nv2.name.toLowerCase()) > 0) {
                          Object temp           = elementData[j];
                          elementData[j]  = elementData[j + 1];
                          elementData[j + 1]  = temp;
                          count++;
                        }
                    }
                }
            }
            n++;
        }
    } // end --- public void sort()

    /**
     * Bubble sort method for sorting NameValuePairs in descending order. SLOW but works fine
     */
    public void sortDescending(boolean caseSensitive) {

        int count = 1;
        int n = 0;

        // Uses the same pass rule as sort with the comparison reversed. There is no null check, so
        // each slot below numEntries must hold a NameValue with a non-null name.
        while ((n  < (numEntries - 1)) || (count != 0)) {

            count = 0;

            for (int j = 0; j < (numEntries - 1); j++) {
                NameValue nv1 = (NameValue)elementData[j];
                NameValue nv2 = (NameValue)elementData[j+1];

                if (caseSensitive) {
                    if (nv1.name.compareTo(nv2.name) < 0) {
                      Object temp           = elementData[j];
                      elementData[j]  = elementData[j + 1];
                      elementData[j + 1]  = temp;
                      count++;
                    }
                } else {
                    if (nv1.name.toLowerCase().compareTo(nv2.name.toLowerCase()) < 0) {
                      Object temp           = elementData[j];
                      elementData[j]  = elementData[j + 1];
                      elementData[j + 1]  = temp;
                      count++;
                    }
                }
            }
            n++;
        }
    } // end --- public void sortDescending()


    /**
     * Bubble sort method for sorting NameValuePairs based on the NameValue.value (assumed to be String type). Assuming
     * that the NameValue.value is of type <i>String</i> SLOW but works fine
     */
    public void sortStringValue(boolean caseSensitive) {

        int count = 1;
        int n = 0;

        while ((n  < (numEntries - 1)) || (count != 0)) {

            count = 0;

            for (int j = 0; j < (numEntries - 1); j++) {
                NameValue nv1 = (NameValue)elementData[j];
                NameValue nv2 = (NameValue)elementData[j+1];

                if (nv1 != null & nv2 != null) {
                    // Only two adjacent String values are compared, so a pair with any other value
                    // never moves and nothing moves past it. The runs on each side of such a pair
                    // are sorted separately.
                    if ((nv1.value instanceof java.lang.String) && (nv2.value instanceof java.lang.String)) {
                        if (caseSensitive) {
                            if (((String)nv1.value).compareTo((String)nv2.value) > 0) {
                              Object temp           = elementData[j];
                              elementData[j]  = elementData[j + 1];
                              elementData[j + 1]  = temp;
                              count++;
                            }
                        } else {
                            if (((String)nv1.value).toLowerCase().compareTo(((String)nv2.value).toLowerCase()) > 0) {
                              Object temp           = elementData[j];
                              elementData[j]  = elementData[j + 1];
                              elementData[j + 1]  = temp;
                              count++;
                            }
                        }
                    }
                }
            }
            n++;
        }
    } // end --- public void sortStringValue()


    /**
     * Bubble sort method for sorting NameValuePairs based on the NameValue.value (assumed to be Integer type). Only
     * pairs whose NameValue.value is of type <i>Integer</i> are compared. SLOW but works fine
     */
    public void sortIntegerValue() {

        int count = 1;
        int n = 0;

        while ((n  < (numEntries - 1)) || (count != 0)) {

            count = 0;

            for (int j = 0; j < (numEntries - 1); j++) {
                NameValue nv1 = (NameValue)elementData[j];
                NameValue nv2 = (NameValue)elementData[j+1];

                if (nv1 != null & nv2 != null) {
                    // As in sortStringValue, a non-Integer value splits the list into runs that
                    // are sorted on their own. Ties are not swapped, so equal values keep their
                    // order.
                    if ((nv1.value instanceof java.lang.Integer) && (nv2.value instanceof java.lang.Integer)) {
                        if (( (Integer) nv1.value).intValue()  > ( (Integer)nv2.value ).intValue()) {
                          Object temp           = elementData[j];
                          elementData[j]  = elementData[j + 1];
                          elementData[j + 1]  = temp;
                          count++;
                        }
                    }
                }
            }
            n++;
        }
    }


    /**
     * Adds the same NameValue objects, not copies, from the first nvp.numEntries() slots of nvp,
     * and raises this list's count by one for each.
     */
    public void append(NameValuePairs nvp) {
        int i, nvp_size;
        NameValue nv = null;

        nvp_size = -1;
        try
        {
            // The source count is read once, before the loop.
            nvp_size  = nvp.numEntries();
            for (i = 0; i < nvp_size; i++)
            {
                nv = nvp.getElement(i);
                this.addElement(nv);
            }
        }
        catch(Exception ex)
        {
            // Any failure, including a null nvp, is printed and stops the copy. Pairs already
            // added stay in the list.
            System.out.println("NameValuePairs.append() - " + ex.getMessage());
        }
        finally {
            nv = null;
        }

    }


    /**
     *	this overrides the super method to also increment numEntries
     */
    public void insertElementAt(Object nv, int index) {

    	// Shifts the later elements up by one, and unlike setElement it grows the count.
    	super.insertElementAt(nv, index);
    	numEntries++;
    }

}
