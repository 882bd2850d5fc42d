package com.qk.plugin.customservice;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The user and app values that the chat page is opened with, in the order they go into its address.
 */
public class CustomServiceBean {
    private final Map<String, String> values = new LinkedHashMap<>();

    public Map<String, String> getValues() {
        return values;
    }

    public void setUid(String uid) {
        values.put("uid", uid);
    }

    public void setUsername(String username) {
        values.put("username", username);
    }

    public void setNickNameId(String nickNameId) {
        values.put("nickNameId", nickNameId);
    }

    public void setNickName(String nickName) {
        values.put("nickName", nickName);
    }

    public void setNickNameNote(String nickNameNote) {
        values.put("nickNameNote", nickNameNote);
    }

    public void setVipLevel(String vipLevel) {
        values.put("vipLevel", vipLevel);
    }

    public void setUserBalance(String userBalance) {
        values.put("userBalance", userBalance);
    }

    public void setSessionId(String sessionId) {
        values.put("sessionId", sessionId);
    }

    public void setChannelCode(String channelCode) {
        values.put("channelCode", channelCode);
    }

    public void setDeviceName(String deviceName) {
        values.put("deviceName", deviceName);
    }

    public void setMainColor(int mainColor) {
        values.put("mainColor", String.format("%08x", mainColor));
    }

    public void setAppId(String appId) {
        values.put("appId", appId);
    }

    public void setPlatform(String platform) {
        values.put("platform", platform);
    }
}
