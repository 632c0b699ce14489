/*
 * Mutable 2D float vector used for touch math. set and add change the vector in place and return
 * it for chaining, while subtract, normalize and angleBetween create new results and leave their
 * arguments unchanged.
 */
package com.dalmeTro.gesture;

public class Vector2 {
    private float x, y;

    public Vector2() {

    }

    public Vector2(Vector2 other) {
        this.x = other.x;
        this.y = other.y;
    }

    public Vector2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float length() {
        return (float) Math.sqrt(x * x + y * y);
    }

    public Vector2 set(Vector2 rhs) {
        x = rhs.getX();
        y = rhs.getY();
        return this;
    }

    public Vector2 set(float x, float y) {
        this.x = x;
        this.y = y;
        return this;
    }

    public Vector2 add(Vector2 rhs) {
        x += rhs.getX();
        y += rhs.getY();
        return this;
    }

    public static Vector2 subtract(Vector2 lhs, Vector2 rhs) {
        return new Vector2((lhs.x - rhs.x), (lhs.y - rhs.y));
    }

    /**
     * Result is v2's angle minus v1's, in radians, not wrapped, so it lies between -2π and 2π:
     * (1,0) then (0,1) gives π/2.
     */
    public static float angleBetween(Vector2 v1, Vector2 v2) {
        v1 = normalize(v1);
        v2 = normalize(v2);

        double angleOf1 = Math.atan2(v1.y, v1.x);
        double angleOf2 = Math.atan2(v2.y, v2.x);

        return (float) (angleOf2 - angleOf1);
    }

    /**
     * A zero-length vector normalizes to (0,0) instead of dividing by zero.
     */
    public static Vector2 normalize(Vector2 v) {
        float length = v.length();
        return length == 0 ? new Vector2() : new Vector2(v.x / length, v.y / length);
    }

    @Override
    public String toString() {
        return String.format("(%.4f, %.4f)", x, y);
    }
}
