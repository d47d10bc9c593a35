package com.dorbefen.wannaboss.core.client.affliction;

import com.dorbefen.wannaboss.core.affliction.net.AfflictionPacket;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side runner for affliction visuals. Purely cosmetic: the packet only
 * tells us *which* affliction is live on *which* entity for *how long*, and
 * each id maps to a registered visual (ids without a visual render nothing).
 * World FX render in {@code AFTER_PARTICLES}; screen FX on the GUI overlay.
 */
@Mod.EventBusSubscriber(modid = "wannaboss", value = Dist.CLIENT)
public final class ClientAfflictions {

    /** A visual affliction. Both hooks default to no-op. */
    public interface Visual {
        default void renderWorld(Entity e, PoseStack pose, MultiBufferSource buffers,
                                 Vec3 cam, float partial, float time) {}
        default void renderScreen(GuiGraphics g, float partial, int w, int h, float time) {}
    }

    private static final Map<String, Visual> VISUALS = new HashMap<>();
    /** entityId → (affliction id → game tick until which it is considered live). */
    private static final Map<Integer, Map<String, Long>> ACTIVE = new HashMap<>();

    private ClientAfflictions() {}

    /**
     * Registering an id again replaces its earlier visual.
     */
    public static void register(String id, Visual v) {
        VISUALS.put(id, v);
    }

    /** True while the entity is known to carry this affliction. */
    public static boolean has(int entityId, String id) {
        // Expiry isn't checked here. An entry stays until onRender prunes it, which happens 20
        // ticks past its deadline and only while world rendering runs.
        Map<String, Long> m = ACTIVE.get(entityId);
        return m != null && m.containsKey(id);
    }

    public static void handle(AfflictionPacket p) {
        Minecraft mc = Minecraft.m_91087_();
        // Without a level there is no game time to base the expiry on, so the packet is dropped.
        if (mc.f_91073_ == null) return;
        if (p.on()) {
            // A repeated "on" for the same id resets its deadline. For example, at game time 1000
            // with ticks 60 the deadline is 1060, and the entry is pruned once the time passes
            // 1080.
            ACTIVE.computeIfAbsent(p.entityId(), k -> new HashMap<>())
                    .put(p.id(), mc.f_91073_.m_46467_() + p.ticks());
        } else {
            Map<String, Long> m = ACTIVE.get(p.entityId());
            if (m != null) {
                m.remove(p.id());
                // Empty inner maps are removed so that ACTIVE.isEmpty() can skip the whole render
                // pass.
                if (m.isEmpty()) ACTIVE.remove(p.entityId());
            }
        }
    }

    @SubscribeEvent
    public static void onRender(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || ACTIVE.isEmpty()) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        // With no level, stored entity ids no longer refer to anything, so all entries are
        // dropped.
        if (mc.f_91073_ == null) {
            ACTIVE.clear();
            return;
        }
        long now = mc.f_91073_.m_46467_();
        float partial = event.getPartialTick();
        Vec3 cam = event.getCamera().m_90583_();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        for (Iterator<Map.Entry<Integer, Map<String, Long>>> it = ACTIVE.entrySet().iterator();
             it.hasNext(); ) {
            var e = it.next();
            Entity ent = mc.f_91073_.m_6815_(e.getKey());
            e.getValue().values().removeIf(until -> until + 20L < now); // 20 tick grace
            // An entity that isn't loaded keeps its entries until they expire, so its visuals
            // resume if it reappears in time.
            if (ent == null || e.getValue().isEmpty()) {
                if (e.getValue().isEmpty()) it.remove();
                continue;
            }
            // The local player's own world FX are skipped in first person.
            boolean firstPerson = ent == mc.f_91074_
                    && mc.f_91066_.m_92176_().m_90612_();
            if (firstPerson) continue;
            for (String id : e.getValue().keySet()) {
                Visual v = VISUALS.get(id);
                if (v != null) {
                    // The time value is game ticks plus the partial tick, so animations advance
                    // smoothly between ticks.
                    v.renderWorld(ent, event.getPoseStack(), buffers, cam, partial, now + partial);
                }
            }
        }
        // Buffered geometry is flushed once, after every entity's visuals are queued.
        buffers.m_109911_();
    }

    public static void renderOverlay(ForgeGui gui, GuiGraphics g, float partial, int width, int height) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) {
            return;
        }
        // Nothing is pruned here, so screen FX keep drawing until onRender removes expired
        // entries.
        Map<String, Long> m = ACTIVE.get(mc.f_91074_.m_19879_());
        if (m == null) {
            return;
        }
        float time = mc.f_91073_.m_46467_() + partial;
        for (String id : m.keySet()) {
            Visual v = VISUALS.get(id);
            if (v != null) v.renderScreen(g, partial, width, height, time);
        }
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Entity ids from the old world must not carry over into the next session.
        ACTIVE.clear();
    }
}
