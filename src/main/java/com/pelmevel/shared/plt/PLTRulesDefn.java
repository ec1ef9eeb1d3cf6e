package com.pelmevel.shared.plt;

/**
 * 
 *
 * This interface contains definitions for rule names and rule field names
 * used throughout Order Fulfillment.
 * 
 * The rule names and rule field names used inside these constants need to 
 * be defined in the Rules Editor.
 */
public interface PLTRulesDefn 
{
    //
    // Rule categories
    //
    public final static String RSN_CURRENCY = "CURRENCY";
    
    //
    // Rule Fields
    //
    public final static String RSFN_EURO_CURRENCY   = "EURO_CURRENCY";

    /**
     * The rule category that groups the EMAIL_* fields below.
     */
    public final static String RSN_COMMUNICATION = "COMMUNICATION";

    /**
     * Field names under COMMUNICATION. They must match the names defined in the Rules Editor, or
     * the lookup finds no field.
     */
    public final static String RSFN_EMAIL_PROTOCOL = "EMAIL_PROTOCOL";
    public final static String RSFN_EMAIL_SERVER_NAME = "EMAIL_SERVER_NAME";
    public final static String RSFN_EMAIL_SERVER_IP = "EMAIL_SERVER_IP";
    public final static String RSFN_EMAIL_SERVER_PORT = "EMAIL_SERVER_PORT";
    
    public final static String RSFN_INHERIT_PROCESS_MODEL = "INHERIT_PROCESS_MODEL";
}
