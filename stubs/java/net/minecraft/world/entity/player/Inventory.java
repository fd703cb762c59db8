// Stand-in for Minecraft's player Inventory: 36 main slots (0-8 the hotbar, the selected one is the
// main hand) and the off hand (slot 40).
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    public static final int INVENTORY_SIZE = 36;
    public static final int SLOT_OFFHAND = 40;

    private final List<ItemStack> items = new ArrayList<>();
    private ItemStack offhand = ItemStack.EMPTY;
    private int selected;

    public Inventory() {
        for (int i = 0; i < INVENTORY_SIZE; i++) items.add(ItemStack.EMPTY);
    }

    public int getContainerSize() { return SLOT_OFFHAND + 1; }

    public ItemStack getItem(int slot) {
        if (slot >= 0 && slot < INVENTORY_SIZE) return items.get(slot);
        return slot == SLOT_OFFHAND ? offhand : ItemStack.EMPTY;
    }

    public void setItem(int slot, ItemStack stack) {
        if (slot >= 0 && slot < INVENTORY_SIZE) items.set(slot, stack);
        else if (slot == SLOT_OFFHAND) offhand = stack;
        else throw new IndexOutOfBoundsException("slot " + slot);
        setChanged();
    }

    public int getSelectedSlot() { return selected; }

    public ItemStack getSelectedItem() { return items.get(selected); }
    public ItemStack getOffhand() { return offhand; }

    /** Takes up to count items out of a slot and returns them. */
    public ItemStack removeItem(int slot, int count) {
        ItemStack stack = getItem(slot);
        if (stack.isEmpty() || count <= 0) return ItemStack.EMPTY;
        ItemStack taken = stack.copy();
        taken.setCount(Math.min(count, stack.getCount()));
        stack.shrink(taken.getCount());
        if (stack.isEmpty()) setItem(slot, ItemStack.EMPTY);
        setChanged();
        return taken;
    }

    /** Puts the stack in the selected slot if empty, else the first empty main slot; false when full. */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        int slot = getSelectedItem().isEmpty() ? selected : -1;
        for (int i = 0; slot < 0 && i < INVENTORY_SIZE; i++) if (items.get(i).isEmpty()) slot = i;
        if (slot < 0) return false;
        items.set(slot, stack.copy());
        stack.setCount(0);
        setChanged();
        return true;
    }

    /** Empties every slot, returning the stacks that were there. */
    public List<ItemStack> removeAll() {
        List<ItemStack> out = new ArrayList<>();
        for (int slot = 0; slot < getContainerSize(); slot++) {
            if (!getItem(slot).isEmpty()) out.add(getItem(slot));
            if (slot < INVENTORY_SIZE || slot == SLOT_OFFHAND) setItem(slot, ItemStack.EMPTY);
        }
        return out;
    }

    public void replaceWith(Inventory other) {
        for (int i = 0; i < INVENTORY_SIZE; i++) items.set(i, other.items.get(i));
        offhand = other.offhand;
        selected = other.selected;
        setChanged();
    }

    public void setChanged() { }
}
