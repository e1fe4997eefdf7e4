/*
 * Holds network settings: connect, read and write timeouts of 15 each, counted in
 * DEFAULT_TIMEOUT_UNIT (seconds), plus a base address and the API endpoints.
 */
package com.evvaria.constants;

import java.util.concurrent.TimeUnit;

public interface ConstantsApi {
    String DEBUG_USER = "";
    String DEBUG_PASSWORD = "";
    long DEFAULT_CONNECT_TIMEOUT = 15L;
    long DEFAULT_READ_TIMEOUT = 15L;
    long DEFAULT_WRITE_TIMEOUT = 15L;
    TimeUnit DEFAULT_TIMEOUT_UNIT = TimeUnit.SECONDS;

    /**
     * Each entry is a relative path on index.php whose query names controller=api and one action
     * flag set to 1. None carries a scheme or host, so each has meaning only relative to a base
     * such as API_URL.
     */
    interface Url {
        String API_URL = "http://api.example/";
        String LOGIN = "index.php?controller=api&getAppUser=1";
        String GET_DOCUMENTS = "index.php?controller=api&getDoc=1";
        String PRESENTATION_LIST = "index.php?controller=api&getPres=1";
        String SYMPOSIUM_LIST = "index.php?controller=api&getSimpoDate=1";
        String MENU = "index.php?controller=api&getMenu=1";
        String GET_VOTA = "index.php?controller=api&getVotingApi=1";
        String SEND_VOTA = "index.php?controller=api&setVoting=1";
        String SEND_QUESTION= "index.php?controller=api&setQa=1";
        String SEARCH = "index.php?controller=api&getSpeakerSearch=1";
        String DATE = "index.php?controller=api&getSimpo=1";
        String MESSAGES = "index.php?controller=api&getMessages=1";
        String SET_RATING = "index.php?controller=api&setRating=1";
        String SET_COMMENT = "index.php?controller=api&setRatingComment=1";

    }
}
