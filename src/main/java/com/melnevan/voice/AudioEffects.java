/*
 * Static transforms over mono PCM sample arrays. faintEcho adds two quieter delayed copies.
 * distort runs a fixed chain: slowed resampling, tremolo, low-pass, block dropouts, quantizing,
 * tanh clipping and a recurring echo. corrupt first applies one seeded random transform or none,
 * may chop again at high levels, and then always hands the result to distort. Every computed
 * sample passes through clamp, which rounds and saturates to the short range, and corrupt is
 * deterministic for a given input, level and seed because all of its randomness comes from one
 * seeded Random.
 */
package com.melnevan.voice;

import java.util.Arrays;
import java.util.Random;

public final class AudioEffects {

    /**
     * The output is tapB + 480 samples longer than the input so the later tap's tail fits. The
     * copyOf only sizes the array, because the loop overwrites every slot. Gains sum to 0.81, so
     * even full-scale input never saturates. Example: at i = 3000 the value is 0.48*input[3000] +
     * 0.22*input[120], and the 0.11 tap starts only at i = 6240. Empty input gives 6720 zeros.
     */
    public static short[] faintEcho(short[] input) {
        int tapA = 2880;
        int tapB = 6240;
        short[] output = Arrays.copyOf(input, input.length + tapB + 480);

        for (int i = 0; i < output.length; i++) {
            double value = i < input.length ? input[i] * 0.48 : 0.0;
            if (i >= tapA && (i - tapA) < input.length) {
                value += input[i - tapA] * 0.22;
            }
            if (i >= tapB && (i - tapB) < input.length) {
                value += input[i - tapB] * 0.11;
            }
            output[i] = clamp(value);
        }
        return output;
    }

    /**
     * Applies a destructive transform chain that degrades speech while preserving its rough shape.
     *
     * @param input mono 48 kHz PCM samples
     * @return the distorted samples; the input is never modified
     */
    public static short[] distort(short[] input) {
        return distort(input, 6);
    }

    /**
     * Applies the same destructive chain with a caller-selected strength.
     *
     * <p>Level 0 means unprocessed. Level 10 means severe warbling, clipping,
     * speed drift, and packet-loss dropouts. Values outside that range are clipped.
     *
     * @param input mono 48 kHz PCM samples
     * @param level 0..10 distortion strength
     * @return the distorted samples; the input is never modified
     */
    public static short[] distort(short[] input, int level) {
        // Only this case hands back the caller's own array rather than a new one.
        if (input.length == 0) {
            return input;
        }
        int safeLevel = Math.max(0, Math.min(10, level));
        if (safeLevel == 0) {
            return Arrays.copyOf(input, input.length);
        }
        double intensity = safeLevel / 10.0;

        // The read position advances by driftRate (< 1) per output sample, so speech slows and
        // lengthens. At level 10 driftRate is 0.72, so 48000 input samples become 66666 output
        // samples after truncation, and delaySamples is 5760.
        double driftRate = 1.0 - 0.28 * intensity;
        int rawOutputLength = (int) (input.length / driftRate);
        int delaySamples = (int) Math.round(2_400 + 3_360 * intensity);
        // Two echo delays of zeroed space follow the drifted audio, so the echo pass has room for
        // its tails.
        short[] drifted = new short[rawOutputLength + delaySamples * 2];
        double tremoloDepth = 0.05 + 0.37 * intensity;
        double tremoloStep = Math.PI * 2.0 * (19.0 + 24.0 * intensity) / 48_000.0;
        double smoothing = 0.12 + 0.3 * intensity;
        double crushDepth = 12.0 + 180.0 * intensity * intensity;
        // This gives 25 at level 3 and falls to 11 at level 10.
        int dropoutModulo = Math.max(11, 31 - safeLevel * 2);

        double lowPass = 0.0;
        for (int i = 0; i < rawOutputLength; i++) {
            double position = i * driftRate;
            int lower = Math.min(input.length - 1, (int) position);
            // Clamping upper repeats the last sample instead of reading past the end when position
            // lands on the final index.
            int upper = Math.min(input.length - 1, lower + 1);
            double fraction = position - lower;
            double value = input[lower] * (1.0 - fraction) + input[upper] * fraction;
            // The gain swings between 1 - 2*depth and 1. At level 10 that is 0.16 to 1.
            value *= 1.0 - tremoloDepth + Math.sin(i * tremoloStep) * tremoloDepth;
            // A one-pole low-pass whose state carries across samples. A larger smoothing keeps
            // more of the previous output, so higher levels sound more muffled.
            lowPass = lowPass * smoothing + value * (1.0 - smoothing);
            value = lowPass;
            // Samples are grouped in 240-sample blocks, and every dropoutModulo-th block, starting
            // with block 0, is attenuated. At level 3 the factor is 0.579, and at level 10 it is
            // 0.25.
            if (safeLevel >= 3 && (i / 240) % dropoutModulo == 0) {
                value *= 0.72 - 0.047 * safeLevel;
            }
            // Quantizes to multiples of crushDepth. At level 10 crushDepth is 192, so 1000 becomes
            // rint(5.21)*192 = 960.
            value = Math.rint(value / crushDepth) * crushDepth;
            // Normalized tanh soft clipping; the peak stays just under full scale.
            double drive = 1.0 + 1.7 * intensity;
            value = Math.tanh(value / 32768.0 * drive) / Math.tanh(drive)
                    * 29490.0;
            drifted[i] = clamp(value);
        }

        // The echo is written in place in ascending order, so a tap can read a sample that already
        // holds its own echo, making repeats recur. The guards limit taps to source indexes inside
        // the drifted region. At level 10 the taps are +0.3 and -0.13.
        double tapA = 0.08 + 0.22 * intensity;
        double tapB = 0.03 + 0.1 * intensity;
        for (int i = delaySamples; i < drifted.length; i++) {
            double value = drifted[i];
            if (i - delaySamples < rawOutputLength) {
                value += drifted[i - delaySamples] * tapA;
            }
            if (i >= delaySamples * 2 && i - delaySamples * 2 < rawOutputLength) {
                value -= drifted[i - delaySamples * 2] * tapB;
            }
            drifted[i] = clamp(value);
        }
        return drifted;
    }

    /**
     * Applies one randomly selected transformation, optionally adds an extra chop for high
     * levels, and then passes the result through {@link #distort(short[], int)}.
     */
    public static short[] corrupt(short[] input, int level, long seed) {
        // Unlike distort, empty input here returns a fresh copy.
        int safeLevel = Math.max(0, Math.min(10, level));
        if (safeLevel == 0 || input.length == 0) {
            return Arrays.copyOf(input, input.length);
        }

        Random random = new Random(seed);
        // nextInt(6) yields 0..5. The value 5 leaves the audio untouched before the later steps.
        // Draw order from random fixes the result for a seed.
        short[] transformed = switch (random.nextInt(6)) {
            case 0 -> reverse(input);
            case 1 -> stutter(input, safeLevel, random);
            case 2 -> pitchWarp(input, safeLevel, random);
            case 3 -> chop(input, safeLevel, random);
            case 4 -> doubleVoice(input, safeLevel);
            default -> Arrays.copyOf(input, input.length);
        };

        // Only levels 8 to 10 qualify, and then only half the time. The second chop takes fresh
        // draws from the same generator.
        if (safeLevel >= 8 && random.nextBoolean()) {
            transformed = chop(transformed, safeLevel, random);
        }
        return distort(transformed, safeLevel);
    }

    private static short[] reverse(short[] input) {
        short[] output = new short[input.length];
        for (int i = 0; i < input.length; i++) {
            output[i] = input[input.length - 1 - i];
        }
        return output;
    }

    private static short[] stutter(short[] input, int level, Random random) {
        short[] output = Arrays.copyOf(input, input.length);
        // repeats is 1 + level/3, so level 6 copies three windows of 2400..7200 samples. Each copy
        // reads the untouched input and pastes it one or two window lengths later, pulled back so
        // it fits. Input not longer than twice the window is returned unchanged.
        int repeats = 1 + level / 3;
        int length = 2_400 + random.nextInt(4_801);

        for (int r = 0; r < repeats && input.length > length * 2; r++) {
            int from = random.nextInt(input.length - length);
            int to = Math.min(input.length - length, from + length * (1 + random.nextInt(2)));
            System.arraycopy(input, from, output, to, length);
        }
        return output;
    }

    /** Modulates the read position to warp both pitch and timing without external DSP. */
    private static short[] pitchWarp(short[] input, int level, Random random) {
        short[] output = new short[input.length];
        // The read speed varies as 1 ± depth. At level 10 depth is 0.08, so speed moves between
        // 0.92 and 1.08, with an LFO of 0.35..1.5 cycles per 48000 samples.
        double depth = 0.015 + level * 0.0065;
        double lfoRate = 0.35 + random.nextDouble() * 1.15;
        double phase = random.nextDouble() * Math.PI * 2;
        double position = 0.0;

        for (int i = 0; i < output.length; i++) {
            double lfo = Math.sin(phase + i * Math.PI * 2 * lfoRate / 48_000.0);
            double step = 1.0 + lfo * depth;
            int lower = Math.min(input.length - 1, (int) position);
            int upper = Math.min(input.length - 1, lower + 1);
            double fraction = position - lower;
            output[i] = clamp(input[lower] * (1.0 - fraction) + input[upper] * fraction);

            position += step;
            // Once the read position reaches the end it is held there, so the rest of the output
            // repeats the last sample and the output length stays equal to the input length.
            if (position >= input.length - 1) {
                position = input.length - 1;
            }
        }
        return output;
    }

    private static short[] chop(short[] input, int level, Random random) {
        short[] output = Arrays.copyOf(input, input.length);
        // Windows of 960..2880 samples are attenuated once per period. At level 6 the period is 4
        // windows and the gain is 0.29. At level 10 the period is 2 windows and the gain is 0.07.
        // Samples before the random offset are left alone.
        int chopLength = 960 + random.nextInt(1_921);
        int period = chopLength * Math.max(2, 7 - level / 2);
        double gain = Math.max(0.04, 0.62 - level * 0.055);
        int offset = random.nextInt(Math.max(1, period));
        for (int i = offset; i < output.length; i++) {
            if ((i - offset) % period < chopLength) {
                output[i] = clamp(output[i] * gain);
            }
        }
        return output;
    }

    private static short[] doubleVoice(short[] input, int level) {
        // The first delay samples are silent. After that, the forward input plays with the whole
        // input reversed beneath it. At level 6 the delay is 1584 and the reverse gain is 0.28.
        int delay = 720 + level * 144;
        short[] output = new short[input.length + delay];
        double reverseGain = 0.13 + level * 0.025;
        for (int i = delay; i < output.length; i++) {
            int front = i - delay;
            int back = input.length - 1 - front;
            double value = front < input.length ? input[front] : 0.0;
            if (back >= 0 && back < input.length) {
                value += input[back] * reverseGain;
            }
            output[i] = clamp(value);
        }
        return output;
    }

    /**
     * Math.round returns a long, and bounding it before the cast makes out-of-range values
     * saturate instead of wrapping. For example, 40000 becomes 32767.
     */
    private static short clamp(double value) {
        return (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(value)));
    }

    private AudioEffects() {}
}
