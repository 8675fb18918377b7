/*
 * A static circular physics body drawn with a looping animation cut from one horizontal strip of
 * 12 equal frames. Once outside code sets exploded to true, draw stops following the body and
 * plays the same frames once at the last drawn position, then clears alive. draw must run every
 * frame. It must also run at least once before exploded is set, because only its non-exploded
 * branch fills position, which drawExplosion reads.
 */
package app.physics;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;

import game.BodyFactory;
import game.ViewportUtils;

public class AnimatedObstacle {
    /**
     * Kept in the units the caller passed. The body factory receives it unchanged, while every
     * drawn size is converted with ViewportUtils.screenToWorldX.
     */
    public float radius;
    private float bodyWidth, bodyHeight;
    private float animTime;
    /**
     * Only the end of the one-shot animation clears this; nothing here sets it back.
     */
    public boolean alive = true;
    OrthographicCamera camera;
    FixtureDef fixtureDef;
    float scaleX, scaleY;
    /**
     * Null until the first draw made while exploded is false.
     */
    private Vector2 position;
    /**
     * Advances only while the explosion plays, so the one-shot always starts at its first frame.
     */
    private float oneShotTime;
    private float width, height;

    // texture frames
    private TextureRegion[] frames;
    public Rectangle bounds;
    private TextureRegion currentFrame, oneShotFrame;

    // rendering
    private Animation<TextureRegion> loop, oneShot;

    // gdx physics
    public Body body;
    World world;

    // colliding-specific
    public boolean exploded;
    private BodyFactory bodyFactory;

    public AnimatedObstacle(World world, OrthographicCamera camera, TextureRegion explosion, FixtureDef fixtureDef, float x, float y, float radius, short category, short mask) {
        this.camera = camera;
        bodyFactory = new BodyFactory(camera);

        // Ratio of the current screen to 1280x720; for example, a 1920x1080 screen gives 1.5 on
        // both axes.
        scaleX = Gdx.graphics.getWidth() / 1280f;
        scaleY = Gdx.graphics.getHeight() / 720f;

        this.fixtureDef = fixtureDef;
        this.world = world;

        // Both sides use the X conversion, so the drawn frame stays square on any screen aspect
        // ratio.
        bodyWidth = ViewportUtils.screenToWorldX(camera, radius * 2);
        bodyHeight = ViewportUtils.screenToWorldX(camera, radius * 2);

        this.radius = radius;

        bounds = new Rectangle();
        bounds.width = ViewportUtils.screenToWorldX(camera, radius * 2);
        bounds.height = ViewportUtils.screenToWorldX(camera, radius * 2);

        // Create our body in the world
        body = bodyFactory.createCircleBody(
                world, BodyDef.BodyType.StaticBody, fixtureDef.density, fixtureDef.restitution, 0f, fixtureDef.friction, x, y, radius, category, mask
        );
        // Stored so that code which reaches this body, for example through a contact, can get back
        // to the obstacle.
        body.setUserData(this);

        // Cuts the strip into 12 columns of one row; a 1200 px wide strip gives 100 px frames, and
        // integer division drops any remainder.
        TextureRegion[][] tmp = explosion.split(explosion.getRegionWidth() / 12, explosion.getRegionHeight() / 1);
        frames = new TextureRegion[12];

        int index = 0;

        // Copies the single row into the flat array, keeping left-to-right frame order.
        for (int z = 0; z < 1; z++) {
            for (int i = 0; i < 12; i++) {
                frames[index++] = tmp[z][i];
            }
        }

        // At 0.1 s per frame, one full loop takes 1.2 s. The one-shot plays the same frames once,
        // at the size of the body.
        loop = new Animation<TextureRegion>(0.1f, frames);
        oneShot = new Animation<TextureRegion>(0.1f, frames);
        // The explosion is drawn at the same size as the live obstacle.
        width = bodyWidth;
        height = bodyHeight;
    }

    protected void drawExplosion(SpriteBatch spriteBatch, float deltaTime) {
        oneShotTime += deltaTime;
        // Non-looping, so after 1.2 s the last frame is returned and stays on screen until the
        // caller stops drawing.
        oneShotFrame = oneShot.getKeyFrame(oneShotTime, false);

        // Centred on the last live position with the origin at its middle and no flip, unlike the
        // looping frames, which are mirrored.
        spriteBatch.draw(
                oneShotFrame.getTexture(),
                position.x - width / 2, position.y - height / 2,
                width / 2, height / 2,
                width, height,
                1f, 1f,
                0f,
                oneShotFrame.getRegionX(), oneShotFrame.getRegionY(),
                oneShotFrame.getRegionWidth(), oneShotFrame.getRegionHeight(),
                false, false
        );

        // Once the animation is done, mark the obstacle as no longer alive
        if (oneShot.isAnimationFinished(oneShotTime)) {
            alive = false;
        }
    }

    public void draw(SpriteBatch spriteBatch, float deltaTime) {
        if (!exploded) {
            position = body.getWorldCenter();

            bounds.setPosition(position.x - bodyWidth / 2, position.y - bodyHeight / 2);
            // setCenter moves the rectangle so its middle sits on the body centre, whatever the
            // bounds size.
            bounds.setCenter(position.x, position.y);

            animTime += deltaTime;
            // Looping lookup: for example, animTime 1.35 s gives raw frame 13, which wraps to
            // frame 1 of 12.
            currentFrame = loop.getKeyFrame(animTime, true);

            // The flipX argument is true, so every looping frame is drawn mirrored horizontally.
            spriteBatch.draw(
                    currentFrame.getTexture(),
                    position.x - bodyWidth / 2, position.y - bodyHeight / 2,
                    bodyWidth / 2, bodyHeight / 2,
                    bodyWidth, bodyHeight,
                    1f, 1f,
                    0f,
                    currentFrame.getRegionX(), currentFrame.getRegionY(),
                    currentFrame.getRegionWidth(), currentFrame.getRegionHeight(),
                    true, false
            );
        } else {
            drawExplosion(spriteBatch, deltaTime);
        }
    }

    public void moveBy(float xAmount, float yAmount, float angle) {
        // Only x moves. yAmount is not used, and angle becomes the body's angle in radians.
        body.setTransform(body.getPosition().x + xAmount, body.getPosition().y, angle);
    }
}
