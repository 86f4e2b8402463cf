/*
 * Immutable move of one piece from (fromX, fromY) to (toX, toY); toString gives the "(1,0) ->
 * (0,1)" form GameLoopTest compares.
 */
package lenz.htw.kimpl;

public class Move
{
    public final int fromX, fromY, toX, toY;

    public Move(final int fromX, final int fromY, final int toX, final int toY)
    {
        this.fromX = fromX;
        this.fromY = fromY;
        this.toX = toX;
        this.toY = toY;
    }

    @Override
    public String toString()
    {
        return "(" + fromX + "," + fromY + ") -> (" + toX + "," + toY + ")";
    }
}
