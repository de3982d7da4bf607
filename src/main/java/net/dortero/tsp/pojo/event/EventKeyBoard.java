/*
 * Mutable event holding a keyboard height as an int and an isActive flag, both set by the
 * constructor.
 */
package net.dortero.tsp.pojo.event;

/**
 * Describe: 键盘弹出输入flag和触发高度
 */

public class EventKeyBoard {
    private int keyBoardHeight;
    private boolean isActive;

    public EventKeyBoard(int keyBoardHeight, boolean isActive) {
        this.keyBoardHeight = keyBoardHeight;
        this.isActive = isActive;
    }

    public int getKeyBoardHeight() {
        return keyBoardHeight;
    }

    public void setKeyBoardHeight(int keyBoardHeight) {
        this.keyBoardHeight = keyBoardHeight;
    }

    public boolean isActive() {
        return isActive;
    }

    /**
     * Writes the isActive field, which the getter isActive() reads back.
     */
    public void setActive(boolean active) {
        isActive = active;
    }
}
