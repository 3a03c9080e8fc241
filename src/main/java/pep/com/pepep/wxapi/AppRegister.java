/*
 * Broadcast receiver that, on any broadcast it receives, creates a WeChat API instance and
 * registers this app's id with WeChat.
 */
package pep.com.pepep.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 向微信注册appid
 */
public class AppRegister extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        final IWXAPI wxapis = WXAPIFactory.createWXAPI(context, null);

        // 将该app注册到微信
        wxapis.registerApp("YOUR_WECHAT_APP_ID");
    }
}
