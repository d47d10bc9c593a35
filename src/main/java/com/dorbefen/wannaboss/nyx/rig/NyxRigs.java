/*
 * Builds thirteen fixed RigSpec skeletons once, when the class is first loaded: two large
 * multi-part rigs ("nyx_f1", "nyx_f2") and eleven small ones. Each private factory opens
 * RigSpec.builder with an id and a texture width, declares a "root" bone at (0, 24, 0), chains
 * further bones by naming their parent as a string, adds cubes, tags and RigKit shapes, and ends
 * with build(). The static fields call the factories in declaration order, and the private
 * constructor leaves those constants as the only way in. Mirrored parts loop over s = -1 and 1,
 * with side() choosing the name suffix, and radial parts place bones with the sine and cosine of
 * an even angle step.
 */
package com.dorbefen.wannaboss.nyx.rig;

import com.dorbefen.wannaboss.core.rig.RigKit;
import com.dorbefen.wannaboss.core.rig.RigSpec;

/**
 * Nyx's rigs: both forms of the boss plus her summons and projectiles.
 */
public final class NyxRigs {
  /**
   * Fields initialise top to bottom during class initialisation, so every factory runs exactly
   * once then; an exception in any one of them fails class initialisation and with it all thirteen
   * constants.
   */
  public static final RigSpec F1 = f1();
  public static final RigSpec F2 = f2();
  public static final RigSpec MOURNER = mourner();
  public static final RigSpec HERALD = herald();
  public static final RigSpec VOIDLING = voidling();
  public static final RigSpec BLOSSOM = blossom();
  public static final RigSpec MOON = moon();
  public static final RigSpec STAR = star();
  /**
   * The constant is GLAIVE but its factory is thrownGlaive, which builds the standalone
   * "nyx_glaive" rig, separate from the glaive bones inside F1.
   */
  public static final RigSpec GLAIVE = thrownGlaive();
  public static final RigSpec METEOR = meteor();
  public static final RigSpec PURSUANT = pursuant();
  public static final RigSpec MURMUR = murmur();
  public static final RigSpec HOLE = hole();

  private NyxRigs() {}

  /**
   * Maps the mirror sign to a suffix: -1 gives "_r" and any other value, 0 included, gives "_l".
   * Callers scale x by the same s, so "leg_r" lands at x = -2.5 and "leg_l" at x = 2.5.
   */
  private static String side(int s) {
    return s < 0 ? "_r" : "_l";
  }

  /**
   * Every parent is declared before its children, and the body hangs under "hover" rather than
   * directly under "root".
   */
  private static RigSpec f1() {
    RigSpec.Builder b = RigSpec.builder("nyx_f1").texWidth(256);

    // "hover" sits at zero offset under "root", and the hips hang from it at y = -32, so
    // offsetting "hover" shifts the whole body while "root" stays put.
    b.bone("root", null, 0, 24, 0);
    b.bone("hover", "root", 0, 0, 0);
    b.bone("hips", "hover", 0, -32, 0).tag("gown").cube(-5, -3, -3, 10, 4, 6, "gown");

    // legs
    for (int s = -1; s <= 1; s += 2) {
      String d = side(s);
      // In each leg chain the child's y offset equals the parent cube's height (12, then 12), so
      // the shin starts where the thigh cube ends and the foot where the shin ends.
      b.bone("leg" + d, "hips", 2.5F * s, 0, 0).cube(-2, 0, -2, 4, 12, 4, "stocking");
      b.bone("shin" + d, "leg" + d, 0, 12, 0).cube(-1.5F, 0, -1.5F, 3, 12, 3, "stocking");
      b.bone("foot" + d, "shin" + d, 0, 12, 0).cube(-1.5F, 0, -4, 3, 2, 5, "sandal");
    }

    // gown: eight skirt panels fanning out, each a three-section hem
    String[] dir = {"f", "fl", "l", "bl", "b", "br", "r", "fr"};
    for (int k = 0; k < 8; k++) {
      // Panels sit on an ellipse 5 wide and 3.6 deep: k = 0 gives (0, -3.6) for "skirt_f", k = 2
      // gives (5, 0) for "skirt_l", k = 4 gives (0, 3.6) for "skirt_b". The dir array must keep
      // one name per 45-degree step in this order.
      double a = Math.toRadians(k * 45F);
      float px = (float) (Math.sin(a) * 5F);
      float pz = (float) (-Math.cos(a) * 3.6);
      String n = "skirt_" + dir[k];
      // The second trailing value, -k*45, is the same step angle as the position with its sign
      // flipped. The first value is -9 for every panel, and the lower sections add -3 and -2.
      // Children start 8 and then 10 units down, matching their parents' cube heights, so the hem
      // stays continuous.
      b.bone(n + "1", "hips", px, 1, pz, -9, -k * 45F, 0)
          .tag("gown", "skirt")
          .cube(-3, 0, -0.5F, 6, 8, 1, "gown");
      b.bone(n + "2", n + "1", 0, 8, 0, -3, 0, 0)
          .tag("gown", "skirt")
          .cube(-3.5F, 0, -0.5F, 7, 10, 1, "gown");
      b.bone(n + "3", n + "2", 0, 10, 0, -2, 0, 0)
          .tag("gown", "skirt")
          .cube(-4, 0, -0.5F, 8, 9, 1, "gown_dark");
    }

    // torso
    b.bone("spine", "hips", 0, -3, 0).tag("gown").cube(-4, -5, -2.5F, 8, 5, 5, "gown");
    b.bone("girdle", "spine", 0, -1, 0).cube(-4.5F, -1, -3, 9, 2, 6, "gold");
    for (int s = -1; s <= 1; s += 2) {
      String d = side(s);
      // The charm sits at z = -3.1, just in front of the girdle cube's face at -3, and the ribbons
      // hang from z = 3 on its back face.
      b.bone("charm" + d, "girdle", 2.5F * s, 1, -3.1F)
          .tag("charm")
          .cube(-1, 0, -0.5F, 2, 3, 1, "silver");
      b.bone("ribbon" + d + "1", "girdle", 3.5F * s, 1, 3)
          .tag("ribbon")
          .cube(-1, 0, 0, 2, 8, 1, "ribbon");
      b.bone("ribbon" + d + "2", "ribbon" + d + "1", 0, 8, 0)
          .tag("ribbon")
          .cube(-1, 0, 0, 2, 8, 1, "ribbon");
      b.bone("ribbon" + d + "3", "ribbon" + d + "2", 0, 8, 0)
          .tag("ribbon")
          .cube(-1, 0, 0, 2, 7, 1, "ribbon");
    }

    // train: four sections that curl up behind her
    b.bone("train1", "spine", 0, 1, 2.6F, 16, 0, 0).tag("gown", "train").cube(-4.5F, 0, 0, 9, 9, 1, "gown");
    b.bone("train2", "train1", 0, 9, 0, 10, 0, 0).tag("gown", "train").cube(-5, 0, 0, 10, 10, 1, "gown");
    b.bone("train3", "train2", 0, 10, 0, 28, 0, 0).tag("gown", "train").cube(-5.5F, 0, 0, 11, 10, 1, "gown");
    b.bone("train4", "train3", 0, 10, 0, 38, 0, 0).tag("gown", "train").cube(-5.5F, 0, 0, 11, 10, 1, "gown_dark");

    // upper body: bodice, collarbones, neck, head
    b.bone("chest", "spine", 0, -5, 0).tag("gown").cube(-5, -9, -3, 10, 9, 6, "gown");
    // "neckline" and "neck" share one offset from "chest". The trim strip at z = -3.3 sits
    // slightly in front of the skin strip at -3.25, so the two faces do not coincide.
    b.bone("neckline", "chest", 0, -9, 0)
        .cube(-3, 0, -3.25F, 6, 2, 1, "skin")
        .cube(-3.5F, 2, -3.3F, 7, 1, 1, "trim");
    b.bone("neck", "chest", 0, -9, 0).cube(-1.5F, -3, -1.5F, 3, 3, 3, "skin");
    b.bone("head", "neck", 0, -3, 0)
        .tag("head")
        .cube(-3.5F, -8, -3.5F, 7, 8, 7, "face")
        .cube(-4, -9, -1, 8, 6, 5, 0.1F, "hair")
        .cube(-4, -9, -4, 8, 2, 3, 0.1F, "hair")
        // jewel
        .cube(-0.5F, -7, -3.85F, 1, 1, 1, -0.15F, "jewel");
    for (int s = -1; s <= 1; s += 2) {
      String d = side(s);
      b.bone("eye" + d, "head", 1.5F * s, -5, -3.5F).tag("eyes").cube(-1, 0, -0.1F, 2, 1, 1, "eye");
      b.bone("brow" + d, "head", 1.5F * s, -6.1F, -3.5F).cube(-1, -0.5F, -0.6F, 2, 1, 1, -0.3F, "brow");
      b.bone("lock" + d + "1", "head", 3.4F * s, -5, -2.4F).tag("hair").cube(-1, 0, -0.5F, 2, 6, 1, "hair");
      b.bone("lock" + d + "2", "lock" + d + "1", 0, 6, 0).tag("hair").cube(-1, 0, -0.5F, 2, 6, 1, "hair");
    }

    // crown
    b.bone("diadem", "head", 0, -8, 0)
        .tag("crown")
        .cube(-4, -1, -4.25F, 8, 1, 1, "gold")
        .cube(-1, -3, -4.45F, 2, 2, 1, "gold")
        .cube(-4.25F, -1, -4, 1, 1, 6, "gold")
        .cube(3.25F, -1, -4, 1, 1, 6, "gold");
    for (int s = -1; s <= 1; s += 2) {
      String d = side(s);
      // The third trailing value, 25*s, leans the horns apart by 25 each. The tip cube is shifted
      // one unit sideways from the shaft (-0.5 to 0.5): for s = -1 it spans x -1.5 to -0.5, and
      // for s = 1 it spans 0.5 to 1.5.
      b.bone("horn" + d, "diadem", 3 * s, -1, -2.5F, 0, 0, 25 * s)
          .tag("crown")
          .cube(-0.5F, -5, -0.5F, 1, 5, 1, "gold")
          .cube(s < 0 ? -1.5F : 0.5F, -7, -0.5F, 1, 2, 1, "gold");
    }
    // vessel atop the diadem
    b.bone("vessel", "diadem", 0, -2, 0.5F)
        .tag("crown")
        .cube(-1, -1, -1, 2, 1, 2, "gold")
        .cube(-2, -5, -2, 4, 4, 4, "vessel")
        .cube(-1.5F, -6, -1.5F, 3, 1, 3, "vessel")
        .cube(-1, -7, -1, 2, 1, 2, "vessel")
        .cube(-1.5F, -8, -1.5F, 3, 1, 3, "gold");
    // At y = -8 the glow bone matches the top of the gold cap cube (y -8 to -7), and the lid at -9
    // sits one unit above it.
    b.bone("vessel_glow", "vessel", 0, -8, 0).tag("glow").cube(-1, -0.5F, -1, 2, 1, 2, -0.2F, "void");
    // lid on top of the vessel
    b.bone("vessel_lid", "vessel", 0, -9, 0)
        .tag("crown")
        .cube(-1.5F, -1, -1.5F, 3, 1, 3, "gold")
        .cube(-0.5F, -2, -0.5F, 1, 1, 1, "gold");

    // back hair
    b.bone("hair_b1", "head", 0, -5, 3.6F).tag("hair").cube(-4, 0, 0, 8, 7, 2, "hair");
    b.bone("hair_b2", "hair_b1", 0, 7, 0.5F).tag("hair").cube(-4.5F, 0, 0, 9, 7, 2, "hair");
    b.bone("hair_b3", "hair_b2", 0, 7, 0).tag("hair").cube(-4.5F, 0, 0, 9, 7, 2, "hair");
    b.bone("hair_b4", "hair_b3", 0, 7, 0).tag("hair").cube(-4, 0, 0, 8, 6, 1, "hair");
    b.bone("hair_b5", "hair_b4", 0, 6, 0).tag("hair").cube(-3, 0, 0, 6, 6, 1, "hair");

    // wings, five segments per side
    for (int s = -1; s <= 1; s += 2) {
      String d = side(s);
      // Wings hang from "head" and carry both the "hair" and "wing" tags. The root segment tilts
      // -100*s, and the next segments add 22, 20, 16 and 12 times s. Each child starts at its
      // parent's cube height (9, then 10).
      b.bone("wing" + d + "1", "head", 3.2F * s, -6, 2.8F, 12, -22 * s, -100 * s)
          .tag("hair", "wing")
          .cube(-5, 0, -0.5F, 10, 9, 1, "wing");
      b.bone("wing" + d + "2", "wing" + d + "1", 0, 9, 0, 4, 0, 22 * s)
          .tag("hair", "wing")
          .cube(-6.5F, 0, -0.5F, 13, 10, 1, "wing");
      b.bone("wing" + d + "3", "wing" + d + "2", 0, 10, 0, 4, 0, 20 * s)
          .tag("hair", "wing")
          .cube(-7.5F, 0, -0.5F, 15, 10, 1, "wing");
      b.bone("wing" + d + "4", "wing" + d + "3", 0, 10, 0, 4, 0, 16 * s)
          .tag("hair", "wing")
          .cube(-7, 0, -0.5F, 14, 10, 1, "wing");
      b.bone("wing" + d + "5", "wing" + d + "4", 0, 10, 0, 4, 0, 12 * s)
          .tag("hair", "wing")
          .cube(-5.5F, 0, -0.5F, 11, 8, 1, "wing");
    }

    // arms
    for (int s = -1; s <= 1; s += 2) {
      String d = side(s);
      b.bone("shoulder" + d, "chest", 5.5F * s, -7.5F, 0).tag("gown").cube(-1.5F, -1.5F, -1.5F, 3, 3, 3, "gown");
      // This bone gets no cube of its own. The RigKit.shape call right after it supplies its
      // crescent through the builder, so keep the two calls adjacent.
      b.bone("pauldron" + d, "shoulder" + d, 0.8F * s, -3, 0).tag("crown");
      RigKit.shape(
          b,
          RigKit.Plane.XY,
          -4,
          -5,
          3,
          1,
          -2F,
          4,
          0,
          "gold",
          RigKit.crescent(0, -1.6F, 3.6F, 0, -3.2F, 2.7F));
      // Arms splay by -8*s in the third value, and the forearm bends -10 in the first. The sleeve
      // panels hang from z = 1.5, at the back of the forearm.
      b.bone("arm" + d, "shoulder" + d, 0, 0, 0, 0, 0, -8 * s)
          .cube(-1.5F, 0, -1.5F, 3, 9, 3, "skin")
          .cube(-2, 0, -2, 4, 3, 4, "sleeve");
      b.bone("forearm" + d, "arm" + d, 0, 9, 0, -10, 0, 0)
          .cube(-1.5F, 0, -1.5F, 3, 8, 3, "skin")
          .cube(-2, 0, -2, 4, 1, 4, "trim");
      b.bone("sleeve" + d + "1", "forearm" + d, 0, 1, 1.5F).tag("gown", "sleeve").cube(-2.5F, 0, 0, 5, 7, 1, "sleeve");
      b.bone("sleeve" + d + "2", "sleeve" + d + "1", 0, 7, 0).tag("gown", "sleeve").cube(-2.5F, 0, 0, 5, 8, 1, "sleeve");
      // hand + three little fingers + a thumb
      b.bone("hand" + d, "forearm" + d, 0, 8, 0).cube(-1, 0, -1.5F, 2, 3, 3, "skin");
      // Fingers spread along z at -1, 0 and 1, inside the hand cube's depth of -1.5 to 1.5, and
      // start 3 down where the hand cube ends. The thumb's x offset of -0.8*s puts it on the side
      // facing the body.
      for (int f = 0; f < 3; f++) {
        b.bone("finger" + d + (f + 1), "hand" + d, 0, 3, -1 + f).cube(-0.5F, 0, -0.5F, 1, 3, 1, -0.1F, "skin");
      }
      b.bone("thumb" + d, "hand" + d, -0.8F * s, 1, -1.4F, -30, 0, 0).cube(-0.5F, 0, -0.5F, 1, 2, 1, -0.1F, "skin");
    }

    // glaive held in the right hand
    b.bone("glaive", "hand_r", 0, 1.5F, 0).tag("weapon").cube(-0.5F, -30, -0.5F, 1, 44, 1, 0.2F, "glaive").cube(-1, 13, -1, 2, 2, 2, "gold");
    b.bone("glaive_blade", "glaive", 0, -30, 0).tag("weapon");
    RigKit.shape(b, RigKit.Plane.ZY, -15, -17, 3, 1, -0.5F, 1, 0, "blade", RigKit.crescent(-4.5F, -7, 9.4F, -1.6F, -9.4F, 7.3F));
    // This cube is added through the builder, not through a bone chain, right after the blade
    // shape while "glaive_blade" is the most recent bone, so keep it in this position.
    b.cube(-1, -1, -1, 2, 2, 2, "gold");
    b.bone("glaive_tassel1", "glaive", 0, -28, 0.6F).tag("weapon").cube(-0.5F, 0, -0.5F, 1, 4, 1, "tassel");
    b.bone("glaive_tassel2", "glaive_tassel1", 0, 4, 0).tag("weapon").cube(-1, 0, -1, 2, 4, 2, "tassel");

    // orb in the left hand
    b.bone("orb", "hand_l", 0, 5.5F, 0).tag("orb").cube(-2, -2, -2, 4, 4, 4, "orb");

    // halo ring behind her head
    b.bone("halo", "chest", 0, -16, 5.5F).tag("glow");
    // Ring radii 8.4 to 9.6 fit inside the -10..9 span passed to the shape. The halo bone hangs
    // from "chest" at z = 5.5, behind the body.
    RigKit.shape(b, RigKit.Plane.XY, -10, -10, 9, 9, -0.5F, 1, 0, "halo", RigKit.ring(0, 0, 8.4F, 9.6F, 0, 360));

    // stray motes
    for (int k = 1; k <= 3; k++) {
      // All three motes get the same offset and the same cross of two cubes; only their names tell
      // them apart.
      b.bone("mote" + k, "hover", 0, -20, 0).tag("glow").cube(-0.5F, -1.5F, -0.5F, 1, 3, 1, "mote").cube(-1.5F, -0.5F, -0.5F, 3, 1, 1, "mote");
    }

    return b.build();
  }

  /**
   * Reuses the "root"/"hover" pair and the names "chest", "neck", "head", "shoulder", "arm",
   * "forearm" and "hand" from f1, and adds three drawn shapes (corona, dial, tilted ring) around
   * the chest.
   */
  private static RigSpec f2() {
    RigSpec.Builder b = RigSpec.builder("nyx_f2").texWidth(256);

    b.bone("root", null, 0, 24, 0);
    b.bone("hover", "root", 0, 0, 0);

    // void core
    b.bone("core", "hover", 0, -38, 0)
        .tag("void")
        .cube(-6, -2, -5, 12, 8, 10, "void")
        .cube(-5, 6, -4, 10, 5, 8, "void")
        .cube(-3.5F, 11, -3, 7, 4, 6, "void");
    // ten tendrils hanging from the core
    for (int k = 0; k < 10; k++) {
      // Angles step 36 degrees from an 18-degree start, so no tendril points straight front or
      // back. For k = 0, px = 5·sin 18 ≈ 1.55 and pz = -4·cos 18 ≈ -3.80, and the negated angle
      // goes in the second value. The first value tapers -18, -8, -6, -4, -2 down the chain.
      double a = Math.toRadians(k * 36F + 18F);
      float px = (float) (Math.sin(a) * 5F);
      float pz = (float) -(Math.cos(a) * 4F);
      String n = "tendril" + k + "_";
      b.bone(n + "1", "core", px, 9, pz, -18, -(k * 36F + 18F), 0).tag("tendril").cube(-1.5F, 0, -1.5F, 3, 7, 3, "tendril");
      b.bone(n + "2", n + "1", 0, 7, 0, -8, 0, 0).tag("tendril").cube(-1.5F, 0, -1.5F, 3, 7, 3, "tendril");
      b.bone(n + "3", n + "2", 0, 7, 0, -6, 0, 0).tag("tendril").cube(-1F, 0, -1F, 2, 6, 2, "tendril");
      b.bone(n + "4", n + "3", 0, 6, 0, -4, 0, 0).tag("tendril").cube(-1F, 0, -1F, 2, 6, 2, "tendril");
      b.bone(n + "5", n + "4", 0, 6, 0, -2, 0, 0).tag("tendril").cube(-0.5F, 0, -0.5F, 1, 5, 1, "tendril_tip");
    }

    // armoured torso
    b.bone("abdomen", "core", 0, -2, 0).cube(-5, -7, -3.5F, 10, 7, 7, "armor_dark");
    b.bone("chest", "abdomen", 0, -7, 0)
        .cube(-7.5F, -12, -4.5F, 15, 12, 9, "armor")
        .cube(-8, -12, -5, 16, 3, 1, "armor_plate")
        .cube(-6, -5, -5, 12, 2, 1, "armor_plate");
    // jewel on the chest
    b.bone("jewel", "chest", 0, -8, -5).tag("glow").cube(-1.5F, -1.5F, -0.6F, 3, 3, 1, "jewel_mag");

    // head
    b.bone("neck", "chest", 0, -12, 0).cube(-2, -3, -2, 4, 3, 4, "armor_dark");
    b.bone("head", "neck", 0, -3, 0).tag("head").cube(-4, -9, -4, 8, 9, 8, "face2");
    // a single eye on the right side
    b.bone("eye2_r", "head", -2, -5.5F, -4).tag("eyes").cube(-1, 0, -0.1F, 2, 1, 1, "eye_hot");
    // eclipse disc over the other side of the face
    b.bone("eclipse", "head", 3.4F, -4.5F, -4.3F).tag("eclipse");
    RigKit.shape(b, RigKit.Plane.XY, -5, -5, 4, 4, -0.5F, 1, 0, "eclipse", RigKit.disc(0, 0, 4.3F));
    // crown of spikes
    b.bone("crown2", "head", 0, -9, 0).tag("crown").cube(-4.5F, -1, -4.5F, 9, 1, 9, "armor_dark");
    // spikeZ and spikeLen are read by the same index and must stay five long to match the loop.
    // Spikes sit at x -3.6, -1.8, 0, 1.8 and 3.6. For k = 2 the shaft spans y -11 to 0 and its tip
    // -14 to -11, so each tip starts where its shaft ends.
    float[] spikeZ = {-42, -21, 0, 21, 42};
    int[] spikeLen = {6, 8, 11, 8, 6};
    for (int k = 0; k < 5; k++) {
      b.bone("spike" + k, "crown2", -3.6F + 1.8F * k, -1, -2.5F, -8, 0, spikeZ[k])
          .tag("crown")
          .cube(-1, -spikeLen[k], -1, 2, spikeLen[k], 2, -0.2F, "spike")
          .cube(-0.5F, -spikeLen[k] - 3, -0.5F, 1, 3, 1, "spike_tip");
    }
    // shoulders, arms and talons
    for (int s = -1; s <= 1; s += 2) {
      String d = side(s);
      // The spike cube sits on the outer half of the shoulder: x -3.5 to -1.5 on the right and 1.5
      // to 3.5 on the left, while the shoulder cube spans -3 to 3.
      b.bone("shoulder" + d, "chest", 8 * s, -10, 0).cube(-3, -3, -4, 6, 5, 8, "armor").cube(s < 0 ? -3.5F : 1.5F, -9, -1, 2, 6, 2, "spike");
      b.bone("arm" + d, "shoulder" + d, 0, 1, 0, 0, 0, -10 * s).cube(-2, 0, -2, 4, 12, 4, "armor_dark");
      b.bone("forearm" + d, "arm" + d, 0, 12, 0, -14, 0, 0).cube(-2, 0, -2, 4, 12, 4, "armor").cube(-2.5F, 7, -2.5F, 5, 4, 5, "armor_plate");
      b.bone("hand" + d, "forearm" + d, 0, 12, 0).cube(-1.5F, 0, -2, 3, 3, 4, "armor_dark");
      for (int t = 0; t < 3; t++) {
        // Talons are spaced 1.3 apart along z (-1.3, 0, 1.3) and fan out with first values -10, 0
        // and 10.
        b.bone("talon" + d + (t + 1), "hand" + d, 0, 3, -1.3F + 1.3F * t, -10 + 10 * t, 0, 0).tag("claw").cube(-0.5F, 0, -0.5F, 1, 6, 1, "claw");
      }
    }

    // corona: a ring with twelve rays
    b.bone("corona", "chest", 0, -17, 6).tag("glow");
    // The lambda tests the cell centre (u + 0.5, v + 0.5). It keeps a point whose radius is at
    // least 9.5 and no more than 10.6 + 5·|cos 6a|^8. |cos 6a| peaks twelve times per turn, and
    // the eighth power narrows each peak into a ray: at a = 0 the edge is 15.6, and at a = 15
    // degrees it falls back to 10.6.
    RigKit.shape(b, RigKit.Plane.XY, -16, -16, 15, 15, -0.5F, 1, 0, "corona", (u, v) -> {
      float x = u + 0.5F;
      float y = v + 0.5F;
      float r = (float) Math.sqrt(x * x + y * y);
      double a = Math.atan2(y, x);
      float ray = (float) Math.abs(Math.cos(a * 6));
      return r >= 9.5F && r <= 10.6F + 5F * (float) Math.pow(ray, 8);
    });

    // dial: a rim with twelve spoke marks, and two hands
    b.bone("dial", "chest", 0, -8, 9).tag("dial");
    // Keeps the rim at radii 20 to 21.2. Between radii 17 and 20 it also keeps points within 3
    // degrees of a multiple of 30, which gives twelve spokes.
    RigKit.shape(b, RigKit.Plane.XY, -22, -22, 21, 21, -0.5F, 1, 0, "dial", (u, v) -> {
      float x = u + 0.5F;
      float y = v + 0.5F;
      float r = (float) Math.sqrt(x * x + y * y);
      if (r >= 20 && r <= 21.2F) return true; // rim
      double a = Math.toDegrees(Math.atan2(y, x));
      // Java's % keeps the sign of the dividend, and atan2 angles run from -180 to 180. Adding 30
      // and taking % 30 again folds the remainder into 0..30: a = -29 gives -29, then 1, so it
      // counts as a spoke.
      double m = ((a % 30) + 30) % 30; // angle within each 30-degree sector
      return r >= 17 && r < 20 && (m < 3 || m > 27); // hairline spokes
    });
    // The hands differ in length (18 and 12) and in depth (-0.6 and -0.9), so they never lie in
    // the same plane.
    b.bone("dial_hand1", "dial", 0, 0, -0.6F).tag("dial").cube(-0.5F, -18, -0.5F, 1, 18, 1, "dial");
    b.bone("dial_hand2", "dial", 0, 0, -0.9F).tag("dial").cube(-0.5F, -12, -0.5F, 1, 12, 1, "dial");

    // tilted ring around the chest
    b.bone("planet_ring", "chest", 0, 0, 3, 72, 0, 0).tag("glow");
    RigKit.shape(b, RigKit.Plane.XY, -25, -25, 24, 24, -0.5F, 1, 0, "ring", RigKit.ring(0, 0, 21, 23.5F, 0, 360));

    // drifting shards
    for (int k = 1; k <= 4; k++) {
      // The four shards share one offset and one pair of cubes; only the index in their names
      // distinguishes them.
      b.bone("shard" + k, "hover", 0, -40, 0).tag("shard").cube(-1.5F, -3, -0.5F, 3, 6, 1, "armor_plate").cube(-1, 3, -0.5F, 2, 2, 1, "armor_plate");
    }

    return b.build();
  }

  private static RigSpec mourner() {
    RigSpec.Builder b = RigSpec.builder("nyx_mourner").texWidth(128);
    b.bone("root", null, 0, 24, 0);
    b.bone("hover", "root", 0, 0, 0);
    b.bone("body", "hover", 0, -26, 0).cube(-4, -14, -3, 8, 14, 6, "robe").cube(-5, 0, -4, 10, 10, 8, "robe");
    // tatters around the hem
    for (int k = 0; k < 5; k++) {
      // Five tatters, 72 degrees apart, sit on an ellipse 4 wide and 3.5 deep: for k = 1, x ≈ 3.80
      // and z ≈ -1.08.
      double a = Math.toRadians(k * 72F);
      String n = "tatter" + k + "_";
      b.bone(n + "1", "body", (float) Math.sin(a) * 4, 10, (float) -Math.cos(a) * 3.5F, -6, -k * 72F, 0).tag("tatter").cube(-1.5F, 0, -0.5F, 3, 7, 1, "tatter");
      b.bone(n + "2", n + "1", 0, 7, 0).tag("tatter").cube(-1, 0, -0.5F, 2, 6, 1, "tatter");
    }
    b.bone("head", "body", 0, -14, 0).cube(-4, -8, -4, 8, 9, 8, "hood").cube(-2.5F, -6, -4.3F, 5, 6, 1, "mface");
    // halo
    b.bone("halo", "head", 0, -10, 2).tag("glow");
    RigKit.shape(b, RigKit.Plane.XY, -6, -6, 5, 5, -0.5F, 1, 0, "mhalo", RigKit.ring(0, 0, 4.5F, 5.6F, 0, 360));
    for (int s = -1; s <= 1; s += 2) {
      String d = side(s);
      b.bone("arm" + d, "body", 5 * s, -12, 0, 0, 0, -6 * s).cube(-1.5F, 0, -1.5F, 3, 12, 3, "robe");
      b.bone("hand" + d, "arm" + d, 0, 12, 0).cube(-1, 0, -1, 2, 4, 2, "mskin");
    }
    return b.build();
  }

  /**
   * Has no "hover" bone: the head hangs straight from "root", and the jaw, crest and tendrils hang
   * from it.
   */
  private static RigSpec herald() {
    RigSpec.Builder b = RigSpec.builder("nyx_herald").texWidth(128);
    b.bone("root", null, 0, 24, 0);
    b.bone("head", "root", 0, -14, 0)
        .cube(-5, -10, -5, 10, 10, 10, "herald")
        .cube(-5.5F, -8, -5.5F, 11, 2, 1, "herald_dark")
        .cube(-3.5F, -6, -5.3F, 7, 1, 1, "herald_eye");
    // jaw
    b.bone("jaw", "head", 0, 0, -1).cube(-4.5F, 0, -4.5F, 9, 4, 9, "herald_dark");
    // crest spikes
    for (int k = 0; k < 3; k++) {
      // Crest spikes sit at x -3, 0 and 3, with third values of 25, 0 and -25, so the outer two
      // lean away from the middle.
      b.bone("crest" + k, "head", -3 + 3 * k, -10, 1, -15, 0, (k - 1) * -25F).cube(-0.5F, -5, -0.5F, 1, 5, 1, "spike");
    }
    // tentacle beard
    for (int k = 0; k < 4; k++) {
      // Starting at 45 degrees and stepping 90 puts the four tendrils at the jaw's corners: for k
      // = 0 the offset is about (2.12, -2.12).
      double a = Math.toRadians(45 + k * 90F);
      String n = "htendril" + k + "_";
      b.bone(n + "1", "jaw", (float) Math.sin(a) * 3, 4, (float) -Math.cos(a) * 3, -12, -(45 + k * 90F), 0).tag("tendril").cube(-1, 0, -1, 2, 5, 2, "tendril");
      b.bone(n + "2", n + "1", 0, 5, 0).tag("tendril").cube(-1, 0, -1, 2, 5, 2, "tendril");
      b.bone(n + "3", n + "2", 0, 5, 0).tag("tendril").cube(-0.5F, 0, -0.5F, 1, 4, 1, "tendril_tip");
    }
    return b.build();
  }

  private static RigSpec voidling() {
    RigSpec.Builder b = RigSpec.builder("nyx_voidling").texWidth(64);
    b.bone("root", null, 0, 24, 0);
    b.bone("body", "root", 0, -6, 0).cube(-3, -3, -4, 6, 4, 8, "voidling");
    b.bone("head", "body", 0, -1, -4).cube(-2.5F, -2, -3, 5, 3, 3, "voidling").cube(-1.5F, -1.5F, -3.2F, 3, 1, 1, "herald_eye");
    for (int s = -1; s <= 1; s += 2) {
      String d = side(s);
      // A second value of 20*s angles the two mandibles apart.
      b.bone("mandible" + d, "head", 1.5F * s, 0.5F, -3, 0, 20 * s, 0).cube(-0.5F, -0.5F, -3, 1, 1, 3, "claw");
      // three legs per side
      for (int k = 0; k < 3; k++) {
        String n = "leg" + d + k;
        // Each side has legs at z -3, 0 and 3. The upper segment turns 60*s, and the lower one
        // turns -85*s, folding back toward the ground.
        b.bone(n, "body", 3 * s, 0, -3 + 3 * k, 0, 0, 60 * s).cube(-0.5F, 0, -0.5F, 1, 4, 1, "voidling");
        b.bone(n + "b", n, 0, 4, 0, 0, 0, -85 * s).cube(-0.5F, 0, -0.5F, 1, 4, 1, "claw");
      }
    }
    return b.build();
  }

  private static RigSpec blossom() {
    RigSpec.Builder b = RigSpec.builder("nyx_blossom").texWidth(64);
    b.bone("root", null, 0, 24, 0);
    b.bone("puddle", "root", 0, 0, 0);
    // The puddle is drawn on the XZ plane, flat around "root", and the stem rises 4 units from it
    // to the bud.
    RigKit.shape(b, RigKit.Plane.XZ, -5, -5, 4, 4, -1, 1, 0, "puddle", RigKit.disc(0, 0, 4.8F));
    b.bone("stem", "puddle", 0, 0, 0).cube(-0.5F, -4, -0.5F, 1, 4, 1, "tendril");
    b.bone("bud", "stem", 0, -4, 0).tag("glow").cube(-1.5F, -3, -1.5F, 3, 3, 3, "bloom_core");
    // six petals, two segments each
    for (int k = 0; k < 6; k++) {
      String n = "petal" + k + "_";
      // Every petal starts from the same point, 1.5 up into the bud, and differs only by its
      // second value, -k*60; the outer segment adds -15 in the first value.
      b.bone(n + "1", "bud", 0, -1.5F, 0, -25, -k * 60F, 0).tag("petal").cube(-1, -4, -0.5F, 2, 4, 1, "petal");
      b.bone(n + "2", n + "1", 0, -4, 0, -15, 0, 0).tag("petal").cube(-1, -3, -0.5F, 2, 3, 1, "petal");
    }
    return b.build();
  }

  /**
   * An 8-unit cube plus three boxes 10 units long, one along each axis, overlap into a rough
   * sphere. The ring has radii 7 to 8.4 and is tilted by 68 and 12.
   */
  private static RigSpec moon() {
    RigSpec.Builder b = RigSpec.builder("nyx_moon").texWidth(128);
    b.bone("root", null, 0, 24, 0);
    // overlapping cubes form a rough sphere
    b.bone("moon", "root", 0, -9, 0)
        .cube(-4, -4, -4, 8, 8, 8, "moon")
        .cube(-5, -3, -3, 10, 6, 6, "moon")
        .cube(-3, -5, -3, 6, 10, 6, "moon")
        .cube(-3, -3, -5, 6, 6, 10, "moon");
    b.bone("moon_ring", "moon", 0, 0, 0, 68, 0, 12).tag("glow");
    RigKit.shape(b, RigKit.Plane.XY, -9, -9, 8, 8, -0.5F, 1, 0, "moon_ring", RigKit.ring(0, 0, 7, 8.4F, 0, 360));
    return b.build();
  }

  private static RigSpec star() {
    RigSpec.Builder b = RigSpec.builder("nyx_star").texWidth(64);
    b.bone("root", null, 0, 24, 0);
    // Three 12-unit rays along x, y and z cross at the centre of the 3-unit core.
    b.bone("star", "root", 0, -8, 0)
        .tag("glow")
        .cube(-1.5F, -1.5F, -1.5F, 3, 3, 3, "star_core")
        .cube(-0.5F, -6, -0.5F, 1, 12, 1, "star_ray")
        .cube(-6, -0.5F, -0.5F, 12, 1, 1, "star_ray")
        .cube(-0.5F, -0.5F, -6, 1, 1, 12, "star_ray");
    return b.build();
  }

  /**
   * Uses the same crescent blade shape as f1's glaive, but the shaft spans y -22 to 22, centred on
   * the "spin" bone rather than hanging from a hand. Its tassels carry no tag.
   */
  private static RigSpec thrownGlaive() {
    RigSpec.Builder b = RigSpec.builder("nyx_glaive").texWidth(128);
    b.bone("root", null, 0, 24, 0);
    b.bone("spin", "root", 0, -12, 0)
        .tag("weapon")
        .cube(-0.5F, -22, -0.5F, 1, 44, 1, 0.2F, "glaive")
        .cube(-1, 21, -1, 2, 2, 2, "gold");
    b.bone("blade", "spin", 0, -22, 0).tag("weapon");
    RigKit.shape(b, RigKit.Plane.ZY, -15, -17, 3, 1, -0.5F, 1, 0, "blade", RigKit.crescent(-4.5F, -7, 9.4F, -1.6F, -9.4F, 7.3F));
    // Like the cube after f1's blade, it goes through the builder and must stay right after the
    // shape call.
    b.cube(-1, -1, -1, 2, 2, 2, "gold");
    b.bone("tassel1", "spin", 0, -20, 0.6F).cube(-0.5F, 0, -0.5F, 1, 4, 1, "tassel");
    b.bone("tassel2", "tassel1", 0, 4, 0).cube(-1, 0, -1, 2, 4, 2, "tassel");
    return b.build();
  }

  private static RigSpec meteor() {
    RigSpec.Builder b = RigSpec.builder("nyx_meteor").texWidth(128);
    b.bone("root", null, 0, 24, 0);
    // A single bone made of three overlapping boxes.
    b.bone("rock", "root", 0, -8, 0)
        .cube(-4, -4, -4, 8, 8, 8, "void_rock")
        .cube(-3, -7, -2, 6, 3, 5, "void_rock")
        .cube(2, -2, -5, 4, 5, 3, "void_rock");
    return b.build();
  }

  private static RigSpec pursuant() {
    RigSpec.Builder b = RigSpec.builder("nyx_pursuant").texWidth(64);
    b.bone("root", null, 0, 24, 0);
    b.bone("body", "root", 0, -24, 0).cube(-4, 0, -2, 8, 12, 4, "pursuant");
    // The head shares the body's pivot at y = -24, and its cube extends upward from there.
    b.bone("head", "body", 0, 0, 0).cube(-4, -8, -4, 8, 8, 8, "pursuant");
    for (int s = -1; s <= 1; s += 2) {
      String d = side(s);
      // The cube offset of -2 + s shifts each arm box one unit outward: x -3 to 1 on the right and
      // -1 to 3 on the left.
      b.bone("arm" + d, "body", 5 * s, 2, 0).cube(-2 + s, -2, -2, 4, 12, 4, "pursuant");
      b.bone("leg" + d, "body", 1.9F * s, 12, 0).cube(-2, 0, -2, 4, 12, 4, "pursuant");
    }
    return b.build();
  }

  private static RigSpec murmur() {
    RigSpec.Builder b = RigSpec.builder("nyx_murmur").texWidth(64);
    b.bone("root", null, 0, 24, 0);
    b.bone("core", "root", 0, -14, 0)
        .tag("glow")
        .cube(-1.5F, -1.5F, -1.5F, 3, 3, 3, "murmur_core");
    // three tablets around the core
    for (int k = 0; k < 3; k++) {
      // All three tablets share the core's pivot and differ only by a second value of 0, 120 or
      // 240. Each cube spans z -5.5 to -4.5, so it stands about five units out from the core.
      b.bone("tablet" + k, "core", 0, 0, 0, 0, k * 120F, 0).tag("glow").cube(-2, -3, -5.5F, 4, 6, 1, "glyph");
    }
    return b.build();
  }

  private static RigSpec hole() {
    RigSpec.Builder b = RigSpec.builder("nyx_hole").texWidth(128);
    b.bone("root", null, 0, 24, 0);
    b.bone("core", "root", 0, -10, 0).cube(-3, -3, -3, 6, 6, 6, "hole_core").cube(-3.5F, -2, -2, 7, 4, 4, "hole_core").cube(-2, -3.5F, -2, 4, 7, 4, "hole_core");
    // The disc is tilted 78 in the first value. Its ring runs from radius 5 to 10.5, leaving the
    // middle open around the core cubes, which reach at most 3.5 from the centre.
    b.bone("disc", "core", 0, 0, 0, 78, 0, 0).tag("glow");
    RigKit.shape(b, RigKit.Plane.XY, -11, -11, 10, 10, -0.5F, 1, 0, "hole_disc", RigKit.ring(0, 0, 5F, 10.5F, 0, 360));
    return b.build();
  }
}
