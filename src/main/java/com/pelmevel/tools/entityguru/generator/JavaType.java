/*
 * Keeps a registry of Java types keyed by name, filled as the static constants below are created
 * during class initialisation. getTypeForName returns the registered JavaType, or null for an
 * unknown name.
 */
package com.pelmevel.tools.entityguru.generator;

import com.pelmevel.yfc.date.YDate;
import com.pelmevel.yfc.date.YTime;
import com.pelmevel.yfc.date.YTimestamp;

import java.util.HashMap;

/**
 * This class represents different java types that can be used for Yantra:
 */
class JavaType
{
    String      stringType;
    Class<?>      type;

    public String getStringType()
    {
        return stringType;
    }

    public Class<?> getType()
    {
        return type;
    }

    /**
     * Declared before the constants so the map exists when their constructors register into it.
     * Moving it below them would leave it null during class initialisation.
     */
    private static HashMap<String, JavaType> lookupMap = new HashMap<>();
    private static void register(String typeName, JavaType jt)
    {
        lookupMap.put(typeName, jt);
    }

    public static JavaType getTypeForName(String typeName)
    {
        return lookupMap.get(typeName);
    }
    
    /**
     * The key is the class's simple name, so long.class and Long.class register as "long" and
     * "Long", and byte[].class as "byte[]".
     */
    private JavaType(Class<?> clazz)
    {
        this(clazz.getSimpleName(), clazz);
        register(stringType, this);
    }

    private JavaType(String stringType, Class<?> type)
    {
        this.stringType = stringType.intern();
        this.type = type;
        register(stringType, this);
    }

    private static JavaType create(Class<?> clazz)
    {
        return new JavaType(clazz);
    }

    /**
     * Lets other code add names. Registering a name that already exists replaces the earlier entry
     * in the map.
     */
    public static JavaType create(String strType, Class<?> type)
    {
        return new JavaType(strType,  type); 
    }
    public static final JavaType LONG = create (Long.class);
    public static final JavaType DOUBLE = create (Double.class);
    public static final JavaType LONG_PRIMITIVE = create (long.class);
    public static final JavaType DOUBLE_PRIMITIVE = create (double.class);
    public static final JavaType Y_DATE = create (YDate.class);
    public static final JavaType Y_TIME = create (YTime.class);
    public static final JavaType Y_TIMESTAMP = create (YTimestamp.class);
    public static final JavaType BYTE_ARRAY_PRIMITIVE = create (byte[].class);
    public static final JavaType STRING = create (String.class);
}
