// Stand-in for Xaero's XaeroIcon: a radar icon, here the texture it shows and what it was made for.
package xaero.common.icon;

import net.minecraft.resources.Identifier;

public record XaeroIcon(String key, Identifier texture) {
}
