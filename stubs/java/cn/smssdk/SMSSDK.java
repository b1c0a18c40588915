// Stand-in for the SMS verification-code SDK: there is no SMS gateway, so a requested code is
// generated, kept here (sentCode) and logged, as the phone would receive it; handlers hear the
// outcome on a background thread.
package cn.smssdk;

import android.util.Log;

import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMSSDK {
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int RESULT_COMPLETE = 1;
    public static final int RESULT_ERROR = 0;

    private static final List<EventHandler> HANDLERS = new CopyOnWriteArrayList<>();
    private static final Map<String, String> CODES = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    public static void registerEventHandler(EventHandler handler) {
        HANDLERS.add(handler);
    }

    /** Checks the number and, on a background thread, sends a code and tells every handler. */
    public static void getVerificationCode(final String country, final String phone) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String problem = check(country, phone);
                int result = problem == null ? RESULT_COMPLETE : RESULT_ERROR;
                Object data = problem == null ? (Object) Boolean.TRUE : new IllegalArgumentException(problem);
                if (problem == null) {
                    String code = String.format("%06d", RANDOM.nextInt(1000000));
                    CODES.put(phone, code);
                    Log.i("SMSSDK", "SMS to +" + country + " " + phone + ": your verification code is " + code);
                }
                for (EventHandler h : HANDLERS) h.afterEvent(EVENT_GET_VERIFICATION_CODE, result, data);
            }
        }, "SMSSDK").start();
    }

    /** The last code sent to phone, or null if none was. */
    public static String sentCode(String phone) {
        return phone == null ? null : CODES.get(phone);
    }

    private static String check(String country, String phone) {
        if (country == null || !country.matches("\\d{1,4}")) return "invalid country code: " + country;
        if (phone == null || !phone.matches("\\d{4,15}")) return "invalid phone number: " + phone;
        if (country.equals("86") && !phone.matches("1\\d{10}")) return "invalid mainland China mobile number: " + phone;
        return null;
    }
}
