// Stand-in for Minecraft's EntityType: a factory plus size and tracking data, looked up by id. Knows
// minecraft:player, minecraft:item and the vanilla passive mobs the mod disguises as (plain living
// entities; the aquatic ones are WaterAnimals).
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;

public class EntityType<T extends Entity> {
    private static final Map<String, EntityType<?>> BY_ID = new LinkedHashMap<>();

    public static final EntityType<Player> PLAYER = vanilla("player",
            Builder.<Player>createNothing(MobCategory.MISC).sized(0.6F, 1.8F).eyeHeight(1.62F).clientTrackingRange(32));
    public static final EntityType<ItemEntity> ITEM = vanilla("item",
            Builder.<ItemEntity>of(ItemEntity::new, MobCategory.MISC).sized(0.25F, 0.25F).clientTrackingRange(6));

    static {
        // id width height (passive land mobs)
        String land = "allay .35 .6 armadillo .7 .65 bat .5 .9 camel 1.7 2.375 cat .6 .7 chicken .4 .7 "
                + "copper_golem .49 .98 cow .9 1.4 donkey 1.3965 1.5 fox .6 .7 frog .5 .5 happy_ghast 4 4 "
                + "horse 1.3965 1.6 mooshroom .9 1.4 mule 1.3965 1.6 ocelot .6 .7 parrot .5 .9 pig .9 .9 "
                + "rabbit .4 .5 sheep .9 1.3 sniffer 1.9 1.75 snow_golem .7 1.9 strider .9 1.7";
        String water = "axolotl .75 .42 cod .5 .3 dolphin .9 .6 glow_squid .8 .8 nautilus .95 .875 "
                + "salmon .7 .4 squid .8 .8 tadpole .4 .3 tropical_fish .5 .4 turtle 1.2 .4";
        registerTable(land, false);
        registerTable(water, true);
    }

    private static void registerTable(String table, boolean aquatic) {
        String[] parts = table.trim().split("\\s+");
        for (int i = 0; i < parts.length; i += 3) {
            float w = Float.parseFloat(parts[i + 1]), h = Float.parseFloat(parts[i + 2]);
            // Every listed mob is built as a generic Animal or WaterAnimal with 10 health here;
            // Minecraft gives each its own class and attributes.
            EntityType<? extends PathfinderMob> type = aquatic
                    ? vanilla(parts[i], Builder.of(WaterAnimal::new, MobCategory.WATER_CREATURE).sized(w, h))
                    : vanilla(parts[i], Builder.of(Animal::new, MobCategory.CREATURE).sized(w, h));
            FabricDefaultAttributeRegistry.register(type, Mob.createMobAttributes()
                    .add(Attributes.MAX_HEALTH, 10.0D).add(Attributes.MOVEMENT_SPEED, aquatic ? 1.0D : 0.25D));
        }
    }

    private static <T extends Entity> EntityType<T> vanilla(String path, Builder<T> builder) {
        ResourceKey<EntityType<?>> key = ResourceKey.create(Registries.ENTITY_TYPE, Identifier.fromNamespaceAndPath("minecraft", path));
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, key, builder.build(key));
    }

    private final EntityFactory<T> factory;
    private final String id;
    private final EntityDimensions dimensions;
    private final int clientTrackingRange;

    private EntityType(Builder<T> b, String id) {
        this.factory = b.factory;
        this.id = id;
        this.dimensions = b.dimensions;
        this.clientTrackingRange = b.clientTrackingRange;
    }

    /** A new entity of this type (not yet added to the level); null for types that cannot be made so. */
    public T create(Level level, EntitySpawnReason reason) {
        return factory == null ? null : factory.create(this, level);
    }

    /** Restores an entity written by {@link Entity#save}; not added to the level. */
    public static Optional<Entity> create(ValueInput input, Level level) {
        return byString(input.getStringOr("id", "")).map(type -> {
            Entity entity = type.create(level, EntitySpawnReason.LOAD);
            if (entity != null) entity.load(input);
            return entity;
        });
    }

    public static Optional<EntityType<?>> byString(String id) {
        synchronized (BY_ID) {
            return Optional.ofNullable(BY_ID.get(id.contains(":") ? id : "minecraft:" + id));
        }
    }

    public static Identifier getKey(EntityType<?> type) { return Identifier.parse(type.id); }

    public EntityDimensions getDimensions() { return dimensions; }
    public int clientTrackingRange() { return clientTrackingRange; }
    /** The id path, e.g. "cow". */
    public String toShortString() { return id.substring(id.indexOf(':') + 1); }

    @Override
    public String toString() { return id; }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static final class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private EntityDimensions dimensions = EntityDimensions.scalable(0.6F, 1.8F);
        private int clientTrackingRange = 5;

        private Builder(EntityFactory<T> factory) {
            this.factory = factory;
        }

        /**
         * The category is ignored; Minecraft's EntityType keeps it and returns it from
         * getCategory.
         */
        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory);
        }

        public static <T extends Entity> Builder<T> createNothing(MobCategory category) {
            return new Builder<>(null);
        }

        public Builder<T> sized(float width, float height) {
            dimensions = EntityDimensions.scalable(width, height);
            return this;
        }

        public Builder<T> eyeHeight(float eyeHeight) {
            dimensions = dimensions.withEyeHeight(eyeHeight);
            return this;
        }

        /**
         * This option and the two below are accepted and dropped; Minecraft records fire immunity,
         * update interval and the missing loot table on the type.
         */
        public Builder<T> fireImmune() {
            return this;
        }

        public Builder<T> clientTrackingRange(int chunks) {
            clientTrackingRange = chunks;
            return this;
        }

        public Builder<T> updateInterval(int ticks) {
            return this;
        }

        public Builder<T> noLootTable() {
            return this;
        }

        public EntityType<T> build(ResourceKey<EntityType<?>> key) {
            EntityType<T> type = new EntityType<>(this, key.location().toString());
            synchronized (BY_ID) {
                BY_ID.put(type.id, type);
            }
            return type;
        }
    }
}
