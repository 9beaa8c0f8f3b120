/*
 * Immutable point record that carries a Ret code, an index and x/y coordinates held as strings,
 * and compares points by their coordinates alone.
 */
package com.brilevex.motioncamera.communication.ordermodel.myEvent;

public class MyPoint extends BaseModel {
    private int Ret;
    private int index;
    private String x;
    private String y;

    public MyPoint(int ret, int index, String x, String y) {
        Ret = ret;
        this.index = index;
        this.x = x;
        this.y = y;
    }

    public int getRet() {
        return Ret;
    }

    public int getIndex() {
        return index;
    }

    public String getX() {
        return x;
    }

    public String getY() {
        return y;
    }

    /**
     * Equality rests on x and y only; Ret and index are ignored. A point whose x or y is null
     * equals only itself, because the null checks fail before any comparison.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (this == o) {
            return true;
        } else if (o instanceof MyPoint) {
            MyPoint userInfo = (MyPoint) o;
            return x != null && x.equals(userInfo.getX()) && y != null && y.equals(userInfo.getY());
        } else {
            return false;
        }
    }

    /**
     * Hashes x then y with the 31 multiplier, with null counting as 0, which stays consistent with
     * equals ignoring Ret and index.
     */
    @Override
    public int hashCode() {
        int result = x != null ? x.hashCode() : 0;
        result = 31 * result + (y != null ? y.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Ret=" + Ret + "," +
                "index=" + index + "," +
                "x=" + x + "," +
                "y=" + y + "," +
                super.toString();
    }
}
