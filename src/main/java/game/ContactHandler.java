package game;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;

import game.SoundManager.SoundEffect;
import app.physics.AnimatedObstacle;
import app.physics.Ball;
import app.physics.PhysicsBox;

/**
 * Box2D contact listener. It reacts only when both bodies carry user data.
 */
public class ContactHandler implements ContactListener {

	private SoundManager soundManager;
	/**
	 * These fields are overwritten on every callback and hold meaning only during that call.
	 */
	Fixture fixtureA;
	Fixture fixtureB;
	Body bodyA;
	Body bodyB;
	Object userDataA;
	Object userDataB;
	
	public ContactHandler(SoundManager soundManager){
		this.soundManager = soundManager;
	}
	/**
	 * Box2D calls this inside World.step while the world is locked, so it only sets flags and
	 * changes no bodies.
	 */
	@Override
	public void beginContact(Contact contact) {
		fixtureA = contact.getFixtureA();
		fixtureB = contact.getFixtureB();
		bodyA = fixtureA.getBody();
		bodyB = fixtureB.getBody();
		userDataA = bodyA.getUserData();
		userDataB = bodyB.getUserData();
		if (userDataA != null & userDataB != null) {
			// A Ball touching a PhysicsBox, in either order: a visible ball and the box are hidden.
			// It returns without marking the ball finished or playing a sound.
			if ((userDataB.getClass() == Ball.class & userDataA.getClass() == PhysicsBox.class)
					| (userDataA.getClass() == Ball.class & userDataB.getClass() == PhysicsBox.class)) {
				if (userDataA.getClass() == Ball.class) {
					Ball p = (Ball) userDataA;
					PhysicsBox pb = (PhysicsBox) userDataB;
					if (p.visible) {
						p.hidden = true;
						p.visible = false;
						pb.visible = false;
					}
					return ;
				} else {
					PhysicsBox pb = (PhysicsBox) userDataA;
					Ball p = (Ball) userDataB;
					if (p.visible) {
						p.hidden = true;
						p.visible = false;
						pb.visible = false;
					}
					return ;
				}
			} else if (userDataB.getClass() == Ball.class & userDataA.getClass() == AnimatedObstacle.class) {
				// A Ball against an AnimatedObstacle, in either order: an invisible ball is
				// ignored. Otherwise it falls through to the finish step below.
				Ball p = (Ball) userDataB;
				if (! p.visible) {
					return;
				}
			}  else if (userDataB.getClass()==AnimatedObstacle.class & userDataA.getClass() == Ball.class) {
				Ball p = (Ball)userDataA;
				if (! p.visible) {
					return;
				}
			}   else {
				// Any other pairing of user data is ignored.
				return;
			}
			
				soundManager.playSound(SoundEffect.BALLOUT.name(), 0.8f);
				// Picks whichever side holds the Ball.
				Ball p = (Ball) ((userDataA.getClass() == Ball.class) ? userDataA
						: userDataB);
				p.finished = true;
			
			
		}
	}

	@Override
	public void endContact(Contact contact) {
	}

	@Override
	public void preSolve(Contact contact, Manifold manifold) {

	}

	@Override
	public void postSolve(Contact contact, ContactImpulse impulse) {
		fixtureA = contact.getFixtureA();
		fixtureB = contact.getFixtureB();
		bodyA = fixtureA.getBody();
		bodyB = fixtureB.getBody();
		userDataA = bodyA.getUserData();
		userDataB = bodyB.getUserData();
		// Only side B is checked for a Ball, and a side B without user data is ignored. Index 0 is
		// the first contact point's normal impulse. postSolve runs every step while touching, so
		// each hit above 0.3 replays the sound.
		if (userDataB != null && userDataB.getClass() == Ball.class & impulse.getNormalImpulses()[0] > 0.3f) {
			soundManager.playSound(SoundEffect.CONTACT.name(), 0.2f);
		}
		
	}

}
