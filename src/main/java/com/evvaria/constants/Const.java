/*
 * Holds app-wide flags, durations in milliseconds, extra and tag keys, date patterns, pixel sizes
 * and the core count, all fixed once the interface is first initialized.
 */
package com.evvaria.constants;

import com.evvaria.utils.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public interface Const {
    boolean DEBUG = false;
    boolean WITH_LOGIN = true;
    String LOG_TAG = "mLog";
    String ACTION_NETWORK_CHANGE = "com.evvaria.joins.ACTION_NETWORK_CHANGE";
    /**
     * Durations are in milliseconds. The small int products stay within int range, and from
     * ONE_DAY on the products are long, e.g. ONE_DAY = 3,600,000 × 24 = 86,400,000 and ONE_WEEK =
     * 604,800,000.
     */
    long SEVEN_MINUTES = 7 * 60 * 1000;
    long FIFTEEN_MINUTES = 15 * 60 * 1000;
    long HALF_HOUR = 30 * 60 * 1000;
    long ONE_HOUR = 60 * 60 * 1000;
    long ONE_DAY = ONE_HOUR * 24;
    long THREE_DAYS = ONE_DAY * 3;
    long ONE_WEEK = ONE_DAY * 7;

    /**
     * The defaults are the lowest value of each numeric type.
     */
    long DEFAULT_LONG_VALUE = Long.MIN_VALUE;
    int DEFAULT_INTEGER_VALUE = Integer.MIN_VALUE;
    String DEFAULT_STRING_VALUE = null;

    int MAX_LOG_SIZE = 512;
    int ELEMENT_DEFAULT_SIZE = 3;

    // extra keys
    String EXTRA_OBJECT = "EXTRA_OBJECT";
    String EXTRA_URL = "EXTRA_URL";
    String EXTRA_SERIALIZABLE_1 = "EXTRA_SERIALIZABLE_1";
    String EXTRA_PAGE = "EXTRA_PAGE";
    String EXTRA_FULL = "EXTRA_FULL";
    String EXTRA_ACTION = "EXTRA_ACTION";
    String EXTRA_ITEM = "EXTRA_ITEM";
    String EXTRA_MY_AGENDA = "EXTRA_MY_AGENDA";
    String EXTRA_MODE = "EXTRA_MODE";

    // TAGs
    String TAG_PREFER = "prefer";
    String TAG_SCADENZIARIO = "scade";
    String TAG_DOCUMENTS = "documents";
    String TAG_CATALOG = "catalog";
    String TAG_HOME = "home";
    String TAG_NEWS = "news";

    // date formats
    String FORMAT_INSTALLMENT_DATE = "dd/MM/yy";
    String FORMAT_HOURS_MINUTES_SECONDS = "HH:mm:ss";
    String FORMAT_DATE = "yyyy-MM-dd";
    /**
     * These formatters take the default locale once, at initialization, so FORMAT_DATE_TO keeps
     * spelling month names in that locale even if the default locale changes later.
     */
    DateFormat FORMAT_DATE_FROM = new SimpleDateFormat(FORMAT_DATE, Locale.getDefault());
    DateFormat FORMAT_DATE_TO = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
    DateFormat FORMAT_DATE_TO_SEARCH = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());


    /**
     * Each value is computed once by a Utils call when Const is first initialized, and it then
     * stays fixed.
     */
    int DP_48 = Utils.convertDpToPixel(48f);
    int DP_40 = Utils.convertDpToPixel(40f);
    int DP_35 = Utils.convertDpToPixel(35f);
    int DP_16 = Utils.convertDpToPixel(16f);
    int DP_8 = Utils.convertDpToPixel(8f);
    int DP_4 = Utils.convertDpToPixel(4f);

    /**
     * Read from the runtime once, at initialization.
     */
    int CORES_NUMBER = Runtime.getRuntime().availableProcessors();
}
