/*
 * Pairs one outgoing command record with the reply record that arrives later. CommondSend keeps a
 * command's original and encrypted bytes, and CommondReceive keeps the received encrypted bytes
 * and their decrypted form. Each of them computes a spaced hex string for both arrays once, in its
 * constructor. The reply starts as null and is attached through setReceive.
 */
package com.evvolin.kiosoft2.models;

import java.util.Arrays;

public class CommondHistory {

    /**
     * The send record is set only here, while receive stays null until setReceive is called.
     */
    public CommondHistory(CommondSend send) {
        this.send = send;
    }

    private CommondSend send;

    private CommondReceive receive;

    public CommondSend getSend() {
        return send;
    }

    public CommondReceive getReceive() {
        return receive;
    }

    public void setReceive(CommondReceive receive) {
        this.receive = receive;
    }

    /**
     * send.toString() is called directly, so a null send throws NullPointerException. A null
     * receive is concatenated and prints as "null".
     */
    @Override
    public String toString() {
        return "CommondHistory{" +
                "send=" + send.toString() +
                ", receive=" + receive +
                '}';
    }

    public static class CommondSend{

        private String commandName;

        private boolean supportRSA;

        private byte[] data_source_byte;

        private String data_source_string;

        private byte[] data_encrypt_byte;

        private String data_encrypt_string;

        /**
         * The arrays are stored by reference and their hex strings are computed right away, so
         * later changes to a passed-in array do not show up in the stored strings.
         */
        public CommondSend(String commandName, boolean supportRSA, byte[] data_source_byte, byte[] data_encrypt_byte) {
            this.commandName = commandName;
            this.supportRSA = supportRSA;
            this.data_source_byte = data_source_byte;
            data_source_string = byteToHex(data_source_byte);
            this.data_encrypt_byte = data_encrypt_byte;
            data_encrypt_string = byteToHex(data_encrypt_byte);
        }

        public String getCommandName() {
            return commandName;
        }

        public boolean isSupportRSA() {
            return supportRSA;
        }

        public byte[] getData_source_byte() {
            return data_source_byte;
        }

        public String getData_source_string() {
            return data_source_string;
        }

        public byte[] getData_encrypt_byte() {
            return data_encrypt_byte;
        }

        public String getData_encrypt_string() {
            return data_encrypt_string;
        }

        @Override
        public String toString() {
            return "CommondSend{" +
                    "commandName='" + commandName + '\'' +
                    ", supportRSA=" + supportRSA +
                    ", data_source_byte=" + Arrays.toString(data_source_byte) +
                    ", data_source_string='" + data_source_string + '\'' +
                    ", data_encrypt_byte=" + Arrays.toString(data_encrypt_byte) +
                    ", data_encrypt_string='" + data_encrypt_string + '\'' +
                    '}';
        }

        /**
         * Formats each byte as two uppercase hex digits followed by a space, and negative bytes
         * print as their unsigned value. Example: {0x1A, (byte) 0xFF} gives "1A FF " with a
         * trailing space. A null or empty array gives "". The StringBuffer capacity is only an
         * initial size, and the buffer grows as needed.
         */
        private String byteToHex(byte[] data) {
            if (data == null || data.length == 0)
                return "";
            StringBuffer sb = new StringBuffer(data.length);
            for (int i = 0; i < data.length; i++)
                sb.append(String.format("%02X ", data[i]));
            return sb.toString();
        }
    }


    public static class CommondReceive{

        private String commandName;

        private boolean supportRSA;

        private byte[] data_encrypt_byte;

        private String data_encrypt_string;

        private byte[] data_decrypt_byte;

        private String data_decrypt_string;

        /**
         * Mirrors CommondSend: the received encrypted bytes and their decrypted bytes are both
         * kept by reference, and each is rendered as hex at construction.
         */
        public CommondReceive(String commandName, boolean supportRSA, byte[] data_encrypt_byte, byte[] data_decrypt_byte) {
            this.commandName = commandName;
            this.supportRSA = supportRSA;
            this.data_encrypt_byte = data_encrypt_byte;
            data_encrypt_string = byteToHex(data_encrypt_byte);
            this.data_decrypt_byte = data_decrypt_byte;
            data_decrypt_string = byteToHex(data_decrypt_byte);
        }

        public String getCommandName() {
            return commandName;
        }

        public boolean isSupportRSA() {
            return supportRSA;
        }

        public byte[] getData_encrypt_byte() {
            return data_encrypt_byte;
        }

        public String getData_encrypt_string() {
            return data_encrypt_string;
        }

        public byte[] getData_decrypt_byte() {
            return data_decrypt_byte;
        }

        public String getData_decrypt_string() {
            return data_decrypt_string;
        }

        @Override
        public String toString() {
            return "CommondReceive{" +
                    "commandName='" + commandName + '\'' +
                    ", supportRSA=" + supportRSA +
                    ", data_encrypt_byte=" + Arrays.toString(data_encrypt_byte) +
                    ", data_encrypt_string='" + data_encrypt_string + '\'' +
                    ", data_decrypt_byte=" + Arrays.toString(data_decrypt_byte) +
                    ", data_decrypt_string='" + data_decrypt_string + '\'' +
                    '}';
        }

        /**
         * Same conversion as CommondSend.byteToHex: two uppercase hex digits plus a space per
         * byte, or "" for null or empty input.
         */
        private String byteToHex(byte[] data) {
            if (data == null || data.length == 0)
                return "";
            StringBuffer sb = new StringBuffer(data.length);
            for (int i = 0; i < data.length; i++)
                sb.append(String.format("%02X ", data[i]));
            return sb.toString();
        }

    }

}
