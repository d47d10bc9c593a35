// Stand-in for Minecraft 1.20.1 (not the real game): what a player may do (set from the game mode).
package net.minecraft.world.entity.player;

import net.minecraft.nbt.CompoundTag;

public class Abilities {
    public boolean invulnerable;      // invulnerable
    public boolean f_35935_;      // flying
    public boolean mayfly;      // may fly
    public boolean f_35937_;      // instant build (creative)
    public boolean mayBuild = true;
    public float flyingSpeed = 0.05f, walkingSpeed = 0.1f;

    public void setInstabuild(boolean on) { f_35937_ = on; }

    public void addSaveData(CompoundTag tag) {
        CompoundTag a = new CompoundTag();
        a.m_128379_("invulnerable", invulnerable);
        a.m_128379_("flying", f_35935_);
        a.m_128379_("mayfly", mayfly);
        a.m_128379_("instabuild", f_35937_);
        a.m_128379_("mayBuild", mayBuild);
        a.m_128350_("flySpeed", flyingSpeed);
        a.m_128350_("walkSpeed", walkingSpeed);
        tag.m_128365_("abilities", a);
    }

    public void loadSaveData(CompoundTag tag) {
        if (!tag.contains("abilities", 10)) return;
        CompoundTag a = tag.m_128469_("abilities");
        invulnerable = a.m_128471_("invulnerable");
        f_35935_ = a.m_128471_("flying");
        mayfly = a.m_128471_("mayfly");
        setInstabuild(a.m_128471_("instabuild"));
        if (a.m_128441_("mayBuild")) mayBuild = a.m_128471_("mayBuild");
        if (a.m_128441_("flySpeed")) flyingSpeed = a.m_128457_("flySpeed");
        // In this stub walkSpeed is read whenever its own key is present, whereas the game reads
        // walkSpeed only inside the flySpeed check.
        if (a.m_128441_("walkSpeed")) walkingSpeed = a.m_128457_("walkSpeed");
    }
}
