/*
 * Loads a two-layer fixed-point table from numbered .dat resources and evaluates it. load reads
 * three 16-bit sizes and then four big-endian int arrays. computeOdds passes an input vector
 * through them, mapping each hidden and output value into the range 0 to 1.0. load must succeed
 * before computeOdds, since accum is allocated only at its end, and after unload another load is
 * needed. results is one five-slot array reused and overwritten by every call.
 */
import java.io.InputStream;

public final class OddsTable {
    private short rowCount;
    private short colCount;
    private short outputCount;
    private int[] weights;
    private int[] biases;
    private int[] matrix;
    private int[] secondMatrix;
    /**
     * Prefix for the resource names, read as prefix0.dat, prefix1.dat and so on.
     */
    public String resourcePath = "";
    private long[] accum;
    private long[] results = new long[5];

    /**
     * One hundred entries, indexed by the integer part of a fixed-point magnitude from 0 to 99.
     */
    private static final long[] STEPS = {
        419430, 463542, 512293, 566171, 625716,
        691523, 764252, 844629, 933459, 1031632,
        1140130, 1260038, 1392557, 1539014, 1700874,
        1879756, 2077452, 2295939, 2537406, 2804267,
        3099194, 3425139, 3785365, 4183475, 4623455,
        5109708, 5647101, 6241011, 6897384, 7622789,
        8424484, 9310495, 10289688, 11371864, 12567854,
        13889627, 15350412, 16964829, 18749035, 20720888,
        22900123, 25308550, 27970274, 30911933, 34162970,
        37755921, 41726746, 46115186, 50965163, 56325216,
        62248990, 68795774, 76031088, 84027348, 92864581,
        102631235, 113425056, 125354073, 138537676, 153107811,
        169210300, 187006302, 206673927, 228410014, 252432104,
        278980621, 308321269, 340747700, 376584448, 416190180,
        459961284, 508335834, 561797981, 620882790, 686181603,
        758347953, 838104103, 926248281, 1023662663, 1131322205,
        1250304400, 1381800062, 1527125243, 1687734407, 1865234984,
        2061403460, 2278203155L, 2517803872L, 2782603617L, 3075252594L,
        3398679732L, 3756122000L, 4151156799L, 4587737771L, 5070234365L,
        5603475568L, 6192798237L, 6844100514L, 7563900848L, 8359403245L
    };

    /**
     * Result used for the largest negative magnitudes. 17592186044416 is 2^44, the same numerator
     * computeOdds divides, so this is 1.0 over one plus a very large fixed-point value.
     */
    private static final long SCALE_LIMIT = 17592186044416L / (4194304L + Long.parseLong("83594032450"));

    public OddsTable(String prefix) {
        resourcePath = prefix;
    }

    public final void load() {
        try {
            int idx = 0;
            int ch;
            Class cls = new Byte((byte) 0).getClass();
            StringBuffer sb = new StringBuffer().append(resourcePath).append("");
            byte counter = 1;
            InputStream is = cls.getResourceAsStream(sb.append(0).append(".dat").toString());

            // Header from file 0 gives rows, columns and outputs as big-endian 16-bit values,
            // followed by 8 skipped bytes.
            rowCount = (short) (is.read() << 8 | is.read());
            colCount = (short) (is.read() << 8 | is.read());
            outputCount = (short) (is.read() << 8 | is.read());

            is.skip(8);

            // the data is split over numbered files; at end of stream continue with the next one
            weights = new int[colCount];
            // Every value is four bytes, big-endian. End of stream is tested only on a value's
            // first byte, so file splits must fall on four-byte boundaries; counter names the next
            // file, starting at 1.
            for (idx = 0; idx < colCount; idx++) {
                ch = is.read();
                if (ch == -1) {
                    cls = new Byte((byte) 0).getClass();
                    sb = new StringBuffer().append(resourcePath).append("");
                    is = cls.getResourceAsStream(sb.append(counter++).append(".dat").toString());
                    weights[idx] = is.read() << 24 | is.read() << 16 | is.read() << 8 | is.read();
                } else {
                    weights[idx] = ch << 24 | is.read() << 16 | is.read() << 8 | is.read();
                }
            }

            biases = new int[outputCount];
            for (idx = 0; idx < outputCount; idx++) {
                ch = is.read();
                if (ch == -1) {
                    cls = new Byte((byte) 0).getClass();
                    sb = new StringBuffer().append(resourcePath).append("");
                    is = cls.getResourceAsStream(sb.append(counter++).append(".dat").toString());
                    biases[idx] = is.read() << 24 | is.read() << 16 | is.read() << 8 | is.read();
                } else {
                    biases[idx] = ch << 24 | is.read() << 16 | is.read() << 8 | is.read();
                }
            }

            // matrix holds one row of colCount entries per input, indexed row*colCount+col, and is
            // filled from the last entry backwards, so the files store it in reverse.
            matrix = new int[rowCount * colCount];
            for (idx = rowCount - 1; idx >= 0; idx--) {
                for (int j = colCount - 1; j >= 0; j--) {
                    ch = is.read();
                    if (ch == -1) {
                        cls = new Byte((byte) 0).getClass();
                        sb = new StringBuffer().append(resourcePath).append("");
                        is = cls.getResourceAsStream(sb.append(counter++).append(".dat").toString());
                        matrix[idx * colCount + j] = is.read() << 24 | is.read() << 16 | is.read() << 8 | is.read();
                    } else {
                        matrix[idx * colCount + j] = ch << 24 | is.read() << 16 | is.read() << 8 | is.read();
                    }
                }
            }

            // Indexed hidden*outputCount+output and also stored in reverse order.
            secondMatrix = new int[colCount * outputCount];
            for (idx = colCount - 1; idx >= 0; idx--) {
                for (int j = outputCount - 1; j >= 0; j--) {
                    ch = is.read();
                    if (ch == -1) {
                        cls = new Byte((byte) 0).getClass();
                        sb = new StringBuffer().append(resourcePath).append("");
                        is = cls.getResourceAsStream(sb.append(counter++).append(".dat").toString());
                        secondMatrix[idx * outputCount + j] = is.read() << 24 | is.read() << 16 | is.read() << 8 | is.read();
                    } else {
                        secondMatrix[idx * outputCount + j] = ch << 24 | is.read() << 16 | is.read() << 8 | is.read();
                    }
                }
            }

            is.close();
            accum = new long[colCount];
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops every loaded array and requests collection.
     */
    public final void unload() {
        secondMatrix = null;
        matrix = null;
        biases = null;
        weights = null;
        accum = null;
        System.gc();
    }

    // values are fixed point with 22 fractional bits (4194304 == 1.0)
    public final long[] computeOdds(long[] input) {
        int k;
        // Hidden sums start from weights, one per column.
        for (k = colCount - 1; k >= 0; k--) {
            accum[k] = weights[k];
        }

        // input needs at least rowCount entries. Zero inputs are skipped, and inputs of exactly
        // 1.0 add their row unscaled, avoiding the multiply and shift.
        for (k = rowCount - 1; k >= 0; k--) {
            if (input[k] == 0L) {
                continue;
            }
            if (input[k] == 4194304L) {
                for (int j = k * colCount + colCount - 1, m = colCount - 1; m >= 0; m--) {
                    accum[m] += matrix[j--];
                }
            } else {
                for (int j = k * colCount + colCount - 1, m = colCount - 1; m >= 0; m--) {
                    accum[m] += matrix[j--] * input[k] >> 22;
                }
            }
        }

        // Each hidden value maps through a piecewise STEPS lookup indexed by its integer part;
        // magnitudes of 100 or more get SCALE_LIMIT, or 1.0 less it when positive.
        for (k = colCount - 1; k >= 0; k--) {
            // A positive value maps to v/(1+v) and any other to 1/(1+v), both in 22-bit fixed
            // point, so equal magnitudes of opposite sign sum to 1.0. For accum 0: v = 419430*10 =
            // 4194300, giving 2^44/8388604, about 2097153, or 0.5.
            long v = accum[k] < 0L ? -accum[k] : accum[k];
            long idx = v >> 22;

            if (idx < 100L) {
                v = (STEPS[(int) idx] * ((10 - (int) idx << 22) + v) >> 22);
                accum[k] = (accum[k] > 0L ? v << 22 : 17592186044416L) / (4194304L + v);
            } else {
                accum[k] = accum[k] > 0L ? 4194304L - SCALE_LIMIT : SCALE_LIMIT;
            }
        }

        // Each output sums its bias plus the hidden values weighted by secondMatrix. Unlike the
        // hidden layer, the magnitude is multiplied by 10 before the lookup, so sums of 10.0 or
        // more saturate.
        for (k = outputCount - 1; k >= 0; k--) {
            long sum = biases[k];
            for (int m = colCount - 1; m >= 0; m--) {
                sum += accum[m] * secondMatrix[k + m * outputCount] >> 22;
            }

            long v = 10L * (sum < 0L ? -sum : sum);
            long idx = v >> 22;

            if (idx < 100L) {
                v = (STEPS[(int) idx] * ((10L - idx << 22) + v) >> 22);
                results[k] = (sum > 0L ? v << 22 : 17592186044416L) / (4194304L + v);
            } else {
                results[k] = sum > 0L ? 4194304L - SCALE_LIMIT : SCALE_LIMIT;
            }
        }

        // The same array is returned on every call, so callers must copy values they need to keep.
        return results;
    }
}
