// Stand-in for Brigadier's Message: a text a command shows.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
