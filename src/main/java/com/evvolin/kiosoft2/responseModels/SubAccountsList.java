package com.evvolin.kiosoft2.responseModels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SubAccountsList {
    @SerializedName("status")
    private int status;

    @SerializedName("data")
    private List<SubBean> data;

    public int getStatus() {
        return status;
    }

    public List<SubBean> getData() {
        return data;
    }

    public static class SubBean {
        private String user_id, nickname, phone, email;
        // 0 = invitation pending, 1 = accepted
        private int status;

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getPhone() {
            return phone;
        }

        public String getEmail() {
            return email;
        }

        public int getStatus() {
            return status;
        }
    }
}
