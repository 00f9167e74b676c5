/*
 * Shared keys for preferences and intent extras, so senders and readers use identical strings,
 * plus a fixed audio size value.
 */
package grammar.spanish.truatvl.com.spanishgrammar.utils;

public class Constants {
    public static final int AUDIO_SIZE = 38232;
    public static final String PREF_LAST_PHRASE_CAT_POS = "PREF_LAST_PHRASE_CAT_POS";
    public static final String EXTRA_TOPIC_ID = "EXTRA_TOPIC_ID";
    public static final String EXTRA_TOPIC_FAVORITED = "EXTRA_TOPIC_FAVORITED";
    public static final String PREF_FAVORITED = "PREF_FAVORITED";
}
