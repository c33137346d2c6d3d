// Stand-in for the InMobi SDK 5 (not the real SDK): initialised with an account id; keeps the targeting that it is given in memory under the setter's name.
package com.inmobi.sdk;

import android.content.Context;
import android.location.Location;

import java.util.HashMap;
import java.util.Map;

public class InMobiSdk {
    public enum ImIdType { SESSION, LOGIN }

    public enum AgeGroup { BELOW_18, BETWEEN_18_AND_20, BETWEEN_21_AND_24, BETWEEN_25_AND_34, BETWEEN_35_AND_54, ABOVE_55 }

    public enum Education { HIGH_SCHOOL_OR_LESS, COLLEGE_OR_GRADUATE, POST_GRADUATE_OR_ABOVE }

    public enum Ethnicity { AFRICAN_AMERICAN, ASIAN, CAUCASIAN, HISPANIC, OTHER }

    public enum Gender { FEMALE, MALE }

    public enum HouseHoldIncome {
        BELOW_USD_5K, BETWEEN_USD_5K_AND_10K, BETWEEN_USD_10K_AND_15K, BETWEEN_USD_15K_AND_20K, BETWEEN_USD_20K_AND_25K,
        BETWEEN_USD_25K_AND_50K, BETWEEN_USD_50K_AND_75K, BETWEEN_USD_75K_AND_100K, BETWEEN_USD_100K_AND_150K, ABOVE_USD_150K
    }

    public enum LogLevel { NONE, ERROR, DEBUG }

    /**
     * Targeting is only kept in this map and never sent anywhere, unlike the SDK, which sends it
     * with its ad requests.
     */
    public static final Map<String, Object> DATA = new HashMap<String, Object>();
    private static String accountId = "";

    public static void init(Context context, String accountId) {
        InMobiSdk.accountId = accountId == null ? "" : accountId;
    }

    public static boolean isInitialized() {
        return accountId.length() > 0;
    }

    public static String getVersion() {
        // A fixed value here; the SDK reports its own build.
        return "5.3.1";
    }

    public static void addIdType(ImIdType type, String id) {
        DATA.put(type.name(), id);
    }

    public static void removeIdType(ImIdType type) {
        DATA.remove(type.name());
    }

    public static void setAge(int age) {
        DATA.put("age", age);
    }

    public static void setAgeGroup(AgeGroup ageGroup) {
        DATA.put("age_group", ageGroup);
    }

    public static void setAreaCode(String areaCode) {
        DATA.put("area_code", areaCode);
    }

    public static void setEducation(Education education) {
        DATA.put("education", education);
    }

    public static void setEthnicity(Ethnicity ethnicity) {
        DATA.put("ethnicity", ethnicity);
    }

    public static void setGender(Gender gender) {
        DATA.put("gender", gender);
    }

    public static void setHouseHoldIncome(HouseHoldIncome houseHoldIncome) {
        DATA.put("household_income", houseHoldIncome);
    }

    public static void setIncome(int income) {
        DATA.put("income", income);
    }

    public static void setInterests(String interests) {
        DATA.put("interests", interests);
    }

    public static void setLanguage(String language) {
        DATA.put("language", language);
    }

    public static void setLocation(Location location) {
        DATA.put("location", location);
    }

    public static void setLocationWithCityStateCountry(String city, String state, String country) {
        DATA.put("city_state_country", city + "," + state + "," + country);
    }

    public static void setLogLevel(LogLevel logLevel) {
        // Only stored; the SDK changes its log output by this level.
        DATA.put("log_level", logLevel);
    }

    public static void setNationality(String nationality) {
        DATA.put("nationality", nationality);
    }

    public static void setPostalCode(String postalCode) {
        DATA.put("postal_code", postalCode);
    }

    public static void setYearOfBirth(int yearOfBirth) {
        DATA.put("year_of_birth", yearOfBirth);
    }
}
