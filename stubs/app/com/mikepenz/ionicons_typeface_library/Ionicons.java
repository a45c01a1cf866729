/*
 * Stand-in for the Ionicons typeface of the iconics library (com.mikepenz:ionicons-typeface), which no package
 * registry serves here. This is not that library: it is an iconics 3.x typeface with the one icon the app uses.
 * Its font, assets/fonts/ionicons-dejavu-sans.ttf, is a copy of DejaVu Sans (Debian package fonts-dejavu-core),
 * and the icon is that font's arrow glyph U+21C4.
 */
package com.mikepenz.ionicons_typeface_library;

import android.content.Context;
import android.graphics.Typeface;

import com.mikepenz.iconics.typeface.IIcon;
import com.mikepenz.iconics.typeface.ITypeface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * Iconics typeface that draws the Ionicons icons the app uses from the font under assets/fonts.
 */
public class Ionicons implements ITypeface {
    private static final String TTF_FILE = "ionicons-dejavu-sans.ttf";

    private static Typeface typeface;

    private static HashMap<String, Character> chars;

    @Override
    public IIcon getIcon(String key) {
        return Icon.valueOf(key);
    }

    @Override
    public HashMap<String, Character> getCharacters() {
        if (chars == null) {
            HashMap<String, Character> map = new HashMap<>();
            for (Icon icon : Icon.values()) {
                map.put(icon.name(), icon.character);
            }
            chars = map;
        }
        return chars;
    }

    @Override
    public String getMappingPrefix() {
        return "ion";
    }

    @Override
    public String getFontName() {
        return "Ionicons";
    }

    @Override
    public String getVersion() {
        return "stand-in";
    }

    @Override
    public int getIconCount() {
        return getCharacters().size();
    }

    @Override
    public Collection<String> getIcons() {
        Collection<String> icons = new ArrayList<>();
        for (Icon icon : Icon.values()) {
            icons.add(icon.name());
        }
        return icons;
    }

    @Override
    public String getAuthor() {
        return "DejaVu fonts (font copied from fonts-dejavu-core)";
    }

    @Override
    public String getUrl() {
        return "";
    }

    @Override
    public String getDescription() {
        return "Stand-in for the Ionicons typeface, drawn with a copy of DejaVu Sans.";
    }

    @Override
    public String getLicense() {
        return "DejaVu Fonts License";
    }

    @Override
    public String getLicenseUrl() {
        return "";
    }

    @Override
    public Typeface getTypeface(Context context) {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + TTF_FILE);
        }
        return typeface;
    }

    /**
     * The icons of this typeface, each with its glyph in the font.
     */
    public enum Icon implements IIcon {
        ion_arrow_swap('\u21c4');

        private static ITypeface typeface;

        final char character;

        Icon(char character) {
            this.character = character;
        }

        @Override
        public String getFormattedName() {
            return "{" + name() + "}";
        }

        @Override
        public String getName() {
            return name();
        }

        @Override
        public char getCharacter() {
            return character;
        }

        @Override
        public ITypeface getTypeface() {
            if (typeface == null) {
                typeface = new Ionicons();
            }
            return typeface;
        }
    }
}
