// Stand-in for brigadier's Message: a text that an exception or suggestion carries.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
