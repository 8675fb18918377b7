/*
 * Helpers for two toolkits. On the scene2d side they make tinted drawables, slide animations and
 * colors built from 0–255 components. On the Android side they open a share chooser for plain text
 * and show a custom toast. Each slide method queues a half-second moveBy with swingOut easing,
 * which overshoots before settling.
 */
package game;

import ui.IconGroup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;

import it.brinolix.springball.R;

import java.text.SimpleDateFormat;
import java.util.Random;

public class UiUtils {

	private static final Random random = new Random();

	private static final GlyphLayout glyphLayout = new GlyphLayout();
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat(
			"dd.MM.yyyy HH:mm:ss");

	public static Drawable createTintedDrawable(TextureRegion textureRegion,
			Color color) {
		final Sprite sprite = new Sprite(textureRegion);
		sprite.setColor(color);

		return new SpriteDrawable(sprite);
	}

	public static void slideDown(IconGroup iconGroup) {

		// Moves down by one and a half heights, so a 40 px tall group moves 60 px down. slideUp
		// with the same height brings it back.
		iconGroup.addAction(Actions.moveBy(0, -(iconGroup.getHeight() * 1.5f),
				0.5f, Interpolation.swingOut));
	}

	public static void slideUp(IconGroup iconGroup) {

		iconGroup.addAction(Actions.moveBy(0, iconGroup.getHeight() * 1.5f,
				0.5f, Interpolation.swingOut));
	}
	public static void slideToY(IconGroup iconGroup,float y) {

		// The offset is y minus the current y, read when the action is added. At y 100 with target
		// 20 it moves by -80, so a slide still running at that moment carries the group past the
		// target.
		iconGroup.addAction(Actions.moveBy(0, -(iconGroup.getY() - y),
				0.5f, Interpolation.swingOut));
	}

	public static Color createColor(int r, int g, int b, float alpha) {

		// Divides each component by 255, so (255, 128, 0) gives about (1.0, 0.502, 0.0); alpha is
		// already in 0–1.
		return new Color(r / 255f, g / 255f, b / 255f, alpha);
	}
	public static void shareText(Context context, String title,
			String textToShare) {

		// Create and start the chooser
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
		intent.putExtra(android.content.Intent.EXTRA_TEXT, textToShare);
		context.startActivity(Intent.createChooser(intent, "Share: " + title));

	}
	public static void showToast(Context context, int stringId, int duration) {
		// The context must be an Activity, or this cast throws ClassCastException. The toast shows
		// at the top, 30 px down.
		Activity activity = (Activity) context;
		LayoutInflater layoutInflater = activity.getLayoutInflater();
		View customToastroot = layoutInflater.inflate(
				R.layout.toast_custom_layout,
				(ViewGroup) activity.findViewById(R.id.toast_layout_root));
		Toast customToast = new Toast(context);
		TextView tv = (TextView) customToastroot.findViewById(R.id.textView1);
		tv.setText(stringId);
		customToast.setGravity(Gravity.TOP, 0, 30);
		customToast.setDuration(duration);
		customToast.setView(customToastroot);
		customToast.show();
	}
}
