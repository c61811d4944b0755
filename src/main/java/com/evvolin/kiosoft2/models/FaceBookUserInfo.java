package com.evvolin.kiosoft2.models;

public class FaceBookUserInfo {
    public String id;
    public String firstName;
    public String lastName;
    public String userName;
    public String birthday;
    public String updateTime;
    public String email;
    public String gender;
}
