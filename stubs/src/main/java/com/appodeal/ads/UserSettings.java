// Stand-in for the Appodeal SDK 1.14 (not the real SDK): the user's targeting data, kept as given.
package com.appodeal.ads;

public class UserSettings {
    public enum Gender { OTHER, MALE, FEMALE }

    public enum Occupation { OTHER, WORK, SCHOOL, UNIVERSITY }

    public enum Relation { OTHER, SINGLE, DATING, ENGAGED, MARRIED, SEARCHING }

    public enum Smoking { NEGATIVE, NEUTRAL, POSITIVE }

    public enum Alcohol { NEGATIVE, NEUTRAL, POSITIVE }

    public String vkId;
    public String facebookId;
    public String email;
    public String birthday;
    public int age;
    public Gender gender;
    public Occupation occupation;
    public Relation relation;
    public Smoking smoking;
    public Alcohol alcohol;
    public String interests;

    public void setVkId(String id) {
        vkId = id;
    }

    public void setFacebookId(String id) {
        facebookId = id;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public void setOccupation(Occupation occupation) {
        this.occupation = occupation;
    }

    public void setRelation(Relation relation) {
        this.relation = relation;
    }

    public void setSmoking(Smoking smoking) {
        this.smoking = smoking;
    }

    public void setAlcohol(Alcohol alcohol) {
        this.alcohol = alcohol;
    }

    public void setInterests(String interests) {
        this.interests = interests;
    }
}
