package com.dorbefen.wannaboss.core.rig;

/**
 * Rig helpers for armor pieces: a vanilla-named humanoid skeleton, shell cubes per piece,
 * and glow twin bones.
 */
public final class ArmorRigs {
    private ArmorRigs() {}

    /** Tag marking glow twin bones; also the prefix of their group tag and material. */
    public static final String GLOW = "glow";

    /** Tags for bones hidden together with an elytra or a cape. */
    public static final String HIDE_ELYTRA = "hide_with_elytra";
    public static final String HIDE_CAPE = "hide_with_cape";

    // Shell inflations: arms share one value; left legs sit slightly below right legs.
    static final float ARM = -0.05F;
    /**
     * RIGHT and LEFT are shared by the leggings and boots shells, so changing one shifts both
     * pieces on that side.
     */
    static final float RIGHT = -0.05F;
    static final float LEFT = -0.1F;

    /** The vanilla humanoid skeleton with its default pivots. */
    public static RigSpec.Builder skeleton(String name, int texWidth) {
        // Every bone is an unrotated root. on("head") leaves head current, so a following cube()
        // lands there.
        return RigSpec.builder(name)
                .texWidth(texWidth)
                .bone("head", null, 0, 0, 0)
                .bone("hat", null, 0, 0, 0)
                .bone("body", null, 0, 0, 0)
                .bone("right_arm", null, -5, 2, 0)
                .bone("left_arm", null, 5, 2, 0)
                .bone("right_leg", null, -1.9F, 12, 0)
                .bone("left_leg", null, 1.9F, 12, 0)
                .on("head");
    }

    /** A full helm: one box around the head. */
    public static RigSpec.Builder helmetShell(RigSpec.Builder b, String material) {
        return b.on("head").cube(-5F, -9F, -5F, 10, 10, 10, material);
    }

    /** A chestplate: the body box plus both arm casings. */
    public static RigSpec.Builder chestShell(RigSpec.Builder b, String body, String rightArm, String leftArm) {
        b.on("body").cube(-5F, 1F, -3F, 10, 12, 6, body);
        // Mirror images about each arm pivot: the right casing spans x -4..2 and the left spans
        // -2..4.
        b.on("right_arm").cube(-4F, -3F, -3F, 6, 14, 6, ARM, rightArm);
        return b.on("left_arm").cube(-2F, -3F, -3F, 6, 14, 6, ARM, leftArm);
    }

    /** Leggings: the waist band plus the two leg casings. */
    public static RigSpec.Builder leggingsShell(RigSpec.Builder b, String waist,
            String rightLeg, String leftLeg) {
        b.on("body").cube(-4.5F, 7.5F, -2.5F, 9, 5, 5, waist);
        b.on("right_leg").cube(-2.5F, -0.5F, -2.5F, 5, 13, 5, RIGHT, rightLeg);
        return b.on("left_leg").cube(-2.5F, -0.5F, -2.5F, 5, 13, 5, LEFT, leftLeg);
    }

    public static RigSpec.Builder bootsShell(RigSpec.Builder b, String right, String left) {
        // Each boot shell uses the same inflation as the leg casing on its side.
        b.on("right_leg").cube(-3F, 7F, -3F, 6, 6, 6, RIGHT, right);
        return b.on("left_leg").cube(-3F, 7F, -3F, 6, 6, 6, LEFT, left);
    }

    /**
     * A glowing cube: the solid cube on {@code bone}, plus the same cube on a child twin bone
     * tagged {@code glow} with a {@code glow:}-prefixed material. Leaves {@code bone} current.
     */
    public static RigSpec.Builder glowing(RigSpec.Builder b, String bone, String twin, String group,
            float x, float y, float z, int w, int h, int d, String material) {
        // The twin repeats the solid cube's origin and size with inflation 0, on a child bone with
        // pivot 0,0,0.
        return twin(b.on(bone).cube(x, y, z, w, h, d, material),
                bone, twin, group, x, y, z, w, h, d, 0F, material);
    }

    /** Only the glow twin bone of a cube, with its own inflation. Leaves {@code bone} current. */
    public static RigSpec.Builder twin(RigSpec.Builder b, String bone, String twin, String group,
            float x, float y, float z, int w, int h, int d, float inflate, String material) {
        // A duplicate twin name throws in bone(). Group "eyes" gives tags "glow" and "glow:eyes",
        // and material "m" becomes "glow:m".
        b.bone(twin, bone, 0, 0, 0).tag(GLOW, GLOW + ":" + group)
                .cube(x, y, z, w, h, d, inflate, GLOW + ":" + material);
        return b.on(bone);
    }

    /** The glow group a twin bone was tagged with, or null. */
    public static String glowGroup(RigSpec.Bone b) {
        for (String t : b.tags) {
            // The first such tag in insertion order wins; the bare "glow" tag has no colon and is
            // skipped. "glow:eyes" gives "eyes".
            if (t.startsWith(GLOW + ":")) return t.substring(GLOW.length() + 1);
        }
        return null;
    }

    /** Number of cubes on bones not tagged {@code glow}. */
    public static int solidCubes(RigSpec spec) {
        int n = 0;
        // Each bone counts in exactly one of solidCubes and glowCubes, so the two always add up to
        // the total cube count.
        for (RigSpec.Bone b : spec.bones()) if (!b.hasTag(GLOW)) n += b.cubes.size();
        return n;
    }

    /** Number of cubes on bones tagged {@code glow}. */
    public static int glowCubes(RigSpec spec) {
        int n = 0;
        for (RigSpec.Bone b : spec.bones()) if (b.hasTag(GLOW)) n += b.cubes.size();
        return n;
    }
}
