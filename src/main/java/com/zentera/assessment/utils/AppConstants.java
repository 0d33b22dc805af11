package com.zentera.assessment.utils;

/**
 * Keys into the "ZENTERA" preferences file that AppUtils reads and writes.
 */
public class AppConstants {

    public static final String MY_PREFS_NAME = "ZENTERA";
    public static final String REQ_ID = "reqid";
    public static final String BATCH_ID = "batchid";
    public static final String PRACTICAL_TYPE = "practicalType";
}
