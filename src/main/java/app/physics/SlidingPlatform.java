/*
 * A kinematic box platform that slides along one axis, using Bouncer's direction flipping, with a
 * sprite that follows the body's position and angle. The constructor builds the body through
 * BodyFactory, then chooses the bounds orientation and the body's angle from vertical and
 * randomize. render must run every frame to keep bounds, which Bouncer.checkCollision tests,
 * centred on the body.
 */
package app.physics;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;

import game.BodyFactory;
import game.ViewportUtils;

public class SlidingPlatform extends Bouncer {
    OrthographicCamera camera;
    World world;
    TextureRegion region;
    float startX, startY, scaleX, scaleY, spin;
    private BodyFactory bodyFactory;
    Sprite sprite;

    public SlidingPlatform(
            World world, OrthographicCamera camera, float startX, float startY,
            float width, float height, float speed, float spin, TextureRegion region, boolean vertical,
            boolean randomize
    ) {
        super(speed, vertical);

        this.camera = camera;
        this.world = world;
        bodyFactory = new BodyFactory(camera);


        this.region = region;

        scaleX = Gdx.graphics.getWidth() / 1280f;
        scaleY = Gdx.graphics.getHeight() / 720f;

        this.startX = startX;
        this.startY = startY;

        sprite = new Sprite(region);
        // Both sides use the X conversion, so the sprite keeps its width-to-height ratio on any
        // screen.
        sprite.setSize(ViewportUtils.screenToWorldX(camera, width), ViewportUtils.screenToWorldX(camera, height));
        sprite.setOrigin(sprite.getWidth() / 2, sprite.getHeight() / 2);
        setBoundsSize(ViewportUtils.screenToWorldX(camera, width), ViewportUtils.screenToWorldX(camera, height));

        this.vertical = vertical;

        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.density = 0.01f;
        fixtureDef.friction = 1f;
        fixtureDef.restitution = 0f;
        fixtureDef.isSensor = false;

        this.spin = spin;


        // Create our body in the world
        body = bodyFactory.createBoxBody(
                world, BodyDef.BodyType.KinematicBody,
                fixtureDef.density, fixtureDef.restitution, fixtureDef.friction, startX,
                startY, width / 2, height / 2, spin, (short) 4, (short) -1
        );

        float angle = 0f;

        // Without randomize, a horizontal platform keeps width×height bounds at angle 0, while a
        // vertical one swaps the bounds and turns a quarter turn. With randomize the roles
        // reverse: the body keeps the angle it was built with, and the horizontal case swaps the
        // bounds and adds π/2.
        if (!randomize) {
            if (!vertical) {
                setBoundsSize(ViewportUtils.screenToWorldX(camera, width), ViewportUtils.screenToWorldX(camera, height));
            } else {
                setBoundsSize(ViewportUtils.screenToWorldX(camera, height), ViewportUtils.screenToWorldX(camera, width));
                angle = (float) Math.PI / 2;
            }
        } else {
            angle = body.getAngle();

            if (vertical) {
                setBoundsSize(ViewportUtils.screenToWorldX(camera, width), ViewportUtils.screenToWorldX(camera, height));
            } else {
                setBoundsSize(ViewportUtils.screenToWorldX(camera, height), ViewportUtils.screenToWorldX(camera, width));
                angle += (float) Math.PI / 2;
            }
        }

        // Applies the chosen angle and keeps the position the factory gave the body.
        body.setTransform(body.getPosition(), angle);

        body.setUserData(this);
        body.setGravityScale(0f);
    }

    public void render(SpriteBatch spriteBatch, float deltaTime) {
        Vector2 position = body.getWorldCenter();

        // The bounds stay axis-aligned and do not rotate with the body; only their centre follows
        // it.
        bounds.setPosition(position.x - bounds.getWidth() / 2, position.y - bounds.getHeight() / 2);
        bounds.setCenter(position.x, position.y);

        sprite.setPosition(position.x - sprite.getWidth() / 2, position.y - sprite.getHeight() / 2);
        // Box2D angles are in radians, and Sprite rotation is in degrees.
        sprite.setRotation(body.getAngle() * MathUtils.radiansToDegrees);

        sprite.draw(spriteBatch);
    }

    public Body getBody() {
        return body;
    }

    public void moveBy(float xAmount, float yAmount, float angle) {
        // The body moves by xAmount and yAmount and keeps its own angle; angle is not used.
        body.setTransform(body.getPosition().x + xAmount, body.getPosition().y + yAmount, body.getAngle());
    }


    /**
     * Changes only the size; render sets the position every frame.
     */
    public void setBoundsSize(float width, float height) {
        bounds.width = width;
        bounds.height = height;
    }
}
