/*
 * A player ball: a dynamic circle body with a sprite, an aim line shown while the screen is
 * touched before launch, a streak of trail segments drawn at high speed, and a ground shadow
 * scaled by height. draw runs once per frame and carries most of the logic. It syncs the sprite
 * and bounds to the body, samples trail points, computes aimAngle and aimLength, and counts down
 * slowTimer. Once the ball is launched and slowTimer runs out, finished is set and later frames
 * draw only the frozen ball with a skull. drawShadow reads groundY, so setGroundY should be called
 * first. destroy removes the body and must be the last call.
 */
package app.physics;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.TimeUtils;

import game.Assets;
import game.BodyFactory;
import game.SoundManager;
import game.ViewportUtils;

public class Ball {
    private SoundManager soundManager;
    /**
     * World distance from the ball to the touch point while aiming; it is set to 0 when the touch
     * falls outside the allowed band.
     */
    public float aimLength;

    // rendering
    private Sprite shadowSprite, ballSprite, springSprite, skullSprite;
    private float shadowWidth, shadowHeight;

    // breadcrumb sprite
    private Vector2[] trailPoints;
    private float[] trailAngles;
    private int trailIndex;

    private Sprite trailSprite;
    private TextureRegion[] trailFrames;

    public boolean
            launched,
            finished,
            visible = true,
            enabled = true;

    private float
            slowTimer, // counts down while the ball is slow; the ball is finished once it runs out
            groundDistance,
            aimAngle, // defines which angle the ball is trying to aim at
            groundY;

    public float radius;
    float scaleX, scaleY;

    // touch/box2d
    private long lastTrailTime;
    private BodyFactory bodyFactory;
    private Vector3 touchPoint;
    private Vector2 lastPos;
    private TextureRegion ballRegion;

    public boolean hidden;
    FixtureDef fixtureDef;

    // bounding box used for overlap checks
    public Rectangle bounds;

    public Body body;

    World world;
    OrthographicCamera camera;

    public Ball(
            World world, OrthographicCamera camera, Assets assets,
            SoundManager soundManager, FixtureDef fixtureDef, int ball, float x, float y, float radius,
            short categoryBits, short maskBits
    ) {
        this.camera = camera;
        this.soundManager = soundManager;
        bodyFactory = new BodyFactory(camera);
        touchPoint = new Vector3(0, 0, 0);
        launched = false;

        // scaleY sets the trail thickness in drawTrail: 0.5 at 720 px screen height and 0.75 at
        // 1080 px.
        scaleX = Gdx.graphics.getWidth() / 1280f;
        scaleY = Gdx.graphics.getHeight() / 720f;

        ballRegion = assets.getPackAtlas().findRegion("ball" + ball);

        this.fixtureDef = fixtureDef;

        // Wrapping the id in parentheses makes the match exact, so ball 1 does not match "(15)".
        // These writes go to the caller's FixtureDef object itself, so they also affect any other
        // ball built from it later.
        if ("(2)(15)(19)(21)(24)".contains("(" + ball + ")")) {
            this.fixtureDef.restitution = 0.6f;
        } else if ("(7)(9)(13)(22)".contains("(" + ball + ")")) {
            this.fixtureDef.restitution = 0.9f;
            this.fixtureDef.density = 0.005f;
        }

        this.world = world;

        // initialize balls
        ballSprite = new Sprite(ballRegion);

        // shadow
        shadowSprite = new Sprite(assets.getPackAtlas().findRegion("shadowRing"));

        // aimer
        springSprite = new Sprite(assets.getPackAtlas().findRegion("spring"));

        // skull
        skullSprite = new Sprite(assets.getPackAtlas().findRegion("skull"));
        // The skull is one ball diameter square.
        skullSprite.setSize(ViewportUtils.screenToWorldX(camera, radius * 2), ViewportUtils.screenToWorldX(camera, radius * 2));

        // update size prop. to screen
        shadowSprite.setSize(ViewportUtils.screenToWorldX(camera, radius * 2) * 1.5f, ViewportUtils.screenToWorldX(camera, radius) * 1.3f);
        shadowWidth = shadowSprite.getWidth();
        shadowHeight = shadowSprite.getHeight();

        // rotate around origin
        shadowSprite.setOrigin(shadowSprite.getWidth() / 2, shadowSprite.getHeight() / 2);
        ballSprite.setSize(ViewportUtils.screenToWorldX(camera, radius * 2), ViewportUtils.screenToWorldX(camera, radius * 2));
        ballSprite.setOrigin(ballSprite.getWidth() / 2, ballSprite.getHeight() / 2);

        this.radius = radius;

        bounds = new Rectangle();
        bounds.width = ViewportUtils.screenToWorldX(camera, radius * 2);
        bounds.height = ViewportUtils.screenToWorldX(camera, radius * 2);

        // Built after the restitution and density overrides, so the ball-specific values reach the
        // fixture.
        body = bodyFactory.createCircleBody(
                world, BodyDef.BodyType.DynamicBody,
                fixtureDef.density, fixtureDef.restitution, 0f,
                fixtureDef.friction, x, y, radius, categoryBits, maskBits
        );
        body.setUserData(this);

        // Ball 2 borrows the trail3 strip; every other ball uses the strip named after its own id.
        TextureRegion trail = ball == 2
                ? assets.getPackAtlas().findRegion("trail3")
                : assets.getPackAtlas().findRegion("trail" + ball);

        // breadcrumb trail
        TextureRegion[][] tmp = trail.split(trail.getRegionWidth() / 20, trail.getRegionHeight() / 1);
        trailFrames = new TextureRegion[20];
        int index = 0;

        for (int z = 0; z < 1; z++) {
            for (int i = 0; i < 20; i++) {
                trailFrames[index++] = tmp[z][i];
            }
        }

        trailSprite = new Sprite();

        trailPoints = new Vector2[20];
        // Seeds slot 0 with the start position, so the first sample goes into slot 1.
        trailPoints[0] = new Vector2(new Vector2(x, y));
        trailIndex = 1;
        lastTrailTime = 0;
        trailAngles = new float[20];
        trailAngles[0] = 0f;
    }

    /**
     * Resets to 20 while the ball moves at least 2 in x or 1.5 in y, and otherwise drops by 1 per
     * call. Because draw calls it once per frame, it returns true after 20 consecutive slow
     * frames, for example 20 down to 0.
     */
    private Boolean tickSlow() {
        if ((Math.abs(body.getLinearVelocity().x) >= 2f || Math.abs(body.getLinearVelocity().y) >= 1.5f)) {
            slowTimer = 20f;
        } else {
            slowTimer--;
        }

        return slowTimer <= 0;
    }

    /**
     * Deactivates the body on every call, so the ball stays frozen even if something reactivates
     * it. If the ball was never drawn live, lastPos is null and nothing is drawn.
     */
    protected void drawFinished(SpriteBatch spriteBatch, float deltaTime) {
        body.setActive(false);

        if (lastPos != null) {
            // update sprite
            ballSprite.setPosition(
                    lastPos.x - ballSprite.getWidth() / 2,
                    lastPos.y - ballSprite.getHeight() / 2
            );

            // The skull's left edge lines up with the ball's left edge, and its bottom sits at the
            // ball's top.
            skullSprite.setPosition(lastPos.x - ballSprite.getWidth() / 2, lastPos.y + ballSprite.getHeight() / 2);
            skullSprite.draw(spriteBatch, 0.4f);

            ballSprite.draw(spriteBatch);
        }
    }

    public void draw(SpriteBatch spriteBatch, float deltaTime) {
        if (!finished) {
            // update ball position
            Vector2 position = body.getWorldCenter();
            // Remembered so drawFinished can keep drawing the ball where it stopped.
            lastPos = position;

            ballSprite.setPosition(position.x - ballSprite.getWidth() / 2, position.y - ballSprite.getHeight() / 2);

            bounds.setPosition(lastPos.x - ballSprite.getWidth() / 2, lastPos.y - ballSprite.getHeight() / 2);
            bounds.setCenter(lastPos.x, lastPos.y);

            ballSprite.setRotation(body.getAngle() * MathUtils.radiansToDegrees);

            // update breadcrumbs
            long time = TimeUtils.millis();

            // A new sample is taken more than 5 ms after the last one: store it and advance,
            // wrapping, so index 19 becomes 20 and then 0. Between samples, the current slot is
            // overwritten with the live position.
            if (time - lastTrailTime > 5) {
                trailPoints[trailIndex] = new Vector2(lastPos.x, lastPos.y);
                // libGDX Vector2.angle() gives degrees, which feed trailSprite.setRotation
                // directly.
                trailAngles[trailIndex] = body.getLinearVelocity().angle();
                trailIndex++;

                if (trailIndex >= trailPoints.length) {
                    trailIndex -= trailPoints.length;
                }

                lastTrailTime = TimeUtils.millis();
            } else {
                trailAngles[trailIndex] = body.getLinearVelocity().angle();
                trailPoints[trailIndex] = new Vector2(lastPos.x, lastPos.y);
            }

            // The trail is drawn only at speeds of at least 20 world units per second.
            if (body.getLinearVelocity().len() >= 20f) {
                drawTrail(spriteBatch);
            }

            // draw ball
            ballSprite.draw(spriteBatch);

            // aim while the ball hasn't been launched yet
            if (Gdx.input.isTouched() & !launched) {
                // initialize touch start and end points
                Vector3 touch = touchPoint.set(Gdx.input.getX(), Gdx.input.getY(), 0);
                Vector3 vec = new Vector3();
                vec.set(body.getPosition().x, body.getPosition().y, 0);

                Vector3 touchEnd = new Vector3();
                touchEnd.set(touch.x, touch.y, 0);
                // Converts screen pixels, with y pointing down, into world coordinates.
                camera.unproject(touchEnd); // spatial conversion

                // draw aim line from the ball to the drag position
                Vector2 pos1 = new Vector2(body.getPosition().x, body.getPosition().y);
                Vector2 pos2 = new Vector2(touchEnd.x, touchEnd.y);

                aimLength = ViewportUtils.distanceBetween(pos2, pos1);

                // touchEnd now holds the offset from the ball to the touch, which atan2 and the
                // band check below use.
                touchEnd.sub(vec);

                springSprite.setSize(aimLength, 2f);
                springSprite.setPosition(
                        body.getPosition().x + springSprite.getHeight() / 2,
                        body.getPosition().y
                );

                // With the origin at the corner, rotation pivots at the ball end, so the spring
                // points from the ball toward the touch.
                springSprite.setOrigin(0, 0);

                // determine angle
                float angle = (float) Math.atan2(touchEnd.y, touchEnd.x);

                // Compares the offset's y, not the touch's absolute y, against 95% of viewport
                // height; for example, a height of 10 gives a limit of 9.5. Outside it, aimAngle
                // keeps its previous value.
                if (Gdx.input.isTouched() & touchEnd.y < camera.viewportHeight - camera.viewportHeight * 0.05f) {
                    aimAngle = angle * MathUtils.radiansToDegrees;
                    springSprite.setRotation(aimAngle);
                    springSprite.draw(spriteBatch);
                } else {
                    aimLength = 0;
                }
            }

            // The non-short-circuit & makes tickSlow run every frame, even before launch.
            if (tickSlow() & launched) {
                finished = true;
                // Plays once, because finished sends every later frame to drawFinished.
                soundManager.playSound(SoundManager.SoundEffect.BALLOUT.name(), 4f);
            }
        } else {
            drawFinished(spriteBatch, deltaTime);
        }
    }

    /**
     * Placed under the ball at groundY. Its size is base × 1.3 / distance to ground, so a distance
     * of 2.6 draws it at half the base size. It is drawn only while the ball centre is at or below
     * -viewportHeight/5.
     */
    public void drawShadow(SpriteBatch spriteBatch) {
        shadowSprite.setPosition(
                body.getWorldCenter().x - shadowSprite.getWidth() / 2,
                groundY - shadowSprite.getHeight() / 2
        );

        groundDistance = body.getWorldCenter().dst(new Vector2(body.getWorldCenter().x, groundY));

        if (body.getWorldCenter().y <= -camera.viewportHeight / 5) {
            shadowSprite.setSize(
                    shadowWidth * 1.3f / groundDistance,
                    shadowHeight * 1.3f / groundDistance
            );

            shadowSprite.draw(spriteBatch);
        }
    }

    /**
     * Walks the ring once, starting at trailIndex and skipping null slots. Each point after the
     * first gets a segment whose length is its distance from the previous point, and each segment
     * uses the next frame, so at most 19 frames are used. The segment is centred on the previous
     * point and rotated by the current point's stored velocity angle.
     */
    public void drawTrail(SpriteBatch spriteBatch) {
        int frameIndex = 0;
        Vector2 prevPoint = null;

        for (int i = (0 + trailIndex); i < (trailPoints.length + trailIndex); i++) {
            int actualI = i % trailPoints.length;

            Vector2 currentTrailPoint = trailPoints[actualI];
            float angle = trailAngles[actualI];

            if (currentTrailPoint != null) {
                if (prevPoint != null) {
                    trailSprite.setRegion(trailFrames[frameIndex]);
                    frameIndex++;

                    Vector2 p1 = new Vector2(prevPoint.x, prevPoint.y);
                    Vector2 p2 = new Vector2(currentTrailPoint.x, currentTrailPoint.y);

                    float length = ViewportUtils.distanceBetween(p1, p2);

                    trailSprite.setSize(length, 0.5f * scaleY);
                    trailSprite.setOrigin(trailSprite.getWidth() / 2, trailSprite.getHeight() / 2);
                    trailSprite.setPosition(prevPoint.x - trailSprite.getWidth() / 2, prevPoint.y - trailSprite.getHeight() / 2);

                    trailSprite.setRotation(angle);
                    trailSprite.draw(spriteBatch);
                }

                prevPoint = currentTrailPoint;
            }
        }
    }

    /**
     * Leaves body null, so any later draw or drawShadow call fails.
     */
    public void destroy() {
        body.setActive(false);
        world.destroyBody(body);
        body = null;
    }

    public void setGroundY(float groundY) {
        this.groundY = groundY;
    }
}
