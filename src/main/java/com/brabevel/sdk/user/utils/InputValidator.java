/*
 * Checks login form input: each method returns the shared VALID marker when the input passes, or
 * else a localized error string looked up by resource name, so callers must compare the result
 * with VALID rather than test it as a boolean.
 */
package com.brabevel.sdk.user.utils;

import android.content.Context;

import com.brabevel.sdk.common.utils.ResourceUtils;
import com.brabevel.sdk.common.utils.StringUtils;

public class InputValidator {

    public static String VALID = "1";

    public static String validateIdCard(String input, Context context) {
        // Expects 18 characters: a six-digit area code not starting with 0, a four-digit year not
        // starting with 0, a month group, a day group, three digits, and a final digit or x/X;
        // null or empty input fails before the regex runs.
        if (!StringUtils.isEmpty(input) && input.matches("^[1-9]\\d{5}[1-9]\\d{3}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}([\\d|x|X]{1})$")) {
            return VALID;
        }
        return ResourceUtils.getString(context, "brabevel_input_card_error");
    }

    public static String validateAccount(String input, Context context) {
        if (!StringUtils.isEmpty(input)) {
            return VALID;
        } else {
            return ResourceUtils.getString(context, "brabevel_account_reg_error");
        }
    }

    public static String validatePhone(String input, Context context) {
        // Accepts exactly 11 digits starting with 1, e.g. 13812345678: "138" fills the group and
        // "12345678" fills \d{8}.
        if (!StringUtils.isEmpty(input) && input.matches("^(1[0-9][0-9])\\d{8}$")) {
            return VALID;
        }
        return ResourceUtils.getString(context, "brabevel_input_phone_error");
    }

    public static String validateRegAccount(String input, Context context) {
        if (!StringUtils.isEmpty(input)) {
            return VALID;
        } else {
            return ResourceUtils.getString(context, "brabevel_account_reg_error");
        }
    }

    public static String validateVerifyCode(String input, Context context) {
        // Only null or "" is rejected here, so any non-empty code, even whitespace, returns VALID.
        if (input == null || input.equals("")) {
            return ResourceUtils.getString(context, "brabevel_input_vcode_error");
        }
        return VALID;
    }
}
