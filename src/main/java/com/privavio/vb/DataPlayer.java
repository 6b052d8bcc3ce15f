package com.privavio.vb;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One person on a roster. DataPlayer() is the "no one" placeholder that fills empty positions; it
 * stops being one once it gets a jersey number (saving it in PopupEditPerson). The image is kept
 * as a URI string: a picked image keeps its content URI, a camera bitmap is written to a file in
 * the app's files named from the id, so both survive toJSON and DataPlayer(String, JSONObject).
 */
public class DataPlayer {
	private static final String NA = "NA";
	private static final int IMAGE_SIZE = 256;

	private String id;
	private boolean isNoOne;
	private String firstName = "";
	private String lastName = "";
	private int jerseyNumber = 0;
	private String role = NA;
	private String frontRowPos = NA;
	private String backRowPos = NA;
	// -1 takes that channel from DataColors' POSITION_COLOR
	private int red = -1;
	private int green = -1;
	private int blue = -1;
	private String imageURI = null;
	// Kept in memory only
	private boolean isPlaying = false;

	/**
	 * Each placeholder gets its own random id, so two empty positions never share one.
	 */
	public DataPlayer() {
		id = UUID.randomUUID().toString();
		isNoOne = true;
	}

	public DataPlayer(String id) {
		this.id = id;
		isNoOne = false;
	}

	/**
	 * Missing keys keep the field defaults. A player read from JSON is never a placeholder.
	 */
	public DataPlayer(String id, JSONObject json) {
		this.id = id;
		isNoOne = false;
		if (json != null) {
			firstName = json.optString("firstName", "");
			lastName = json.optString("lastName", "");
			jerseyNumber = json.optInt("jerseyNumber", 0);
			role = json.optString("role", NA);
			frontRowPos = json.optString("frontRowPos", NA);
			backRowPos = json.optString("backRowPos", NA);
			red = json.optInt("red", -1);
			green = json.optInt("green", -1);
			blue = json.optInt("blue", -1);
			// Without an "image" key the player has no image. toJSON leaves the key out in that
			// case, so this round trip holds.
			imageURI = json.optString("image", null);
		}
	}

	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		try {
			json.put("firstName", firstName);
			json.put("lastName", lastName);
			json.put("jerseyNumber", jerseyNumber);
			json.put("role", role);
			json.put("frontRowPos", frontRowPos);
			json.put("backRowPos", backRowPos);
			json.put("red", red);
			json.put("green", green);
			json.put("blue", blue);
			if (imageURI != null) {
				json.put("image", imageURI);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("DP", e.toString());
		}
		return json;
	}

	public String getId() {
		return id;
	}

	public boolean getIsNoOne() {
		return isNoOne;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		// Null setters fall back to the defaults, so the name and position getters never return
		// null.
		this.firstName = firstName == null ? "" : firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName == null ? "" : lastName;
	}

	/**
	 * Full name for text and reports, e.g. "Ann Lee"; just the number when no name is given.
	 */
	public String getName() {
		String name = (firstName + " " + lastName).trim();
		// A placeholder gives "", not "#0". A real player with no name gives e.g. "#7".
		if (name.length() == 0 && !isNoOne) {
			return "#" + jerseyNumber;
		}
		return name;
	}

	/**
	 * Short label for buttons: the number with the first name under FIRST_NAME_RULE, otherwise with
	 * the last name, e.g. "7 Lee". The other name is used when the chosen one is empty.
	 */
	public String getDisplayName() {
		if (isNoOne) {
			return "";
		}
		// With FIRST_NAME_RULE active, number 7 and Ann Lee give "7 Ann", or "7 Lee" if the first
		// name is empty. With both names empty the result is "7".
		String name = DataBehaviors.getInstance().getBehavior("FIRST_NAME_RULE").getActive() ? firstName : lastName;
		if (name.length() == 0) {
			name = firstName.length() == 0 ? lastName : firstName;
		}
		return (jerseyNumber + " " + name).trim();
	}

	public CharSequence toHTMLstringB() {
		// The name is escaped so that a "<" in it shows as text. The result reads like "<b>7</b>
		// Ann Lee".
		return Html.fromHtml(String.format("<b>%d</b> %s", jerseyNumber, Html.escapeHtml(getName())));
	}

	public int getJerseyNumber() {
		return jerseyNumber;
	}

	public String getJerseyNumberAsString() {
		return Integer.toString(jerseyNumber);
	}

	/**
	 * Giving a number makes a placeholder a real player.
	 */
	public void setJerseyNumber(int jerseyNumber) {
		this.jerseyNumber = jerseyNumber;
		// Any number, 0 included, turns a placeholder into a real player.
		isNoOne = false;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role == null ? NA : role;
	}

	public boolean isLibero() {
		return "Libero".equals(role);
	}

	public boolean isSetter() {
		return "Setter".equals(role);
	}

	public String getFrontRowPos() {
		return frontRowPos;
	}

	public void setFrontRowPos(String pos) {
		frontRowPos = pos == null ? NA : pos;
	}

	public String getBackRowPos() {
		return backRowPos;
	}

	public void setBackRowPos(String pos) {
		backRowPos = pos == null ? NA : pos;
	}

	public void setRed(int red) {
		this.red = red;
	}

	public void setGreen(int green) {
		this.green = green;
	}

	public void setBlue(int blue) {
		this.blue = blue;
	}

	public int getColor() {
		DataColors.AColor pc = DataColors.getInstance().getAColor("POSITION_COLOR");
		// Each channel is handled on its own: red 200 with green and blue -1 gives 200 plus
		// POSITION_COLOR's green and blue.
		return Color.rgb(red < 0 ? pc.red : red, green < 0 ? pc.green : green, blue < 0 ? pc.blue : blue);
	}

	public boolean isPlaying() {
		return isPlaying;
	}

	public void setIsPlaying(boolean playing) {
		isPlaying = playing;
	}

	/**
	 * null keeps the current image, so a save without a new picture changes nothing.
	 */
	public void setImageURI(String uri) {
		if (uri != null) {
			imageURI = uri;
		}
	}

	/**
	 * Writes the camera bitmap to "player_<id>.png" in the app's files and points the image at it.
	 */
	public void setImage(Bitmap bitmap) {
		try {
			// The file is named from the id, so a new picture of the same player replaces the old
			// file.
			File file = new File(MainActivity.theActivity.getFilesDir(), "player_" + id + ".png");
			FileOutputStream out = new FileOutputStream(file);
			// PNG is lossless, so the quality argument has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			// The image points at the file only after the write succeeded; on failure the previous
			// image stays.
			imageURI = Uri.fromFile(file).toString();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("DP", "Player image not saved " + e.toString());
		}
	}

	public void removeImage() {
		imageURI = null;
	}

	/**
	 * The image scaled down to about IMAGE_SIZE pixels, or null when there is none or it can't be
	 * read.
	 */
	public Bitmap getBitmap(Activity activity) {
		if (imageURI == null) {
			return null;
		}
		try {
			Uri uri = Uri.parse(imageURI);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The first pass reads only the dimensions and decodes no pixels.
			opts.inJustDecodeBounds = true;
			InputStream in = activity.getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, opts);
			in.close();
			opts.inSampleSize = 1;
			// Both sides must stay at IMAGE_SIZE or more after halving. For 1000x800 this gives 2
			// (500x400), since 1000/4 is 250.
			while (opts.outWidth / (2 * opts.inSampleSize) >= IMAGE_SIZE && opts.outHeight / (2 * opts.inSampleSize) >= IMAGE_SIZE) {
				opts.inSampleSize *= 2;
			}
			opts.inJustDecodeBounds = false;
			in = activity.getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts);
			in.close();
			return bitmap;
		} catch (Exception e) {
			Log.e("DP", "Player image not read " + e.toString());
			return null;
		}
	}

	@Override
	public String toString() {
		return isNoOne ? "(no one)" : String.format("%d %s", jerseyNumber, getName());
	}
}
