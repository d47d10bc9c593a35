// Stand-in for Minecraft 1.20.1 (not the real game): hands out one counting vertex sink per render type.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.CountingConsumer;
import com.mojang.blaze3d.vertex.DrawLog;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.LinkedHashMap;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);

    /** Batches per render type; ending a batch "draws" it: its vertex count goes to the DrawLog. */
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, CountingConsumer> open = new LinkedHashMap<>();
        private final Map<String, Long> drawn = new LinkedHashMap<>();

        public BufferSource() {}

        @Override public VertexConsumer m_6299_(RenderType type) {
            return open.computeIfAbsent(type, t -> new CountingConsumer(t.toString()));
        }

        public void m_109911_() {
            for (RenderType t : open.keySet().toArray(new RenderType[0])) m_109912_(t);
        }

        public void m_109912_(RenderType type) {
            CountingConsumer c = open.remove(type);
            if (c == null) return;
            int n = c.take();
            if (n == 0) return;
            type.setupRenderState();
            type.clearRenderState();
            drawn.merge(type.toString(), (long) n, Long::sum);
            DrawLog.add(type.toString(), n);
        }

    }
}
