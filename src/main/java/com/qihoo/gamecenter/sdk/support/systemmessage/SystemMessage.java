/*
 * Holds one system message read from a JSON object and writes it back to JSON in toString; equals
 * and hashCode use only the id, so set lookups and list contains or remove match messages by id
 * alone.
 */
package com.qihoo.gamecenter.sdk.support.systemmessage;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.support.util.SupportLog;

import org.json.JSONObject;

public class SystemMessage {
    public String msgId = null;
    public String title = null;
    public String content= null;
    public String time = null;    
    public boolean read = false;
    /**
     * Defaults to 2; fromJson sets read from this value, and only status 3 counts as read.
     */
    public int status = 2;    
    public String url = null;
    
    public void fromJson(JSONObject jobj) {
        try {
            // Absent keys become empty strings rather than null, and a missing status keeps the
            // default 2.
            msgId = jobj.optString("id", "");
            title = jobj.optString("title", "");
            content = jobj.optString("content", "");
            time = jobj.optString("time", "");
            status = jobj.optInt("status", 2);
            // read is derived, not parsed: status 3 gives true, while 2 or any other value gives
            // false.
            read = status == 3;
            url = jobj.optString("url", "");            
        } catch (Exception e) {
            SupportLog.logError("SystemMessage", e.toString());
        }
    }
    
    @Override
    public boolean equals(Object o) {        
        boolean r = false;
        if (o == null) {
            r = false;
        } else if (o instanceof SystemMessage){
            SystemMessage m = (SystemMessage) o;
            // TextUtils.equals treats two null ids as equal, which matches hashCode returning 0
            // for a null id.
            r = TextUtils.equals(msgId, m.msgId);
        }
        return r;
    }

    @Override
    public int hashCode() {
        return msgId == null ? 0 : msgId.hashCode();
    }
    
    @Override
    public String toString() {
        // Returns null if building the JSON fails; read is not written because status already
        // carries it.
        String ss = null;
        try {
            JSONObject jobj = new JSONObject();
            jobj.put("id", msgId);
            jobj.put("title", title);
            jobj.put("content", content);
            jobj.put("time", time);
            jobj.put("status", status);
            jobj.put("url", url);
            ss = jobj.toString();
        } catch (Exception e) {
            SupportLog.logError("SystemMessage", e.toString());
        }
        return ss;
    }
}
