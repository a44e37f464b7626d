/*
 * Gson target for the fetched privacy config; JSON keys must match these field names, case
 * included.
 */
package com.calnelor.hlsgs;

import java.util.List;

public class PrivacyModel {

    public List<RuleConfBean> RuleConf;
    public String Tool;
    public String Version;

    public static class RuleConfBean {
        public int ID;
        public String Title;
        public String Remarks;
        public String url;
    }
}
