// Stand-in for the QQ wallet pay SDK: a payment request.
package com.tencent.mobileqq.openpay.data.pay;

public class PayApi {
    public String appId;
    public String serialNumber;
    public String callbackScheme;
    public String tokenId;
    public String pubAcc;
    public String pubAccHint;
    public String nonce;
    public long timeStamp;
    public String bargainorId;
    public String sig;
    public String sigType;

    /** All required strings non-empty (pubAcc and pubAccHint may be empty) and a positive timeStamp. */
    public boolean checkParams() {
        String[] required = {appId, serialNumber, callbackScheme, tokenId, nonce, bargainorId, sig, sigType};
        for (String s : required) {
            if (s == null || s.isEmpty()) return false;
        }
        return timeStamp > 0;
    }
}
