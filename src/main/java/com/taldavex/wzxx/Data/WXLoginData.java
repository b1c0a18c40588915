/*
 * Single public authorCode string field and no behavior.
 */
package com.taldavex.wzxx.Data;

public class WXLoginData {
    public String authorCode;
}
