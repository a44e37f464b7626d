/*
 * Opens a release-type mini program through the opensdk. The JSON argument is turned into a table
 * whose userName and path entries fill a WXLaunchMiniProgram request, which is sent with an IWXAPI
 * built from MainActivity._instance and the wx_app_id meta-data value.
 */
package com.calnelor.hlsgs;

import com.sgs.utils.DataUtils;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Hashtable;

public class WXBridge {
    public static void SubscribeMiniProgramMsg(String jsonParam) {
        
        Hashtable<String, String> params = DataUtils.convertJsonToTable(jsonParam);
        String appId = MainActivity.getMetaDataStr(MainActivity._instance, "wx_app_id", 
            "YOUR_WX_APP_ID");
        IWXAPI wxApi = WXAPIFactory.createWXAPI(MainActivity._instance, appId);
        // Hashtable.get gives null for a missing key.
        String userName = params.get("userName");
        String path = params.get("path");
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName;
        req.path = path;
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        wxApi.sendReq(req);
    }
}
