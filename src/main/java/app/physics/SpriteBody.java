package app.physics;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;

import game.BodyFactory;
import game.ViewportUtils;

/**
 * Box body paired with an optional sprite. When drawn, the sprite follows the body's centre and
 * angle.
 */
public class SpriteBody
{
    public boolean interactive = true;
    public int bounceCount = 0;
    private boolean active = true;
    boolean visible = true;
    private Vector2 position;
    private Sprite sprite;
    private Rectangle bounds;
    private BodyFactory bodyFactory;
    private World world;
    private OrthographicCamera camera2;
    public Body body;
    public String name;

    public SpriteBody(World paramWorld, OrthographicCamera paramOrthographicCamera, TextureRegion paramTextureRegion, FixtureDef paramFixtureDef, float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4, float paramFloat5, BodyDef.BodyType paramBodyType, short paramShort1, short paramShort2, String paramString)
    {
        this.name = paramString;
        this.world = paramWorld;
        this.camera2 = paramOrthographicCamera;
        this.bodyFactory = new BodyFactory(paramOrthographicCamera);

        // Width and height are passed halved as half extents. paramFloat5 is the angle, and the
        // two shorts are the collision category and mask.
        this.body = this.bodyFactory.createBoxBody(paramWorld, paramBodyType, paramFixtureDef.density, paramFixtureDef.restitution, paramFixtureDef.friction, paramFloat1, paramFloat2, paramFloat3 / 2.0F, paramFloat4 / 2.0F, paramFloat5, paramShort1, paramShort2);

        // User data points back to this wrapper, so code holding the body can reach it.
        this.body.setUserData(this);

        this.position = new Vector2(paramFloat1, paramFloat2);

        // Without a region no sprite is made, and draw renders nothing.
        if (paramTextureRegion != null)
        {
            this.sprite = new Sprite(paramTextureRegion);
            this.sprite.setSize(ViewportUtils.screenToWorldX(paramOrthographicCamera, paramFloat3), ViewportUtils.screenToWorldX(paramOrthographicCamera, paramFloat4));

            // The origin is at the centre so the sprite rotates about the body's centre.
            this.sprite.setOrigin(this.sprite.getWidth() / 2.0F, this.sprite.getHeight() / 2.0F);
        }
    }

    public void draw(SpriteBatch paramSpriteBatch, float paramFloat)
    {
        Vector2 localVector2 = this.body.getWorldCenter();
        this.position = localVector2;

        if (this.sprite != null)
        {
            this.sprite.setPosition(localVector2.x - this.sprite.getWidth() / 2.0F, this.position.y - this.sprite.getHeight() / 2.0F);

            this.sprite.setRotation(this.body.getAngle() * MathUtils.radiansToDegrees);

            // Bounds are refreshed only when a sprite is drawn, and stay null until then.
            this.bounds = this.sprite.getBoundingRectangle();

            this.sprite.draw(paramSpriteBatch);
        }
    }

    public void translate(float paramFloat1, float paramFloat2, float paramFloat3)
    {
        // Moves only along x by paramFloat1 and sets the angle to paramFloat3 outright.
        this.body.setTransform(this.body.getPosition().x + paramFloat1, this.body.getPosition().y, paramFloat3);
    }
}
