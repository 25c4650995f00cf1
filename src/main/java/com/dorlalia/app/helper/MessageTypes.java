/*
 * Defines the message categories, each with a label string, a value string and an icon, plus the
 * read and unread status strings. TYPES fixes the order in which categories are listed, which
 * differs from the enum's declaration order: ORDER comes right after GENERAL, before SESSION.
 */
package com.dorlalia.app.helper;

import com.dorlalia.app.R;

import java.util.Arrays;
import java.util.List;

public class MessageTypes {

    public static List<MessageType> TYPES = Arrays.asList(
            MessageType.ALL,
            MessageType.GENERAL,
            MessageType.ORDER,
            MessageType.SESSION,
            MessageType.CHECK_IN,
            MessageType.REVIEW,
            MessageType.PROMOTION,
            MessageType.REFERRAL
    );

    public enum MessageType {
        /**
         * ALL carries an empty value string and shares GENERAL's icon.
         */
        ALL(R.string.message_all, "", R.drawable.ic_message_general),
        GENERAL(R.string.message_general, "general", R.drawable.ic_message_general),
        SESSION(R.string.message_booking, "session", R.drawable.ic_message_booking),
        CHECK_IN(R.string.message_check_in, "check_in", R.drawable.ic_message_check_in),
        REVIEW(R.string.message_review, "review", R.drawable.ic_message_review),
        ORDER(R.string.message_purchases, "order", R.drawable.ic_message_purchases),
        PROMOTION(R.string.message_promotion, "promotion", R.drawable.ic_message_promotion),
        REFERRAL(R.string.message_referral, "referral", R.drawable.ic_message_referral);

        private int resName;
        private String value;
        private int iconRes;

        MessageType(int resName, String value, int iconRes) {
            this.resName = resName;
            this.value = value;
            this.iconRes = iconRes;
        }

        public int getIconRes() {
            return iconRes;
        }

        public int getResName() {
            return resName;
        }

        public String getValue() {
            return value;
        }
    }


    /**
     * Read states are kept as plain strings beside the enum, not as enum constants.
     */
    public static String UNREAD = "unread";
    public static String READ = "read";
}
