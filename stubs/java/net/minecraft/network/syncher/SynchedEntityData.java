// Stand-in for Minecraft's SynchedEntityData: an entity's synched values by slot id; the client
// mirror copies them with copyFrom.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Values live in a map keyed by slot id. set stores without marking anything dirty or notifying
 * the owner, unlike Minecraft, which calls the entity's onSyncedDataUpdated on a change. copyFrom,
 * absent from Minecraft's class, stands in for packet updates. defineId sets no upper limit on
 * ids, where Minecraft throws past 254.
 */
public class SynchedEntityData {
    private static final Map<Class<?>, Integer> LAST_ID = new HashMap<>();
    private final Object owner;
    private final Map<Integer, Object> values;

    private SynchedEntityData(Object owner, Map<Integer, Object> values) {
        this.owner = owner;
        this.values = values;
    }

    /** Slot ids continue from the nearest superclass that defined any, so a hierarchy never reuses one. */
    public static synchronized <T> EntityDataAccessor<T> defineId(Class<?> clazz, EntityDataSerializer<T> serializer) {
        int id = 0;
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            Integer last = LAST_ID.get(c);
            if (last != null) {
                id = last + 1;
                break;
            }
        }
        LAST_ID.put(clazz, id);
        return new EntityDataAccessor<>(id);
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T get(EntityDataAccessor<T> accessor) {
        if (!values.containsKey(accessor.id())) throw new IllegalArgumentException("Unknown data id " + accessor.id() + " for " + owner);
        return (T) values.get(accessor.id());
    }

    public synchronized <T> void set(EntityDataAccessor<T> accessor, T value) {
        if (!values.containsKey(accessor.id())) throw new IllegalArgumentException("Unknown data id " + accessor.id() + " for " + owner);
        values.put(accessor.id(), value);
    }

    /** Copies every slot the other holder shares with this one (the client mirror's update). */
    public void copyFrom(SynchedEntityData other) {
        Map<Integer, Object> snapshot;
        synchronized (other) {
            snapshot = new HashMap<>(other.values);
        }
        synchronized (this) {
            for (Map.Entry<Integer, Object> e : snapshot.entrySet()) {
                if (values.containsKey(e.getKey())) values.put(e.getKey(), e.getValue());
            }
        }
    }

    public static class Builder {
        private final Object owner;
        private final Map<Integer, Object> values = new TreeMap<>();

        public Builder(Object owner) {
            this.owner = owner;
        }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (values.containsKey(accessor.id())) throw new IllegalArgumentException("Duplicate id value for " + accessor.id());
            values.put(accessor.id(), value);
            return this;
        }

        public SynchedEntityData build() {
            return new SynchedEntityData(owner, values);
        }
    }
}
