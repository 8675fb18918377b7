/*
 * Creates a static square Box2D body at a given point, about 40 reference pixels across scaled to
 * the screen, with category bits 96 and mask -1. It also builds a matching Rectangle in world
 * units and, when a region is given, a sprite of the same size. All the work happens in the
 * constructor, and the body's user data points back to the instance.
 */
package app.physics;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;

import game.BodyFactory;
import game.ViewportUtils;

public class TriggerZone
{
    Vector2 position;
    Sprite sprite;
    public Rectangle bounds;
    float originX;
    float originY;
    float width;
    float height;
    float screenScaleX;
    float screenScaleY;
    float angle;
    Body body;
    private BodyFactory bodyFactory;
    OrthographicCamera camera;
    World world;
    Texture texture;

    public TriggerZone(World world, OrthographicCamera camera, float x, float y, TextureRegion region)
    {
        this.camera = camera;
        this.world = world;

        if (region != null) {
            this.texture = region.getTexture();
        }

        // Backbuffer size against 1280 by 720. For example, a screen 1920 wide gives 1.5, so the
        // zone is 60 screen pixels wide before conversion to world units.
        this.screenScaleX = (Gdx.graphics.getWidth() / 1280.0F);
        this.screenScaleY = (Gdx.graphics.getHeight() / 720.0F);

        this.bodyFactory = new BodyFactory(camera);

        this.originX = x;
        this.originY = y;
        this.width = ViewportUtils.screenToWorldX(camera, 40.0F * this.screenScaleX);
        this.height = ViewportUtils.screenToWorldX(camera, 40.0F * this.screenScaleY);

        this.bounds = new Rectangle();
        this.bounds.width = this.width;
        this.bounds.height = this.height;
        if (region != null) {
            this.sprite = new Sprite(region);
            this.sprite.setSize(this.width, this.height);
            this.sprite.setOrigin(this.sprite.getWidth() / 2.0F, this.sprite.getHeight() / 2.0F);
        }

        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.density = 0.0F;
        fixtureDef.friction = 1.0F;
        fixtureDef.restitution = 0.0F;
        // Half extents are passed. The angle field still holds its default of 0 here, so the box
        // is unrotated.
        this.body = this.bodyFactory.createBoxBody(world, BodyDef.BodyType.StaticBody, fixtureDef.density, fixtureDef.restitution, fixtureDef.friction, x, y, this.width / 2.0F, this.height / 2.0F, this.angle, (short) 96, (short) -1);


        this.body.setUserData(this);
        this.body.setUserData(this);
        this.body.setGravityScale(0.0F);
        this.position = this.body.getPosition();
        // The lower-left corner goes half a size from the body position, so the rectangle covers
        // the body.
        this.bounds.setPosition(this.position.x - this.bounds.getWidth() / 2.0F, this.position.y - this.bounds.getHeight() / 2.0F);
        this.bounds.setCenter(this.position.x, this.position.y);
    }
}
