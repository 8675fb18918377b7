/*
 * Names the phases a game passes through, from Loading to NextLevel.
 */
package game;

public enum GameState {

	Loading, Active, Paused, Completed, Failure, NextLevel

}
