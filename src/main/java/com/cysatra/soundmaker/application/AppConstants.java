package com.cysatra.soundmaker.application;

/**
 * Keys, folders and flags shared by the app's screens.
 */
public class AppConstants {

    /**
     * The app's backend. It points at this machine, where the stand-in under stubs/backend listens.
     */
    public static final String BASE_URL = "http://127.0.0.1:8731/";

    /**
     * Key of the user id in the xml_userinfo preferences.
     */
    public static final String KEY_USER_ID = "key_user_id";

    /**
     * Folder under the app's files where generated works are saved.
     */
    public static final String AUDIO_DIR = "works";

    /**
     * Text that goes with a shared work.
     */
    public static final String SHARE_TEXT = "我用配音助手做了一段配音，快来听听吧";

    /**
     * Set once the session-start requests have been sent, cleared when the app leaves the
     * foreground.
     */
    public static boolean sessionStarted = false;
}
