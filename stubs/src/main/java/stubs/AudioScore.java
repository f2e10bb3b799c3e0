package stubs;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in scoring shared by the two stand-in servers of this folder: it scores no pronunciation,
 * only how much of 16 kHz mono 16-bit little-endian audio is louder than a silence threshold.
 * Every figure comes from the audio it is given.
 */
public class AudioScore {

    /** Sample amplitude at or under which a sample counts as silence. */
    static final int SILENCE = 500;
    /** Samples in 100 ms at 16 kHz. */
    static final int FRAME = 1600;

    final int pron;
    final int accuracy;
    final int integrity;
    final int fluency;
    final int overall;
    /** One score a word: the text's words take equal shares of the audio, in order. */
    final int[] words;

    AudioScore(byte[] pcm, int wordCount, int rank) {
        pron = parts(pcm, 1, rank)[0];
        words = parts(pcm, wordCount, rank);
        int sum = 0;
        for (int word : words) sum += word;
        accuracy = sum / wordCount;
        integrity = heard(words, rank);
        fluency = heard(parts(pcm, Math.max(1, pcm.length / 2 / FRAME), rank), rank);
        overall = (pron + accuracy + integrity + fluency) / 4;
    }

    /** Splits the samples into equal runs; a run scores rank times its share of loud samples. */
    private static int[] parts(byte[] pcm, int count, int rank) {
        int samples = pcm.length / 2;
        int[] scores = new int[count];
        for (int p = 0; p < count; p++) {
            int from = (int) ((long) samples * p / count);
            int to = (int) ((long) samples * (p + 1) / count);
            int loud = 0;
            for (int i = from; i < to; i++) {
                int sample = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
                if (Math.abs(sample) > SILENCE) loud++;
            }
            scores[p] = to > from ? Math.round((float) rank * loud / (to - from)) : 0;
        }
        return scores;
    }

    /** rank times the share of runs in which anything was heard. */
    private static int heard(int[] scores, int rank) {
        int heard = 0;
        for (int score : scores) if (score > 0) heard++;
        return Math.round((float) rank * heard / scores.length);
    }

    /** Lowercase hex digest of the UTF-8 text, as the clients sign their requests. */
    static String hex(String algorithm, String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
