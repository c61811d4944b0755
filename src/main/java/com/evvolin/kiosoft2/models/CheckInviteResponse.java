package com.evvolin.kiosoft2.models;

import java.util.List;

public class CheckInviteResponse {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String apply_id, main_email;

        public String getApply_id() {
            return apply_id;
        }

        public String getMain_email() {
            return main_email;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof DataBean && String.valueOf(apply_id).equals(String.valueOf(((DataBean) o).apply_id));
        }

        @Override
        public int hashCode() {
            return String.valueOf(apply_id).hashCode();
        }
    }
}
