/*
 * Loads pipe groups from JSON, giving each group a rotated, translucent sprite and a static chain
 * body, and scrolls them together. The superclass constructor runs first, loads the surface file
 * and adds its chain bodies to bodies. This constructor then reloads surfaceData and chains from
 * the pipe file and appends the pipe bodies to the same list. As a result, shift moves surface and
 * pipe bodies alike, while updatePipes moves only the pipe sprites.
 */
package app.physics;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.ChainShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import game.Assets;
import game.PhysicsHelper;
import game.ViewportUtils;

public class PipeLayer extends SurfaceLayer {
	

	
	/**
	 * Sprite data for one pipe group; each entry of a group overwrites the scalar fields, so the
	 * last entry's name, centre, size and angle are the ones kept.
	 */
	class PipeInfo{
		String name;
		Sprite sprite;
		ArrayList<Vector2> points;
		float x,y,angle,width,height;
		
		PipeInfo(){
			points = new ArrayList<Vector2>();
		}
	}
	
	public ArrayList<PipeInfo> pipes;

	
	public PipeLayer(World pworld,OrthographicCamera camera,String filename,Assets atlas,int x,int y){
		

	    super(pworld,camera,x,y);
		

		scaleX = camera.viewportWidth/1280;
		scaleY = camera.viewportHeight/720;
		// Screen scale maps the 1280x720 layout to the real window: a 1920-pixel-wide window gives
		// 1.5, so a JSON x of 100 becomes 150 pixels.
		screenScaleX = Gdx.graphics.getWidth()/1280f;
		screenScaleY = Gdx.graphics.getHeight()/720f;
		
		world = pworld;

		try {
			
			// For filename "pipes", x 1 and y 2 this reads data/pipes12.json; if the read fails,
			// the surface data loaded by the superclass stays in surfaceData.
			String text = Gdx.files.internal("data/" + filename + String.valueOf(x) + String.valueOf(y) + ".json").readString();
			surfaceData = new JSONArray(text);
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
		/*get the layout of track and read the points
		 */
		
		chains = new ArrayList<ChainPoints>();
		pipes = new ArrayList<PipeInfo>(); 
		for(int n=0;n<surfaceData.length();n++){
			ArrayList<Vector2> tempPoints = new ArrayList<Vector2>();
		
			PipeInfo pipe = new PipeInfo();
		
			try{
				JSONArray jArray = surfaceData.getJSONArray(n);
				for(int m=0;m<jArray.length();m++){
					JSONObject jObject = jArray.getJSONObject(m);
					pipe.width = (int) ViewportUtils.screenToWorldX(camera, jObject.getInt("w") * screenScaleX);
					pipe.height = (int) ViewportUtils.screenToWorldX(camera, jObject.getInt("h") * screenScaleY);
					// getLong drops any fraction, so the angle is a whole number of degrees, which
					// is how setRotation later uses it.
					pipe.angle = jObject.getLong("ang");
					pipe.name = jObject.getString("name");
					pipe.x = ViewportUtils.screenToWorldX(camera, jObject.getLong("x0") * screenScaleX);
					pipe.y = ViewportUtils.screenToWorldX(camera, jObject.getLong("y0") * screenScaleY);
					
					// Chain points stay in scaled screen pixels and are turned into world units
					// only when the bodies are built.
					Vector2 v = new Vector2(jObject.getInt("x") * screenScaleX,jObject.getInt("y") * screenScaleY);
					tempPoints.add(v);
					
				}
				
			}	
			catch(JSONException e){
				e.printStackTrace();
			}
			
			// Tube sprites are stretched 1.2 times in width and 1.1 times in height, and all other
			// names 1.1 times both ways; either way the sprite is centred on x0, y0 and rotates
			// about its own centre.
			if(pipe.name.equalsIgnoreCase("tube") ){
				pipe.sprite = new Sprite(atlas.getPackGameAtlas().findRegion("tube"));
				pipe.sprite.setSize(pipe.width * 1.2f, pipe.height * 1.1f);
				pipe.sprite.setPosition(pipe.x - pipe.sprite.getWidth()/2,pipe.y - pipe.sprite.getHeight()/2);
				pipe.sprite.setOrigin(pipe.sprite.getWidth()/2,pipe.sprite.getHeight()/2);
			
			}
			else{
				pipe.sprite = new Sprite(atlas.getPackGameAtlas().findRegion("pipe"));
				pipe.sprite.setSize(pipe.width * 1.1f, pipe.height * 1.1f);
				pipe.sprite.setOrigin(pipe.sprite.getWidth()/2,pipe.sprite.getHeight()/2);
				pipe.sprite.setPosition(pipe.x - pipe.sprite.getWidth()/2,pipe.y - pipe.sprite.getHeight()/2);	
			}
			pipe.sprite.setRotation(pipe.angle);
			pipes.add(pipe);
			
			ChainPoints chainPoints = new ChainPoints(tempPoints);
			chains.add(chainPoints);
			
		}
		
		
		//The body is created using points read from a file
		
		for(int l=0;l<chains.size();l++){
			ChainPoints chainPoint = chains.get(l);
			int size = chainPoint.points.size();
			Vector2[] vertices = new Vector2[size];
			
			for(int m=0;m<size;m++){
				
				vertices[m] = PhysicsHelper.unprojectToWorld(camera,chainPoint.points.get(m).x,chainPoint.points.get(m).y);
			}
			ChainShape shape = new ChainShape();  
			shape.createChain(vertices);
			
			BodyDef bodyDef = new BodyDef();
			// The body sits at the origin, so the unprojected vertices are already world
			// positions, and shift moves the chain by moving this position.
			bodyDef.position.set(0, 0);
			Body body = world.createBody(bodyDef);
			
			FixtureDef fixtureDef = PhysicsHelper.createFixtureDef(shape, 10f, 0.5f, 0.1f, false);
			fixtureDef.filter.categoryBits = 4; 
			// Mask -1 sets every bit, so pipes collide with all categories; category 4 is the same
			// one the surface and static bodies use.
			fixtureDef.filter.maskBits = -1;
			
			body.createFixture(fixtureDef);
			// Box2D clones the shape into the fixture, so the native ChainShape can be freed right
			// after createFixture.
			shape.dispose();
			body.setUserData(this);
			bodies.add(body);
		}


	}
	
	
	/**
	 * Stored x moves by the offset, so calls accumulate as the bodies' do.
	 */
	private void updatePipes(float x,float y, float angle){
		
		Iterator<PipeInfo> iter = pipes.iterator();

		while(iter.hasNext()){
			PipeInfo p = iter.next();
			// y is not applied here, and the angle is stored in the record while the sprite's
			// rotation is left unchanged.
			p.x += x;
			float px = p.x - p.sprite.getWidth()/2;
			p.sprite.setPosition(px, p.y - p.sprite.getHeight()/2);
			p.angle = angle;
		}
		
	}
	
	public void draw(SpriteBatch sb,float delta){
		try{
		Iterator<PipeInfo> iter = pipes.iterator();
		
		while(iter.hasNext()){
			PipeInfo p = iter.next();	
			// Drawing at alpha 0.3 makes the pipes translucent over whatever was drawn before
			// them.
			p.sprite.draw(sb,0.3f);
		}
		
	}catch(Error e){e.printStackTrace();}
	
	}

	
	/**
	 * Bodies move relative to their current position, so offsets accumulate across calls, as the
	 * sprites' do.
	 */
	public void shift(float x,float y, float angle){
		try{
		/*shifts the pipes and bodies horizontally by x */
		updatePipes(x,y,angle);
		Iterator<Body> iter = bodies.iterator();
		while(iter.hasNext()){
			Body b = iter.next();
			// Only x moves and each body keeps its angle, so y and angle have no effect on the
			// bodies; only Error is caught, so exceptions propagate to the caller.
			b.setTransform(b.getPosition().x+x, b.getPosition().y, b.getAngle());	
		}
	}catch(Error e){e.printStackTrace();}
		
	}

}
