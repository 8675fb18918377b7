/*
 * Creates Box2D bodies that each carry a single circle or box fixture. Sizes are taken in screen
 * pixels and converted to world units through ViewportUtils.screenToWorldX with the camera given
 * at construction, while positions go into the body definition as given. Each create method first
 * adds the body to the world and then attaches a fixture with the requested density, restitution,
 * friction and collision filter.
 */
package game;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;

public class BodyFactory {

	private OrthographicCamera camera;

	public BodyFactory(OrthographicCamera camera) {

		this.camera = camera;

	}

	public Body createCircleBody(World world, BodyType type, float density, float restitution, float rotationSpeed,
			float friction, float x, float y, float radius, short categoryBits, short maskBits) {
		// Create body definintion
		BodyDef bodyDef = new BodyDef();
		bodyDef.type = type;
		bodyDef.position.set(new Vector2(x, y));
		bodyDef.angle = 0;
		// Create Body
		Body body = world.createBody(bodyDef);
		addCircleFixture(body, radius, type, density, restitution, rotationSpeed, friction, categoryBits, maskBits);

		return body;
	}

	public Body createBoxBody(World world, BodyType type, float density, float restitution, float friction, float x,
			float y, float box_width, float box_height, float angle, short categoryBits, short maskBits) {
		// create body definition
		final BodyDef bodyDef = new BodyDef();
		bodyDef.type = type;
		bodyDef.position.set(x, y);
		bodyDef.angle = angle;

		// Create Body
		Body body = world.createBody(bodyDef);
		// Both extents go through the x conversion. setAsBox then uses the results as
		// half-extents, so a converted width of 2 gives a box 4 world units wide.
		box_width = ViewportUtils.screenToWorldX(camera, box_width);
		box_height = ViewportUtils.screenToWorldX(camera, box_height);

		addBoxFixture(body, new Vector2(0, 0), box_width, box_height, type, density, restitution, angle, friction,
				categoryBits, maskBits);
		// angle is in degrees, so 90 gives about 1.5708 rad. This replaces bodyDef.angle, which was
		// set to the raw degree value.
		body.setTransform(body.getPosition(), MathUtils.degreesToRadians * angle);
		return body;
	}

	void addCircleFixture(Body body, float radius, BodyType type, float density, float restitution, float rotationSpeed,
			float friction, short categoryBits, short maskBits) {
		// Create fixture definition and attach to the body
		FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.density = density;
		fixtureDef.restitution = restitution;
		fixtureDef.friction = friction;
		// make sure we include this;
		fixtureDef.isSensor = false;

		Filter filter = fixtureDef.filter;
		// Box2D lets two fixtures collide only when each one's categoryBits share a bit with the
		// other's maskBits.
		filter.categoryBits = categoryBits;
		filter.maskBits = maskBits;
		Shape shape = new CircleShape();
		float radius_w = ViewportUtils.screenToWorldX(camera, radius);
		shape.setRadius(radius_w);
		fixtureDef.shape = shape;
		body.createFixture(fixtureDef);
		// The body's user data becomes this factory, replacing whatever was set before this call.
		body.setUserData(this);
		// Box2D copies the shape into the fixture, so the native shape can be freed right after
		// createFixture.
		fixtureDef.shape.dispose();

	}

	void addBoxFixture(Body body, Vector2 center, float box_width, float box_height, BodyType type, float density,
			float restitution, float box_angle, float friction, short categoryBits, short maskBits) {
		// Create fixture definition and attach to the body
		FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.density = density;
		fixtureDef.restitution = restitution;
		fixtureDef.friction = friction;
		// make sure we include this;
		fixtureDef.isSensor = false;

		Filter filter = fixtureDef.filter;
		filter.categoryBits = categoryBits;
		filter.maskBits = maskBits;

		PolygonShape polygon = new PolygonShape();
		// The fixture sits at the given center with no local rotation; the body's own angle, set
		// in createBoxBody, supplies the rotation.
		polygon.setAsBox(box_width, box_height, center, 0);
		fixtureDef.shape = polygon;
		body.createFixture(fixtureDef);
		fixtureDef.shape.dispose();

	}
}
