// Stand-in for the Fyber SDK 8 (not the real SDK): the user data sent with each request, kept in memory under the setter's name.
package com.fyber.user;

import android.location.Location;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class User {
    /**
     * Values only sit in this public map and go nowhere; the SDK sends the user data with its
     * requests.
     */
    public static final Map<String, Object> DATA = new HashMap<String, Object>();

    public static void setAge(Integer age) {
        DATA.put("age", age);
    }

    public static void setBirthdate(Date birthdate) {
        DATA.put("birthdate", birthdate);
    }

    public static void setGender(UserGender gender) {
        DATA.put("gender", gender);
    }

    public static void setSexualOrientation(UserSexualOrientation sexualOrientation) {
        DATA.put("sexual_orientation", sexualOrientation);
    }

    public static void setEthnicity(UserEthnicity ethnicity) {
        DATA.put("ethnicity", ethnicity);
    }

    public static void setLocation(Location location) {
        DATA.put("location", location);
    }

    public static void setMaritalStatus(UserMaritalStatus maritalStatus) {
        DATA.put("marital_status", maritalStatus);
    }

    public static void setNumberOfChildrens(Integer numberOfChildrens) {
        DATA.put("children", numberOfChildrens);
    }

    public static void setAnnualHouseholdIncome(Integer annualHouseholdIncome) {
        DATA.put("annual_household_income", annualHouseholdIncome);
    }

    public static void setEducation(UserEducation education) {
        DATA.put("education", education);
    }

    public static void setZipcode(String zipcode) {
        DATA.put("zipcode", zipcode);
    }

    public static void setInterests(String[] interests) {
        DATA.put("interests", interests);
    }

    public static void setIap(Boolean iap) {
        DATA.put("iap", iap);
    }

    public static void setIapAmount(Float iapAmount) {
        DATA.put("iap_amount", iapAmount);
    }

    public static void setNumberOfSessions(Integer numberOfSessions) {
        DATA.put("number_of_sessions", numberOfSessions);
    }

    public static void setPsTime(Long psTime) {
        DATA.put("ps_time", psTime);
    }

    public static void setLastSession(Long lastSession) {
        DATA.put("last_session", lastSession);
    }

    public static void setConnection(UserConnection connection) {
        DATA.put("connection", connection);
    }

    public static void setDevice(String device) {
        DATA.put("device", device);
    }

    public static void setAppVersion(String appVersion) {
        DATA.put("app_version", appVersion);
    }

    public static void addCustomValue(String key, String value) {
        DATA.put(key, value);
    }
}
