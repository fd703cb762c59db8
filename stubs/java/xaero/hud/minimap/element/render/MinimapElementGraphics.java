// Stand-in for Xaero's MinimapElementGraphics: the minimap's drawing context (only passed along here).
package xaero.hud.minimap.element.render;

public class MinimapElementGraphics {
}
