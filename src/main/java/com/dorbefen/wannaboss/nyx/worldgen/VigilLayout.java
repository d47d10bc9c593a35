/*
 * Fixed geometry for the Vigil arena (radii, heights, spire and landmark offsets, stair and
 * clearance values), plus helpers that turn a horizontal offset from the arena centre into one of
 * eight lanes and place the four spires and their braziers on a circle.
 */
package com.dorbefen.wannaboss.nyx.worldgen;

public final class VigilLayout {
  private VigilLayout() {}

  public static final int ARENA_RADIUS = 25;
  public static final float FLOOR_RADIUS = 25.5f;
  public static final float RIM_OUTER = 26.5f;
  public static final int DOME_HEIGHT = 30;
  public static final int LANES = 8;

  public static final float ISLAND_RADIUS = 44f;
  public static final float LOBE_EXTRA = 5f;
  public static final int ISLAND_DEPTH = 42;
  /**
   * Works out to 40, four blocks inside the island edge.
   */
  public static final float TERRACE_RADIUS = ISLAND_RADIUS - 4f;
  public static final float COLONNADE_RADIUS = ARENA_RADIUS + 6f;

  public static final int SPIRE_DISTANCE = 63;
  public static final int SPIRE_FLOOR = 40;
  /** Yaw of each spire around the arena centre, one per ordinal direction. */
  public static final float[] SPIRE_YAWS = {45f, 135f, 225f, 315f};

  public static final int THRONE_Z = 38;
  public static final int CHAPEL_X = -38;
  public static final int MOONWELL_X = 36;

  public static final int STAIR_START_Z = -48;
  public static final int STAIR_ROWS = 44;

  public static final int ISLAND_ROOT_REACH = 14;
  public static final int PEDESTAL_ROOT_REACH = 40;
  public static final int FLOOR_CLEARANCE = 12;
  public static final int MIN_FLOOR_Y = 124;

  public static final int ISLET_CLEAR_Y = 76;

  public static final int[] EXTENTS = {-62, -58, -110, 62, 68, 62};

  /** Even lanes are the starred ones. */
  public static boolean starredLane(int lane) {
    return (lane & 1) == 0;
  }

  /** Which lane faces a direction measured as in vanilla yaw (south 0, west 90). */
  public static int laneOf(double lx, double lz) {
    // Negating lx makes south (positive lz) yaw 0 and west (negative lx) yaw 90; for example lx
    // -1, lz 1 gives 45 and so lane 1.
    double yaw = Math.toDegrees(Math.atan2(-lx, lz));
    if (yaw < 0) yaw += 360;
    // Each lane spans 45 degrees; the modulo folds a yaw that rounds up to 360 back into lane 0.
    return (int) (yaw / 45) % LANES;
  }

  public static int[] spireCenter(int i) {
    // i must be 0 to 3; yaw 45 gives offsets -45 and 45, since 63 times sin 45 is about 44.55.
    double r = Math.toRadians(SPIRE_YAWS[i]);
    return new int[] {(int) Math.round(-Math.sin(r) * SPIRE_DISTANCE),
                      (int) Math.round( Math.cos(r) * SPIRE_DISTANCE)};
  }

  public static int[] brazierPos(int i) {
    int[] c = spireCenter(i);
    return new int[] {c[0], SPIRE_FLOOR + 1, c[1]};
  }
}
