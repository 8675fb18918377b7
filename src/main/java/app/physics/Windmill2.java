/*
 * Builds a windmill from a dynamic blade and a static base at the same point, linked by a
 * motorised revolute joint that spins the blade. Both parts share one FixtureDef with category 4
 * and all mask bits set. draw renders the blade and then the base, and shift moves both bodies.
 */
package app.physics;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJoint;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;

import java.util.ArrayList;

public class Windmill2 {
	SpriteBody blade;
	SpriteBody base;
	
	public ArrayList<Body> bodies;

	RevoluteJoint motor;
	World world;
	OrthographicCamera camera;
	public Windmill2(World pworld,OrthographicCamera pcamera,TextureRegion pbladeRegion,TextureRegion pbaseRegion,float x,float y,float width,float height, float motorSpeed){
		camera = pcamera;
		world = pworld;
		bodies = new ArrayList<Body>();
	
		FixtureDef fixtureDef = new FixtureDef();
		float friction = 0.1f,density = 0.01f,restitution = 0.1f;
		
	    fixtureDef.density = density;
	    fixtureDef.friction = friction;
	    fixtureDef.restitution = restitution;
	    fixtureDef.filter.categoryBits = 4; 
	    fixtureDef.filter.maskBits = -1;
	    
		blade = new SpriteBody(world,pcamera,pbladeRegion,fixtureDef,x,y,width,height,0,BodyType.DynamicBody, (short) 4, (short) -1 ,"windmill");
		bodies.add(blade.body);
		// The base uses height for both sides, so it is square.
		base = new SpriteBody(world,pcamera,pbaseRegion,fixtureDef,x,y,height,height,0,BodyType.StaticBody, (short) 4, (short) -1 ,"windmill");
		bodies.add(base.body);
		// From this starting spin, the motor then drives the blade toward motorSpeed, using up to
		// 10000 torque.
		blade.body.setAngularVelocity(2);
		
	    RevoluteJointDef jointDef=new RevoluteJointDef();
	    jointDef.bodyA=blade.body;
	    jointDef.bodyB=base.body;
	    jointDef.localAnchorA.set(0,0);
	    jointDef.localAnchorB.set(0,0);
	    // The joined bodies overlap, so collisions between blade and base are turned off.
	    jointDef.collideConnected=false;
	    
	    jointDef.motorSpeed=motorSpeed;
	    jointDef.maxMotorTorque=10000;
	    jointDef.enableMotor=true;
	    motor=(RevoluteJoint)world.createJoint(jointDef);
	}
	
	public void draw(SpriteBatch sb,float delta){
	
		blade.draw(sb, delta);
		base.draw(sb,delta);
		
	}
	public void shift(float distance,float depth,float angle){
		
		for(int n =0;n<bodies.size();n++){
			float pos = bodies.get(n).getPosition().x;
			
			// Offsets accumulate because the current x is read each time: two calls with distance
			// 1 move a body 2 units. Every body, the blade included, is set to the given angle.
			bodies.get(n).setTransform(pos + distance, bodies.get(n).getPosition().y, angle);
		}
	}
	
}
