package app.physics;

import android.content.res.Resources;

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

/**
 * Basket with a static body built from JSON triangles, a kinematic hoop box that follows it, two
 * sprite sheet animations and a star particle effect.
 */
public class BasketObject extends Bouncer
{
    public boolean dynamic;
    public boolean collidable = true;
    public float width;
    public float height;
    public boolean scored = false;
    float viewScaleX;

    boolean ready2 = true;
    float viewScaleY;
    float screenScaleX;
    float screenScaleY;
    Vector2 position;
    String shapeName;
    OrthographicCamera camera;
    JSONArray shapeData;
    private FixtureDef fixtureDef;
    World world;

    private TextureRegion frontFrame;
    private float frontStateTime;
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
    public PhysicsBox hoop;
    static TextureAtlas starAtlas;

    private float scale;

    public ParticleEffect starEffect;

    /**
     * paramInt1 is the sheet row count and paramInt2 the column count. paramFloat1 and paramFloat2
     * are screen sizes converted to world units. paramFloat3 and paramFloat4 give the position,
     * and paramFloat5 is the body angle in radians.
     */
    public BasketObject(World paramWorld, OrthographicCamera paramOrthographicCamera, Assets paramAssets, FixtureDef paramFixtureDef, int paramInt1, int paramInt2, float paramFloat1, float paramFloat2, String paramString, float paramFloat3, float paramFloat4, float paramFloat5, float paramFloat6, boolean paramBoolean)
    {
        super(paramFloat6, paramBoolean);

        this.enabled = true;

        this.dynamic = paramBoolean;

        this.fixtureDef = paramFixtureDef;

        this.width = ViewportUtils.screenToWorldX(paramOrthographicCamera, paramFloat1);
        this.height = ViewportUtils.screenToWorldX(paramOrthographicCamera, paramFloat2);

        float f1 = Resources.getSystem().getDisplayMetrics().density;
        // These are ratios against a 1280x720 design size. A 50-unit-wide camera gives 50/1280 =
        // 0.039 world units per design pixel, which is used to scale the shape vertices.
        this.viewScaleX = (paramOrthographicCamera.viewportWidth / 1280.0F);
        this.viewScaleY = (paramOrthographicCamera.viewportHeight / 720.0F);
        this.screenScaleX = (Gdx.graphics.getWidth() / 1280.0F);
        this.screenScaleY = (Gdx.graphics.getHeight() / 720.0F);

        this.camera = paramOrthographicCamera;
        this.world = paramWorld;

        this.shapeName = paramString;

        Vector2 localVector2 = new Vector2(paramFloat3, paramFloat4);

        // createBody reads viewScaleX, viewScaleY, world, shapeName and fixtureDef, so all of them
        // must be assigned before this call.
        createBody(localVector2, paramFloat5);
        onLayout(this.width, this.height);


        // The hoop is a kinematic box placed at the basket position, with category 6 and mask -1
        // so it meets every category.
        this.hoop = new PhysicsBox(paramWorld, paramOrthographicCamera, paramFloat3, paramFloat4, this.width, this.width, BodyDef.BodyType.KinematicBody, (short)6, (short)-1);

        this.scale = 1.0F;
        this.scored = true;


        this.backRegion = paramAssets.getPackGameAtlas().findRegion("basketSheetBack");

        TextureRegion localTextureRegion1 = this.backRegion;
        // The sheet is cut into equal cells using integer division. A 600x200 region with 3 rows
        // and 4 columns gives 150x66 frames.
        TextureRegion[][] arrayOfTextureRegion1 = localTextureRegion1.split(localTextureRegion1.getRegionWidth() / paramInt2, this.backRegion.getRegionHeight() / paramInt1);
        this.backFrames = new TextureRegion[paramInt2 * paramInt1];

        int i = 0;

        // Frames are flattened row by row, so the animation runs left to right, then top to
        // bottom.
        for (int j = 0; j < paramInt1; j++) {
            for (int k = 0; k < paramInt2; k++) {
                this.backFrames[i] = arrayOfTextureRegion1[j][k];
                i++;
            }
        }

        // Each frame lasts 0.15 s, so 12 frames loop every 1.8 s.
        this.backAnimation = new Animation(0.15F, this.backFrames);

        this.frontRegion = paramAssets.getPackGameAtlas().findRegion("basketSheetFront");

        TextureRegion localTextureRegion2 = this.frontRegion;
        TextureRegion[][] arrayOfTextureRegion2 = localTextureRegion2.split(localTextureRegion2.getRegionWidth() / paramInt2, this.frontRegion.getRegionHeight() / paramInt1);
        this.frontFrames = new TextureRegion[paramInt2 * paramInt1];

        i = 0;

        for (int k = 0; k < paramInt1; k++) {
            for (int m = 0; m < paramInt2; m++) {
                this.frontFrames[i] = arrayOfTextureRegion2[k][m];
                i++;
            }
        }

        this.frontAnimation = new Animation(0.15F, this.frontFrames);

        // starAtlas is static and is replaced by every new basket.
        starAtlas = new TextureAtlas();
        starAtlas.addRegion("star", new TextureRegion(paramAssets.getSkin().getRegion("starGrey")));

        this.starEffect = new ParticleEffect();
        // The effect lasts 500 ms per start and is positioned once, at the basket's starting
        // point.
        this.starEffect.load(Gdx.files.internal("particles\\stars.p"), starAtlas);
        this.starEffect.setPosition(paramFloat3, paramFloat4);
        this.starEffect.setDuration(500);

    }

    public void drawFront(SpriteBatch paramSpriteBatch, float paramFloat)
    {
        Vector2 localVector2 = this.body.getWorldCenter();
        this.center = localVector2;
        this.position = localVector2;
        this.frontStateTime += paramFloat;
        this.frontTimer += paramFloat;
        // The scale toggles between 1.02 and 1.0 about once per second, giving a slow pulse.
        if (this.frontTimer > 1.0F)
        {
            this.frontTimer = 0.0F;
            this.scaleToggle = (!this.scaleToggle);
            this.scale = (this.scaleToggle ? 1.02F : 1.0F);
        }

        // The hoop body is moved onto the basket's centre every frame, before drawing.
        this.hoop.body.setTransform(localVector2.x, localVector2.y, 0.0F);

        this.frontFrame = ((TextureRegion)this.backAnimation.getKeyFrame(this.frontStateTime, true));
        // Drawn centred on the body and rotated by its angle.
        paramSpriteBatch.draw(this.frontFrame.getTexture(), this.position.x - this.width / 2.0F, this.position.y - this.height / 2.0F, this.width / 2.0F, this.height / 2.0F, this.width, this.height, this.scale, this.scale, this.body.getAngle() * MathUtils.radiansToDegrees, this.frontFrame.getRegionX(), this.frontFrame.getRegionY(), this.frontFrame.getRegionWidth(), this.frontFrame.getRegionHeight(), false, false);
        this.starEffect.update(paramFloat);
        this.starEffect.draw(paramSpriteBatch);

    }

    public void drawBack(SpriteBatch paramSpriteBatch, float paramFloat)
    {
        // Hidden baskets are not drawn, and their animation time does not advance.
        if (!this.hidden) {
            this.center = (this.position = this.body.getWorldCenter());
            this.backStateTime += paramFloat;
            this.backFrame = ((TextureRegion)this.frontAnimation.getKeyFrame(this.backStateTime, true));
            // Only x takes the pulse scale here; y stays at 1.0.
            paramSpriteBatch.draw(this.backFrame.getTexture(), this.position.x - this.width / 2.0F, this.position.y - this.height / 2.0F, this.width / 2.0F, this.height / 2.0F, this.width, this.height, this.scale, 1.0F, this.body.getAngle() * MathUtils.radiansToDegrees, this.backFrame.getRegionX(), this.backFrame.getRegionY(), this.backFrame.getRegionWidth(), this.backFrame.getRegionHeight(), false, false);

        }

    }

    void createBody(Vector2 paramVector2, float paramFloat)   {
        try {
            // The shape file is data/<shapeName>.json, an array of triangles with integer keys x1
            // through y3.
            this.shapeData = new JSONArray(Gdx.files.internal(new StringBuilder().append("data/").append(this.shapeName).append(".json").toString()).readString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        BodyDef localBodyDef = new BodyDef();

        // The body is static whatever the dynamic flag says.
        localBodyDef.type = BodyDef.BodyType.StaticBody;

        localBodyDef.angle = paramFloat;

        localBodyDef.position.set(paramVector2);

        this.body = this.world.createBody(localBodyDef);
        this.position = this.body.getWorldCenter();

        // An exception ends the loop silently, leaving only the fixtures made so far.
        try {
            float f1 = this.fixtureDef.density;
            for (int j = 0; j < this.shapeData.length(); j++) {
                JSONObject localJSONObject = this.shapeData.getJSONObject(j);

                Vector2[] arrayOfVector2 = new Vector2[3];
                // Vertices are scaled from design pixels to world units, and y is negated to flip
                // the vertical direction.
                arrayOfVector2[0] = new Vector2(localJSONObject.getInt("x1") * this.viewScaleX, localJSONObject.getInt("y1") * -this.viewScaleY);
                arrayOfVector2[1] = new Vector2(localJSONObject.getInt("x2") * this.viewScaleX, localJSONObject.getInt("y2") * -this.viewScaleY);
                arrayOfVector2[2] = new Vector2(localJSONObject.getInt("x3") * this.viewScaleX, localJSONObject.getInt("y3") * -this.viewScaleY);
                Shape localShape = PhysicsHelper.createPolygonShape(arrayOfVector2);

                FixtureDef localFixtureDef = PhysicsHelper.createFixtureDef(localShape, f1, this.fixtureDef.friction, this.fixtureDef.restitution, this.fixtureDef.isSensor);



                // Category 4, with mask -1 so it meets every category.
                localFixtureDef.filter.categoryBits = 4;
                localFixtureDef.filter.maskBits = -1;
                this.body.createFixture(localFixtureDef);
                localShape.dispose();

                this.body.setUserData(this);
            }
        }
        catch (Exception localException)
        {
        }
    }

    /**
     * Shifts the body horizontally by paramFloat1 and keeps its y and angle.
     */
    public void move(float paramFloat1, float paramFloat2, float paramFloat3){
        this.body.setTransform(this.body.getPosition().x + paramFloat1, this.body.getPosition().y, this.body.getAngle());
    }

    public void onLayout(float screenWidth, float screenHeight)
    {
    }

    /**
     * Restarts the effect at the position set in the constructor.
     */
    public void startParticles()
    {
        this.starEffect.start();
    }

}
