package com.evvolin.kiosoft2.models;

import java.util.List;

public class ChangeAccountResponse {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String email, user_id, account_number;
        private boolean seleted;

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public void setAccount_number(String account_number) {
            this.account_number = account_number;
        }

        public boolean isSelected() {
            return seleted;
        }

        public void setSelected(boolean selected) {
            this.seleted = selected;
        }
    }
}
