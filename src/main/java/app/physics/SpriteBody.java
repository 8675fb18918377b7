/*
 * Couples a Box2D box body with an optional sprite that follows it. The constructor builds the
 * body through BodyFactory, stores itself as the body's user data and sizes the sprite in world
 * units. Each frame, draw reads the body's world centre and angle, places the sprite centred and
 * rotated on them, and refreshes bounds. translate shifts the body along x and sets its angle.
 */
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

public class SpriteBody
{
    public boolean interactive = true;
    public int bounceCount = 0;
    private boolean active = true;
    boolean visible = true;
    private Vector2 position;
    private Sprite sprite;
    /**
     * Axis-aligned box around the rotated sprite. It is set only in draw, so it stays null until
     * the first draw with a sprite.
     */
    private Rectangle bounds;
    private BodyFactory bodyFactory;
    private World world;
    private OrthographicCamera camera;
    public Body body;
    public String name;

    public SpriteBody(World world, OrthographicCamera camera, TextureRegion region, FixtureDef fixtureDef, float x, float y, float width, float height, float angle, BodyDef.BodyType bodyType, short categoryBits, short maskBits, String name)
    {
        this.name = name;
        this.world = world;
        this.camera = camera;
        this.bodyFactory = new BodyFactory(camera);

        // Width and height are passed halved as half extents.
        this.body = this.bodyFactory.createBoxBody(world, bodyType, fixtureDef.density, fixtureDef.restitution, fixtureDef.friction, x, y, width / 2.0F, height / 2.0F, angle, categoryBits, maskBits);

        this.body.setUserData(this);

        this.position = new Vector2(x, y);

        // A null region gives a body with no sprite, and draw then renders nothing.
        if (region != null)
        {
            this.sprite = new Sprite(region);
            this.sprite.setSize(ViewportUtils.screenToWorldX(camera, width), ViewportUtils.screenToWorldX(camera, height));

            // Centring the origin makes setRotation spin the sprite about the body centre.
            this.sprite.setOrigin(this.sprite.getWidth() / 2.0F, this.sprite.getHeight() / 2.0F);
        }
    }

    public void draw(SpriteBatch spriteBatch, float deltaTime)
    {
        Vector2 center = this.body.getWorldCenter();
        this.position = center;

        if (this.sprite != null)
        {
            // For example, a 4 by 2 sprite on a centre of (10, 5) is placed at (8, 4).
            this.sprite.setPosition(center.x - this.sprite.getWidth() / 2.0F, this.position.y - this.sprite.getHeight() / 2.0F);

            this.sprite.setRotation(this.body.getAngle() * MathUtils.radiansToDegrees);

            this.bounds = this.sprite.getBoundingRectangle();

            this.sprite.draw(spriteBatch);
        }
    }

    public void translate(float xAmount, float yAmount, float angle)
    {
        // Moves only along x by xAmount and sets the angle outright.
        this.body.setTransform(this.body.getPosition().x + xAmount, this.body.getPosition().y, angle);
    }
}
