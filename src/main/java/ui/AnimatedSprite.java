/*
 * Scene2d actor that draws one texture region centred on its stored (x, y). When visible, it also
 * draws a second sprite centred on the region's bottom edge, drawn first so it sits behind. Each
 * draw advances timers by the frame delta, and while animating both are scaled between 1 and 1.2
 * about once a second.
 */
package ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class AnimatedSprite extends Actor {
    private TextureRegion region, currentFrame;
    /**
     * Kept apart from Actor's own position and size; draw works from these and only syncs the
     * actor through setBounds.
     */
    private float stateTime, x, y, width, height;
    private TextureRegion[] frames;
    private Animation<TextureRegion> animation;
    private boolean visible, animating, reverse;
    private Sprite sprite;
    private float scale = 1, frameTimer;

    public AnimatedSprite(TextureRegion region, TextureRegion sprite, float x, float y, float width, float height, boolean visible, boolean animating) {
        this.region = region;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.visible = visible;
        this.animating = animating;
        frames = new TextureRegion[2];
        frames[0] = region;
        frames[1] = region;
        animation = new Animation<TextureRegion>(0.3f, frames);
        this.sprite = new Sprite(sprite);
        // The sprite is 1.2 times width wide and 0.6 times width high, so width 100 gives 120 by
        // 60; both sides derive from width, not height.
        this.sprite.setSize(this.width * 2 * 0.6f, this.width * 0.6f);
        this.sprite.setOrigin(this.sprite.getWidth() / 2, this.sprite.getHeight() / 2);
    }

    public void reset(TextureRegion region, TextureRegion sprite, float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.region = region;
        frames = new TextureRegion[2];
        frames[0] = region;
        frames[1] = region;
        animation = new Animation<TextureRegion>(0.06f, frames);
        this.sprite = new Sprite(sprite);
        this.sprite.setSize(this.width * 2 * 0.6f, this.width * 0.6f);
        this.sprite.setOrigin(this.sprite.getWidth() / 2, this.sprite.getHeight() / 2);
        animation = new Animation<TextureRegion>(0.15f, frames);
        this.sprite.setSize(this.width * 2 * 0.6f, this.width * 0.6f);
        this.sprite.setOrigin(this.sprite.getWidth() / 2, this.sprite.getHeight() / 2);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        float deltaTime = Gdx.graphics.getDeltaTime();
        stateTime += deltaTime;
        frameTimer += deltaTime;
        // After more than a second has built up, the timer restarts and the phase flips, so the
        // scale alternates between 1.2 and 1 each second.
        if (frameTimer > 1) {
            frameTimer = 0;
            reverse = !reverse;
            scale = reverse ? 1.2f : 1f;
        }
        // The scale is forced to 1 every frame when not animating, while the phase keeps toggling
        // underneath.
        if (!animating) {
            scale = 1;
        }
        currentFrame = animation.getKeyFrame(stateTime, true);
        sprite.setSize(width * 2 * 0.6f * scale, width * 0.6f * scale);
        // Centres the sprite horizontally on x and vertically on the region's bottom edge, y -
        // height/2.
        sprite.setPosition(x - sprite.getWidth() / 2, y - height / 2 - sprite.getHeight() / 2);
        if (visible) {
            sprite.draw(batch);
        }
        Texture texture = currentFrame.getTexture();
        // The origin is at the region centre, so scaling grows the region around (x, y).
        batch.draw(texture, x - width / 2, y - height / 2, width / 2, height / 2, width, height, scale, scale, 0, currentFrame.getRegionX(), currentFrame.getRegionY(),
                currentFrame.getRegionWidth(), currentFrame.getRegionHeight(), false, false);
        // Refreshed each frame from the unscaled size plus a quarter of the height on top, so the
        // actor's bounds ignore the pulse.
        this.setBounds(x - width / 2, y - height / 2, width, height + height / 4);
    }
}
