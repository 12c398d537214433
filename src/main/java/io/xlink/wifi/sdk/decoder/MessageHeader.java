/*
 * Decodes a fixed message header from a byte array. Byte 0 packs the message type in its high
 * nibble, a response flag in bit 3 and a version in its low three bits, and bytes 1 to 4 hold the
 * payload length big-endian. The constructor decodes every field at once, so the buffer must hold
 * at least five bytes.
 */
package io.xlink.wifi.sdk.decoder;

import io.xlink.wifi.sdk.util.XTUtils;

public class MessageHeader {
    private int type = -1;
    private boolean response = false;
    private int dataLength = -1;
    private int version = 0;
    private byte[] headerBuf;
    private byte fixHeaderByte;

    public MessageHeader(byte[] buf) {
        // Keeps the caller's array itself, and getHeaderBuf returns that same reference.
        headerBuf = buf;
        fixHeaderByte = buf[0];
        type = getHeaderType(fixHeaderByte);
        response = getHeaderResponse(fixHeaderByte);
        version = getHeaderVersion(fixHeaderByte);
        dataLength = getFixHeaderRemainLength(buf);
    }

    public int getDataLength() {
        return dataLength;
    }

    private int getFixHeaderRemainLength(byte[] buf) {
        int intValue = 0;
        // For example, bytes 00 00 01 2C give 300, and a byte 1 of 0x80 or more yields a negative
        // length.
        intValue |= (buf[4] & 0xff);
        intValue |= (buf[3] & 0xff) << 8;
        intValue |= (buf[2] & 0xff) << 16;
        intValue |= (buf[1] & 0xff) << 24;
        return intValue;
    }

    private int getHeaderType(byte firstByte) {
        int intValue = 0;
        // The mask drops the sign bits the shift copies in, so 0x3A gives type 3 and 0xF0 gives
        // 15.
        intValue |= (firstByte >> 4) & 0xf;
        return intValue;
    }

    private int getHeaderVersion(byte firstByte) {
        int version = 0;
        version |= (firstByte & 0x07);
        return version;
    }

    private boolean getHeaderResponse(byte firstByte) {
        int intValue = 0;
        intValue |= (firstByte >> 3) & 0x1;
        return intValue == 1;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public boolean isValid() {
        // The nibble is always 0 to 15, so only type 0 fails.
        return type > 0 && type < 16;
    }

    public int getType() {
        return type;
    }

    public boolean isResponse() {
        return response;
    }

    @Override
    public String toString() {
        return String.format("Fix message header %s; type: %d; response: %s;", XTUtils.getBinString(fixHeaderByte), type, response ? "true" : "false");
    }

    public byte[] getHeaderBuf() {
        return headerBuf;
    }

    public byte getByte() {
        return fixHeaderByte;
    }

    /**
     * Version bits are left zero, so type 3 gives 0x38.
     */
    public byte getResponseByte() {
        // type in the high nibble with the response bit set
        return (byte) ((byte) (type << 4) | 8);

    }


}
