// Stand-in for Minecraft's CommonComponents: shared GUI labels.
package net.minecraft.network.chat;

public final class CommonComponents {
    public static final Component GUI_CANCEL = Component.literal("Cancel");

    private CommonComponents() {
    }
}
