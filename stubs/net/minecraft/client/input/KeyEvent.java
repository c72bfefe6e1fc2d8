// Stand-in for Minecraft's key event (the host game): GLFW key codes and modifier bits.
package net.minecraft.client.input;

import org.lwjgl.glfw.GLFW;

public record KeyEvent(int key, int scancode, int modifiers) {
    private boolean isControlWith(int expectedKey) {
        return key == expectedKey && (modifiers & GLFW.GLFW_MOD_CONTROL) != 0;
    }

    public boolean isSelectAll() {
        return isControlWith(GLFW.GLFW_KEY_A);
    }

    public boolean isCopy() {
        return isControlWith(GLFW.GLFW_KEY_C);
    }

    public boolean isPaste() {
        return isControlWith(GLFW.GLFW_KEY_V);
    }

    public boolean isCut() {
        return isControlWith(GLFW.GLFW_KEY_X);
    }

    public boolean isLeft() {
        return key == GLFW.GLFW_KEY_LEFT;
    }

    public boolean isRight() {
        return key == GLFW.GLFW_KEY_RIGHT;
    }
}
