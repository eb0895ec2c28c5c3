/*
 * Stand-in for a MIFARE card held to the device's NFC reader. These machines have no NFC hardware
 * and Robolectric's ShadowNfcAdapter has no card behind its tags, so this gives an android.nfc.Tag
 * whose tag service (the system's android.nfc.INfcTag) is an in-memory card.
 *
 * What it does: MIFARE Ultralight (16 pages of 4 bytes; READ 0x30 gives 4 pages, WRITE 0xA2 one
 * page) and MIFARE Classic 1K (16 sectors of 4 blocks of 16 bytes; AUTH 0x60/0x61 with one key for
 * every sector, READ 0x30 and WRITE 0xA0 of a block in the sector last authenticated). A wrong key
 * fails the authentication; a block outside that sector fails. What it does not do: sector
 * trailers, access bits, value blocks, NDEF, timeouts, tag loss.
 *
 * It is used only by the host side (tests, under Robolectric), never by app code.
 */
package com.zenlabex.jp.stubs.nfc;

import android.nfc.INfcTag;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.nfc.tech.NfcA;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;

public final class MifareCardStub implements InvocationHandler {
    /** The card's memory: pages (Ultralight) or blocks (Classic), each a row. */
    public final byte[][] memory;
    private final boolean classic;
    private final byte[] key;
    private int authenticatedSector = -1;
    private final Tag tag;

    private MifareCardStub(boolean classic, byte[] key) {
        this.classic = classic;
        this.key = key;
        memory = classic ? new byte[64][16] : new byte[16][4];
        Bundle nfcA = new Bundle();
        // SAK 0x08 is MIFARE Classic 1K, 0x00 with NXP's id byte 0x04 is Ultralight
        nfcA.putShort(NfcA.EXTRA_SAK, (short) (classic ? 0x08 : 0x00));
        nfcA.putByteArray(NfcA.EXTRA_ATQA, new byte[] {0x44, 0x00});
        int tech = classic ? TagTechnology.MIFARE_CLASSIC : TagTechnology.MIFARE_ULTRALIGHT;
        INfcTag service = (INfcTag) Proxy.newProxyInstance(
                INfcTag.class.getClassLoader(), new Class<?>[] {INfcTag.class}, this);
        tag = new Tag(new byte[] {0x04, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66},
                new int[] {TagTechnology.NFC_A, tech}, new Bundle[] {nfcA, new Bundle()}, 1, 0, service);
        // Robolectric's ShadowBasicTagTechnology connects and closes without the tag service, so
        // the card stays selected for its MIFARE technology, as after connect() on a device.
        tag.setConnectedTechnology(tech);
    }

    /** A MIFARE Ultralight card. */
    public static MifareCardStub ultralight() {
        return new MifareCardStub(false, null);
    }

    /** A MIFARE Classic 1K card whose sectors all open with the given 6-byte key (A or B). */
    public static MifareCardStub classic1k(byte[] key) {
        return new MifareCardStub(true, key);
    }

    public Tag tag() {
        return tag;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
            case "isTagUpToDate":
                return true;
            case "transceive":
                byte[] response = transceive((byte[]) args[1]);
                return response == null ? new TransceiveResult(TransceiveResult.RESULT_FAILURE, null)
                        : new TransceiveResult(TransceiveResult.RESULT_SUCCESS, response);
            case "getMaxTransceiveLength":
                return 253;
            default:
                Class<?> type = method.getReturnType();
                return type == int.class ? (Object) 0 : type == boolean.class ? (Object) false : null;
        }
    }

    private byte[] transceive(byte[] cmd) {
        int command = cmd[0] & 0xff;
        int address = cmd[1] & 0xff;
        if (!classic) {
            if (command == 0x30 && address < 16) {
                byte[] out = new byte[16];
                for (int i = 0; i < 4; i++) {
                    System.arraycopy(memory[(address + i) % 16], 0, out, i * 4, 4);
                }
                return out;
            }
            if (command == 0xA2 && address < 16) {
                // Pages 0 to 3 are written like any other page, though a real Ultralight keeps
                // serial, lock and OTP bytes there.
                memory[address] = Arrays.copyOfRange(cmd, 2, 6);
                return new byte[0];
            }
            return null;
        }
        if (command == 0x60 || command == 0x61) {
            authenticatedSector = Arrays.equals(Arrays.copyOfRange(cmd, 6, 12), key) ? address / 4 : -1;
            return authenticatedSector < 0 ? null : new byte[0];
        }
        if (address >= 64 || address / 4 != authenticatedSector) {
            return null;
        }
        if (command == 0x30) {
            return memory[address].clone();
        }
        if (command == 0xA0) {
            // Block 0 is written like any other block, though on a real 1K card it holds the
            // manufacturer data and is read-only.
            memory[address] = Arrays.copyOfRange(cmd, 2, 18);
            return new byte[0];
        }
        return null;
    }
}
