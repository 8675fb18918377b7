/*
 * Builds a static Box2D body for a basket from triangles listed in a JSON file, adds a kinematic
 * square box called hoop, and draws two looping sprite-sheet animations and a star particle effect
 * over the body. The constructor sets the viewport scale fields before calling createBody, which
 * reads them to turn pixel triangles into world-unit fixtures. Each frame the caller uses drawBack
 * and drawFront. drawFront moves the hoop to the body's world centre, runs a one-second scale
 * pulse and updates the stars. Both draw methods refresh center and position from the body, and
 * startParticles restarts the stars.
 */
package app.physics;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import game.Assets;
import game.PhysicsHelper;
import game.ViewportUtils;

public class BasketObject extends Bouncer
{
    /**
     * Passed to the Bouncer parent as well; createBody makes a static body whatever its value.
     */
    public boolean dynamic;
    public boolean collidable = true;
    public float width;
    public float height;
    /**
     * Starts false here, but the constructor sets it to true.
     */
    public boolean scored = false;
    /**
     * Camera viewport width per 1280 reference pixels; createBody multiplies every JSON x
     * coordinate by it.
     */
    float viewScaleX;

    boolean ready2 = true;
    /**
     * Viewport height per 720 reference pixels; createBody multiplies every JSON y coordinate by
     * its negative.
     */
    float viewScaleY;
    float screenScaleX;
    float screenScaleY;
    Vector2 position;
    String shapeName;
    OrthographicCamera camera;
    /**
     * Array of triangle objects, each with integer keys x1, y1, x2, y2, x3 and y3 in reference
     * pixels.
     */
    JSONArray shapeData;
    /**
     * Template whose density, friction, restitution and sensor flag are copied onto every triangle
     * fixture.
     */
    private FixtureDef fixtureDef;
    World world;

    private TextureRegion frontFrame;
    private float frontStateTime;
    /**
     * Seconds since the last pulse step; drawFront resets it to zero once it passes one second.
     */
    private float frontTimer;
    private boolean scaleToggle;
    private boolean enabled;
    private boolean hidden;
    public Vector2 center;
    TextureRegion frontRegion;
    private TextureRegion[] frontFrames;
    private Animation<TextureRegion> frontAnimation;
    TextureRegion backRegion;
    private TextureRegion backFrame;
    private float backStateTime;
    private TextureRegion[] backFrames;
    private Animation<TextureRegion> backAnimation;
    /**
     * Kinematic square, width by width, with category bits 6 and mask -1. drawFront moves it onto
     * the body centre every frame.
     */
    public PhysicsBox hoop;
    /**
     * Static, so each new basket replaces the atlas used by earlier ones.
     */
    static TextureAtlas starAtlas;

    /**
     * Alternates between 1.0 and 1.02 once per second in drawFront, which gives the basket a small
     * pulse.
     */
    private float scale;

    public ParticleEffect starEffect;

    /**
     * rows and columns cut the two basket sheets into frames. width and height are screen sizes
     * converted to world units, x and y give the position, and angle is the body angle in radians.
     */
    public BasketObject(World world, OrthographicCamera camera, Assets assets, FixtureDef fixtureDef, int rows, int columns, float width, float height, String shapeName, float x, float y, float angle, float speed, boolean dynamic)
    {
        super(speed, dynamic);

        this.enabled = true;

        this.dynamic = dynamic;

        this.fixtureDef = fixtureDef;

        this.width = ViewportUtils.screenToWorldX(camera, width);
        this.height = ViewportUtils.screenToWorldX(camera, height);

        // Ratios against a 1280 by 720 reference. For example, a viewport 50 units wide gives 50 /
        // 1280 ≈ 0.039, so a JSON x of 640 becomes 25 world units.
        this.viewScaleX = (camera.viewportWidth / 1280.0F);
        this.viewScaleY = (camera.viewportHeight / 720.0F);
        this.screenScaleX = (Gdx.graphics.getWidth() / 1280.0F);
        this.screenScaleY = (Gdx.graphics.getHeight() / 720.0F);

        this.camera = camera;
        this.world = world;

        this.shapeName = shapeName;

        // Must come after the scale fields above, because the triangle vertices are scaled by
        // viewScaleX and viewScaleY.
        createBody(new Vector2(x, y), angle);
        onLayout(this.width, this.height);


        // Created at the constructor position; it only follows the body once drawFront runs.
        this.hoop = new PhysicsBox(world, camera, x, y, this.width, this.width, BodyDef.BodyType.KinematicBody, (short)6, (short)-1);

        this.scale = 1.0F;
        this.scored = true;


        this.backRegion = assets.getPackGameAtlas().findRegion("basketSheetBack");

        // Cell size is the region size divided by columns and rows. For example, a region 1024
        // pixels wide with 4 columns gives 256-pixel cells. The loop below flattens the grid row
        // by row, so frame index = row * columns + column.
        TextureRegion[][] backCells = this.backRegion.split(this.backRegion.getRegionWidth() / columns, this.backRegion.getRegionHeight() / rows);
        this.backFrames = new TextureRegion[columns * rows];

        int i = 0;

        for (int j = 0; j < rows; j++) {
            for (int k = 0; k < columns; k++) {
                this.backFrames[i] = backCells[j][k];
                i++;
            }
        }

        // 0.15 seconds per frame, played looping. With 8 frames, one cycle lasts 1.2 seconds.
        this.backAnimation = new Animation<TextureRegion>(0.15F, this.backFrames);

        this.frontRegion = assets.getPackGameAtlas().findRegion("basketSheetFront");

        TextureRegion[][] frontCells = this.frontRegion.split(this.frontRegion.getRegionWidth() / columns, this.frontRegion.getRegionHeight() / rows);
        this.frontFrames = new TextureRegion[columns * rows];

        i = 0;

        for (int k = 0; k < rows; k++) {
            for (int m = 0; m < columns; m++) {
                this.frontFrames[i] = frontCells[k][m];
                i++;
            }
        }

        this.frontAnimation = new Animation<TextureRegion>(0.15F, this.frontFrames);

        // Registers the skin's starGrey image under the name "star", so the particle file can look
        // it up in this atlas.
        starAtlas = new TextureAtlas();
        starAtlas.addRegion("star", new TextureRegion(assets.getSkin().getRegion("starGrey")));

        this.starEffect = new ParticleEffect();
        this.starEffect.load(Gdx.files.internal("particles\\stars.p"), starAtlas);
        this.starEffect.setPosition(x, y);
        // Sets each emitter's duration, which libGDX counts in milliseconds.
        this.starEffect.setDuration(500);

    }

    public void drawFront(SpriteBatch spriteBatch, float deltaTime)
    {
        Vector2 worldCenter = this.body.getWorldCenter();
        this.center = worldCenter;
        this.position = worldCenter;
        // At 60 frames per second, deltas of about 0.0167 take frontTimer past 1.0 after about 60
        // frames. The toggle then flips, and scale switches between 1.02 and 1.0.
        this.frontStateTime += deltaTime;
        this.frontTimer += deltaTime;
        if (this.frontTimer > 1.0F)
        {
            this.frontTimer = 0.0F;
            this.scaleToggle = (!this.scaleToggle);
            this.scale = (this.scaleToggle ? 1.02F : 1.0F);
        }

        // The angle is forced to zero, so the hoop follows the body's position but never its
        // rotation.
        this.hoop.body.setTransform(worldCenter.x, worldCenter.y, 0.0F);

        // Looping key frame for the accumulated state time. The sprite gets the pulsing scale on
        // both axes.
        this.frontFrame = this.backAnimation.getKeyFrame(this.frontStateTime, true);
        // Drawn centred on the body and rotated by its angle.
        spriteBatch.draw(this.frontFrame.getTexture(), this.position.x - this.width / 2.0F, this.position.y - this.height / 2.0F, this.width / 2.0F, this.height / 2.0F, this.width, this.height, this.scale, this.scale, this.body.getAngle() * MathUtils.radiansToDegrees, this.frontFrame.getRegionX(), this.frontFrame.getRegionY(), this.frontFrame.getRegionWidth(), this.frontFrame.getRegionHeight(), false, false);
        // Updated and drawn after the basket, so the stars appear on top of the front layer.
        this.starEffect.update(deltaTime);
        this.starEffect.draw(spriteBatch);

    }

    /**
     * Draws nothing while hidden. Otherwise it advances its own state time, separate from
     * drawFront's, and scales only on x with the pulse.
     */
    public void drawBack(SpriteBatch spriteBatch, float deltaTime)
    {
        if (!this.hidden) {
            this.center = (this.position = this.body.getWorldCenter());
            this.backStateTime += deltaTime;
            this.backFrame = this.frontAnimation.getKeyFrame(this.backStateTime, true);
            spriteBatch.draw(this.backFrame.getTexture(), this.position.x - this.width / 2.0F, this.position.y - this.height / 2.0F, this.width / 2.0F, this.height / 2.0F, this.width, this.height, this.scale, 1.0F, this.body.getAngle() * MathUtils.radiansToDegrees, this.backFrame.getRegionX(), this.backFrame.getRegionY(), this.backFrame.getRegionWidth(), this.backFrame.getRegionHeight(), false, false);

        }

    }

    /**
     * Loads the shape file, creates a static body at start with the given angle, then adds one
     * polygon fixture per triangle.
     */
    void createBody(Vector2 start, float angle)   {
        try {
            // If parsing fails, shapeData stays null on a first call. The loop below then throws,
            // the empty catch absorbs it, and the body is left with no fixtures.
            this.shapeData = new JSONArray(Gdx.files.internal("data/" + this.shapeName + ".json").readString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        BodyDef bodyDef = new BodyDef();

        bodyDef.type = BodyDef.BodyType.StaticBody;

        bodyDef.angle = angle;

        bodyDef.position.set(start);

        this.body = this.world.createBody(bodyDef);
        this.position = this.body.getWorldCenter();

        try {
            for (int j = 0; j < this.shapeData.length(); j++) {
                JSONObject triangle = this.shapeData.getJSONObject(j);

                Vector2[] vertices = new Vector2[3];
                // Pixel coordinates become world units, and y is negated, which flips the shape
                // vertically. For example, y1 = 100 with viewScaleY 0.039 gives -3.9.
                vertices[0] = new Vector2(triangle.getInt("x1") * this.viewScaleX, triangle.getInt("y1") * -this.viewScaleY);
                vertices[1] = new Vector2(triangle.getInt("x2") * this.viewScaleX, triangle.getInt("y2") * -this.viewScaleY);
                vertices[2] = new Vector2(triangle.getInt("x3") * this.viewScaleX, triangle.getInt("y3") * -this.viewScaleY);
                Shape shape = PhysicsHelper.createPolygonShape(vertices);

                FixtureDef triangleDef = PhysicsHelper.createFixtureDef(shape, this.fixtureDef.density, this.fixtureDef.friction, this.fixtureDef.restitution, this.fixtureDef.isSensor);



                // Category 4; a mask of -1 lets the triangles collide with every category.
                triangleDef.filter.categoryBits = 4;
                triangleDef.filter.maskBits = -1;
                this.body.createFixture(triangleDef);
                // Box2D copies the shape into the fixture, so the shape can be disposed straight
                // away.
                shape.dispose();

                // Lets code holding the body get back to this basket; the same value is set once
                // per triangle.
                this.body.setUserData(this);
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Shifts the body horizontally by xAmount and keeps its y and angle.
     */
    public void move(float xAmount, float yAmount, float angle){
        // yAmount and angle are not used.
        this.body.setTransform(this.body.getPosition().x + xAmount, this.body.getPosition().y, this.body.getAngle());
    }

    /**
     * Called by the constructor with the world-unit width and height; it does nothing here, so
     * subclasses can override it.
     */
    public void onLayout(float screenWidth, float screenHeight)
    {
    }

    /**
     * The emitters restart at the position set in the constructor, because drawFront never moves
     * the effect.
     */
    public void startParticles()
    {
        this.starEffect.start();
    }

}
