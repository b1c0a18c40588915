// Stand-in for the QQ login SDK: the user-info query; the app only declares fields of this type.
package com.tencent.connect;

public class UserInfo {
}
