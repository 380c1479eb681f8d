/*
 * Runs the IAP upgrade on its own thread against the Bootloader class below, which plays the
 * device. Bootloader parses each frame IAP writes, queues replies that IAP reads back through its
 * in stream, and records which programming frames arrived. Its lose, fail, broken and pageShift
 * fields each inject one fault, and the tests check the progress events, the written image and
 * that the run stops. The last test feeds the Verifier a byte buffer that mixes noise, corrupt
 * frames and a split frame.
 */
package com.fennolor.SpotCheck;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Vector;

/** The frame and the IAP upgrade against a stand-in bootloader. */
public class ProtocolTest {

    /** Stand-in bootloader on the other end of the link: answers enter, start, check (the frames of the page it holds) and end. */
    static class Bootloader extends OutputStream {
        /**
         * Reply bytes waiting to be read; a synchronized Vector because frames are written and
         * replies read possibly on different IAP threads.
         */
        final Vector<Byte> replies = new Vector<>();
        /**
         * Device memory that programming frames fill, 32 bytes per frame index, so frame n lands
         * at offset n*32.
         */
        final byte[] image = new byte[3 * IAP.pageSize];
        /**
         * Every programming frame index in arrival order, resends included.
         */
        final List<Integer> frames = new Vector<>();
        /**
         * One bit per frame of the current page, bit n%16 for frame n; the check answer reports
         * it.
         */
        int flags;
        /**
         * Added to the page number echoed in the check answer; 1 makes it name a different page
         * from the one asked about.
         */
        int pageShift;
        /**
         * Frame index to drop once: it is recorded but not stored, then lose resets to -1 so the
         * resend is kept.
         */
        int lose = -1;
        /**
         * Frame index whose write throws IOException, as if the link failed mid-upgrade.
         */
        int fail = -1;
        /**
         * When set, available() throws, so the link fails on the first poll.
         */
        boolean broken;
        /**
         * Counts available() calls; volatile because the test thread reads it while an IAP thread
         * increments it.
         */
        volatile int polls;

        final InputStream in = new InputStream() {
            public int available() throws IOException {
                polls++;
                if (broken) {
                    throw new IOException("link lost");
                }
                return replies.size();
            }

            public int read() {
                // Each reply byte is taken from the head once and masked to 0..255.
                return replies.remove(0) & 0xFF;
            }

            public int read(byte[] b, int off, int len) {
                int n = Math.min(len, replies.size());
                for (int i = 0; i < n; i++) {
                    b[off + i] = replies.remove(0);
                }
                return n;
            }
        };

        /**
         * Single-byte writes are ignored; only frames passed whole to write(byte[]) are parsed and
         * answered.
         */
        public void write(int b) {
        }

        public void write(byte[] f) throws IOException {
            // Frames are AA 55, code high, length, code low, payload, CRC8; so the code comes from
            // bytes 2 and 4, and the two-byte argument (the frame index when programming) from
            // bytes 5 and 6.
            int code = (f[2] & 0xFF) << 8 | f[4] & 0xFF;
            int arg = (f[5] & 0xFF) << 8 | f[6] & 0xFF;
            if (code == IAP.IAP_Cmd.enter) {
                answer(code, 0x01, 0, 0, 0, 0);
            } else if (code == IAP.IAP_Cmd.start) {
                answer(code, 0);
            } else if (code == IAP.IAP_Cmd.end) {
                answer(code, 0, 0, 0);
            } else if (code == IAP.IAP_Cmd.programing) {
                if (arg == fail) {
                    throw new IOException("link lost");
                }
                frames.add(arg);
                if (arg == lose) {
                    lose = -1;
                    return;
                }
                // The 32 data bytes follow the index at offset 7; frame 35 goes to
                // image[1120..1151].
                System.arraycopy(f, 7, image, arg * 32, 32);
                flags |= 1 << (arg % 16);
            } else if (code == IAP.IAP_Cmd.check) {
                // In a check frame the page number sits one byte later, in bytes 6 and 7.
                int page = ((f[6] & 0xFF) << 8 | f[7] & 0xFF) + pageShift;
                // Echoes the page and the received-frame bitmap, high byte first; a clear bit
                // tells IAP which frame to resend.
                answer(code, page >> 8, page, 0, 0, 0, flags >> 8, flags);
                // A full bitmap closes the page, so the next page's bits start from zero.
                if (flags == 0xFFFF) {
                    flags = 0;
                }
            }
        }

        /**
         * Builds a reply in the same layout IAP sends: the length byte counts the payload plus 2,
         * and the CRC8 covers every byte before it.
         */
        void answer(int code, int... payload) {
            byte[] f = new byte[payload.length + 6];
            f[0] = (byte) 0xAA;
            f[1] = 0x55;
            f[2] = (byte) (code >> 8);
            f[3] = (byte) (payload.length + 2);
            f[4] = (byte) code;
            for (int i = 0; i < payload.length; i++) {
                f[5 + i] = (byte) payload[i];
            }
            f[f.length - 1] = (byte) CRC.crc8Check(f, f.length - 1);
            for (byte b : f) {
                replies.add(b);
            }
        }
    }

    static class Events implements IIAPCallBack {
        /**
         * Synchronized because callbacks arrive on the IAP thread while the test reads the list
         * after join.
         */
        final List<String> list = Collections.synchronizedList(new java.util.ArrayList<>());

        public void onIAP_start() {
            list.add("start");
        }

        public void onIAP_check(String msg) {
            list.add(msg);
        }

        public void onIAP_programing(int percent) {
            list.add(percent + "%");
        }

        public void onIAP_end() {
            list.add("end");
        }
    }

    @Test
    public void iapWritesEveryPageAndResendsAFrameTheCheckFoundMissing() throws Exception {
        byte[] file = new byte[3 * IAP.pageSize];
        new Random(7).nextBytes(file);
        Bootloader boot = new Bootloader();
        // Frame 35 is the fourth frame of page 2 (35 / 16 = 2, bit 3), so the page 2 check answers
        // with bitmap 0xFFF7 and IAP must send 35 once more.
        boot.lose = 35;
        Events events = new Events();
        Thread run = new Thread(new IAP(boot.in, boot, new ByteArrayInputStream(file), IAP.MCUType.MAIN, events));
        run.start();
        run.join(10000);
        assertEquals("[start, 33%, 66%, 100%, end]", events.list.toString());
        assertArrayEquals(file, boot.image);
        List<Integer> frames = new Vector<>();
        // 16 frames per page for three pages, then the resent 35 after page 2's first check.
        for (int i = 0; i < 48; i++) frames.add(i);
        frames.add(35);
        assertEquals(frames, boot.frames);
    }

    @Test
    public void iapEndsOnACheckAnswerForAnotherPageOrABrokenLink() throws Exception {
        Bootloader boot = new Bootloader();
        // The check answer names page 1 while IAP asked about page 0, so IAP reports the check
        // text and ends with no progress event.
        boot.pageShift = 1;
        Events events = new Events();
        Thread run = new Thread(new IAP(boot.in, boot, new ByteArrayInputStream(new byte[IAP.pageSize]), IAP.MCUType.MAIN, events));
        run.start();
        run.join(3000);
        assertFalse(run.isAlive());
        assertEquals("[start, 烧录第1页出错]", events.list.toString());

        boot = new Bootloader();
        // Second case: the first poll throws, and the thread must still end within 3 s.
        boot.broken = true;
        run = new Thread(new IAP(boot.in, boot, new ByteArrayInputStream(new byte[IAP.pageSize]), IAP.MCUType.MAIN, new Events()));
        run.start();
        run.join(3000);
        assertFalse(run.isAlive());
    }

    @Test
    public void failedWriteStopsTheReceiverAndTheNextUpgradeStartsAtPageZero() throws Exception {
        Bootloader boot = new Bootloader();
        // Writing frame 20, the fifth frame of page 1, throws.
        boot.fail = 20;
        Thread run = new Thread(new IAP(boot.in, boot, new ByteArrayInputStream(new byte[3 * IAP.pageSize]), IAP.MCUType.MAIN, new Events()));
        run.start();
        run.join(3000);
        assertFalse(run.isAlive());
        // Polls are sampled twice, 100 ms apart, after the run ends; an unchanged count shows that
        // no thread keeps polling available().
        Thread.sleep(50);
        int polls = boot.polls;
        Thread.sleep(100);
        assertEquals(polls, boot.polls);

        byte[] file = new byte[3 * IAP.pageSize];
        new Random(3).nextBytes(file);
        // A fresh device must then receive all three pages, with the full progress sequence.
        boot = new Bootloader();
        Events events = new Events();
        run = new Thread(new IAP(boot.in, boot, new ByteArrayInputStream(file), IAP.MCUType.MAIN, events));
        run.start();
        run.join(10000);
        assertEquals("[start, 33%, 66%, 100%, end]", events.list.toString());
        assertArrayEquals(file, boot.image);
    }

    @Test
    public void verifierCutsFramesOutOfGarbageAndWaitsForSplitOnes() {
        byte[] a = SpotSendCMDThread.pack(0x0201, 1);
        byte[] b = SpotSendCMDThread.pack(0x0202, 98, 72, 250, 1, 0);
        byte[] bad = SpotSendCMDThread.pack(0x0201, 3);
        // Flipping a bit in the last byte must make the verifier reject this frame.
        bad[bad.length - 1] ^= 1;
        Vector<Byte> buf = new Vector<>();
        // Buffer: noise bytes, frame a, a short AA 55 sequence that is not a valid frame, the
        // bit-flipped frame, frame b, then the first four bytes of a.
        add(buf, new byte[] {0x00, (byte) 0xAA, 0x13, 0x55}, a, new byte[] {(byte) 0xAA, 0x55, 0x01, 0x01, 0x01, 0x00}, bad, b);
        add(buf, Arrays.copyOf(a, 4));
        Verifier verifier = new Verifier();
        // Counts the two intact frames and, as the next assert shows, removes everything else but
        // keeps the trailing partial frame.
        assertEquals(2, verifier.checkIntactCnt(buf));
        Vector<Byte> want = new Vector<>();
        add(want, a, b, Arrays.copyOf(a, 4));
        assertEquals(want, buf);
        // Completing the split frame makes it the third intact one.
        add(buf, Arrays.copyOfRange(a, 4, a.length));
        assertEquals(3, verifier.checkIntactCnt(buf));
    }

    private static void add(Vector<Byte> buf, byte[]... parts) {
        for (byte[] part : parts) {
            for (byte x : part) {
                buf.add(x);
            }
        }
    }
}
