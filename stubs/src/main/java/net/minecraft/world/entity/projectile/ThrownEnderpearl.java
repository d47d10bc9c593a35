// Stand-in for Minecraft 1.20.1 / Forge 47 (not the real game): a thrown ender pearl: falls, and where it lands its thrower teleports (EntityTeleportEvent.EnderPearl may cancel).
package net.minecraft.world.entity.projectile;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityTeleportEvent;

public class ThrownEnderpearl extends Projectile {
    public ThrownEnderpearl(EntityType<? extends ThrownEnderpearl> type, Level level) { super(type, level); }

    public ThrownEnderpearl(Level level, LivingEntity thrower) {
        this(EntityType.ENDER_PEARL, level);
        m_6034_(thrower.m_20185_(), thrower.m_20188_() - 0.1, thrower.m_20189_());
        m_5602_(thrower);
    }

    @Override protected void m_8097_() {}

    @Override
    public void m_8119_() {
        super.m_8119_();
        moveAndHit();
        if (m_213877_()) return;
        Vec3 v = m_20184_();
        double drag = m_20069_() ? 0.8 : 0.99;
        m_20334_(v.f_82479_ * drag, v.f_82480_ * drag - (m_20068_() ? 0.0 : 0.03), v.f_82481_ * drag);
    }

    @Override
    protected void onHit(HitResult hit) {
        if (m_9236_().f_46443_ || m_213877_()) return;
        // Minecraft also requires the player's connection to be open and the player not to be
        // asleep, and it teleports a non-player owner too. This stub teleports only a living
        // ServerPlayer in the same level.
        if (m_19749_() instanceof ServerPlayer p && p.m_9236_() == m_9236_() && p.m_6084_()) {
            EntityTeleportEvent.EnderPearl event = new EntityTeleportEvent.EnderPearl(p, m_20185_(), m_20186_(), m_20189_(), this, 5.0f);
            if (!MinecraftForge.EVENT_BUS.post(event)) {
                if (p.m_20159_()) p.m_8127_();
                p.m_6021_(event.getTargetX(), event.getTargetY(), event.getTargetZ());
                p.m_183634_();
                p.m_6469_(m_269291_().fall(), event.getAttackDamage());
            }
        }
        m_146870_();
    }
}
