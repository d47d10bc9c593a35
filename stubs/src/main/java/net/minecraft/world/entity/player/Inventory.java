// Stand-in for Minecraft 1.20.1 (not the real game): a player's 36 item slots, 4 armour slots and off hand.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36, ARMOR_START = 36, OFFHAND_SLOT = 40;

    public final ItemStack[] items = new ItemStack[36];
    public final ItemStack[] armor = new ItemStack[4];
    public final ItemStack[] offhand = new ItemStack[1];
    public int selected;
    public final Player player;

    public Inventory(Player player) {
        this.player = player;
        java.util.Arrays.fill(items, ItemStack.f_41583_);
        java.util.Arrays.fill(armor, ItemStack.f_41583_);
        offhand[0] = ItemStack.f_41583_;
    }

    public static boolean isHotbarSlot(int slot) { return slot >= 0 && slot < 9; }

    public ItemStack getSelected() { return isHotbarSlot(selected) ? items[selected] : ItemStack.f_41583_; }

    @Override public int getContainerSize() { return 41; }
    public int m_6643_() { return getContainerSize(); }

    @Override public ItemStack getItem(int slot) {
        if (slot < 0) return ItemStack.f_41583_;
        if (slot < 36) return items[slot];
        if (slot < 40) return armor[slot - 36];
        if (slot == 40) return offhand[0];
        return ItemStack.f_41583_;
    }
    public ItemStack m_8020_(int slot) { return getItem(slot); }

    @Override public void setItem(int slot, ItemStack stack) {
        if (slot < 0) return;
        if (slot < 36) items[slot] = stack;
        else if (slot < 40) armor[slot - 36] = stack;
        else if (slot == 40) offhand[0] = stack;
    }

    public int getFreeSlot() {
        for (int i = 0; i < items.length; i++) if (items[i].m_41619_()) return i;
        return -1;
    }

    private int slotWithRemainingSpace(ItemStack stack) {
        if (canStack(getSelected(), stack)) return selected;
        if (canStack(offhand[0], stack)) return OFFHAND_SLOT;
        for (int i = 0; i < items.length; i++) if (canStack(items[i], stack)) return i;
        return -1;
    }

    private static boolean canStack(ItemStack have, ItemStack add) {
        return !have.m_41619_() && ItemStack.isSameItemSameTags(have, add) && have.isStackable() && have.m_41613_() < have.m_41741_();
    }

    /** Puts the stack into the inventory (merging first); the stack shrinks by what fit. True when all of it fit. */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        if (!stack.isStackable()) {
            int free = getFreeSlot();
            if (free < 0) return false;
            items[free] = stack.m_41777_();
            stack.m_41764_(0);
            return true;
        }
        int before;
        do {
            before = stack.m_41613_();
            int slot = slotWithRemainingSpace(stack);
            if (slot < 0) slot = getFreeSlot();
            if (slot < 0) break;
            ItemStack have = getItem(slot);
            if (have.m_41619_()) {
                have = stack.m_41777_();
                have.m_41764_(0);
                setItem(slot, have);
            }
            int room = Math.min(have.m_41741_(), 64) - have.m_41613_();
            int move = Math.min(room, stack.m_41613_());
            if (move <= 0) break;
            have.m_41769_(move);
            stack.m_41774_(move);
        } while (!stack.m_41619_() && stack.m_41613_() < before);
        // A leftover stays in the stack and false is returned; the game empties a leftover that
        // would not fit at all and returns true for a player with instant build.
        return stack.m_41619_();
    }

    public int m_18947_(Item item) {
        int n = 0;
        for (int i = 0; i < getContainerSize(); i++) {
            ItemStack s = getItem(i);
            if (s.m_150930_(item)) n += s.m_41613_();
        }
        return n;
    }

    public boolean m_36063_(ItemStack stack) {
        for (int i = 0; i < getContainerSize(); i++) {
            ItemStack s = getItem(i);
            if (!s.m_41619_() && ItemStack.isSameItemSameTags(s, stack)) return true;
        }
        return false;
    }

    public void m_6211_() {
        for (int i = 0; i < getContainerSize(); i++) setItem(i, ItemStack.f_41583_);
    }

    /** Each item gets its inventory tick (selected = the held hotbar slot). */
    public void tick() {
        for (int i = 0; i < getContainerSize(); i++) {
            ItemStack s = getItem(i);
            // Armour and off-hand slots get indexes counted from the first armour slot here, so
            // the off hand is 4, and they never count as selected. The game numbers each of its
            // three lists from 0 and compares that index to selected in all of them.
            if (!s.m_41619_()) s.inventoryTick(player.m_9236_(), player, i < 36 ? i : i - 36, i == selected);
        }
    }

    /** Empties every slot into a list (for death drops). */
    public List<ItemStack> takeAll() {
        List<ItemStack> out = new ArrayList<>();
        for (int i = 0; i < getContainerSize(); i++) {
            ItemStack s = getItem(i);
            if (!s.m_41619_()) { out.add(s); setItem(i, ItemStack.f_41583_); }
        }
        return out;
    }

    public void replaceWith(Inventory other) {
        for (int i = 0; i < getContainerSize(); i++) setItem(i, other.getItem(i));
        selected = other.selected;
    }

    public ListTag save(ListTag list) {
        for (int i = 0; i < getContainerSize(); i++) {
            ItemStack s = getItem(i);
            if (s.m_41619_()) continue;
            CompoundTag t = new CompoundTag();
            int slot = i < 36 ? i : i < 40 ? 100 + (i - 36) : 150;
            t.m_128344_("Slot", (byte) slot);
            s.m_41739_(t);
            list.add(t);
        }
        return list;
    }

    public void load(ListTag list) {
        m_6211_();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.m_128728_(i);
            int slot = t.m_128445_("Slot") & 255;
            ItemStack s = ItemStack.m_41712_(t);
            if (s.m_41619_()) continue;
            if (slot < 36) items[slot] = s;
            else if (slot >= 100 && slot < 104) armor[slot - 100] = s;
            else if (slot == 150) offhand[0] = s;
        }
    }
}
