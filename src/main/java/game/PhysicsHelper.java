/*
 * Static helpers for Box2D setup and camera math. One fills a FixtureDef from a shape and material
 * values, one builds a polygon shape from vertices, and one turns a screen point into world
 * coordinates by unprojecting it through an orthographic camera at z 0.
 */
package game;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;

public class PhysicsHelper {

	public static FixtureDef createFixtureDef(Shape shape, float density, float friction, float restitution,
			boolean isSensor) {
		FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.shape = shape;
		fixtureDef.isSensor = isSensor;
		fixtureDef.density = density;
		fixtureDef.friction = friction;
		fixtureDef.restitution = restitution;
		return fixtureDef;

	}

	/**
	 * The returned shape holds native memory, so the caller disposes it once its fixtures are
	 * made.
	 */
	public static Shape createPolygonShape(Vector2[] vertices) {
		PolygonShape polygonShape = new PolygonShape();
		polygonShape.set(vertices);
		return polygonShape;
	}

	public static Vector2 unprojectToWorld(OrthographicCamera camera, float x, float y) {
		final Vector2 screenPos = new Vector2(x, y);
		final Vector3 screenPos3 = new Vector3(screenPos, 0);
		camera.unproject(screenPos3);
		return new Vector2(screenPos3.x, screenPos3.y);
	}
}
