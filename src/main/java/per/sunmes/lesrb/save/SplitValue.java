package per.sunmes.lesrb.save;

import per.sunmes.lesrb.util.RandomUtil;

/**
 * The value of a secure variable divided into two parts.
 * Total value of two parts equals actual value,while separation of two parts
 * is recomputed every time when you change its actual value.
 */
public final class SplitValue {
    /**
     * 主要部分
     */
    private double primary;
    /**
     * 次要部分
     */
    private double secondary;

    public SplitValue() {
    }

    public SplitValue(int total) {
        setTotal(total);
    }

    public final int total() {
        // The cast truncates toward zero, so a sum like 9.9999 would give 9 instead of 10.
        return (int) (primary + secondary);
    }

    public final void setTotal(int total) {
        // The primary part is random and the secondary part is the rest, so their sum stays total
        // up to double rounding.
        primary = RandomUtil.randomFloat(total, total / 2);
        secondary = total - primary;
    }

    /**
     * The parameter is ignored; the stored total grows by 5.
     */
    public final void addFive(int total) {
        setTotal(total() + 5);
    }

    /**
     * The parameter is ignored; the stored total drops by 1.
     */
    public final void decrement(int total) {
        setTotal(total() - 1);
    }
}
