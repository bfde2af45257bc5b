/*
 * Growable int stack that only adds and reads, with no removal. The array starts at 17 slots and
 * grows by 5 whenever it is full, copying the stored values across.
 */
package app;

/**
 * 可自动扩容的整型栈
 */
public final class IntStack {
    // 存储空间
    private int[] items;

    // 栈顶下标
    private int top;

    /** 每次增长的值 */
    private int growStep = 5;

    /** 当前容量 */
    private int capacity = 17;

    public IntStack() {
        items = new int[capacity];
        top = -1;
    }

    /**
     * 将值压入栈中
     *
     * @param item
     */
    public final void push(int item) {
        final int len = 1;

        // 空间不足时自动扩容
        if (top >= this.capacity
                || len >= this.capacity - top) {
            // Growth happens when the array is full: after 17 pushes top is 16 and 17-16 = 1, so
            // the next push first raises capacity to 22.
            int capacity = this.capacity + growStep;
            int[] temps = new int[capacity];
            for (int i = 0; i <= top; i++) {
                temps[i] = items[i];
            }

            // 新设置数据
            items = temps;
            this.capacity = capacity;
        }

        // 按下标赋值
        top++;
        items[top] = item;
    }

    public final void add(int item) {
        push(item);
    }

    /**
     * 从 from 开始查找值的位置，找不到时返回-1
     */
    public final int indexOf(int item, int from) {
        for (int i = from; i <= top; i++) {
            if (items[i] == item) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 获取指定位置的值，位置不存在时返回-1
     *
     * @param index
     */
    public final int get(int index) {
        // 指定位置不存在进栈
        if (top < index) {
            // -1 can also be stored, so a caller cannot tell a missing index from a stored -1.
            return -1;
        }

        return items[index];
    }

    /**
     * 返回栈中元素个数
     *
     * @return 元素个数
     */
    public final int size() {
        return top + 1;
    }
}
