/*
 * Starts a QQ wallet payment from a JSON string. register builds the IOpenApi for the QQ app id
 * and must run before qqPay. qqPay checks that mobile QQ is installed and supports the pay API,
 * copies the order fields into a PayApi and executes it only if checkParams accepts them. Every
 * failure is reported to the user only by toast.
 */
package com.taldavex.wzxx.sdkManager;

import android.widget.Toast;

import com.taldavex.wzxx.Data.GameData;
import com.taldavex.wzxx.MainActivity;
import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.pay.PayApi;

import org.json.JSONException;
import org.json.JSONObject;

public class PayManager {
    private IOpenApi _openApi;

    private MainActivity _context;


    private static PayManager _instance;

    public void register(MainActivity context){
        _context = context;

        _openApi = OpenApiFactory.getInstance(context,GameData.QQ_APP_ID);
    }
    //QQ支付
    public void qqPay(String msg){
        if(!_openApi.isMobileQQInstalled()){
            Toast.makeText(_context,"未安装手机QQ",Toast.LENGTH_LONG).show();
        }
        else {
            boolean isSupport = _openApi.isMobileQQSupportApi("pay");
            if(!isSupport){
                Toast.makeText(_context,"该QQ版本不支持QQ钱包支付",Toast.LENGTH_LONG).show();
            }
            else {
                PayApi api = new PayApi();

                // On a parse failure the raw message is shown; fields read before the failing key
                // keep their values, and checkParams still decides whether to execute.
                try {
                    JSONObject jsonObject = new JSONObject(msg);

                    api.appId = jsonObject.getString("appId");
                    api.serialNumber = jsonObject.getString("serialNumber");
                    api.callbackScheme = jsonObject.getString("callbackScheme");

                    api.tokenId = jsonObject.getString("tokenId");
                    api.pubAcc = jsonObject.getString("pubAcc");

                    api.pubAccHint = jsonObject.getString("pubAccHint");
                    api.nonce = jsonObject.getString("nonce");
                    // timeStamp must parse as a number, otherwise getLong throws into the catch.
                    api.timeStamp = jsonObject.getLong("timeStamp");

                    api.bargainorId = jsonObject.getString("bargainorId");
                    api.sig = jsonObject.getString("sig");
                    api.sigType = jsonObject.getString("sigType");
                }catch (JSONException e){
                    Toast.makeText(_context,"JSON解析失败: " + msg,Toast.LENGTH_LONG).show();
                }

                if(api.checkParams()){
                    _openApi.execApi(api);
                }
                else {
                    Toast.makeText(_context,"API参数不正确",Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    public IOpenApi openApi(){
        return _openApi;
    }

    /**
     * The first call creates the instance; register must then be called on it before qqPay.
     */
    public static PayManager instance(){
        if(_instance == null){
            _instance = new PayManager();
        }
        return _instance;
    }
}
