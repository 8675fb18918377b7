/*
 * A spinning windmill. The SpriteBody base builds the dynamic blade body, a static 2×2 anchor sits
 * at the same point, and a motorised revolute joint pins the blade to the anchor so it turns in
 * place at the given motor speed. Both bodies are kept in bodies so translate can move them
 * together.
 */
package app.physics;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJoint;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;

import java.util.ArrayList;

public class Windmill extends SpriteBody {
    public ArrayList<Body> bodies;
    OrthographicCamera camera;
    SpriteBody anchor;
    RevoluteJoint pivot;
    World world;

    public Windmill(
            World world, OrthographicCamera camera, TextureRegion windmill, FixtureDef fixtureDef,
            float x, float y, float width, float height,
            float rotation
    ) {
        super(world, camera, windmill, fixtureDef, x, y, width, height, 0f, BodyDef.BodyType.DynamicBody, (short) 4, (short) -1, "windmill");

        this.camera = camera;
        this.world = world;

        bodies = new ArrayList<Body>();

        // Set after super has already built the blade, so these values reach only the anchor. They
        // also change the caller's FixtureDef, which is the same object.
        fixtureDef.density = 0.01f;
        fixtureDef.friction = 0.1f;
        fixtureDef.restitution = 0.1f;
        fixtureDef.filter.categoryBits = 4;
        fixtureDef.filter.maskBits = -1;

        // add the windmill body to the array
        bodies.add(body);

        // prepare anchor
        anchor = new SpriteBody(world, camera, null, fixtureDef, x, y, 2, 2, 0, BodyDef.BodyType.StaticBody, (short) 4, (short) -1, "windmill");

        // add anchor body to sprite bodies
        bodies.add(anchor.body);

        // give windmill slow rotation
        body.setAngularVelocity(2f);

        // set up joint def
        RevoluteJointDef jointDef = new RevoluteJointDef();

        // connect to windmill
        jointDef.bodyA = this.body;

        // connect to anchor
        jointDef.bodyB = anchor.body;

        // Both anchors are at the local origin, so the blade turns about its own body origin,
        // which coincides with the anchor's.
        jointDef.localAnchorA.set(0,0);
        jointDef.localAnchorB.set(0,0);

        // The blade and the anchor overlap, so contacts between the two are turned off.
        jointDef.collideConnected = false;

        // give joint spin
        jointDef.motorSpeed = rotation;
        jointDef.maxMotorTorque = 10000.0f;
        jointDef.enableMotor = true;

        pivot = (RevoluteJoint) world.createJoint(jointDef);
    }

    @Override
    public void draw(SpriteBatch spriteBatch, float deltaTime) {
        // The anchor is drawn after the blade, so it appears on top.
        super.draw(spriteBatch, deltaTime);

        // also draw the anchor
        anchor.draw(spriteBatch, deltaTime);
    }

    @Override
    public void translate(float xAmount, float yAmount, float angle) {
        // Both bodies shift by xAmount only, and yAmount is not used. Each body takes angle, in
        // radians.
        for (int i = 0; i < bodies.size(); i++) {
            bodies.get(i).setTransform(
                    bodies.get(i).getPosition().x + xAmount,
                    bodies.get(i).getPosition().y,
                    angle
            );
        }
    }
}
