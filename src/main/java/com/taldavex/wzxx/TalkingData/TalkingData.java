/*
 * Forwards game analytics events, passed in as JSON strings, to the TalkingData game SDK. AddData
 * parses the message, reads functionName and routes to one static helper per event. Most branches
 * pull their typed fields out first, while setAccount, onChargeRequest and onChargeSuccess get the
 * raw string and parse it again. The single-field account helpers fetch the SDK's current account
 * for the Context and change one attribute, while setAccount creates the account with all fields
 * at once. Malformed JSON and missing keys are logged and otherwise ignored.
 */
package com.taldavex.wzxx.TalkingData;

import android.content.Context;
import android.util.Log;

import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAItem;
import com.tendcloud.tenddata.TDGAMission;
import com.tendcloud.tenddata.TDGAVirtualCurrency;

import org.json.JSONException;
import org.json.JSONObject;

public class TalkingData {
    // log标识
    public static final String TAG = "TalkingData";

    // 添加数据
    public static void AddData(String message, Context context)
    {
        // Every branch reads with getString or getInt, which throw JSONException for a missing key
        // or a wrong type; the catch below then drops the whole event after logging it.
        try{
            JSONObject jsonObj = new JSONObject(message);
            // 获取将要调用的数据
            String functionName = jsonObj.getString("functionName");
            // 根据不同的数据做不同的处理
            if (functionName.equals("setAccount")) {
                // Passes the raw string, so setAccount parses it a second time and reads its own
                // keys.
                setAccount(message);
            } else if (functionName.equals("setAccountName")) {
                String accountName = jsonObj.getString("accountName");
                setAccountName(accountName, context);
            } else if (functionName.equals("setAccountType")) {
                // This number is later used as an index into the SDK's enum, so it must be a valid
                // ordinal.
                int accountType = jsonObj.getInt("accountType");
                setAccountType(accountType, context);
            } else if (functionName.equals("setLevel")) {
                int level = jsonObj.getInt("level");
                setLevel(level, context);
            } else if (functionName.equals("setGender")) {
                int gender = jsonObj.getInt("gender");
                setGender(gender, context);
            } else if (functionName.equals("setGameServer")) {
                String gameServer = jsonObj.getString("gameServer");
                setGameServer(gameServer, context);
            } else if (functionName.equals("setAge")) {
                int age = jsonObj.getInt("age");
                setAge(age,context);
            } else if (functionName.equals("onChargeRequest")) {
                // Like setAccount, the charge handlers take the whole message and parse it
                // themselves.
                onChargeRequest(message);
            } else if (functionName.equals("onChargeSuccess")) {
                onChargeSuccess(message);
            } else if (functionName.equals("onReward")) {
                int virtualCurrencyAmount = jsonObj.getInt("virtualCurrencyAmount");
                String reason = jsonObj.getString("reason");
                onReward(virtualCurrencyAmount, reason);
            } else if (functionName.equals("onItemPurchase")) {
                String item = jsonObj.getString("item");
                int itemNumber = jsonObj.getInt("itemNumber");
                int priceInVirtualCurrency = jsonObj.getInt("priceInVirtualCurrency");
                onItemPurchase(item, itemNumber, priceInVirtualCurrency);
            } else if (functionName.equals("onItemUse")) {
                String item = jsonObj.getString("item");
                int itemNumber = jsonObj.getInt("itemNumber");
                onItemUse(item, itemNumber);
            } else if (functionName.equals("onMissionBegin")) {
                String missionId = jsonObj.getString("missionId");
                onMissionBegin(missionId);
            } else if (functionName.equals("onMissionCompleted")) {
                String missionId = jsonObj.getString("missionId");
                onMissionCompleted(missionId);
            } else if (functionName.equals("onMissionFailed")) {
                String missionId = jsonObj.getString("missionId");
                String cause = jsonObj.getString("cause");
                onMissionFailed(missionId, cause);
            } else {
                // 输出错误信息
                Log.w(TAG, "游戏传入的函数名称不正确: " + functionName);
            }

        } catch (JSONException e) {
            // Only JSON errors are caught here; a runtime exception from a handler, such as a bad
            // enum index, reaches the caller.
            Log.e(TAG, e.toString());
        }
    }

    // 设置账户数据，用于创建一个新账户的时候数据记录
    public static void setAccount(String obj) {
        try {
            // All six fields are read before the SDK is touched, so a missing one aborts without
            // creating a partially filled account.
            JSONObject jsonObj = new JSONObject(obj);
            // 获取账户数据
            String accountId = jsonObj.getString("accountId");
            String accountName = jsonObj.getString("accountName");
            String gameServer = jsonObj.getString("gameServer");
            int accountType = jsonObj.getInt("accountType");
            int gender = jsonObj.getInt("gender");
            int level = jsonObj.getInt("level");

            //设置账号数据
            TDGAAccount account = TDGAAccount.setAccount(accountId);
            account.setAccountName(accountName);
            // accountType and gender are enum ordinals: 0 selects the first declared constant, and
            // a value outside 0 to values().length-1 throws ArrayIndexOutOfBoundsException, which
            // this catch does not handle.
            account.setAccountType(TDGAAccount.AccountType.values()[accountType]);
            account.setGender(TDGAAccount.Gender.values()[gender]);
            account.setLevel(level);
            account.setGameServer(gameServer);
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }
    }

    // 设置游戏帐号名称
    public static void setAccountName(String accountName, Context context) {
        //此方法在已设置游戏帐号数据后，需要再次对帐号名称进行修改时调用。
        //例如：游戏的匿名帐号升级为正式帐号。
        TDGAAccount account = TDGAAccount.getTDGAccount(context);
        account.setAccountName(accountName);
    }

    // 设置帐号类型
    public static void setAccountType(int accountType, Context context) {
        //此方法在已设置游戏帐号数据后，需要再次对帐号类型进行修改时调用。
        //例如：游戏的匿名帐号升级为正式帐号。
        TDGAAccount account = TDGAAccount.getTDGAccount(context);
        // Same ordinal mapping as in setAccount.
        account.setAccountType(TDGAAccount.AccountType.values()[accountType]);
    }

    // 设置该账号目前的游戏等级
    public static void setLevel(int level, Context context) {
        //此方法在已设置游戏帐号数据后，需要再次对账号等级修改时调用。
        //例如：游戏角色等级变化。
        TDGAAccount account = TDGAAccount.getTDGAccount(context);
        account.setLevel(level);
    }

    // 设置帐户性别
    public static void setGender(int gender, Context context) {
        //此方法在已设置游戏帐号数据后，需要再次对帐号性别进行修改时调用
        //例如：游戏的匿名帐号升级为正式帐号。
        TDGAAccount account = TDGAAccount.getTDGAccount(context);
        // Same ordinal mapping, applied to Gender.
        account.setGender(TDGAAccount.Gender.values()[gender]);
    }

    // 设置客户游戏的区或服
    public static void setGameServer(String gameServer, Context context) {
        //此方法在已设置游戏帐号数据后，需要再次对帐号区服进行修改时调用。
        //例如：游戏换区或换服。
        TDGAAccount account = TDGAAccount.getTDGAccount(context);
        account.setGameServer(gameServer);
    }

    // 设置帐户年龄
    public static void setAge(int age, Context context) {
        //此方法在已设置游戏帐号数据后，需要再次对帐号年龄信息进行修改时调用。
        //例如：游戏的匿名帐号升级为正式帐号。
        TDGAAccount account = TDGAAccount.getTDGAccount(context);
        // The age is passed to the SDK without any range check.
        account.setAge(age);
    }

    // 设置充值请求
    public static void onChargeRequest(String obj) {
        // All six fields are required; if any is missing, nothing is reported for the order.
        try {
            JSONObject jsonObj = new JSONObject(obj);

            // 订单标识号
            String orderId = jsonObj.getString("orderId");
            // 物品id
             String  iapId= jsonObj.getString("iapId");
            // 货币数量
            int currencyAmount = jsonObj.getInt("currencyAmount");
            // 虚拟币数量
            int virtualCurrencyAmount = jsonObj.getInt("virtualCurrencyAmount");
            // 支付方式
            String paymentType = jsonObj.getString("paymentType");
            // 货币类型
            String currencyType = jsonObj.getString("currencyType");

            // The SDK takes currencyType before virtualCurrencyAmount, not in read order: a charge
            // of 6 for 60 coins sends (orderId, iapId, 6, currencyType, 60, paymentType).
            TDGAVirtualCurrency.onChargeRequest(orderId, iapId, currencyAmount, currencyType, virtualCurrencyAmount, paymentType);
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }
    }

    // 充值成功
    public static void onChargeSuccess(String obj) {
        try {
            JSONObject jsonObj = new JSONObject(obj);
            // 获取充值的订单
            String orderId = jsonObj.getString("orderId");
            // Only orderId is read, so any other keys in the message are ignored; it is the same
            // key that onChargeRequest reads.
            TDGAVirtualCurrency.onChargeSuccess(orderId);
        } catch (JSONException e) {
            // A message without orderId is logged and the success event is not sent.
            Log.e(TAG, e.toString());
        }
    }

    // 奖励虚拟币
    public static void onReward(int virtualCurrencyAmount, String reason) {
        //游戏运营奖励虚拟币时调用。
// 	虚拟币奖励可以是游戏运营方出于某些考虑赠送给用户的虚拟币，
// 	也可以是用户通过完成一定的任务后获得虚拟币。
        TDGAVirtualCurrency.onReward(virtualCurrencyAmount, //奖励虚拟币数量
                reason); // 奖励原因
    }

    // 购买道具
    public static void onItemPurchase(String item, int itemNumber, int priceInVirtualCurrency) {
        //游戏玩家购买道具时调用。
        TDGAItem.onPurchase(item, //道具名称
                itemNumber,//购买数量
                priceInVirtualCurrency);//道具单价，玩家使用虚拟币购买道具的单价
    }

    // 使用道具
    public static void onItemUse(String item, int itemNumber) {
        //游戏玩家使用道具时调用。
        TDGAItem.onUse(item, //道具名称
                itemNumber);// 使用数量
    }

    // 开始任务
    public static void onMissionBegin(String missionId) {
        //游戏用户开始完成任务时调用，记录游戏内任务的开始。
        TDGAMission.onBegin(missionId);
    }

    // 完成任务
    public static void onMissionCompleted(String missionId) {
        //游戏用户成功完成任务时调用，记录游戏任务的完成。
        TDGAMission.onCompleted(missionId);
    }

    // 任务失败
    public static void onMissionFailed(String missionId, String cause) {
        // 用户任务以失败结束时调用
        TDGAMission.onFailed(missionId, cause); // 任务失败的原因
    }

}
