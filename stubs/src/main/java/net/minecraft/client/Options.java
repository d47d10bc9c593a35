// Stand-in for Minecraft 1.20.1 (not the real game): the client options: key mappings, camera type, view settings, saved as plain key:value lines.
package net.minecraft.client;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class Options {
    public final KeyMapping f_92085_ = new KeyMapping("key.forward", 'W', "key.categories.movement");
    public final KeyMapping keyLeft = new KeyMapping("key.left", 'A', "key.categories.movement");
    public final KeyMapping keyDown = new KeyMapping("key.back", 'S', "key.categories.movement");
    public final KeyMapping keyRight = new KeyMapping("key.right", 'D', "key.categories.movement");
    public final KeyMapping f_92089_ = new KeyMapping("key.jump", 32, "key.categories.movement");
    public final KeyMapping f_92090_ = new KeyMapping("key.sneak", 340, "key.categories.movement");
    public final KeyMapping f_92091_ = new KeyMapping("key.sprint", 341, "key.categories.movement");
    public final KeyMapping keyAttack = new KeyMapping("key.attack", -100, "key.categories.gameplay");
    public final KeyMapping f_92095_ = new KeyMapping("key.use", -99, "key.categories.gameplay");
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", 'E', "key.categories.inventory");
    public final KeyMapping keyTogglePerspective = new KeyMapping("key.togglePerspective", 294, "key.categories.misc");
    public final KeyMapping keySwapOffhand = new KeyMapping("key.swapOffhand", 'F', "key.categories.inventory");
    /** Every mapping: the vanilla ones above plus those added by RegisterKeyMappingsEvent. */
    public final List<KeyMapping> keyMappings = new ArrayList<>(List.of(f_92085_, keyLeft, keyDown, keyRight, f_92089_,
            f_92090_, f_92091_, keyAttack, f_92095_, keyInventory, keyTogglePerspective, keySwapOffhand));

    /** hideGui (F1) */
    public boolean f_92062_;
    /** onboardAccessibility: the first start shows the accessibility screen */
    public boolean f_263744_ = true;
    /** pauseOnLostFocus */
    public boolean f_92126_ = true;

    private final OptionInstance<Integer> fov = new OptionInstance<>("fov", 70, v -> Math.max(30, Math.min(110, v)), v -> {});
    private final OptionInstance<Integer> renderDistance = new OptionInstance<>("renderDistance", 12, v -> Math.max(2, Math.min(32, v)), v -> {});
    private final OptionInstance<Integer> framerateLimit = new OptionInstance<>("maxFps", 120, v -> Math.max(10, Math.min(260, v)), v -> {});
    private final OptionInstance<Boolean> enableVsync = new OptionInstance<>("enableVsync", true);
    private final OptionInstance<Boolean> showSubtitles = new OptionInstance<>("showSubtitles", false);
    private final OptionInstance<Boolean> operatorItemsTab = new OptionInstance<>("operatorItemsTab", false);
    private final OptionInstance<Integer> guiScale = new OptionInstance<>("guiScale", 0, v -> Math.max(0, v), v -> {});
    private CameraType cameraType = CameraType.FIRST_PERSON;
    private final File file;

    public Options(File gameDirectory) {
        this.file = new File(gameDirectory, "options.txt");
        load();
    }

    public OptionInstance<Integer> m_231837_() { return fov; }
    public OptionInstance<Integer> m_231984_() { return renderDistance; }
    public OptionInstance<Integer> m_232035_() { return framerateLimit; }
    public OptionInstance<Boolean> m_231817_() { return enableVsync; }
    public OptionInstance<Boolean> m_231825_() { return showSubtitles; }
    public OptionInstance<Boolean> m_257871_() { return operatorItemsTab; }

    public CameraType m_92176_() { return cameraType; }
    public void m_92157_(CameraType type) { this.cameraType = type; }

    /** Writes the options as key:value lines (key mappings by GLFW code). */
    public void m_92169_() {
        List<String> lines = new ArrayList<>();
        lines.add("onboardAccessibility:" + f_263744_);
        lines.add("pauseOnLostFocus:" + f_92126_);
        // The fov is saved as the plain number, such as 70. Minecraft stores it as (fov - 70) /
        // 40, so 70 is written as 0.0, and a line like that fails to parse here and is skipped.
        lines.add("fov:" + fov.m_231551_());
        lines.add("renderDistance:" + renderDistance.m_231551_());
        lines.add("maxFps:" + framerateLimit.m_231551_());
        lines.add("enableVsync:" + enableVsync.m_231551_());
        lines.add("showSubtitles:" + showSubtitles.m_231551_());
        lines.add("operatorItemsTab:" + operatorItemsTab.m_231551_());
        lines.add("guiScale:" + guiScale.m_231551_());
        lines.add("perspective:" + cameraType.ordinal());
        // Keys are saved as GLFW codes, such as 87. Minecraft saves names such as key.keyboard.w,
        // which the load here skips as malformed.
        for (KeyMapping k : KeyMapping.all()) lines.add("key_" + k.getName() + ":" + k.getKey());
        // A failed write is dropped silently here, while Minecraft logs it.
        try {
            if (file.getParentFile() != null) file.getParentFile().mkdirs();
            Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
        } catch (IOException ignored) {
        }
    }

    /** Reads the lines m_92169_ writes; unknown or malformed lines are skipped. */
    public void load() {
        if (!file.isFile()) return;
        try {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                int c = line.indexOf(':');
                if (c < 0) continue;
                String k = line.substring(0, c), v = line.substring(c + 1);
                try {
                    switch (k) {
                        case "onboardAccessibility" -> f_263744_ = Boolean.parseBoolean(v);
                        case "pauseOnLostFocus" -> f_92126_ = Boolean.parseBoolean(v);
                        case "fov" -> fov.m_231514_(Integer.parseInt(v));
                        case "renderDistance" -> renderDistance.m_231514_(Integer.parseInt(v));
                        case "maxFps" -> framerateLimit.m_231514_(Integer.parseInt(v));
                        case "enableVsync" -> enableVsync.m_231514_(Boolean.parseBoolean(v));
                        case "showSubtitles" -> showSubtitles.m_231514_(Boolean.parseBoolean(v));
                        case "operatorItemsTab" -> operatorItemsTab.m_231514_(Boolean.parseBoolean(v));
                        case "guiScale" -> guiScale.m_231514_(Integer.parseInt(v));
                        case "perspective" -> cameraType = CameraType.values()[Math.floorMod(Integer.parseInt(v), 3)];
                        default -> {
                            if (k.startsWith("key_")) {
                                KeyMapping m = KeyMapping.get(k.substring(4));
                                if (m != null) m.setKey(Integer.parseInt(v));
                            }
                        }
                    }
                } catch (NumberFormatException ignored) {
                }
            }
        } catch (IOException ignored) {
        }
    }
}
