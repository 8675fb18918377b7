/*
 * Loads ground outlines from data/surface<x><y>.json and turns each inner array of points into a
 * static chain body, recording the lowest vertex y in minY. It also declares the shared fields and
 * the ChainPoints type that PipeLayer reuses after this constructor has run.
 */
package app.physics;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.ChainShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import game.PhysicsHelper;

public class SurfaceLayer {
	
	class ChainPoints{
		ArrayList<Vector2> points;
		
		ChainPoints(ArrayList<Vector2> p){
			points = p;
		}
	}
	
	
	
	/**
	 * Starting as an empty array means a failed file read leaves zero chains rather than a null.
	 */
	JSONArray surfaceData = new JSONArray();
	float scaleX , scaleY;
	float screenScaleX, screenScaleY;
	World world;
	ArrayList<ChainPoints> chains;

	boolean ready = false;
	ArrayList<Body> bodies;
	public float minY;
	
	public SurfaceLayer(World pworld,OrthographicCamera camera,int x,int y){
		 
		// minY starts at 0, so it can only drop below 0: vertices at y -3 and 2 give -3, while
		// vertices that are all positive leave it at 0.
		minY = 0;
		bodies = new ArrayList<Body>();

		scaleX = camera.viewportWidth/1280;
		scaleY = camera.viewportHeight/720;
		screenScaleX = Gdx.graphics.getWidth()/1280f;
		screenScaleY = Gdx.graphics.getHeight()/720f;
		
		world = pworld;

		try {
			
			String text = Gdx.files.internal("data/surface" + String.valueOf(x) + String.valueOf(y) + ".json").readString();
			surfaceData = new JSONArray(text);
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
		//get the layout of track and read the points
		 
		chains = new ArrayList<ChainPoints>();
		
		for(int m=0;m<surfaceData.length();m++){
			ArrayList<Vector2> tempPoints = new ArrayList<Vector2>();
			try{
				JSONArray jArray = surfaceData.getJSONArray(m);
				for(int n=0;n<jArray.length();n++){
					JSONObject jObject = jArray.getJSONObject(n);
					// Points are stored relative to the screen centre: on a 1280x720 window, an x
					// of -100 becomes -100 + 640 = 540 pixels before unprojection.
					Vector2 v = new Vector2(jObject.getInt("x") * screenScaleX + Gdx.graphics.getWidth()/2,jObject.getInt("y") * screenScaleY + Gdx.graphics.getHeight()/2);
					tempPoints.add(v);
				
					}	
			}
			catch(JSONException e){}
			
			ChainPoints chainPoints = new ChainPoints(tempPoints);
			chains.add(chainPoints);
		}
		
		//create the bodies from track layout
		 
		for(int m=0;m<chains.size();m++){
			ChainPoints chainPoints = chains.get(m);
			 
			int size = chainPoints.points.size();
			Vector2[] vertices =new Vector2[size];
			
			for(int n=0;n<size;n++){
				
				vertices[n] = PhysicsHelper.unprojectToWorld(camera,chainPoints.points.get(n).x,chainPoints.points.get(n).y);
				if(vertices[n].y<minY)
					minY = vertices[n].y;
			}
			ChainShape shape = new ChainShape();  
			shape.createChain(vertices);
			
			BodyDef bodyDef = new BodyDef();
			// The body is static by default and placed at the origin, so its vertices stay in
			// world coordinates.
			bodyDef.position.set(0, 0);
			Body body = world.createBody(bodyDef);
			
			FixtureDef fixtureDef = PhysicsHelper.createFixtureDef(shape, 10f, 0.5f, 0.1f, false);
			fixtureDef.filter.categoryBits = 4; 
			fixtureDef.filter.maskBits = -1;
			
			body.createFixture(fixtureDef);
			shape.dispose();
			// Each chain carries the layer as user data and is kept in bodies, so subclasses can
			// move it later.
			body.setUserData(this);
			bodies.add(body);
		}
		
		
	}
	
	
	
	
	
}
