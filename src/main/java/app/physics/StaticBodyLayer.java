/*
 * Builds static track pieces from data/staticbodies<x><y>.json, where each inner array becomes one
 * body made of triangle fixtures, with a sprite from the atlas. The constructor parses every group
 * first and then creates one body per piece. draw copies each body's centre and angle onto its
 * sprite every frame, and shift places bodies from their stored layout coordinates.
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
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import game.Assets;
import game.PhysicsHelper;
import game.ViewportUtils;

public class StaticBodyLayer{
	/*
Static bodies used to create track layout  
	 */
	
	class Triangle{
			/**
			 * Body-local vertices: x is scaled by scaleX and y by -scaleY, which turns the
			 * screen's downward y into upward world y.
			 */
			float x1,y1,x2,y2,x3,y3;
			 
			Triangle(float px1,float py1,float px2,float py2,float px3, float py3){
				x1 =px1;y1=py1;x2=px2;y2=py2;x3=px3;y3=py3;
			}
		}
		
	public class StaticBody{
			 float x,y,width,height,angle;
			 Sprite sprite;
			 ArrayList<Triangle> triangles;
			 Body body;
			 
			 /**
			  * pangle is in radians as Box2D uses it, so the sprite gets it converted to degrees
			  * and rotates about its centre to match the body.
			  */
			 StaticBody(float px,float py,float pw,float ph,float pangle,TextureRegion pregion){
				 x = px;
				 y = py;
				 width = pw;
				 height = ph;
				 angle = pangle;
				 sprite = new Sprite(pregion);
				 sprite.setSize(width,height);
				 sprite.setOrigin(sprite.getWidth()/2, sprite.getHeight()/2);
				 sprite.setRotation(angle*MathUtils.radiansToDegrees);
			 }
			 
			 
		}
		
	public ArrayList<StaticBody> staticBodies;	
	private Assets atlasSource;
	float scaleX , scaleY;
	float screenScaleX, screenScaleY;
	World world;
	JSONArray data;
	boolean ready = false;
	/**
	 * Holds the centre of the last piece drawn, because draw overwrites it for each piece.
	 */
	public Vector2 center;
	
	
	public StaticBodyLayer(World pworld,OrthographicCamera camera,Assets pAtlasSource,int x,int y){
		scaleX = camera.viewportWidth/1280;
		scaleY = camera.viewportHeight/720;
		screenScaleX = Gdx.graphics.getWidth()/1280f;
		screenScaleY = Gdx.graphics.getHeight()/720f;
		world = pworld;
		
		

		atlasSource = pAtlasSource;
		
		try {
			
			String text = Gdx.files.internal("data/staticbodies" +String.valueOf(x)+String.valueOf(y)+".json").readString();
			data = new JSONArray(text);
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		

		staticBodies = new ArrayList<StaticBody>();
		
		for(int n=0;n<data.length();n++){
			try{
				
				JSONArray jArray = data.getJSONArray(n);
				ArrayList<Triangle> tris = new ArrayList<Triangle>(); 
				String name = "";
				float x1 = 0,y1 = 0,w = 0,h = 0,ang = 0;
				int i;
				for(i=0;i<jArray.length();i++){
					JSONObject jObject = jArray.getJSONObject(i);
					// With a viewport 12.8 wide, scaleX is 0.01, so an x1 of 200 becomes 2; with a
					// scaleY of 0.01, a y1 of 50 becomes -0.5.
					Triangle tri = new Triangle(jObject.getInt("x1")*scaleX,jObject.getInt("y1")*-scaleY,jObject.getInt("x2")*scaleX,jObject.getInt("y2")*-scaleY,jObject.getInt("x3")*scaleX,jObject.getInt("y3")*-scaleY);
					tris.add(tri);
					// Name, position, size and angle are overwritten for each entry, so the
					// group's last entry decides them; only the triangles accumulate.
					name = jObject.getString("name");
					Vector2 v = ViewportUtils.unprojectToWorld(camera, jObject.getLong("x")*screenScaleX, jObject.getLong("y")*screenScaleY);
					x1 = v.x;
					y1 = v.y;
					w = ViewportUtils.screenToWorldX(camera, jObject.getInt("w")*screenScaleX);
					h = ViewportUtils.screenToWorldX(camera, jObject.getInt("h")*screenScaleY);
					// ang is read as a string and parsed, and the body and sprite then treat it as
					// radians.
					ang = Float.valueOf(jObject.getString("ang"));
					}
				
				TextureRegion region = atlasSource.getPackGameAtlas().findRegion(name);
				StaticBody staticBody = new StaticBody(x1, y1, w, h, ang, region);
				staticBody.triangles = tris;
				

				staticBodies.add(staticBody);
			}
			catch(JSONException e){
				e.printStackTrace();
			}
		}


		
		// Bodies are created only after all parsing, so a group that threw a JSONException was
		// never added and gets no body.
		for(int m=0;m<staticBodies.size();m++){
			StaticBody staticBody = staticBodies.get(m);
			BodyDef bodyDef = new BodyDef();
			bodyDef.type = BodyType.StaticBody;
			bodyDef.position.set(new Vector2(staticBody.x,staticBody.y));
			bodyDef.angle = staticBody.angle;
			Body body = world.createBody(bodyDef);
			
			for(int n=0;n<staticBody.triangles.size();n++){
				Triangle tri = staticBody.triangles.get(n);
				
				Vector2[] v = {new Vector2(tri.x1,tri.y1),new Vector2(tri.x2,tri.y2),new Vector2(tri.x3,tri.y3)};
				
				Shape shape = PhysicsHelper.createPolygonShape(v);
				FixtureDef fDef = PhysicsHelper.createFixtureDef(shape,0.3f,0.5f,0.1f,false);
				fDef.filter.categoryBits = 4; 
				fDef.filter.maskBits = -1;
				body.createFixture(fDef);
				shape.dispose();
				// Each body is tagged with the layer rather than the piece; a piece with no
				// triangles never gets its body set, and both draw and shift read it.
				body.setUserData(this);				
				staticBody.body = body;
			}
			
			
		}
		
	}
	
	
	public void draw(SpriteBatch sb,float delta){
		for(int n = 0;n<staticBodies.size();n++){
			StaticBody staticBody = staticBodies.get(n);
			// The body is static, so this sync mainly picks up positions changed by shift.
			center = staticBody.body.getWorldCenter();
			staticBody.sprite.setPosition(center.x-staticBody.sprite.getWidth()/2, center.y-staticBody.sprite.getHeight()/2);
			staticBody.sprite.setRotation(staticBody.body.getAngle()*MathUtils.radiansToDegrees);
			staticBody.sprite.draw(sb);
		}
	}
	
	
	public void shift(float distance,float depth,float angle){
		 
		for(int n=0;n<staticBodies.size();n++){
			// The position is the stored layout x plus distance, so offsets do not accumulate:
			// calling shift(1) twice leaves the body 1 unit from its start. depth and angle are
			// not used, and the stored angle is restored.
			float pos = staticBodies.get(n).x; 
			staticBodies.get(n).body.setTransform(pos+distance, staticBodies.get(n).y, staticBodies.get(n).angle);
		}
		
	}
	
}
