package com.dorbefen.wannaboss.core.client.dev;

import com.dorbefen.wannaboss.core.client.fx.FxEffects;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Dev tour of registered effects: plays every non-core effect (or one named
 * effect) in turn at an anchor six blocks in front of the player, one every 40
 * ticks, naming each on the action bar.
 */
@Mod.EventBusSubscriber(modid = "wannaboss", value = Dist.CLIENT)
public final class VfxGallery {

    /**
     * Holds the ids still to play. start() replaces the list and onTick consumes it from the
     * front.
     */
    private static final List<String> QUEUE = new ArrayList<>();
    private static Vec3 origin;
    private static int countdown;

    private VfxGallery() {
    }

    public static void register() {
        // The gallery is registered under a "core:" id, so start() skips it while walking the ids
        // and cannot queue itself.
        FxEffects.register("core:gallery", an -> start(null));
    }

    public static void start(String only) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        QUEUE.clear();
        for (String id : FxEffects.ids()) {
            // Core effects are skipped; {@code only} picks a single effect by exact id.
            if (id.startsWith("core:")) continue;
            if (only == null || id.equals(only)) QUEUE.add(id);
        }
        // Sorting keeps the tour order stable whatever order ids() yields.
        QUEUE.sort(String::compareTo);
        var look = mc.f_91074_.m_20154_();
        // Only the horizontal look components are scaled by 6, without renormalising. Looking
        // steeply up or down therefore puts the anchor closer than six blocks.
        origin = mc.f_91074_.m_20182_().m_82520_(look.f_82479_ * 6, 0, look.f_82481_ * 6);
        // The first effect plays 10 ticks after start; each later one follows 40 ticks after the
        // previous.
        countdown = 10;
        mc.f_91074_.m_5661_(Component.m_237113_("VFX gallery: " + QUEUE.size() + " effects"), true);
    }

    @SubscribeEvent
    public static void onTick(TickEvent.ClientTickEvent event) {
        // An empty queue, including one left by an unknown "only" id, leaves the tour idle.
        if (event.phase != TickEvent.Phase.END || QUEUE.isEmpty() || origin == null) return;
        if (--countdown > 0) return;
        Minecraft mc = Minecraft.m_91087_();
        String id = QUEUE.remove(0);
        if (mc.f_91074_ != null) mc.f_91074_.m_5661_(Component.m_237113_("◆ " + id), true);
        FxEffects.play(id, origin.f_82479_, origin.f_82480_ + 0.05, origin.f_82481_, 1, 1, 1, 1, -1,
                mc.f_91074_ == null ? -1 : mc.f_91074_.m_19879_());
        countdown = 40;
    }
}
