/*
 * Represents a theme: a set of SapStyle objects looked up by name, plus text settings for logo
 * URLs, an icon set and an Android theme name, a level and a transparency value. addStyle stores
 * each style under the name it has at that moment, so renaming a style afterwards does not move
 * its entry in the table.
 */
package com.dalverix.android.sap.materials.themes;

import com.dalverix.sap.shared.materials.themes.SapStyle;
import com.dalverix.sap.shared.materials.themes.SapTheme;

import java.util.Hashtable;

public class SapThemeImpl implements SapTheme
{
   public static final int TYPE_BRANDING = 1;
   public static final int TYPE_XML = 2;
   public static final int TYPE_INTERNAL = 3;

   /**
    * Keyed by style name; Hashtable accepts neither null keys nor null values.
    */
   private Hashtable<String, SapStyle> styles;
   private String name;
   private String description;
   private String splashScreenLogoURL;
   private String backgroundLogoURL;
   private String smartphoneBackgroundLogoURL;
   private String tabletBackgroundLogoURL;
   private String androidTheme;

   private int level;

   /**
    * Stays 255 when setTransparency is never called.
    */
   private int transparency = 255;

   /**
    * Starts as an empty string rather than null.
    */
   private String iconSet = "";

   public SapThemeImpl()
   {

      styles = new Hashtable<String, SapStyle>();
   }

   @Override
   public void addStyle(SapStyle style)
   {
      // A null style is ignored without error. A style whose name is null still reaches put, and
      // Hashtable then throws NullPointerException. A second style with an existing name replaces
      // the first one.
      if (style != null)
      {

         styles.put(style.getName(), style);
      }
   }

   @Override
   public String getDescription()
   {

      return description;
   }

   @Override
   public int getLevel()
   {

      return level;
   }

   @Override
   public String getName()
   {

      return name;
   }

   @Override
   public Hashtable<String, SapStyle> getStyles()
   {

      // Returns the table itself, not a copy, so changes made through it alter this theme's
      // styles.
      return styles;
   }

   @Override
   public SapStyle getStyle(String styleName)
   {

      // Returns null for an unknown name; a null name makes Hashtable throw NullPointerException.
      return styles.get(styleName);
   }

   @Override
   public String getSplashScreenLogoURL()
   {

      return splashScreenLogoURL;
   }

   @Override
   public void setName(String themeName)
   {

      name = themeName;
   }

   @Override
   public void setDescription(String description)
   {

      this.description = description;
   }

   @Override
   public void setLevel(int level)
   {

      this.level = level;
   }

   @Override
   public void setSplashScreenLogoURL(String url)
   {

      splashScreenLogoURL = url;
   }

   @Override
   public String getBackgroundLogoURL()
   {

      return backgroundLogoURL;
   }

   @Override
   public String getSmartphoneBackgroundLogoURL()
   {

      return smartphoneBackgroundLogoURL;
   }

   @Override
   public String getTabletBackgroundLogoURL()
   {

      return tabletBackgroundLogoURL;
   }

   @Override
   public int getTransparency()
   {

      return transparency;
   }

   @Override
   public void setBackgroundLogoURL(String url)
   {

      backgroundLogoURL = url;
   }

   @Override
   public void setSmartphoneBackgroundLogoURL(String url)
   {

      smartphoneBackgroundLogoURL = url;
   }

   @Override
   public void setTabletBackgroundLogoURL(String url)
   {

      tabletBackgroundLogoURL = url;
   }

   @Override
   public void setTransparency(int transparency)
   {

      this.transparency = transparency;
   }

   @Override
   public String toString()
   {

      // Returns the description, so this gives null until setDescription is called.
      return description;
   }

   @Override
   public String getIconSet()
   {

      return iconSet;
   }

   @Override
   public void setIconSet(String iconSet)
   {

      this.iconSet = iconSet;
   }

   @Override
   public String getAndroidTheme()
   {

      return androidTheme;
   }

   @Override
   public void setAndroidTheme(String themeName)
   {

      androidTheme = themeName;
   }

}
