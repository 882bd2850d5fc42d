package com.gg.nova.iap.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A signed-in account: user id, id token, e-mail, name and picture address.
 */
public class XAccount {
    private String userID;
    private String idToken;
    private String email;
    private String name;
    private String imageUrl;

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setIdToken(String idToken) {
        this.idToken = idToken;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public String toString() {
        try {
            return new JSONObject().put("userID", userID).put("idToken", idToken).put("email", email)
                    .put("name", name).put("imageUrl", imageUrl).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
