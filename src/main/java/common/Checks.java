package common;

public final class Checks
{
    /**
     * Throws NullPointerException when value is null, else gives it back.
     */
    public static <T> T notNull(T value)
    {
        if (value == null) {
            throw new NullPointerException("null reference");
        }
        return value;
    }
}
