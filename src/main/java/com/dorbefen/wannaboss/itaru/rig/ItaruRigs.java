/*
 * Builds seven fixed rig specs: a humanoid character, a large skeletal robed figure, a crow and
 * four weapon props, each from its own private factory run once while the class initialises. Every
 * factory follows one pattern: start a RigSpec.Builder with a name and texture width, place a
 * "root" bone at y 24, hang child bones from parents named by string, attach boxes to them and
 * call build. Mirrored parts are made in loops over s = -1 and s = 1, with side() turning the sign
 * into a name suffix and s flipping offsets and angles. Tags are attached as labels on chosen
 * bones; nothing here reads them.
 */
package com.dorbefen.wannaboss.itaru.rig;

import com.dorbefen.wannaboss.core.rig.RigKit;
import com.dorbefen.wannaboss.core.rig.RigSpec;

/**
 * Rig definitions for Itaru, his Susanoo, his crow and his thrown weapons and blades.
 */
public final class ItaruRigs {

    /**
     * Fields are filled in declaration order, but no factory reads any of them, so reordering the
     * fields leaves every spec unchanged.
     */
    public static final RigSpec ITARU    = itaru();
    public static final RigSpec SUSANOO  = susanoo();
    public static final RigSpec CROW     = crow();
    public static final RigSpec KUNAI    = kunai();
    public static final RigSpec SHURIKEN = shuriken();
    public static final RigSpec GREAT_SHURIKEN = greatShuriken();
    public static final RigSpec TOTSUKA  = totsuka();

    private ItaruRigs() {}

    /**
     * Maps the loop sign to a suffix: -1 gives "_r" and anything else gives "_l". Every mirrored
     * loop here starts at -1, so right-side parts are created first and sit at negative x, e.g.
     * leg_r at x -1.9 and leg_l at 1.9.
     */
    private static String side(int s) { return s < 0 ? "_r" : "_l"; }

    /**
     * Builds the humanoid on a 256-wide texture. Bone positions are offsets from the parent, and
     * along each chain a child's offset equals the length of its parent's box, so segments meet
     * end to end. The leg shows it: root 24, hips -13, leg +1, shin +6, foot +5 gives 23, and the
     * one-unit foot box ends at 24, the root's height.
     */
    private static RigSpec itaru() {
        final int tx = 256;
        RigSpec.Builder b = RigSpec.builder("itaru").texWidth(tx);

        // ===== spine chain =====
        b.bone("root", null, 0, 24, 0);
        b.bone("hips", "root", 0, -13, 0).cube(-3.5f, -2, -2,  7, 3, 4, "pants");
        b.bone("pouch", "hips", 0, -1, 2).cube(-2f, 0, 0,  4, 3, 2, "pouch");

        // ===== legs =====
        for (int s = -1; s <= 1; s += 2) {
            String d = side(s);
            // The leg box is centred on its bone in x and z (-1.5 to 1.5), so flipping the bone
            // offset with 1.9f * s mirrors the leg without changing the box per side.
            b.bone("leg" + d, "hips", 1.9f * s, 1, 0).cube(-1.5f, 0, -1.5f,  3, 6, 3, "pants");
            b.bone("shin" + d, "leg" + d, 0, 6, 0).cube(-1.5f, 0, -1.5f,  3, 5, 3, "wrap");
            // The second box is a strip at z -3.5 to -2.5, just in front of the sandal's -2.5 to
            // 1.5.
            b.bone("foot" + d, "shin" + d, 0, 5, 0)
                    .cube(-1.5f, 0, -2.5f,  3, 1, 4, "sandal")
                    .cube(-1.5f, 0, -3.5f,  3, 1, 1, -0.05f, "skin");
        }

        // ===== torso =====
        b.bone("spine", "hips", 0, -2, 0).cube(-3.5f, -4, -2,  7, 4, 4, "shirt");
        b.bone("sash", "spine", 0, -1, 0).tag("p2")
                .cube(-3.5f, -1, -2,  7, 2, 4, 0.15f, "sash");
        // The chest box runs from y -6 to 0, so the neck bone at -6 sits on its top face. The mesh
        // plate's front at z -2.6 lies just ahead of the chest front at -2.5.
        b.bone("chest", "spine", 0, -4, 0)
                .cube(-4f, -6, -2.5f, 8, 6, 5, "shirt")
                .cube(-2f, -6, -2.6f, 4, 3, 1, -0.2f, "mesh"); // chest mesh plate
        // necklace on the mesh plate, centered
        b.bone("necklace", "chest", 0, -5.4f, -2.6f)
                .cube(-1.5f, 0, -0.6f,  3, 1, 1, -0.25f, "cord")
                .cube(-0.5f, 0.5f, -0.9f,  1, 1, 1, -0.2f, "bead");
        b.bone("neck", "chest", 0, -6, 0).cube(-1f, -1.5f, -1f,  2, 2, 2, "skin");
        // The head bone is placed at the neck box's top (-1.5), and its face box rises 7 units
        // from there.
        b.bone("head", "neck", 0, -1.5f, 0).tag("head")
                .cube(-3.5f, -7, -3.5f,  7, 7, 7, "face")          // head base
                .cube(-4f, -7.6f, -3.2f,  8, 4, 7, 0.05f, "hair")  // upper hair mass
                .cube(-4f, -4.5f, 1.3f,  8, 4, 3, 0.05f, "hair")   // lower-back hair
                ;
        // eyes: glowing iris with a lid below, brow above and blood tracks under it
        for (int s = -1; s <= 1; s += 2) {
            String d = side(s);
            // ox is shared by the glow, lid, brow and blood bones, so they stack in one column per
            // eye: brow at y -4.5, lid at -4, glow at -3.5 and the blood track starting at -3.1.
            float ox = 1.5f * s; // eye spacing from the head centre
            b.bone("eyeglow" + d, "head", ox, -3.5f, -3.5f).tag("eyeglow", "glow")
                    .cube(-1f, -0.5f, -0.16f, 2, 1, 1, -0.1f, "eyeglow");
            b.bone("lid" + d, "head", ox, -4f, -3.5f)
                    .cube(-1f, 0, 0.14f,  2, 1, 1, -0.08f, "lid");
            b.bone("brow" + d, "head", ox, -4.5f, -3.5f)
                    .cube(-1f, -0.5f, 0.14f,  2, 1, 1, -0.1f, "brow");
            b.bone("bleed" + d, "head", ox, -3.1f, -3.5f).tag("blood")
                    .cube(-0.5f, 0, -0.4f, 1, 3, 1, -0.28f, "blood");
            // hair: three-segment side lock hanging beside each eye
            b.bone("lock" + d + "1", "head", 3.3f * s, -6.2f, -2.6f).tag("hair")
                    .cube(-1f, 0, -0.5f, 2, 4, 1, "hair");
            b.bone("lock" + d + "2", "lock" + d + "1", 0, 4, 0).tag("hair")
                    .cube(-1f, 0, -0.5f, 2, 4, 1, "hair");
            b.bone("lock" + d + "3", "lock" + d + "2", 0, 4, 0).tag("hair")
                    .cube(-0.5f, 0, -0.5f, 1, 3, 1, "hair");
            // one short bang per side
            b.bone("bang" + d, "head", 3.15f * s, -6.8f, -3.3f).tag("hair")
                    .cube(-0.5f, 0, -0.5f, 1, 4, 1, "hair");
        }
        b.bone("lip", "head", 0, -1.5f, -3.5f)
                .cube(-1f, -0.5f, 0.14f,  2, 1, 1, -0.12f, "lip");
        // headband around the head with a front plate
        b.bone("headband", "head", 0, -5.5f, 0)
                .cube(-3.6f, -1f, -3.6f,  7, 1, 7, 0.18f, "band")   // band
                .cube(-1.5f, -1.6f, -3.95f,  3, 2, 1, -0.05f, "plate"); // center plate
        // headband tails hanging at the back
        b.bone("band_tail1", "headband", 0.6f, -0.5f, 3.6f).tag("hair")
                .cube(-0.5f, 0, 0, 1, 4, 1, -0.1f, "band");
        b.bone("band_tail2", "band_tail1", 0, 4, 0).tag("hair")
                .cube(-0.5f, 0, 0, 1, 3, 1, -0.1f, "band");
        // ponytail tied at the back of the head, falling down the spine
        b.bone("pony1", "head", 0, -1.2f, 3.6f, 6f, 0, 0).tag("hair")
                .cube(-1.5f, 0, -1f,  3, 3, 2, "hair")
                .cube(-1.5f, -0.5f, -1.2f,  3, 1, 2, 0.1f, "cord");
        b.bone("pony2", "pony1", 0, 3, 0).tag("hair").cube(-1.5f, 0, -1f,  3, 3, 2, "hair");
        b.bone("pony3", "pony2", 0, 3, 0).tag("hair").cube(-1f, 0, -1f,  2, 3, 2, "hair");
        b.bone("pony4", "pony3", 0, 3, 0).tag("hair").cube(-1f, 0, -0.5f,  2, 2, 1, "hair");
        b.bone("pony5", "pony4", 0, 2, 0).tag("hair").cube(-0.5f, 0, -0.5f,  1, 2, 1, "hair");

        // ===== cloak =====
        // raised collar: back panel plus one tilted panel per side
        b.bone("collar_b", "chest", 0, -6, 2.4f, -6f, 0, 0).tag("cloak")
                .cube(-4.5f, -6, 0, 9, 6, 1, "cloak");
        for (int s = -1; s <= 1; s += 2) {
            String d = side(s);
            // The angles flip with s, so collar_r gets 12 and -8 while collar_l gets -12 and 8.
            b.bone("collar" + d, "chest", 4.1f * s, -6, 0, 0, -12 * s, 8 * s).tag("cloak")
                    .cube(-0.5f, -6, -2.6f, 1, 6, 5, "cloak");
        }

        // cloak clasp cord hanging at the front
        b.bone("cord1", "chest", 1.2f, -5.6f, -2.8f).tag("cloak")
                .cube(-0.5f, 0, -0.5f, 1, 3, 1, -0.15f, "cord");
        b.bone("cord2", "cord1", 0, 3, 0).tag("cloak")
                .cube(-0.5f, 0, -0.5f, 1, 2, 1, "cord");
        // back tails: three segments, each tilted slightly further back and wider
        b.bone("cloak_b1", "chest", 0, -6, 2.6f, 2f, 0, 0).tag("cloak")
                .cube(-4.5f, 0, 0, 9, 8, 1, "cloak");
        b.bone("cloak_b2", "cloak_b1", 0, 8, 0,  1f, 0, 0).tag("cloak")
                .cube(-5f, 0, 0, 10, 8, 1, "cloak");
        b.bone("cloak_b3", "cloak_b2", 0, 8, 0,  1f, 0, 0).tag("cloak")
                .cube(-5.5f, 0, 0, 11, 7, 1, "cloak");
        // front tails and side chains, hinged outward by side
        for (int sx = -1; sx <= 1; sx += 2) {
            String id = side(sx);
            // The boxes are 5 wide, so fx gives -2.4 to 2.6 on the right and -2.6 to 2.4 on the
            // left, mirror images about each bone.
            float fx = sx < 0 ? -2.4f : -2.6f;
            // The front tails tilt -4, then -2, then -1 on the first angle, and their side angle
            // flips with sx. Offsets of 8 match the 8-tall boxes of the first two segments.
            b.bone("cloak_f" + id + "1", "chest", 2.6f * sx, -6, -2.7f, -4f, 0, -3 * sx).tag("cloak")
                    .cube(fx, 0, -1, 5, 8, 1, "cloak");
            b.bone("cloak_f" + id + "2", "cloak_f" + id + "1", 0, 8, 0, -2f, 0, -1 * sx).tag("cloak")
                    .cube(fx, 0, -1, 5, 8, 1, "cloak");
            b.bone("cloak_f" + id + "3", "cloak_f" + id + "2", 0, 8, 0, -1f, 0, -1 * sx).tag("cloak")
                    .cube(fx, 0, -1, 5, 7, 1, "cloak");
            // The side chain's second link is offset 9, the height of the first box, and its
            // outward angle halves from -6 * sx to -3 * sx.
            b.bone("cloak_s" + id + "1", "chest", 4.3f * sx, -5, 0, 0, 0, -6 * sx).tag("cloak")
                    .cube(-0.5f, 0, -2.2f, 1, 9, 5, "cloak");
            b.bone("cloak_s" + id + "2", "cloak_s" + id + "1", 0, 9, 0, 0, 0, -3 * sx).tag("cloak")
                    .cube(-0.5f, 0, -2.4f, 1, 9, 6, "cloak");
        }

        // ===== arms (dangling, with flared cloak sleeves) =====
        for (int s = -1; s <= 1; s += 2) {
            String d = side(s);
            // The shoulder has no box. It is a joint placed at the chest's upper corner that the
            // arm hangs from, with the arm angled -6 * s so both arms splay outward.
            b.bone("shoulder" + d, "chest", 4.6f * s, -5.4f, 0);
            b.bone("arm" + d, "shoulder" + d, 0, 0, 0, 0, 0, -6 * s)
                    .cube(-1.25f, 0, -1.25f,  3, 6, 3, -0.25f, "skin")   // upper arm
                    .cube(-1.5f, -0.4f, -1.5f,  3, 4, 3, 0.05f, "shirt");  // shirt sleeve
            // The sleeve box is 5 wide around the 3-wide arm, and its offset of -0.5 starts it
            // just above the arm pivot.
            b.bone("sleeve" + d + "1", "arm" + d, 0, -0.5f, 0).tag("cloak")
                    .cube(-2.5f, 0, -2.5f, 5, 7, 5, "cloak");
            // forearm bent slightly forward; the cloak sleeve follows it
            b.bone("forearm" + d, "arm" + d, 0, 6, 0, -8f, 0, 0)
                    .cube(-1f, 0, -1f,  2, 6, 2, "skin");
            b.bone("sleeve" + d + "2", "forearm" + d, 0, 0, 0).tag("cloak")
                    .cube(-2.5f, 0, -2.5f, 5, 3, 5, "cloak");
            b.bone("sleeve" + d + "3", "sleeve" + d + "2", 0, 3, 0).tag("cloak")
                    .cube(-2.5f, 0, -2.5f, 5, 2, 5, "cloak");
            // four-finger hand, two bones per finger, plus a separate thumb
            b.bone("hand" + d, "forearm" + d, 0, 6, 0).cube(-0.5f, 0, -1.5f,  1, 2, 3, -0.1f, "skin");
            String[] digits = { "index", "middle", "ring", "pinky" };
            for (int f = 0; f < 4; f++) {
                // fx gives -1.02, -0.34, 0.34 and 1.02 for f = 0 to 3: steps of 0.68, symmetric
                // about the hand centre and inside its z span of -1.5 to 1.5. It is passed as the
                // third offset, so the fingers spread along z.
                float fx = -1.02f + f * 0.68f;
                b.bone(digits[f] + d + "1", "hand" + d, 0, 1.7f, fx)
                        .cube(-0.5f, 0, -0.5f,  1, 1, 1, -0.2f, "skin");
                b.bone(digits[f] + d + "2", digits[f] + d + "1", 0, 0.62f, 0)
                        .cube(-0.5f, 0, -0.5f,  1, 1, 1, -0.21f, "skin");
            }
            // thumb on the inner edge, mirrored by side
            b.bone("thumb" + d + "1", "hand" + d, 0.30f * -s, 0.5f, -1.2f, -35f, 0, 25 * s)
                    .cube(-0.5f, 0, -0.5f, 1, 1, 1, -0.18f, "skin");
            b.bone("thumb" + d + "2", "thumb" + d + "1", 0, 0.62f, 0)
                    .cube(-0.5f, 0, -0.5f, 1, 1, 1, -0.2f, "skin");
            // kunai held in the hand
            b.bone("kunai" + d, "hand" + d, 0, 1.4f, 0).tag("kunai" + d)
                    .cube(-0.5f, -2, -0.5f,  1, 3, 1, -0.1f, "kunai")
                    .cube(-0.5f, -3, -1f,  1, 1, 2, -0.15f, "steel")
                    .cube(-0.5f, 1, -0.5f,  1, 3, 1, -0.05f, "steel")
                    .cube(-0.5f, 4, -0.5f,  1, 1, 1, -0.3f, "steel");
        }

        // ===== totsuka prop: lacquer grip and long blade, held across the front =====
        b.bone("tsk_prop", "chest", -1.5f, -1.2f, -6.6f, 0, 0, -90).tag("blade_prop")
                .cube(-0.5f, -3.5f, -0.5f,  1, 4, 1, 0.1f, "lacquer") // grip
                .cube(-1f, -5.5f, -1f,  2, 2, 2, "lacquer")        // hilt cube
                .cube(-0.5f, -6.5f, -0.5f,  1, 1, 1, -0.05f, "lacquer") // pommel bead
                // grip tie
                .cube(-1f, 0.5f, -1f,  2, 1, 2, "cord")
                // blade and tip
                .cube(-0.5f, 1.5f, -1.5f,  1, 12, 3, -0.05f, "tskblade")
                .cube(-0.5f, 13.4f, -1f,  1, 1, 2, -0.12f, "tskblade");

        return b.build();
    }

    /**
     * Builds the large figure on a 256-wide texture. "base" sits at the root with no offset and
     * carries both the flame ring and the spine.
     */
    private static RigSpec susanoo() {
        final int tx = 256;
        RigSpec.Builder b = RigSpec.builder("itaru_susanoo").texWidth(tx);

        b.bone("root", null, 0, 24, 0);
        b.bone("base", "root", 0, 0, 0);

        // ===== 8 flames circling the feet, three segments each =====
        for (int k = 0; k < 8; k++) {
            // flames sit on a circle of radius 18, offset by half a step
            double a = Math.toRadians(k * 45 + 22.5);
            float px = (float) (Math.sin(a) * 18f);
            float pz = (float) (-Math.cos(a) * 18f);
            // The second angle is the placement angle negated, so each flame turns with its place
            // on the circle. The two crossed boxes are a 10-wide plate in x and an 8-deep plate in
            // z.
            b.bone("flame" + k + "_1", "base", px, 0, pz, 0, -(k * 45f + 22.5f), 0).tag("flame")
                    .cube(-5f, -14, -0.5f,  10, 14, 1, "flame")
                    .cube(-0.5f, -14, -4f,  1, 14, 8, "flame");
            // The offsets -14 and -12 equal the heights of the boxes below them, and the widths
            // shrink from 10 to 8 to 4 so each flame narrows upward.
            b.bone("flame" + k + "_2", "flame" + k + "_1", 0, -14, 0).tag("flame")
                    .cube(-4f, -12, -0.5f,  8, 12, 1, "flame")
                    .cube(-0.5f, -12, -3f,  1, 12, 6, "flame");
            b.bone("flame" + k + "_3", "flame" + k + "_2", 0, -12, 0).tag("flame")
                    .cube(-2f, -10, -0.5f,  4, 10, 1, "flame")
                    .cube(-0.5f, -10, -1.5f,  1, 10, 3, "flame");
        }

        // ===== bare skeleton: spine, ribcage and 6 rib pairs =====
        b.bone("spine", "base", 0, -12, 0).tag("s1", "bare").cube(-3f, -32, -3f,  6, 32, 6, "bone");
        b.bone("ribcage", "spine", 0, -32, 0).tag("s1", "bare").cube(-3f, 0, -15f,  6, 22, 4, "bone");
        // ribs are widest at the middle and tilt further down the lower they sit
        for (int k = 0; k < 6; k++) {
            // y runs 1.6, 5.2 … 19.6, so the last rib's 2-tall boxes end at 21.6, inside the
            // ribcage's 22. w is 11, 12, 13, 12, 11, 10 for k = 0 to 5.
            float y = 1.6f + k * 3.6f;
            int w = 13 - Math.abs(k - 2);
            for (int s = -1; s <= 1; s += 2) {
                String n = "rib" + side(s) + k;
                // The tilt (k * 4 + 6) grows from 6 at the top rib to 26 at the bottom, and its
                // sign flips per side.
                b.bone(n, "ribcage", 0, y, 0, 0, 0, (k * 4f + 6f) * -s).tag("s1", "bare");
                // These boxes are added through b rather than chained, which relies on cube
                // attaching to the bone declared just before. For w = 13, the right side covers x
                // -13 to 0 for the rung, -15 to -13 for the post and -13 to -3 for the front
                // curve; the left mirrors this as 0 to 13, 13 to 15 and 3 to 13.
                if (s < 0) {
                    b.cube(-w, 0, -2f,  w, 2, 4, "bone")          // rung from the spine
                          .cube(-w - 2, 0, -12f,  2, 2, 12, "bone") // side post
                          .cube(-w, 0, -14f,  w - 3, 2, 2, "bone");         // front curve
                } else {
                    b.cube(0, 0, -2f,  w, 2, 4, "bone")
                          .cube(w, 0, -12f,  2, 2, 12, "bone")
                          .cube(3, 0, -14f,  w - 3, 2, 2, "bone");
                }
            }
        }
        // clavicles spanning from the ribcage out to the shoulders
        for (int s = -1; s <= 1; s += 2) {
            String d = side(s);
            // The box starts at -16 on the right and 0 on the left, so each 16-long clavicle
            // extends outward from its bone.
            b.bone("clav" + d, "ribcage", 3f * s, -1f, -2f).tag("s2", "bare")
                    .cube(s < 0 ? -16f : 0f, -2f, -2f,  16, 4, 4, "bone");
        }

        // skull on the neck, with jaw, glowing eyes and two-segment horns
        b.bone("neck", "ribcage", 0, -2, 0).tag("s2", "bare").cube(-2f, -8, -2f,  4, 8, 4, "bone");
        b.bone("skull", "neck", 0, -8, 0).tag("s2", "bare")
                .cube(-10f, -20, -8f,  20, 13, 18, "skull")         // cranium
                .cube(-8f, -7, -9f,  16, 7, 13, "skullface")   // face
                .cube(-10f, -14, -10f,  20, 2, 3, "bone")          // brow ridge
                .cube(-10f, -8, -9f,  3, 2, 7, "bone")             // cheekbone
                .cube(7f, -8, -9f,  3, 2, 7, "bone");              // cheekbone
        b.bone("jaw", "skull", 0, 0, -2f).tag("s2", "bare")
                .cube(-7f, 0, -7f,  14, 5, 10, "skulljaw");
        for (int s = -1; s <= 1; s += 2) {
            String d = side(s);
            // hoodeye sits 2.2 further forward than eyeglow, so it stays in front of the hood box,
            // whose front face is at z -10. Only eyeglow also carries "bare".
            b.bone("eyeglow" + d, "skull", 4.5f * s, -10, -8.2f).tag("s2", "glow", "bare")
                    .cube(-1.5f, -1, -0.5f,  3, 2, 1, "eyeglow");
            b.bone("hoodeye" + d, "skull", 4.5f * s, -10, -10.4f).tag("s3", "glow")
                    .cube(-2f, -0.5f, -0.5f,  4, 1, 1, "eyeglow");
            // The second segment turns -45 * s against the first's 30 * s, so each horn bends back
            // past upright by 15 degrees.
            b.bone("horn" + d + "1", "skull", 8 * s, -18, -2f, 0, 0, 30 * s).tag("s2", "bare")
                    .cube(-2f, -10, -2f,  4, 10, 4, "bone");
            b.bone("horn" + d + "2", "horn" + d + "1", 0, -10, 0, 0, 0, -45 * s).tag("s2", "bare")
                    .cube(-1f, -8, -1f,  2, 8, 2, "bone");
        }
        // the hood around the skull, with a long nose and a cowl hanging down the back
        b.bone("hood", "skull", 0, 0, 0).tag("s3")
                .cube(-13f, -23, -10f, 26, 18, 24, "hood")
                .cube(-13f, -5, 2f, 26, 8, 12, "hood");
        b.bone("nose1", "skull", 0, -10, -10f).tag("s3")
                .cube(-2f, -2, -8f,  4, 4, 8, "robe");
        // nose2 is offset -8, the length of nose1's box, and tipped 18 on the first angle.
        b.bone("nose2", "nose1", 0, 0, -8f, 18f, 0, 0).tag("s3")
                .cube(-1f, -1, -8f,  2, 2, 8, "robe");
        // z 14 is the back face of the hood box (-10 + 24). cowl2's offset of 16 is cowl1's
        // height.
        b.bone("cowl1", "hood", 0, -2, 14f).tag("s3")
                .cube(-12f, 0, -0.5f,  24, 16, 1, "hood");
        b.bone("cowl2", "cowl1", 0, 16, 0).tag("s3")
                .cube(-13f, 0, -0.5f,  26, 16, 1, "hood");

        // ===== robed torso =====
        b.bone("torso", "ribcage", 0, 0, 0).tag("s3")
                .cube(-15f, -2, -15f, 30, 12, 19, "robe") // chest
                .cube(-12f, 10, -13f, 24, 8, 15, "robe")  // belly
                .cube(-14f, 18, -14f, 28, 10, 17, "robe") // hips
                .cube(-11f, -7, -12f, 22, 6, 15, "robe"); // collar

        // ===== arms: bone limbs with robe sleeves, clawed hands =====
        for (int s = -1; s <= 1; s += 2) {
            String d = side(s);
            // Each shoulder sits at x ±17, just outside the 30-wide chest robe. The arm below
            // splays by -18 * s.
            b.bone("shoulder" + d, "ribcage", 17f * s, 0, -2f).tag("s1")
                    .cube(-4f, -4f, -4f,  8, 8, 8, "bone");                // shoulder joint
            b.bone("arm" + d, "shoulder" + d, 0, 2, 0, 0, 0, -18 * s).tag("s1")
                    .cube(-2f, 0, -2f,  4, 28, 4, "bone");                 // upper arm bone
            // The robe bones sit at offset zero on their limb bones, so they follow each limb's
            // angle. The 26-long sleeve covers most of the 28-long bone.
            b.bone("armrobe" + d, "arm" + d, 0, 0, 0).tag("s3")
                    .cube(-6f, 0, -6f,  12, 26, 12, "robe");               // upper sleeve
            // forearm bent at the elbow, two parallel bones
            b.bone("forearm" + d, "arm" + d, 0, 28, 0, -20f, 0, 0).tag("s1")
                    .cube(-3f, 0, -2f,  2, 26, 4, "bone")
                    .cube(1f, 0, -2f,  2, 26, 4, "bone");
            b.bone("forerobe" + d, "forearm" + d, 0, 0, 0).tag("s3")
                    .cube(-6f, 0, -6f,  12, 24, 12, "robe");
            b.bone("hand" + d, "forearm" + d, 0, 26, 0).tag("s1")
                    .cube(-3f, 0, -6f,  6, 10, 12, "bone");
            // three two-segment claws per hand
            for (int f = 0; f < 3; f++) {
                // Claws sit at z -4, 0 and 4. The name combines the side and index, e.g.
                // claw_r0_1.
                b.bone("claw" + d + f + "_1", "hand" + d, 0, 10, -4 + f * 4).tag("s1")
                        .cube(-2f, 0, -1.5f,  4, 8, 3, "bone");
                b.bone("claw" + d + f + "_2", "claw" + d + f + "_1", 0, 8, 0, -20f, 0, 0).tag("s1")
                        .cube(-1.5f, 0, -1f,  3, 6, 2, "bone");
            }
            b.bone("thumbclaw" + d, "hand" + d, -3f * s, 2, -6f, -30f, 0, 0).tag("s1")
                    .cube(-2f, 0, -2f,  4, 10, 4, "bone");
        }

        // the mirror disc held in the left hand, with a rim ring around it
        b.bone("mirror", "hand_l", 2f, 6, -10f).tag("s3", "mirror");
        // RigKit.shape receives the builder, so the disc goes on the mirror bone declared just
        // before it. The rim's ring spans 16 to 19.2, starting just inside the disc's 16.4, and
        // its bounds (-20 to 19) are wider than the disc's (-17 to 16).
        RigKit.shape(b, RigKit.Plane.XY, -17, -17, 16, 16, -2f, 3, 0.0f, "mirror",
                RigKit.ring(0, 0, 0, 16.4f, 0, 360));
        RigKit.shape(b, RigKit.Plane.XY, -20, -20, 19, 19, -3f, 5, 0.0f, "rim",
                RigKit.ring(0, 0, 16f, 19.2f, 0, 360));
        // sword in the right hand: hilt and long blade
        b.bone("sword", "hand_r", 0, 6, 0).tag("s3", "sword")
                .cube(-2f, -4, -2f,  4, 8, 4, "rim")     // hilt
                .cube(-1f, 4, -3f,  2, 60, 6, "blade"); // blade
        // extra arm off the right forearm holding the gourd with the totsuka blade
        b.bone("gourd_arm", "forearm_r", -4f, 8, -4f, -40f, 0, 20f).tag("s3", "gourd")
                .cube(-3f, 0, -3f,  6, 18, 6, "robe");
        b.bone("gourd_hand", "gourd_arm", 0, 18, 0).tag("s3", "gourd")
                .cube(-4f, 0, -4f,  8, 8, 8, "bone");
        // The gourd stacks upward: body 0 to 12, neck -6 to 0 and mouth -10 to -6. The totsuka
        // bone at -10 starts at the mouth, and its 80-long box rises from there.
        b.bone("gourd", "gourd_hand", 0, 8, 0).tag("s3", "gourd")
                .cube(-6f, 0, -6f,  12, 12, 12, "gourd") // gourd body
                .cube(-4f, -6, -4f,  8, 6, 8, "gourd")  // gourd neck
                .cube(-2f, -10, -2f,  4, 4, 4, "rim"); // gourd mouth
        b.bone("totsuka", "gourd", 0, -10, 0).tag("s3", "totsuka")
                .cube(-2f, -80, -2f, 4, 80, 4, "blade");
        return b.build();
    }

    /**
     * Builds the crow on a 64-wide texture. The body sits at y 21, each leg at 22, and the 2-tall
     * leg box ends at 24, the root's height.
     */
    private static RigSpec crow() {
        final int tx = 64;
        RigSpec.Builder b = RigSpec.builder("itaru_crow").texWidth(tx);
        b.bone("root", null, 0, 24, 0);
        b.bone("body", "root", 0, -3, 0).cube(-1.5f, -2, -2.5f,  3, 3, 5, "feather");
        b.bone("head", "body", 0, -1.5f, -2.5f)
                .cube(-1f, -2, -2f,  2, 2, 2, "feather")
                .cube(-0.5f, -1.2f, -3.5f,  1, 1, 2, "beak");
        for (int s = -1; s <= 1; s += 2) {
            // The suffix is picked inline with the same sign mapping as side(). The box offset
            // flips too, so the right eye covers x -1.1 to -0.1 and the left covers 0.1 to 1.1.
            b.bone((s < 0 ? "eye_r" : "eye_l"), "head", s * 1f, -1.6f, -1.4f).tag("glow")
                    .cube(s < 0 ? -0.1f : -0.9f, -0.5f, -0.5f,  1, 1, 1, -0.35f, "eye");
        }
        // two-segment wings and legs
        for (int s = -1; s <= 1; s += 2) {
            String d = side(s);
            // Each wing's first box extends outward from its bone. The second segment is offset 4
            // * s, the first box's width, so it starts at that box's outer edge.
            b.bone("wing" + d + "1", "body", 1.5f * s, -1.5f, -1.5f)
                    .cube(s < 0 ? -4f : 0f, 0, 0,  4, 1, 4, "wing");
            b.bone("wing" + d + "2", "wing" + d + "1", 4 * s, 0, 0)
                    .cube(s < 0 ? -4f : 0f, 0, 0,  4, 1, 3, "wing");
            b.bone("leg" + d, "body", 0.8f * s, 1, 0.5f)
                    .cube(-0.5f, 0, -0.5f,  1, 2, 1, -0.2f, "beak");
        }
        // The tail starts at z 2.5, the back face of the body box (-2.5 + 5).
        b.bone("tail", "body", 0, -1, 2.5f).cube(-1.5f, 0, 0,  3, 1, 3, "wing");
        return b.build();
    }

    /**
     * Unlike the held kunai, which runs along y, this one runs along z: boxes at -4 to -3, -3 to
     * 0, 0 to 4 and 4 to 5.
     */
    private static RigSpec kunai() {
        final int tx = 32;
        RigSpec.Builder b = RigSpec.builder("itaru_kunai").texWidth(tx);
        b.bone("root", null, 0, 24, 0);
        b.bone("kunai", "root", 0, -4, 0)
                .cube(-0.5f, -0.5f, -3f,  1, 1, 3, "kunai")
                .cube(-1f, -1, -4f,  2, 2, 1, -0.2f, "steel")
                .cube(-0.5f, -0.5f, 0,  1, 1, 4, "steel") // blade
                .cube(-0.5f, -0.5f, 4,  1, 1, 1, -0.3f, "steel"); // point
        return b.build();
    }

    private static RigSpec shuriken() {
        final int tx = 32;
        RigSpec.Builder b = RigSpec.builder("itaru_shuriken").texWidth(tx);
        b.bone("root", null, 0, 24, 0);
        // center piece with four blades at 90 degree steps
        b.bone("star", "root", 0, -4, 0).cube(-1f, -0.5f, -1f, 2, 1, 2, "steel");
        for (int k = 0; k < 4; k++) {
            // k * 90 on the second angle gives four blades at 0, 90, 180 and 270. Each blade box
            // spans z -4 to -1, so it starts at the centre box's edge.
            b.bone("blade" + k, "star", 0, 0, 0, 0, k * 90f, 0)
                    .cube(-0.5f, -0.5f, -4f, 1, 1, 3, -0.1f, "steel");
        }
        return b.build();
    }

    /**
     * Builds the blade prop on a 64-wide texture. The hilt stacks upward from the root: body -5 to
     * 0, cord -6 to -5, neck -9 to -6 and cap -10 to -9.
     */
    private static RigSpec totsuka() {
        final int tx = 64;
        RigSpec.Builder b = RigSpec.builder("itaru_totsuka").texWidth(tx);
        b.bone("root", null, 0, 24, 0);
        // gourd hilt with cord tie and gold cap
        b.bone("gourd", "root", 0, 0, 0).tag("hilt")
                .cube(-2.5f, -5, -2.5f,  5, 5, 5, "lacquer")      // gourd body
                .cube(-1.5f, -6, -1.5f,  3, 1, 3, 0.1f, "cord")  // cord tie
                .cube(-2f, -9, -2f,  4, 3, 4, "lacquer")          // gourd neck
                .cube(-1f, -10, -1f,  2, 1, 2, "gold");           // gold cap
        // paper tag hanging from the hilt
        b.bone("tag", "gourd", 1.8f, -5.6f, 0, 0, 0, -12f).tag("hilt")
                .cube(0, 0, -0.5f,  2, 4, 1, -0.35f, "paper");
        // Offset -10 puts the blade at the gold cap. Its boxes run body -18 to 0, taper -21 to -18
        // and point -23 to -21, each narrower in z than the last.
        b.bone("blade", "gourd", 0, -10, 0).tag("blade")
                .cube(-0.5f, -18, -1.5f,  1, 18, 3, "tskblade")   // blade
                .cube(-0.5f, -21, -1f,  1, 3, 2, -0.08f, "tskblade") // tip taper
                .cube(-0.5f, -23, -0.5f,  1, 2, 1, -0.16f, "tskblade"); // the point
        // flame shell along the blade edge
        b.bone("edgeflame", "blade", 0, 0, 0).tag("blade")
                .cube(-0.5f, -22, -3.5f,  1, 22, 7, -0.42f, "edgeflame");
        return b.build();
    }

    /**
     * Builds the large star on a 64-wide texture. Its centre has two boxes, one 4 wide and a
     * thinner 6-wide plate.
     */
    private static RigSpec greatShuriken() {
        final int tx = 64;
        RigSpec.Builder b = RigSpec.builder("itaru_great_shuriken").texWidth(tx);
        b.bone("root", null, 0, 24, 0);
        b.bone("star", "root", 0, -4, 0)
                .cube(-2f, -1, -2f, 4, 2, 4, "ember")
                .cube(-3f, -0.5f, -3f, 6, 1, 6, -0.1f, "spectral");
        // four tapering blades at 90 degree steps
        for (int k = 0; k < 4; k++) {
            b.bone("blade" + k, "star", 0, 0, 0, 0, k * 90f, 0)
                    .cube(-2f, -0.5f, -5.5f, 4, 1, 3, "spectral")
                    .cube(-1.5f, -0.5f, -8f, 3, 1, 3, "spectral")
                    .cube(-0.9f, -0.5f, -10.5f, 3, 1, 3, "spectral")
                    .cube(-0.1f, -0.5f, -12.5f, 2, 1, 2, "spectral")
                    .cube(0.8f, -0.5f, -14f, 1, 1, 2, "spectral");
        }
        return b.build();
    }
}
