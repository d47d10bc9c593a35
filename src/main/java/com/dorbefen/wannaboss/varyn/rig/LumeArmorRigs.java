package com.dorbefen.wannaboss.varyn.rig;

import com.dorbefen.wannaboss.core.rig.ArmorRigs;
import com.dorbefen.wannaboss.core.rig.RigSpec;

/**
 * Lume's armour as authored rig specs. Every detail — the badge glow, the
 * brooch, the cape, the knee studs — sits ON the shared animation skeleton,
 * so the whole set follows and swings with the wearer. Shapes may change
 * freely; the named bones are the contract.
 */
public final class LumeArmorRigs {
    private LumeArmorRigs() {}

    /** The hooded cowl — helmet slot, with a glowing badge at the brow. */
    public static final RigSpec HOOD = hood();

    /** The lamp mantle — chestplate slot: robe, capelet, the glow brooch, cape. */
    public static final RigSpec MANTLE = mantle();

    /** Wrap-kilt greaves — leg slot, with flaps and glowing knee studs. */
    public static final RigSpec GREAVES = greaves();

    /** The wrap treads — boot slot: cuffs, straps, toe wraps, buckles. */
    public static final RigSpec TREADS = treads();

    private static RigSpec hood() {
        // Offsets in each chain below are relative to the bone named in on(). The bone names are
        // the contract; the numbers are free to change.
        RigSpec.Builder b = ArmorRigs.skeleton("lume_hood", 64);
        ArmorRigs.helmetShell(b, "hood_shell");
        b.on("head")
                .cube(-4, -10, -3, 8, 1, 8, "hood_crown")
                .cube(-3, -11, 1, 6, 1, 5, "hood_peak")
                .cube(-4, -8, 5, 8, 8, 1, "hood_back")
                .cube(-2, -10, 6, 4, 5, 1, "hood_point")
                .cube(-6, -8, -2, 1, 5, 6, "hood_side_r")
                .cube(5, -8, -2, 1, 5, 6, "hood_side_l")
                .cube(-4, -9, -7, 8, 1, 2, "hood_lip")
                .cube(-4, -8, -6, 8, 1, 1, "hood_brim_top")
                .cube(-4, -7, -6, 1, 6, 1, "hood_brim_r")
                .cube(3, -7, -6, 1, 6, 1, "hood_brim_l");
        // The badge sits at the forehead: an ember glow.
        ArmorRigs.glowing(b, "head", "hood_badge_glow", "ember",
                -1, -10.5f, -7.5f, 2, 3, 1, "hood_badge");
        return b.build();
    }

    private static RigSpec mantle() {
        RigSpec.Builder b = ArmorRigs.skeleton("lume_mantle", 128);
        ArmorRigs.chestShell(b, "robe", "sleeve_r", "sleeve_l");
        // Capelet with a sash line at the ribs — art, not structure.
        b.on("body").cube(-5.5f, -1.5f, -3.5f, 11, 5, 7, "capelet")
                .cube(-5.5f, 9, -4, 11, 2, 8, "sash")
                .cube(-1, 8.5f, -5, 2, 3, 1, "buckle");
        // The brooch: a lamp-glow panel on the chest.
        ArmorRigs.glowing(b, "body", "brooch_glow", "lamp",
                -1.5f, 1, -4.5f, 3, 3, 1, "brooch");
        // Layered sleeves — the wide swaying edge, not a fitted sleeve.
        b.on("right_arm").cube(-4.5f, -3.75f, -4, 5, 4, 8, "shoulder_r")
                .cube(-4.5f, 6.75f, -3.5f, 7, 3, 7, "cuff_r");
        // The left arm mirrors the right across x = 0. The shoulders span -4.5 to 0.5 and -0.5 to
        // 4.5, and the cuffs span -4.5 to 2.5 and -2.5 to 4.5.
        b.on("left_arm").cube(-0.5f, -3.75f, -4, 5, 4, 8, "shoulder_l")
                .cube(-2.5f, 6.75f, -3.5f, 7, 3, 7, "cuff_l");
        // The cloak: a soft sheet hung between the shoulders on its own bone.
        // Marked to hide itself when a cape is worn over the set.
        b.bone("cape", "body", 0, 1.25f, 4.5f).tag("hide_with_cape")
                .cube(-5, 0, 0, 10, 15, 1, "cape");
        return b.build();
    }

    private static RigSpec greaves() {
        RigSpec.Builder b = ArmorRigs.skeleton("lume_greaves", 64);
        ArmorRigs.leggingsShell(b, "waist", "leg_r", "leg_l");
        // Kilt flaps swing with the stride (see LumeMotion.flap).
        b.bone("flap_r", "body", -2.25f, 12.4f, -4.5f).cube(-2, 0, -0.5f, 4, 5, 1, "flap");
        b.bone("flap_l", "body", 2.25f, 12.4f, -4.5f).cube(-2, 0, -0.5f, 4, 5, 1, "flap");
        b.on("right_leg").cube(-3, 2, -3, 6, 1, 6, "wrap");
        b.on("left_leg").cube(-3, 2.5f, -3.5f, 6, 1, 7, "wrap");
        // Tiny hot-glass knee studs — the joint's seam of light.
        ArmorRigs.glowing(b, "right_leg", "right_knee_glow", "glass",
                -2.1f, 4.5f, -3.75f, 3, 3, 2, "knee");
        ArmorRigs.glowing(b, "left_leg", "left_knee_glow", "glass",
                -0.9f, 4.5f, -3.75f, 3, 3, 2, "knee");
        return b.build();
    }

    private static RigSpec treads() {
        RigSpec.Builder b = ArmorRigs.skeleton("lume_treads", 64);
        ArmorRigs.bootsShell(b, "boot_r", "boot_l");
        b.on("right_leg").cube(-3.5f, 6, -3.5f, 6, 2, 7, "tread_cuff")
                .cube(-3.5f, 9.5f, -3.5f, 6, 1, 7, "tread_strap")
                .cube(-2.5f, 11, -4, 4, 2, 1, "toe")
                .cube(-4, 9, -1, 1, 2, 2, "tread_buckle");
        // The buckles mirror outward: from x -4 on the right and to x 4 on the left.
        b.on("left_leg").cube(-2.5f, 6.25f, -4, 6, 2, 8, "tread_cuff")
                .cube(-2.5f, 9.75f, -4, 6, 1, 8, "tread_strap")
                .cube(-1.5f, 11, -4.5f, 4, 2, 1, "toe")
                .cube(3, 9, -1, 1, 2, 2, "tread_buckle");
        return b.build();
    }
}
