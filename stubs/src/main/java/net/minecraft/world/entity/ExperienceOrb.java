// Stand-in for Minecraft 1.20.1 (not the real game): an experience orb that flies to the nearest player and gives its points.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ExperienceOrb extends Entity {
    private static final int[] SIZES = {2477, 1237, 617, 307, 149, 73, 37, 17, 7, 3, 1};
    private int age;
    private int value;
    private Player followingPlayer;

    public ExperienceOrb(EntityType<? extends ExperienceOrb> type, Level level) { super(type, level); }

    public ExperienceOrb(Level level, double x, double y, double z, int value) {
        this(EntityType.EXPERIENCE_ORB, level);
        m_6034_(x, y, z);
        m_146922_((float) (Math.random() * 360.0));
        m_20334_((Math.random() * 0.2 - 0.1) * 2.0, Math.random() * 0.2 * 2.0, (Math.random() * 0.2 - 0.1) * 2.0);
        this.value = value;
    }

    /** Drops the amount as orbs of the usual sizes. */
    public static void award(ServerLevel level, Vec3 pos, int amount) {
        while (amount > 0) {
            int v = amount;
            for (int s : SIZES) if (amount >= s) { v = s; break; }
            amount -= v;
            // Always adds a new orb in this stub. The game first tries to merge the value into a
            // nearby orb of the same value.
            level.m_7967_(new ExperienceOrb(level, pos.f_82479_, pos.f_82480_, pos.f_82481_, v));
        }
    }

    public int getValue() { return value; }

    @Override protected void m_8097_() {}

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!m_20068_()) m_20256_(m_20184_().m_82520_(0, -0.03, 0));
        if (followingPlayer == null || followingPlayer.m_5833_() || followingPlayer.m_20280_(this) > 64.0 || followingPlayer.m_213877_()) {
            followingPlayer = m_9236_().m_45930_(this, 8.0);
        }
        if (followingPlayer != null) {
            Vec3 d = new Vec3(followingPlayer.m_20185_() - m_20185_(), followingPlayer.m_20186_() + followingPlayer.getEyeHeight() / 2.0 - m_20186_(),
                    followingPlayer.m_20189_() - m_20189_());
            double len = d.m_82556_();
            if (len < 64.0) {
                double f = 1.0 - Math.sqrt(len) / 8.0;
                m_20256_(m_20184_().m_82549_(d.m_82541_().m_82490_(f * f * 0.1)));
            }
        }
        m_6478_(MoverType.SELF, m_20184_());
        float friction = m_20096_() ? 0.6f * 0.98f : 0.98f;
        m_20256_(m_20184_().m_82542_(friction, 0.98, friction));
        if (m_20096_()) m_20256_(m_20184_().m_82542_(1.0, -0.9, 1.0));
        if (++age >= 6000) m_146870_();
        // Points go to the player as soon as the boxes overlap. The game's pickup also waits for
        // the player's pickup delay and spends points repairing Mending items first.
        if (!m_9236_().f_46443_ && followingPlayer != null && followingPlayer.m_20191_().m_82381_(m_20191_().m_82400_(0.5))) {
            followingPlayer.m_6756_(value);
            m_146870_();
        }
    }

    @Override protected void m_7380_(CompoundTag tag) { tag.putShort("Age", (short) age); tag.m_128405_("Value", value); }
    @Override protected void m_7378_(CompoundTag tag) { age = tag.getShort("Age"); value = tag.m_128451_("Value"); }
    @Override public boolean m_6097_() { return false; }
}
