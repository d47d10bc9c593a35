// Stand-in for Minecraft 1.20.1 (not the real game): when a damage type's amount follows the difficulty.
package net.minecraft.world.damagesource;

public enum DamageScaling {
    NEVER("never"), WHEN_CAUSED_BY_LIVING_NON_PLAYER("when_caused_by_living_non_player"), ALWAYS("always");

    private final String id;
    DamageScaling(String id) { this.id = id; }
    public String id() { return id; }

    public static DamageScaling byId(String id) {
        for (DamageScaling s : values()) if (s.id.equals(id)) return s;
        return WHEN_CAUSED_BY_LIVING_NON_PLAYER;
    }
}
