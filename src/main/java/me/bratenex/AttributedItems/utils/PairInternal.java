/*
 * Generic key-value pair whose toString output, such as "PairInternal{x=5}", fromString can parse
 * back, with the value converted to a requested wrapper type.
 */
package me.bratenex.AttributedItems.utils;

public class PairInternal<A, B> {
    A key;
    B value;

    public PairInternal(A newKey, B newValue) {
        key = newKey;
        value = newValue;
    }

    /**
     * For "PairInternal{x=5}" the split gives "PairInternal{x" and "5}", stripped to key "x" and
     * value "5"; a null input returns null.
     */
    public static <A, B> PairInternal<A, B> fromString(String s, Class<B> valueClass) {
        if (s == null) return null;

        String[] split = s.split("=");

        // Text with no "=" or with more than one "=" does not give exactly two parts and throws.
        if (split.length != 2) throw new RuntimeException("PairInternal.fromString(String s) failed: Index out of bounds (expected 2, got " + split.length + ")");

        String key = split[0].replace("PairInternal{", "");
        String value = split[1].replace("}", "");

        try {
            // The key is kept as the raw string text; it is not parsed.
            A parsedA = (A)key;
            B parsedB = parseValue(value, valueClass);
            return new PairInternal<>(parsedA, parsedB);
        } catch (ClassCastException | NumberFormatException ex) {
            throw new RuntimeException("PairInternal.fromString(String s) failed: " + ex.getMessage());
        }
    }

    @SuppressWarnings("unchecked")
    private static <B> B parseValue(String value, Class<B> valueClass) {
        try {
            if (valueClass == Integer.class) {
                return (B)Integer.valueOf(value);
            } else if (valueClass == Long.class) {
                return (B)Long.valueOf(value);
            } else if (valueClass == Double.class) {
                return (B)Double.valueOf(value);
            } else if (valueClass == Float.class) {
                return (B)Float.valueOf(value);
            } else if (valueClass == Boolean.class) {
                return (B)Boolean.valueOf(value);
            }
        } catch (Exception e) {
            throw new RuntimeException("Cannot parse value " + value + " to " + valueClass.getName() + " error: " + e.getMessage());
        }
        // Reached for any other value class.
        throw new RuntimeException("Cannot parse value " + value + " to " + valueClass.getName());
    }

    public A getKey() {
        return key;
    }

    public B getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "PairInternal{" + key + "=" + value + "}";
    }
}
