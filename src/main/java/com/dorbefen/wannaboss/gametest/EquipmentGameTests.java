/*
 * Builds a text fingerprint of eight fixed armour pieces and checks it against a stored copy
 * inside a game test. The test method takes a registry access and the full recipe collection from
 * the helper and hands both to fingerprint. fingerprint walks PIECES in order and writes one line
 * per piece: item fields, an armour block for ArmorItem instances, per-slot modifiers, tags and
 * the recipes whose result is that item. Each list inside a line is sorted so its text does not
 * depend on iteration order. The test then compares the result with BASELINE line by line and
 * reports the first line that differs.
 */
package com.dorbefen.wannaboss.gametest;

import com.google.common.collect.Multimap;
import com.dorbefen.wannaboss.WannabeBosses;
import com.dorbefen.wannaboss.nyx.item.NyxItems;
import com.dorbefen.wannaboss.varyn.item.VarynItems;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Golden game test for equipment.
 *
 * <p>This test fingerprints every piece of equipment — identity,
 * class, language key, stack limit, durability, enchantability, rarity,
 * the armour block (type, slot, material, defence, toughness, knockback
 * resistance, repair items and the equip sound), the attribute modifiers
 * per slot, the item tags and the recipes that make it — and compares
 * the result with {@link #BASELINE}, line by line.
 *
 * <p>Every run logs the current fingerprint. With an empty baseline the
 * test fails and points at the log; otherwise it fails on the first line
 * that differs.
 */
@GameTestHolder("wannaboss")
@PrefixGameTestTemplate(false)
public final class EquipmentGameTests {

    /**
     * Only static members are used, so the private constructor keeps the class from being
     * instantiated.
     */
    private EquipmentGameTests() {
    }

    // The eight armour pieces, in the order they appear in the baseline.
    static final List<Supplier<Item>> PIECES = List.of(
            (Supplier<Item>) VarynItems.LUME_HOOD::get, (Supplier<Item>) VarynItems.LUME_MANTLE::get,
            (Supplier<Item>) VarynItems.LUME_GREAVES::get, (Supplier<Item>) VarynItems.LUME_TREADS::get,
            (Supplier<Item>) NyxItems.CRESCENT_DIADEM::get, (Supplier<Item>) NyxItems.STARWOVEN_MANTLE::get,
            (Supplier<Item>) NyxItems.VEILED_GREAVES::get, (Supplier<Item>) NyxItems.DUSKSTEP_SANDALS::get);

    /**
     * One line per PIECES entry, in the same order. Empty means the test
     * only logs the fingerprint and fails.
     */
    static final String BASELINE = """
            wannaboss:lume_hood | class=com.dorbefen.wannaboss.varyn.item.LumeArmorItem | lang=item.wannaboss.lume_hood | stack=1 | durability=407 | enchantability=18 | rarity=RARE | fireResistant=true | type=HELMET | slot=HEAD | material=wannaboss:lume | defense=3 | toughness=3.5 | knockbackResistance=0.1 | materialEnchantability=18 | equipSound=wannaboss:varyn.mask_fall | repair=[wannaboss:dead_world_shard] | head=[minecraft:generic.armor 2ad3f246-fee1-4e67-b886-69fd380bb150 'Armor modifier' 3.0 ADDITION, minecraft:generic.armor_toughness 2ad3f246-fee1-4e67-b886-69fd380bb150 'Armor toughness' 3.5 ADDITION, minecraft:generic.knockback_resistance 2ad3f246-fee1-4e67-b886-69fd380bb150 'Armor knockback resistance' 0.10000000149011612 ADDITION] | tags=[] | recipes=[]
            wannaboss:lume_mantle | class=com.dorbefen.wannaboss.varyn.item.LumeArmorItem | lang=item.wannaboss.lume_mantle | stack=1 | durability=592 | enchantability=18 | rarity=RARE | fireResistant=true | type=CHESTPLATE | slot=CHEST | material=wannaboss:lume | defense=8 | toughness=3.5 | knockbackResistance=0.1 | materialEnchantability=18 | equipSound=wannaboss:varyn.mask_fall | repair=[wannaboss:dead_world_shard] | chest=[minecraft:generic.armor 9f3d476d-c118-4544-8365-64846904b48e 'Armor modifier' 8.0 ADDITION, minecraft:generic.armor_toughness 9f3d476d-c118-4544-8365-64846904b48e 'Armor toughness' 3.5 ADDITION, minecraft:generic.knockback_resistance 9f3d476d-c118-4544-8365-64846904b48e 'Armor knockback resistance' 0.10000000149011612 ADDITION] | tags=[] | recipes=[]
            wannaboss:lume_greaves | class=com.dorbefen.wannaboss.varyn.item.LumeArmorItem | lang=item.wannaboss.lume_greaves | stack=1 | durability=555 | enchantability=18 | rarity=RARE | fireResistant=true | type=LEGGINGS | slot=LEGS | material=wannaboss:lume | defense=6 | toughness=3.5 | knockbackResistance=0.1 | materialEnchantability=18 | equipSound=wannaboss:varyn.mask_fall | repair=[wannaboss:dead_world_shard] | legs=[minecraft:generic.armor d8499b04-0e66-4726-ab29-64469d734e0d 'Armor modifier' 6.0 ADDITION, minecraft:generic.armor_toughness d8499b04-0e66-4726-ab29-64469d734e0d 'Armor toughness' 3.5 ADDITION, minecraft:generic.knockback_resistance d8499b04-0e66-4726-ab29-64469d734e0d 'Armor knockback resistance' 0.10000000149011612 ADDITION] | tags=[] | recipes=[]
            wannaboss:lume_treads | class=com.dorbefen.wannaboss.varyn.item.LumeArmorItem | lang=item.wannaboss.lume_treads | stack=1 | durability=481 | enchantability=18 | rarity=RARE | fireResistant=true | type=BOOTS | slot=FEET | material=wannaboss:lume | defense=3 | toughness=3.5 | knockbackResistance=0.1 | materialEnchantability=18 | equipSound=wannaboss:varyn.mask_fall | repair=[wannaboss:dead_world_shard] | feet=[minecraft:generic.armor 845db27c-c624-495f-8c9f-6020a9a58b6b 'Armor modifier' 3.0 ADDITION, minecraft:generic.armor_toughness 845db27c-c624-495f-8c9f-6020a9a58b6b 'Armor toughness' 3.5 ADDITION, minecraft:generic.knockback_resistance 845db27c-c624-495f-8c9f-6020a9a58b6b 'Armor knockback resistance' 0.10000000149011612 ADDITION] | tags=[] | recipes=[]
            wannaboss:crescent_diadem | class=com.dorbefen.wannaboss.nyx.item.RegaliaArmorItem | lang=item.wannaboss.crescent_diadem | stack=1 | durability=462 | enchantability=18 | rarity=EPIC | fireResistant=true | type=HELMET | slot=HEAD | material=wannaboss:vigil_regalia | defense=3 | toughness=3.0 | knockbackResistance=0.1 | materialEnchantability=18 | equipSound=minecraft:item.armor.equip_netherite | repair=[wannaboss:strand_of_night] | head=[minecraft:generic.armor 2ad3f246-fee1-4e67-b886-69fd380bb150 'Armor modifier' 3.0 ADDITION, minecraft:generic.armor_toughness 2ad3f246-fee1-4e67-b886-69fd380bb150 'Armor toughness' 3.0 ADDITION, minecraft:generic.knockback_resistance 2ad3f246-fee1-4e67-b886-69fd380bb150 'Armor knockback resistance' 0.10000000149011612 ADDITION] | tags=[minecraft:trimmable_armor] | recipes=[wannaboss:crescent_diadem_smithing minecraft:smithing x1]
            wannaboss:starwoven_mantle | class=com.dorbefen.wannaboss.nyx.item.RegaliaArmorItem | lang=item.wannaboss.starwoven_mantle | stack=1 | durability=672 | enchantability=18 | rarity=EPIC | fireResistant=true | type=CHESTPLATE | slot=CHEST | material=wannaboss:vigil_regalia | defense=8 | toughness=3.0 | knockbackResistance=0.1 | materialEnchantability=18 | equipSound=minecraft:item.armor.equip_netherite | repair=[wannaboss:strand_of_night] | chest=[minecraft:generic.armor 9f3d476d-c118-4544-8365-64846904b48e 'Armor modifier' 8.0 ADDITION, minecraft:generic.armor_toughness 9f3d476d-c118-4544-8365-64846904b48e 'Armor toughness' 3.0 ADDITION, minecraft:generic.knockback_resistance 9f3d476d-c118-4544-8365-64846904b48e 'Armor knockback resistance' 0.10000000149011612 ADDITION] | tags=[minecraft:trimmable_armor] | recipes=[wannaboss:starwoven_mantle_smithing minecraft:smithing x1]
            wannaboss:veiled_greaves | class=com.dorbefen.wannaboss.nyx.item.RegaliaArmorItem | lang=item.wannaboss.veiled_greaves | stack=1 | durability=630 | enchantability=18 | rarity=EPIC | fireResistant=true | type=LEGGINGS | slot=LEGS | material=wannaboss:vigil_regalia | defense=6 | toughness=3.0 | knockbackResistance=0.1 | materialEnchantability=18 | equipSound=minecraft:item.armor.equip_netherite | repair=[wannaboss:strand_of_night] | legs=[minecraft:generic.armor d8499b04-0e66-4726-ab29-64469d734e0d 'Armor modifier' 6.0 ADDITION, minecraft:generic.armor_toughness d8499b04-0e66-4726-ab29-64469d734e0d 'Armor toughness' 3.0 ADDITION, minecraft:generic.knockback_resistance d8499b04-0e66-4726-ab29-64469d734e0d 'Armor knockback resistance' 0.10000000149011612 ADDITION] | tags=[minecraft:trimmable_armor] | recipes=[wannaboss:veiled_greaves_smithing minecraft:smithing x1]
            wannaboss:duskstep_sandals | class=com.dorbefen.wannaboss.nyx.item.RegaliaArmorItem | lang=item.wannaboss.duskstep_sandals | stack=1 | durability=546 | enchantability=18 | rarity=EPIC | fireResistant=true | type=BOOTS | slot=FEET | material=wannaboss:vigil_regalia | defense=3 | toughness=3.0 | knockbackResistance=0.1 | materialEnchantability=18 | equipSound=minecraft:item.armor.equip_netherite | repair=[wannaboss:strand_of_night] | feet=[minecraft:generic.armor 845db27c-c624-495f-8c9f-6020a9a58b6b 'Armor modifier' 3.0 ADDITION, minecraft:generic.armor_toughness 845db27c-c624-495f-8c9f-6020a9a58b6b 'Armor toughness' 3.0 ADDITION, minecraft:generic.knockback_resistance 845db27c-c624-495f-8c9f-6020a9a58b6b 'Armor knockback resistance' 0.10000000149011612 ADDITION] | tags=[minecraft:trimmable_armor] | recipes=[wannaboss:duskstep_sandals_smithing minecraft:smithing x1]
            """;

    /** The current fingerprint, one piece per line. */
    public static String fingerprint(RegistryAccess access, Iterable<Recipe<?>> recipes) {
        // Every line is followed by a newline, including the last, so the result always ends in a
        // line break; the split in the test drops that trailing empty part.
        StringBuilder sb = new StringBuilder();
        // PIECES order fixes the order of the output lines, so adding, removing or reordering a
        // piece shifts every later line and breaks the comparison until BASELINE is updated to
        // match.
        for (Supplier<Item> sup : PIECES) {
            // Each supplier is resolved here, at call time, so this method must run after the
            // items exist in the registry.
            Item item = sup.get();
            // The stack-based values (stack, durability, rarity, modifiers, tags) are read from
            // this fresh stack, so they carry no damage or data from play.
            ItemStack stack = new ItemStack(item);

            // The registry key starts the line, so a failing line names its piece at the front,
            // e.g. wannaboss:lume_hood.
            sb.append(ForgeRegistries.ITEMS.getKey(item))
              .append(" | class=").append(item.getClass().getName())
              .append(" | lang=").append(item.m_5524_())
              .append(" | stack=").append(stack.m_41741_())
              .append(" | durability=").append(stack.m_41776_())
              .append(" | enchantability=").append(item.getEnchantmentValue(stack))
              .append(" | rarity=").append(stack.m_41791_())
              .append(" | fireResistant=").append(item.m_41475_());

            // Items that are not ArmorItem skip this whole block, and their line goes straight
            // from fireResistant to the slot modifiers.
            if (item instanceof ArmorItem armor) {
                ArmorMaterial material = armor.m_40401_();
                List<String> repair = new ArrayList<>();
                // The repair ingredient can match several items; each matching stack contributes
                // the registry key of its item.
                for (ItemStack r : material.m_6230_().m_43908_()) {
                    // String.valueOf turns a null key into the text null instead of throwing.
                    repair.add(String.valueOf(ForgeRegistries.ITEMS.getKey(r.m_41720_())));
                }
                // A null comparator sorts by natural string order, so the listed repair items do
                // not depend on the ingredient's own order.
                repair.sort(null);
                sb.append(" | type=").append(armor.m_266204_())
                  .append(" | slot=").append(armor.m_40402_())
                  .append(" | material=").append(material.m_6082_())
                  .append(" | defense=").append(armor.m_40404_())
                  .append(" | toughness=").append(armor.m_40405_())
                  .append(" | knockbackResistance=").append(material.m_6649_())
                  .append(" | materialEnchantability=").append(material.m_6646_())
                  .append(" | equipSound=").append(material.m_7344_().m_11660_())
                  .append(" | repair=").append(repair);
            }

            // Every equipment slot is tried, but only slots with modifiers are written; in
            // BASELINE each piece shows exactly one, e.g. head= for lume_hood and feet= for
            // lume_treads.
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                Multimap<Attribute, AttributeModifier> mods = stack.m_41638_(slot);
                // Skipping empty slots keeps the line short and means a piece that gains a
                // modifier in a new slot shows up as an extra field.
                if (mods.isEmpty()) continue;
                List<String> lines = new ArrayList<>();
                for (Map.Entry<Attribute, AttributeModifier> entry : mods.entries()) {
                    AttributeModifier mod = entry.getValue();
                    // Each modifier becomes attribute key, modifier id, quoted name, amount and
                    // operation, for example minecraft:generic.armor with 'Armor modifier' 3.0
                    // ADDITION for the lume hood.
                    lines.add(BuiltInRegistries.f_256951_.m_7981_(entry.getKey()) + " " + mod.m_22209_()
                            + " '" + mod.m_22214_() + "' " + mod.m_22218_() + " " + mod.m_22217_());
                }
                // Sorting removes any dependence on the multimap's entry order; the three armor,
                // toughness and knockback entries come out in that alphabetical order.
                lines.sort(null);
                // The slot label written before the equals sign is whatever m_20751_ returns,
                // which in BASELINE reads head, chest, legs or feet.
                sb.append(" | ").append(slot.m_20751_()).append('=').append(lines);
            }

            // Tags are written as their location strings and sorted; a stack with no tags yields
            // tags=[], as for the Lume pieces.
            List<String> tags = new ArrayList<>(
                    stack.m_204131_().map(t -> t.f_203868_().toString()).toList());
            tags.sort(null);
            sb.append(" | tags=").append(tags);

            List<String> made = new ArrayList<>();
            // Every recipe in the collection is scanned once per piece, so the cost grows with
            // recipes times pieces.
            for (Recipe<?> r : recipes) {
                ItemStack out = r.m_8043_(access);
                // The result is matched by item reference, so recipes that produce a different
                // item, or an empty result, are skipped.
                if (out.m_41720_() != item) {
                    continue;
                }
                // A kept recipe is written as its id, the key of its type from the f_256990_
                // registry, and the output count, e.g. wannaboss:crescent_diadem_smithing
                // minecraft:smithing x1; no match gives recipes=[].
                made.add(r.m_6423_() + " " + BuiltInRegistries.f_256990_.m_7981_(r.m_6671_())
                        + " x" + out.m_41613_());
            }
            // Sorting keeps the list stable when several recipes produce the same piece.
            made.sort(null);
            sb.append(" | recipes=").append(made).append('\n');
        }
        return sb.toString();
    }

    /**
     * The test runs in the structure template named empty.
     */
    @GameTest(m_177046_ = "empty")
    public static void equipmentUnchanged(GameTestHelper helper) {
        // Both arguments come from the object returned by m_177100_: the registry access for
        // reading recipe results and the recipe collection to search.
        String now = fingerprint(helper.m_177100_().m_9598_(), helper.m_177100_().m_7465_().m_44051_());
        // The fingerprint is logged before any comparison, so a failing run always leaves the full
        // current text to copy into BASELINE.
        WannabeBosses.LOGGER.info("[equipment] fingerprint\n{}", now);

        // With no baseline there is nothing to compare, so the test reports through m_177284_ and
        // stops.
        if (BASELINE.isEmpty()) {
            helper.m_177284_("no baseline yet; the fingerprint is in the log");
            return;
        }
        // Splitting on newline drops trailing empty strings, so the text block's final line break
        // adds no extra element and both arrays hold one entry per piece.
        String[] want = BASELINE.split("\n");
        String[] got = now.split("\n");
        // Looping to the longer length catches added or removed pieces: with 8 baseline lines and
        // 9 current ones, index 8 compares (none) against the ninth line and reports it.
        for (int i = 0; i < Math.max(want.length, got.length); i++) {
            String w = i < want.length ? want[i] : "(none)";
            String g = i < got.length ? got[i] : "(none)";
            // Only the first differing line is reported; later differences appear after that one
            // is resolved.
            if (!w.equals(g)) {
                helper.m_177284_("equipment changed:\n  was " + w + "\n  now " + g);
                return;
            }
        }
        // This is reached only when every line matched and both arrays have the same length.
        helper.m_177412_();
    }
}
