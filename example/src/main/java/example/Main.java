// Example start (the host's part, not the real game): hosts the mod on the stand-in server with one operator
// player and the in-process client, reads lines from standard input and prints what the player sees.
package example;

import com.dorbefen.wannaboss.WannabeBosses;
import com.mojang.blaze3d.vertex.DrawLog;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AnvilUpdateEvent;
import net.minecraftforge.event.entity.player.AnvilRepairEvent;
import standin.GameTestRunner;
import standin.Host;

/**
 * Reads one command line at a time, acts on the hosted server player or the in-process client,
 * then reports what the player saw since the previous line.
 */
public final class Main {
    /**
     * Not final, because "restart" replaces it with a freshly started host.
     */
    private Host host;
    /**
     * Cursors into the player's message list and sent-packet list. printSeen prints only entries
     * at or past them, and relog and restart set both back to 0.
     */
    private int messagesSeen, packetsSeen;

    Main(Host host) {
        this.host = host;
    }

    public static void main(String[] args) throws Exception {
        // The run directory is the first argument, or "run" relative to the working directory when
        // no argument is given.
        Path runDir = Path.of(args.length > 0 ? args[0] : "run");
        // Any non-empty value of the wannaboss.capture system property selects capture mode, and
        // the interactive loop below is skipped entirely.
        if (!System.getProperty("wannaboss.capture", "").isEmpty()) {
            // The mod's capture harness plays its script: the client starts at its title screen, as the game does, and
            // runs (with the world the script opens) until it quits.
            Minecraft mc = Host.startClient(WannabeBosses.class, runDir);
            // Each pass ticks once only when m_91092_() returns non-null, then draws one frame,
            // until the client stops running.
            while (mc.isRunning()) {
                if (mc.m_91092_() != null) mc.m_91092_().tickOnce();
                Host.frame();
            }
            return;
        }
        Main main = new Main(Host.start(WannabeBosses.class, runDir));
        ServerPlayer p = main.host.player();
        System.out.printf("Dev joined the overworld at %.1f %.1f %.1f (operator). Type /commands, actions, tick <n>, frame, key <name>, test [name].%n",
                p.m_20185_(), p.m_20186_(), p.m_20189_());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // Runs until end of input. Blank lines and lines starting with # are skipped, and every
        // other line is echoed with "> " before it runs.
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            // A RuntimeException from one line is printed with its stack trace and the loop goes
            // on. So a bad number (NumberFormatException) or a missing argument
            // (ArrayIndexOutOfBoundsException) ends only that line, not the session.
            try {
                main.run(line);
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
                e.printStackTrace();
            }
            // Runs after failed lines too, so messages produced before an exception are still
            // shown.
            main.printSeen();
        }
        main.host.stop();
    }

    void run(String line) {
        // The input was already trimmed, so splitting on whitespace runs never yields an empty
        // first token and a[0] is always the keyword.
        String[] a = line.split("\\s+");
        ServerPlayer p = host.player();
        Minecraft mc = Minecraft.m_91087_();
        switch (a[0]) {
            // Without a count one tick runs; "tick 20" runs twenty.
            case "tick" -> host.tick(a.length > 1 ? Integer.parseInt(a[1]) : 1);
            case "frame" -> frame();
            case "key" -> System.out.println(KeyMapping.press(a[1]) ? "pressed " + a[1] : "no key mapping " + a[1]);
            case "test" -> {
                // Without a name, null is passed, which asks host.gameTests for its unfiltered
                // run.
                for (GameTestRunner.Result r : host.gameTests(a.length > 1 ? a[1] : null)) System.out.println(r);
            }
            case "use" -> System.out.println(mc.f_91072_.m_233721_(mc.f_91074_, InteractionHand.MAIN_HAND));
            case "useon" -> {
                // The hit is on the up face at the centre of the given block.
                BlockPos pos = pos(a, 1);
                BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false);
                System.out.println(mc.f_91072_.m_233732_(mc.f_91074_, InteractionHand.MAIN_HAND, hit));
            }
            case "place" -> {
                // The hit is on the up face of the position held in below, so a placed block goes
                // on top of that block.
                BlockPos below = pos(a, 1).m_7495_();
                BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(below), Direction.UP, below, false);
                System.out.println(mc.f_91072_.m_233732_(mc.f_91074_, InteractionHand.MAIN_HAND, hit));
            }
            case "attack" -> {
                // Nothing is printed; an unknown name throws from clientEntity before any attack.
                Entity target = clientEntity(a[1]);
                mc.f_91072_.m_105223_(mc.f_91074_, target);
            }
            case "interact" -> System.out.println(mc.f_91072_.m_105226_(mc.f_91074_, clientEntity(a[1]), InteractionHand.MAIN_HAND));
            case "break" -> {
                BlockPos pos = pos(a, 1);
                // The block's registry name is read before breaking, while the position still
                // holds that block.
                String name = BuiltInRegistries.BLOCK.m_7981_(p.m_284548_().m_8055_(pos).m_60734_()).toString();
                List<ItemStack> drops = new ArrayList<>();
                // Three outcomes: the block stays, it breaks with no drops, or it breaks and each
                // drop is listed as count and name.
                if (!host.breakBlock(pos, drops)) System.out.println("the block stays");
                else if (drops.isEmpty()) System.out.println("broke " + name);
                else System.out.println("broke " + name + ", dropped " + String.join(", ",
                        drops.stream().map(s -> s.m_41613_() + " " + s.m_41786_().getString()).toList()));
            }
            case "sneak" -> {
                // Any argument other than "on" turns sneaking off. Server player, client player
                // and the key state are all set, so both sides agree.
                p.setShiftKeyDown(a[1].equals("on"));
                mc.f_91074_.setShiftKeyDown(a[1].equals("on"));
                mc.f_91066_.f_92090_.m_7249_(a[1].equals("on")); // the client's input reads the key each tick
            }
            case "release" -> mc.f_91072_.m_105277_(mc.f_91074_);
            case "look" -> {
                // Both copies of the player get the same yaw and pitch, keeping server and client
                // views in step.
                float yaw = Float.parseFloat(a[1]), pitch = Float.parseFloat(a[2]);
                p.m_146922_(yaw);
                p.m_146926_(pitch);
                mc.f_91074_.m_146922_(yaw);
                mc.f_91074_.m_146926_(pitch);
            }
            case "select" -> {
                // The slot number goes into both inventories unchecked; an out-of-range value is
                // stored as given.
                p.m_150109_().selected = Integer.parseInt(a[1]);
                mc.f_91074_.m_150109_().selected = Integer.parseInt(a[1]);
            }
            case "anvil" -> anvil(p, Integer.parseInt(a[1]), Integer.parseInt(a[2]));
            case "tooltip" -> {
                // Tooltip lines of the main-hand item, each indented by two spaces.
                for (Component c : p.m_21205_().getTooltipLines(p.m_9236_(), TooltipFlag.NORMAL)) System.out.println("  " + c.getString());
            }
            case "relog" -> {
                // The same player object leaves and rejoins the player list, then the client joins
                // again. The cursors restart at 0 so the printing starts from the top of the
                // lists.
                mc.disconnect();
                host.server.m_6846_().m_11286_(p);
                host.server.m_6846_().login(p);
                mc.joinServer(host.server, p);
                messagesSeen = packetsSeen = 0;
            }
            case "restart" -> { // saved and opened again in this process, as a single-player world is quit and reopened
                host.stop();
                // The new host uses the same mod class and the directory the stopped server
                // reported from m_6237_().
                host = Host.start(host.modClass, host.server.m_6237_().toPath());
                messagesSeen = packetsSeen = 0;
            }
            case "respawn" -> {
                ServerPlayer fresh = host.server.m_6846_().respawn(p, false);
                // The client is moved to the level of the new player object that respawn returned.
                mc.changeLevel(fresh.m_9236_());
            }
            default -> {
                // Only lines starting with "/" are treated as commands; anything else is reported
                // as unknown.
                if (line.startsWith("/")) System.out.println("(result " + host.command(line) + ")");
                else System.out.println("unknown input: " + line);
            }
        }
    }

    /** Prints what the player was shown since the last line: chat, action bar and titles. */
    void printSeen() {
        ServerPlayer p = host.player();
        // If the list is now shorter than the cursor, it starts over. For example, cursor 5 with 2
        // messages resets to 0 and prints both.
        if (messagesSeen > p.messages.size()) messagesSeen = 0;
        for (; messagesSeen < p.messages.size(); messagesSeen++) {
            ServerPlayer.ShownMessage m = p.messages.get(messagesSeen);
            System.out.println((m.overlay() ? "[action bar] " : "[chat] ") + m.text().getString());
        }
        // The container is printed once, then cleared so the next call does not print it again.
        if (p.openedContainer != null) {
            System.out.println("[container] " + (p.openedContainer.isEmpty() ? "empty" : String.join(", ",
                    p.openedContainer.stream().map(st -> st.m_41613_() + " " + st.m_41786_().getString()).toList())));
            p.openedContainer = null;
        }
        var sent = p.f_8906_.sentPackets();
        // Same reset as for messages. Packets that are neither title nor subtitle are passed over
        // but still counted.
        if (packetsSeen > sent.size()) packetsSeen = 0;
        for (; packetsSeen < sent.size(); packetsSeen++) {
            Packet<?> packet = sent.get(packetsSeen);
            if (packet instanceof ClientboundSetTitleTextPacket t) System.out.println("[title] " + t.text().getString());
            if (packet instanceof ClientboundSetSubtitleTextPacket t) System.out.println("[subtitle] " + t.text().getString());
        }
    }

    void frame() {
        GuiGraphics g = host.frame();
        // Text drawn on one line (glyph by glyph or in pieces) prints as one row, top to bottom.
        java.util.TreeMap<Integer, StringBuilder> rows = new java.util.TreeMap<>();
        // Every drawn item that is not text counts as one box; they are reported only as a total.
        int boxes = 0;
        for (GuiGraphics.Drawn d : g.drawn()) {
            // The TreeMap keys rows by y in ascending order. For example, pieces "He" and "llo" at
            // y 10 and "X" at y 4 print "X" first, then "Hello".
            if (d.kind() == GuiGraphics.Kind.TEXT) rows.computeIfAbsent(d.y(), y -> new StringBuilder()).append(d.text());
            else boxes++;
        }
        rows.values().forEach(r -> System.out.println("[screen] " + r));
        if (boxes > 0) System.out.println("[screen] " + boxes + " boxes and images");
        DrawLog.take().forEach((name, n) -> System.out.println("[drew] " + n + " vertices of " + name));
        // Only sounds whose source is MUSIC are reported.
        for (var sound : Minecraft.m_91087_().m_91106_().playing())
            if (sound.m_8070_() == net.minecraft.sounds.SoundSource.MUSIC) System.out.println("[music] " + sound.getLocation());
    }

    static BlockPos pos(String[] a, int i) {
        // Reads three integer arguments starting at index i. For example, "useon 1 64 -3" with i =
        // 1 gives (1, 64, -3).
        return new BlockPos(Integer.parseInt(a[i]), Integer.parseInt(a[i + 1]), Integer.parseInt(a[i + 2]));
    }

    /** An entity of the client level by id, or the nearest whose type id (or its path) is the given name. */
    static Entity clientEntity(String name) {
        Minecraft mc = Minecraft.m_91087_();
        // A name made only of digits is taken as an entity id.
        if (name.matches("\\d+")) return mc.f_91073_.m_6815_(Integer.parseInt(name));
        // Otherwise the candidates are entities in the player's box from m_20191_().m_82400_(64),
        // excluding the player. Each matches by full type id such as "minecraft:zombie" or by path
        // alone such as "zombie", and the one with the smallest m_20280_ to the player wins.
        return mc.f_91073_.m_6443_(Entity.class, mc.f_91074_.m_20191_().m_82400_(64), e -> {
            var id = BuiltInRegistries.ENTITY_TYPE.m_7981_(e.m_6095_());
            return e != mc.f_91074_ && (id.toString().equals(name) || id.m_135815_().equals(name));
        }).stream().min(Comparator.comparingDouble(e -> e.m_20280_(mc.f_91074_))).orElseThrow(() -> new IllegalArgumentException("no " + name + " in reach"));
    }

    /** An anvil with the inventory slots as its left and right inputs: AnvilUpdateEvent, then the take. */
    static void anvil(ServerPlayer p, int left, int right) {
        var inv = p.m_150109_();
        ItemStack l = inv.m_8020_(left), r = inv.m_8020_(right);
        // The event gets an empty name and 0 as its fourth argument; listeners fill in output and
        // costs.
        AnvilUpdateEvent event = new AnvilUpdateEvent(l, r, "", 0, p);
        // A cancelled event, where post returns true, or an empty output leaves both slots
        // untouched.
        if (MinecraftForge.EVENT_BUS.post(event) || event.getOutput().m_41619_()) {
            System.out.println("the anvil gives nothing");
            return;
        }
        ItemStack out = event.getOutput();
        // Posted before the inventory changes, so listeners see the original left and right
        // stacks.
        MinecraftForge.EVENT_BUS.post(new AnvilRepairEvent(p, l, r, out));
        inv.setItem(left, ItemStack.f_41583_);
        // The right stack shrinks by the material cost if it is positive, otherwise entirely. For
        // example, cost 3 from 5 leaves 2, while cost 0 from 5 removes all 5.
        r.m_41774_(event.getMaterialCost() > 0 ? event.getMaterialCost() : r.m_41613_());
        // Told before the stack goes into the inventory, which empties it.
        System.out.println("took " + out.m_41613_() + " " + out.m_41786_().getString() + " (cost " + event.getCost() + ")");
        inv.m_36054_(out);
    }
}
