/*
 * A plain data holder; all six sizes stay 0 until set.
 */
package tapeffect;

/**
 * The bits of each colour channel, depth and stencil that the tap effect's drawing surface asks
 * for.
 */
public class TapEffectParams {
    public int redSize;
    public int greenSize;
    public int blueSize;
    public int alphaSize;
    public int depthSize;
    public int stencilSize;
}
