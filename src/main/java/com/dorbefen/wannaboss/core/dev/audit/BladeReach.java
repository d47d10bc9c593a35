/*
 * Builds a Markdown report of two tables from the Varyn animation library. For each clip's "hit"
 * marker, the blade segment is sampled over the three ticks up to the marker. Points inside a
 * player's height band feed a disc of the blade's half-width, which is cut along the
 * straight-ahead line to give the forward reach and the sideways spread; the clip's root-motion
 * travel at that tick is added to give the reach from the starting spot. The second table walks
 * each clip that has root motion, in half-tick steps, to find when forward travel starts and ends,
 * its total, and the peak rise.
 */
package com.dorbefen.wannaboss.core.dev.audit;

import com.dorbefen.wannaboss.core.anim.AnimClip;
import com.dorbefen.wannaboss.core.anim.AnimLibrary;
import com.dorbefen.wannaboss.core.anim.BoneProbe;
import com.dorbefen.wannaboss.varyn.anim.VarynAnims;
import com.dorbefen.wannaboss.varyn.rig.VarynRigs;

import java.util.Locale;

import net.minecraft.world.phys.Vec3;

/**
 * Measures, in the rig, how far Darth Varyn's blade reaches at each clip's hit marker against
 * a player straight ahead, and how far each clip's root motion carries him.
 */
public final class BladeReach {

    private BladeReach() {}

    public static String report(double radius) {
        AnimLibrary lib = VarynAnims.VARYN;
        BoneProbe probe = new BoneProbe(VarynRigs.VARYN);
        StringBuilder sb = new StringBuilder()
                .append("## Blade reach (Darth Varyn's clips, a player straight ahead, blade radius ")
                .append(f(radius)).append(")\n\n")
                .append("| Clip | Hit tick | Travel by then | Reach ahead (from where he stands then) | ")
                .append("Reach from where he began | Across (left..right) |\n")
                .append("|---|---|---|---|---|---|\n");
        float[] mo = new float[3];
        for (int i = 0; i < lib.size(); i++) {
            AnimClip c = lib.get(i);
            for (int m = 0; m < c.markerCount(); m++) {
                if (!c.markerNameAt(m).equals("hit")) {
                    continue;
                }
                float t = c.markerTickAt(m);
                c.sampleMotion(t, mo);
                // sweep the blade over the three ticks up to the hit
                double zLo = Double.MAX_VALUE;
                double zHi = -Double.MAX_VALUE;
                double xLo = Double.MAX_VALUE;
                double xHi = -Double.MAX_VALUE;
                // The half-width is the given radius plus 0.3; for example, radius 0.5 gives 0.8.
                double bladeHalf = radius + 0.3;
                // Steps are a quarter tick from max(0, t-3) through t, and the 0.001 lets t itself
                // be sampled; with t = 10 that is 13 samples from 7.0 to 10.0.
                for (float s = Math.max(0, t - 3); s <= t + 0.001f; s += 0.25f) {
                    Vec3 pommel = BoneProbe.toWorld(
                            probe.modelPoint("blade", 0, 0, 0, c, s), 0, 0, 0, 0, 1);
                    Vec3 tip = BoneProbe.toWorld(
                            probe.modelPoint("blade", 0, 0, -33, c, s), 0, 0, 0, 0, 1);
                    // sample the segment so a blade turned across the strike is caught
                    for (int k = 0; k <= 8; k++) {
                        Vec3 p = pommel.m_82549_(tip.m_82546_(pommel).m_82490_(k / 8.0));
                        // The band 0.1 to 1.7 is widened by the half-width on both sides, so a
                        // blade just outside the body's height still counts.
                        if (p.f_82480_ < 0.1 - bladeHalf || p.f_82480_ > 1.7 + bladeHalf) {
                            continue; // above or below a player's body
                        }
                        // the reach disc around this point, cut along the line straight ahead
                        double dx = -p.f_82479_;
                        double dz = p.f_82481_;
                        xLo = Math.min(xLo, dx);
                        xHi = Math.max(xHi, dx);
                        // A point farther sideways than the half-width still widens the across
                        // range but adds no forward reach.
                        if (Math.abs(dx) > bladeHalf) {
                            continue;
                        }
                        // Example: half-width 0.8, dx 0.48 and dz 2.0 give span sqrt(0.64 -
                        // 0.2304) = 0.64, so the reach covers 1.36 to 2.64.
                        double span = Math.sqrt(bladeHalf * bladeHalf - dx * dx);
                        zLo = Math.min(zLo, dz - span);
                        zHi = Math.max(zHi, dz + span);
                    }
                }
                sb.append("| ").append(c.id)
                        .append(" | ").append(f(t))
                        .append(" | ").append(f(mo[2]));
                // zHi below zLo means that no sampled point ever fell within the band and the
                // half-width, so the sentinels were never replaced.
                if (zHi < zLo) {
                    sb.append(" | never straight ahead | - | ");
                } else {
                    // adding the travel gives the reach from where he began
                    sb.append(" | ").append(f(Math.max(0, zLo))).append(" – ").append(f(zHi))
                            .append(" | ").append(f(Math.max(0, zLo) + mo[2])).append(" – ")
                            .append(f(zHi + mo[2])).append(" | ");
                }
                // xLo above xHi means that no point was ever inside the height band.
                sb.append(xLo > xHi ? "-" : f(xLo) + " .. " + f(xHi)).append(" |\n");
            }
        }
        // root motion: when the forward travel starts and ends, its total and the peak rise
        sb.append("\n### Root motion (forward travel of each clip that has some)\n\n")
                .append("| Clip | Length | Travel starts | Travel ends | Total forward | Total up (peak) |\n")
                .append("|---|---|---|---|---|---|\n");
        for (int i = 0; i < lib.size(); i++) {
            AnimClip c = lib.get(i);
            if (!c.hasMotion()) {
                continue;
            }
            float first = -1;
            float last = -1;
            float peakUp = 0;
            float prevZ = 0;
            for (float s = 0; s <= c.length + 0.001f; s += 0.5f) {
                c.sampleMotion(s, mo);
                // A change larger than 0.001 in forward offset since the previous sample counts as
                // travel. first is set to the sample before the change; for example, z is flat at
                // 0 and 0.5 and moves at 1.0, so first is 0.5. If nothing moves, first stays -1
                // and prints as 0, while last prints -1.
                if (Math.abs(mo[2] - prevZ) > 0.001f) {
                    if (first < 0) {
                        first = s - 0.5f;
                    }
                    last = s;
                }
                prevZ = mo[2];
                // peakUp starts at 0, so a clip that only sinks reports a peak of 0.
                peakUp = Math.max(peakUp, mo[1]);
            }
            // The total is read at the exact clip length, not at the last half-tick sample.
            c.sampleMotion(c.length, mo);
            sb.append("| ").append(c.id)
                    .append(" | ").append(f(c.length))
                    .append(" | ").append(f(Math.max(0, first)))
                    .append(" | ").append(f(last))
                    .append(" | ").append(f(mo[2]))
                    .append(" | ").append(f(peakUp))
                    .append(" |\n");
        }
        return sb.toString();
    }

    private static String f(double v) {
        // Locale.ROOT keeps the decimal point a dot whatever the default locale is.
        return String.format(Locale.ROOT, "%.2f", v);
    }
}
