/**
 * Holds a single private static flag, enabled, that starts true.
 */
public final class Defaults {
    private static boolean enabled = true;
}
