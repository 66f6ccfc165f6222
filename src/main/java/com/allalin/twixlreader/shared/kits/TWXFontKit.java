package com.allalin.twixlreader.shared.kits;

import android.graphics.Typeface;

import java.util.HashMap;

public final class TWXFontKit {

  /* Constructor */
  private TWXFontKit() {
  }

  /* Base font sizes */
  public static float kDefaultFontSize = 14;
  public static float kDefaultTitleFontSize = 17;
  /**
   * 17 / 14 ≈ 1.214, computed once at class load. Changing either size later does not update it.
   */
  public static float kDefaultTitleScale = (kDefaultTitleFontSize / kDefaultFontSize);

  /* Base fonts face (regular and bold) */
  public static int baseFontTypeFace() {
    return android.graphics.Typeface.NORMAL;
  }
  public static int boldBaseFontTypeFace() {
    return android.graphics.Typeface.BOLD;
  }

  /* Scaled font */
  public static float scaledFontSize(float scale) {
    // E.g. a scale of 1.5 gives 21.
    return (kDefaultFontSize * scale);
  }
  public static float scaledFontSize(double scale) {
    return scaledFontSize((float)scale);
  }

  /* Cached fontfiles */
  private static HashMap<String, Typeface> fonts = new HashMap<String, Typeface>();
  /* Get font from font file */
  public static Typeface getFontFromPath(String path) {

    Typeface font;

    // Typefaces are cached by exact path string. A file that cannot be loaded throws from
    // createFromFile and is not cached.
    if (fonts.get(path) != null) {
      font = fonts.get(path);
    }
    else {
      font = Typeface.createFromFile(path);
      fonts.put(path, font);
    }

    return font;
  }

  /* Drop the cached font of a font file that was replaced */
  public static void forgetFontAtPath(String path) {
    fonts.remove(path);
  }

}
