/*
 * Shows the logo centred on an opaque grey background for a fixed number of render calls, then
 * asks the game for the menu. The constructor loads the logo into a one-region atlas, and
 * dispose() releases it together with the batch.
 */
package app.brinolia;

import game.ball.SpringBallGame;

import android.content.SharedPreferences;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * Splash screen for the game.
 */
public class SplashScreen extends ScreenAdapter {

    private SpringBallGame game;
    private final OrthographicCamera camera ;
    private final SpriteBatch batch ;
    private SharedPreferences prefs;
    private TextureAtlas splashAtlas;
    private int frameCount;

    public SplashScreen(SpringBallGame game){

        this.game = game;

        // Sized to the screen in pixels with its origin at the centre, which is why the logo is
        // drawn from negative offsets.
        camera  = new OrthographicCamera(Gdx.graphics.getWidth(),Gdx.graphics.getHeight());
        camera.update();

        batch = new SpriteBatch();
        batch.setProjectionMatrix(camera.combined);

        prefs = game.getPreferences();

        splashAtlas = new TextureAtlas();
        splashAtlas.addRegion("logoSplash", new TextureRegion(new Texture(Gdx.files.internal("data/images/brinolix_logo.png"))));
        game.setFullscreen(false);
    }

    @Override
    public void dispose() {

        super.dispose();
        batch.dispose();
        // The atlas holds the logo texture, so this releases both.
        splashAtlas.dispose();
    }

    @Override
    public void hide() {

        super.hide();
    }

    @Override
    public void render(float delta) {

        Gdx.gl.glClearColor(0.28235294117647f, 0.28235294117647f, 0.28235294117647f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        batch.begin();
        // A square of half the viewport height, offset by a quarter height each way, so it sits
        // centred whatever the screen width.
        batch.draw(

                splashAtlas.findRegion("logoSplash"),
                -camera.viewportHeight / 4f,
                -camera.viewportHeight / 4f,
                camera.viewportHeight / 2f,
                camera.viewportHeight / 2f);
        batch.end();

        frameCount++;
        // Counts render calls rather than time, so the menu is requested on the 201st frame
        // whatever the frame rate.
        if (frameCount > 200) {
            game.showMenu();
        }
    }

    @Override
    public void resize(int width, int height) {

    }
}
