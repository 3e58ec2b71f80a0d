package com.brarolor.stox.model;

import com.google.gson.annotations.SerializedName;

/**
 * Request and reply body of the user endpoints. A null firstName, email, currency or homeScreen
 * in a reply means that sign-up step is not done yet; currency is a currency code.
 */
public class Users {
    @SerializedName("fullName")
    private String fullName;
    @SerializedName("email")
    private String email;
    @SerializedName("phone")
    private String phone;
    @SerializedName("loginMethod")
    private String loginMethod;
    @SerializedName("deviceType")
    private String deviceType;
    @SerializedName("firstName")
    private String firstName;
    @SerializedName("currency")
    private String currency;
    @SerializedName("homeScreen")
    private String homeScreen;

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getLoginMethod() {
        return loginMethod;
    }

    public void setLoginMethod(String loginMethod) {
        this.loginMethod = loginMethod;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getCurrency() {
        return currency;
    }

    public String getHomeScreen() {
        return homeScreen;
    }
}
