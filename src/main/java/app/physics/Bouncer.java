/*
 * Base for platforms that move back and forth along one axis. checkCollision reports only a fresh
 * overlap with another rectangle, and bounce flips direction and pushes the new velocity to a
 * body, at most once per rearm call.
 */
package app.physics;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;

public abstract class Bouncer {
    public Rectangle bounds;
    public int hitCooldown = 0;

    private boolean ready = true;
    /**
     * True when the previous check found no overlap, and also at start, so only the first
     * overlapping call of each contact counts.
     */
    private boolean wasOverlapping = true;

    float direction = 1f;
    float speed;
    boolean vertical;

    Vector2 velocity = new Vector2();
    Body body;

    Bouncer(float speed, boolean vertical) {
        this.speed = speed;
        this.vertical = vertical;

        if (vertical) {
            velocity.y = speed;
        } else {
            velocity.x = speed;
        }

        bounds = new Rectangle();
    }

    /**
     * The cooldown drops by 1 on each call. A hit needs an overlap, a prior separation and a
     * cooldown of 0, and it then blocks further hits for the next 20 calls.
     */
    public boolean checkCollision(Rectangle inverterBounds) {
        if (hitCooldown > 0) {
            hitCooldown--;
        }

        if ((bounds.overlaps(inverterBounds) & wasOverlapping & hitCooldown == 0)) {
            wasOverlapping = false;
            hitCooldown = 20;
            return true;
        } else if (!bounds.overlaps(inverterBounds)) {
            wasOverlapping = true;
        }

        return false;
    }

    public void rearm() {
        ready = true;
    }

    /**
     * This acts once per rearm(): it flips direction and sets the body's velocity along one axis
     * with magnitude speed.
     */
    public void bounce(Body platformBody) {
        if (ready) {
            direction *= -1;

            if (vertical) {
                velocity.y = direction * speed;
            } else {
                velocity.x = direction * speed;
            }

            platformBody.setLinearVelocity(velocity);
            ready = false;
        }
    }
}
