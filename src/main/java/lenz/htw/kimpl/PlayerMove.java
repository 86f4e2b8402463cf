/*
 * Extends Move with the moving seat and the renderer's state for the target's previous occupant
 * and animation.
 */
package lenz.htw.kimpl;

public final class PlayerMove extends Move
{
    public int playerIndex;
	public int piece;
	public float animationProgress;
	
    public PlayerMove(final int playerIndex, final int fromX, final int fromY, final int toX, final int toY)
    {
        super(fromX, fromY, toX, toY);
        this.playerIndex = playerIndex;
    }
}
