/*
 * Wraps one box-shaped Box2D body built through BodyFactory and tags the body with this object as
 * user data. The FixtureDef only carries density 1, zero friction and zero restitution into
 * createBoxBody, which is given half the width and height as the box's half extents.
 */
package app.physics;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;

import game.BodyFactory;

public class PhysicsBox {
	private World world;
	private BodyFactory builder;
	public int index = 0;
	private boolean active = true;
	public boolean visible = true;
	
	private  Vector2 position;
	
	private Rectangle bounds;

	public Body body ;
	
	public PhysicsBox(World w, OrthographicCamera camera,float x, float y,float width, float height, BodyType bodyType, short categoryBits, short maskBits) {
		super(); 
		

		world = w;
		FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.density = 1.0f;
        fixtureDef.friction = 0f;
        fixtureDef.restitution = 0.0f;
		fixtureDef.isSensor = false; //C'est juste un détecteur ou pas
		
		

		
		builder = new BodyFactory(camera);
		body = builder.createBoxBody(w, bodyType, fixtureDef.density, fixtureDef.restitution , fixtureDef.friction ,x, y, width/2, height/2,0,categoryBits,maskBits);
		body.setUserData(this); 
		position = new Vector2(x, y);
		bounds = new Rectangle();
		// bounds keeps the full size: a width of 2 gives the body a half extent of 1, while bounds
		// stays 2 wide.
		bounds.setSize(width, height);
		
	}
	
}
