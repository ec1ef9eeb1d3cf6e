package com.pelmevel.yfs.util;

import com.pelmevel.util.YFCConsts;

/**
 * Encapsulates constants for the YFS Interface Data module
 */
public interface YFSIInterfaceCommon extends YFCConsts{


   // DEFAULT values for Export system id and import system id
   public  static final String YFSI_DEFAULT_EXPORT_SYSTEM_ID  = "DEFAULT";
   /**
    * Both default system ids use the same value, DEFAULT.
    */
   public  static final String YFSI_DEFAULT_IMPORT_SYSTEM_ID  = "DEFAULT";

   // Export Status : Unprocessed (Default)
   public  static final String YFSI_EXPORT_STATUS_UNPROCESSED = "00";
   // Export Status : Processed (Success)
   public  static final String YFSI_EXPORT_STATUS_PROCESSED   = "10";
   // Export Status : Processed (Error)
   public  static final String YFSI_EXPORT_STATUS_ERROR       = "90";

   // Import Status : Unprocessed
   public  static final String YFSI_IMPORT_STATUS_UNPROCESSED = "00";
   // Import Status : Processed
   public  static final String YFSI_IMPORT_STATUS_PROCESSED   = "10";
   // Import Status : Error occured
   public  static final String YFSI_IMPORT_STATUS_ERROR       = "90";

   // Register the error codes.
   public static final String YFS_GET_UNIQUE_KEY_FAILED       = "YFSI001";
   /**
    * Error codes follow the YFSI prefix with a three-digit number, for example YFSI001 when no
    * unique key could be got.
    */
   public static final String YFS_DB_INSERT_FAILED            = "YFSI002";
   public static final String YFS_DB_UPDATE_FAILED            = "YFSI003";
   
   // Default length for interface data field.
   public static final int    YFSI_INTERFACE_DATA_FIELD_LEN   = 1500;
   //Interface TYpe for Ship Confirm.
   public static final String YFS_INTERFACE_TYPE_SHIP_CONFIRM   = "SHPCNF";
   
   // Interface transaction types
   public static final String YFS_TRANSACTION_TYPE_ADD = "AD";
   /**
    * Transaction types are two-letter codes: AD for add, CH for change.
    */
   public static final String YFS_TRANSACTION_TYPE_CHANGE = "CH";


   /**
    * Export and import statuses use the same codes: 00 unprocessed, 10 processed, 90 error.
    */
   public static final String RSFN_INSTALLED_WITH_YFS = "INSTALLED_WITH_YFS";
   public static final String RSFN_ENCRYPT_CREDIT_CARD_NO = "ENCRYPT_CREDIT_CARD_NO";

}
