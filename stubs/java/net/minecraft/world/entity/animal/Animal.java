// Stand-in for Minecraft's land animals (cow, pig, parrot ...): a plain living mob that stands, falls
// and walks when told to; every passive land type in the registry is one of these.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class Animal extends PathfinderMob {
    public Animal(EntityType<? extends Animal> type, Level level) {
        super(type, level);
    }
}
