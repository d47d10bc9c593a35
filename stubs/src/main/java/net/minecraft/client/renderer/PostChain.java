// Stand-in for Minecraft 1.20.1 (not the real game): a post-processing chain read from its JSON; passes only count their runs.
package net.minecraft.client.renderer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.pipeline.RenderTarget;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

public class PostChain implements AutoCloseable {
    private final List<PostPass> f_110009_ = new ArrayList<>();
    private final RenderTarget screenTarget;
    private final ResourceLocation id;
    private int width, height;
    private float lastPartial;

    public PostChain(TextureManager textures, ResourceManager resources, RenderTarget screenTarget, ResourceLocation id) throws IOException {
        this.screenTarget = screenTarget;
        this.id = id;
        this.width = screenTarget.width;
        this.height = screenTarget.height;
        InputStream in = resources.open(id).orElseThrow(() -> new FileNotFoundException(id.toString()));
        try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(r).getAsJsonObject();
            JsonArray passes = json.has("passes") ? json.getAsJsonArray("passes") : new JsonArray();
            for (JsonElement e : passes) {
                PostPass pass = new PostPass(e.getAsJsonObject().get("name").getAsString());
                JsonObject o = e.getAsJsonObject();
                if (o.has("uniforms")) for (JsonElement u : o.getAsJsonArray("uniforms")) {
                    JsonObject uo = u.getAsJsonObject();
                    // Only the first value is set here; Minecraft sets every listed value of the
                    // uniform.
                    if (uo.has("values") && uo.getAsJsonArray("values").size() > 0)
                        pass.m_110074_().m_108960_(uo.get("name").getAsString()).m_5985_(uo.getAsJsonArray("values").get(0).getAsFloat());
                }
                f_110009_.add(pass);
            }
        } catch (RuntimeException e) {
            throw new IOException("Bad post chain " + id + ": " + e.getMessage(), e);
        }
    }

    /**
     * Only stores the size; Minecraft's resize also resizes the chain's targets.
     */
    public void m_110025_(int width, int height) { this.width = width; this.height = height; }

    /**
     * Passes only count runs here; Minecraft's process draws each pass between its targets.
     */
    public void m_110023_(float partialTick) {
        lastPartial = partialTick;
        for (PostPass p : f_110009_) p.process(partialTick);
    }

    public ResourceLocation id() { return id; }
    public int width() { return width; }
    public int height() { return height; }
    public List<PostPass> passes() { return f_110009_; }

    @Override public void close() {
        for (PostPass p : f_110009_) p.close();
        f_110009_.clear();
    }
}
