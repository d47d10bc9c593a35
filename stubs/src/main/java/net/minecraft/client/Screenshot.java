// Stand-in for Minecraft 1.20.1 (not the real game): writes screenshots/<name> as a PNG of the main target's size; nothing is rendered, so it shows the recorded HUD boxes on black.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.function.Consumer;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import javax.annotation.Nullable;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class Screenshot {
    private Screenshot() {}

    /** grab: writes gameDirectory/screenshots/name and tells the callback. */
    public static void m_92295_(File gameDirectory, @Nullable String name, RenderTarget target, Consumer<Component> callback) {
        File dir = new File(gameDirectory, "screenshots");
        // Without a name, the timestamp is used as it is, while Minecraft adds _1, _2 and so on
        // when that file already exists.
        String file = name != null ? name : String.format("%1$tY-%1$tm-%1$td_%1$tH.%1$tM.%1$tS.png", System.currentTimeMillis());
        File out = new File(dir, file);
        try {
            Files.createDirectories(dir.toPath());
            int w = Math.max(1, target.width), h = Math.max(1, target.height);
            GuiGraphics gui = Minecraft.m_91087_().lastGui();
            double scale = gui == null || gui.m_280182_() == 0 ? 1 : w / (double) gui.m_280182_();
            int[] rgb = new int[w * h];
            // Only the FILL boxes of the last HUD frame are painted, scaled from GUI pixels to
            // target pixels, while Minecraft reads the actual framebuffer.
            if (gui != null) for (GuiGraphics.Drawn d : gui.drawn()) {
                if (d.kind() != GuiGraphics.Kind.FILL) continue;
                int a = (d.color() >>> 24) & 255;
                for (int y = Math.max(0, (int) (d.y() * scale)); y < Math.min(h, (int) (d.y2() * scale)); y++)
                    for (int x = Math.max(0, (int) (d.x() * scale)); x < Math.min(w, (int) (d.x2() * scale)); x++)
                        rgb[y * w + x] = blend(rgb[y * w + x], d.color(), a);
            }
            // The image is written and reported on the calling thread, while Minecraft writes it
            // on a background I/O pool and calls back from there.
            try (OutputStream os = Files.newOutputStream(out.toPath())) { writePng(os, w, h, rgb); }
            callback.accept(Component.m_237110_("screenshot.success", new Object[]{file}));
        } catch (IOException e) {
            callback.accept(Component.m_237110_("screenshot.failure", new Object[]{e.getMessage()}));
        }
    }

    private static int blend(int under, int over, int a) {
        int r = (((over >> 16) & 255) * a + ((under >> 16) & 255) * (255 - a)) / 255;
        int g = (((over >> 8) & 255) * a + ((under >> 8) & 255) * (255 - a)) / 255;
        int b = ((over & 255) * a + (under & 255) * (255 - a)) / 255;
        return (r << 16) | (g << 8) | b;
    }

    /** A plain 8-bit RGB PNG. */
    static void writePng(OutputStream os, int w, int h, int[] rgb) throws IOException {
        os.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        writeInt(ihdr, w); writeInt(ihdr, h);
        ihdr.write(new byte[]{8, 2, 0, 0, 0});
        chunk(os, "IHDR", ihdr.toByteArray());
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            byte[] row = new byte[1 + w * 3];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int c = rgb[y * w + x];
                    row[1 + x * 3] = (byte) (c >> 16); row[2 + x * 3] = (byte) (c >> 8); row[3 + x * 3] = (byte) c;
                }
                z.write(row);
            }
        }
        chunk(os, "IDAT", raw.toByteArray());
        chunk(os, "IEND", new byte[0]);
    }

    private static void chunk(OutputStream os, String type, byte[] data) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        writeInt(b, data.length);
        b.write(type.getBytes(java.nio.charset.StandardCharsets.US_ASCII));
        b.write(data);
        CRC32 crc = new CRC32();
        crc.update(b.toByteArray(), 4, 4 + data.length);
        writeInt(b, (int) crc.getValue());
        os.write(b.toByteArray());
    }

    private static void writeInt(OutputStream os, int v) throws IOException {
        os.write(v >>> 24); os.write(v >>> 16); os.write(v >>> 8); os.write(v);
    }
}
