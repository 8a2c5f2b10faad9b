/*
 * Lays out a fixed 20-byte command frame from an op byte, two command bytes, an optional payload
 * and a check byte. Builder fills a private instance from the OP, CMD1 and CMD2 enums, and
 * getByteFrame copies the fields into a new array on each call.
 */
package com.mibetia.vapor.common;

public class BLEFrame {
    private byte op;
    private byte cmd1;
    private byte cmd2;
    private byte[] data;
    /**
     * Stays 0 unless setCRC8 is called; nothing here computes it from the other bytes.
     */
    private byte crc8 = 0x0;

    private BLEFrame() {
    }

    /**
     * Layout is [0] op, [1] cmd1, [2] cmd2, [3] length, [4..18] data and [19] crc8. Null data
     * leaves bytes 3 to 18 zero, and data bytes past the fifteenth are dropped. For example,
     * {0x0A,0x0B} gives frame[3]=2, frame[4]=0x0A and frame[5]=0x0B.
     */
    public byte[] getByteFrame() {
        byte[] frame = new byte[20];
        frame[0] = op;
        frame[1] = cmd1;
        frame[2] = cmd2;
        if (data != null) {
            frame[3] = (byte) data.length;
            for (int i = 0; i < 15 && i < data.length; i++) {
                frame[i + 4] = data[i];
            }
        }
        frame[19] = crc8;
        return frame;
    }

    public static class Builder {
        BLEFrame frame;

        /**
         * cmd2 stays 0 unless setCMD2 is called.
         */
        public Builder(OP op, CMD1 cmd1) {
            frame = new BLEFrame();
            frame.op = op.val();
            frame.cmd1 = cmd1.val();
        }


        public Builder setCMD2(CMD2 cmd2) {
            frame.cmd2 = cmd2.val();
            return this;
        }

        public Builder setData(byte[] data) {
            frame.data = data;
            return this;
        }

        public Builder setCRC8(byte crc8) {
            frame.crc8 = crc8;
            return this;
        }

        /**
         * Returns the same instance each time, so later setter calls still change a frame already
         * handed out.
         */
        public BLEFrame create() {
            return frame;
        }
    }

    public enum OP {
        OP_WRITE((byte) 0x02),
        OP_READ((byte) 0x03);
        private byte op;

        OP(int op) {
            this.op = (byte)op;
        }

        public byte val() {
            return op;
        }
    }

    /**
     * Declaration order does not follow byte value (SET_TIME 0x10 comes before 0x0A), so use
     * val(), not ordinal(), for the wire code.
     */
    public enum CMD1 {
        SET_TEMPERATURE((byte)0x02),
        OUTPUT_VOLTAGE((byte)0x03),
        OUTPUT_POWER((byte)0x04),
        TIMEOUT((byte)0x05),
        START((byte)0x06),
        STOP((byte)0x07),
        DEVICE_TEMPERATURE((byte)0x08),
        DEVICE_BATTERY((byte)0x09),
        SET_TIME((byte)0x10),
        SMOKE_COUNT((byte)0x0A),
        MAX_COUNT((byte)0x0B),
        OUTPUT_MODE((byte)0x0C),
        DEVICE_NAME((byte)0x0D),
        TEMPERATURE_UNIT((byte)0x0E),
        BATTERY_ALERT_PERCENT((byte)0x0F),
        COMPANY_ID((byte)0x11),
        SMOKE_RECORD((byte)0x12),
        SMOKE_PLAN((byte)0x13),
        READ_ALL((byte) 0x14),
        SYNC_SMOKE_LOG((byte) 0x16),
        DISCONNECT((byte) 0x17),
        SET_SCREEN((byte) 0x18),
        SET_RECOVER((byte) 0x19),
        SWITCH_UNIT((byte)0x20),
        SET_TCR((byte) 0x21),
        SET_TFR((byte) 0x22),
        READ_PAGE_DATA((byte) 0x23);

        private byte cmd;
        CMD1(int cmd) {
            this.cmd = (byte) cmd;
        }

        public byte val() {
            return cmd;
        }
    }

    /**
     * NI_SET and ALL_ONE share 0x1, and POWER_SET and ALL_TWO share 0x2, so a received byte maps
     * to no single constant; LOG_END 0xEE becomes byte -18 after the cast.
     */
    public enum CMD2 {
        POWER_SET((byte)0x2),
        SS_SET((byte)0x3),
        NI_SET((byte)0x1),
        TI_SET((byte)0x0),
        DIY1_SET((byte)0x0004),
        DIY2_SET((byte)0x0005),
        DIY3_SET((byte)0x0006),
        DIY4_SET((byte)0x0007),
        DIY5_SET((byte)0x0008),
        DIY6_SET((byte)0x0009),
        ALL_ONE((byte)0x1),
        ALL_TWO((byte)0x2),
        LOG_START((byte) 0x55),
        LOG_END((byte) 0xEE);

        private byte cmd;
        CMD2(int cmd) {
            this.cmd = (byte) cmd;
        }

        public byte val() {
            return cmd;
        }
    }
}
