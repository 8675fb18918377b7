package game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

public class ViewportUtils {

	/**
	 * Euclidean distance. wp is copied, so neither argument changes.
	 */
	public static float distanceBetween(Vector2 wp, Vector2 bp) {
		
		return (new Vector2(wp.x,wp.y)).sub(bp).len();
	}
	public static float screenToWorldX(OrthographicCamera camera, float pixels) {
		// Shifts the screen centre right by the given pixels and unprojects it. On an 800 px
		// wide screen, 50 gives x 450. The world x equals a length only when the camera is centred
		// at world x 0.
		final Vector2 screenPos = new Vector2(Gdx.graphics.getWidth() / 2,
				Gdx.graphics.getHeight() / 2);
		screenPos.sub(new Vector2(-pixels, 0));
		final Vector3 screenPos3 = new Vector3(screenPos, 0);
		camera.unproject(screenPos3);
		return screenPos3.x;
	}
	public static Vector2 unprojectToWorld(OrthographicCamera camera, float x, float y) {
		final Vector2 screenPos = new Vector2(x, y);
		final Vector3 screenPos3 = new Vector3(screenPos, 0);
		camera.unproject(screenPos3);
		return new Vector2(screenPos3.x, screenPos3.y);
	}
}
