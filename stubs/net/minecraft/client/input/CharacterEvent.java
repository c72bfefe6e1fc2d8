// Stand-in for Minecraft's typed character event (the host game).
package net.minecraft.client.input;

public record CharacterEvent(int codepoint, int modifiers) {}
