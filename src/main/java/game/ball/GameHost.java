package game.ball;

/**
 * The platform that hosts the game; MainActivity implements it.
 */
public interface GameHost
{
}
