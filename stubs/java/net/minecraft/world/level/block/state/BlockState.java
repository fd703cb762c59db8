// Stand-in for Minecraft's BlockState: a block with its property values; collision, sturdiness,
// replaceability and fluid come from the block.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = Map.copyOf(values);
    }

    public Block getBlock() {
        return block;
    }

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        return property.getValueClass().cast(value);
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        // Only the property is checked; Minecraft also rejects values outside the property's
        // allowed set.
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
        Map<Property<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        return new BlockState(block, changed);
    }

    public boolean isAir() {
        return block.isAir();
    }

    public FluidState getFluidState() {
        return block.getFluid().defaultFluidState();
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return block.getShape();
    }

    /** A face is sturdy when the block's collision box covers that whole face. */
    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) {
        VoxelShape shape = block.getShape();
        if (shape.isEmpty()) return false;
        // Only the bounding box is checked, so a shape with gaps can count as sturdy; Minecraft
        // tests the exact face shape.
        var b = shape.bounds();
        boolean fullX = b.minX <= 0 && b.maxX >= 1, fullY = b.minY <= 0 && b.maxY >= 1, fullZ = b.minZ <= 0 && b.maxZ >= 1;
        return switch (face) {
            case UP -> fullX && fullZ && b.maxY >= 1;
            case DOWN -> fullX && fullZ && b.minY <= 0;
            case NORTH -> fullX && fullY && b.minZ <= 0;
            case SOUTH -> fullX && fullY && b.maxZ >= 1;
            case WEST -> fullY && fullZ && b.minX <= 0;
            case EAST -> fullY && fullZ && b.maxX >= 1;
        };
    }

    public boolean canBeReplaced() {
        return block.isReplaceable();
    }

    /**
     * Minecraft keeps one shared instance per state and compares by identity; here setValue builds
     * new objects, so equality is by value.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof BlockState s && s.block == block && s.values.equals(values);
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(block) * 31 + values.hashCode();
    }

    @Override
    public String toString() {
        if (values.isEmpty()) return block.toString();
        StringBuilder out = new StringBuilder(block.toString()).append('[');
        values.entrySet().stream().sorted(Map.Entry.comparingByKey(java.util.Comparator.comparing(Property::getName)))
                .forEach(e -> out.append(e.getKey().getName()).append('=').append(e.getValue()).append(','));
        out.setCharAt(out.length() - 1, ']');
        return out.toString();
    }
}
